/*
 * Screen and service tests for app start, the SDK service, adding a server, and help. The first
 * start should store one default server and its name preference and then hand over to login. The
 * service test snapshots the running threads, so only the event loops that the service itself
 * starts are counted and then seen to end. The add-server test feeds invalid, valid and duplicate
 * entries and checks each toast, whether the screen finished, and the store.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.viewipcam.buffer.PreferenceHelper;
import com.syvitia.viewipcam.buffer.PreferencesKey;
import com.syvitia.viewipcam.buffer.ServerInfo;
import com.syvitia.viewipcam.buffer.ServerStore;
import com.syvitia.viewipcam.util.RDSDKAdapt;
import com.syvitia.viewipcam.util.RDSDKService;
import com.syvitia.viewipcam.xiaoshan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartAndServerTest
{
    @Test
    public void firstStartStoresTheDefaultServerAndOpensLogin() throws Exception
    {
        Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();

        List<ServerInfo> servers = new ServerStore(welcome).GetServerList();
        assertEquals(1, servers.size());
        assertEquals(welcome.getString(R.string.serverNameXiaoshan), servers.get(0).GetName());
        // The default server entry is stored at 127.0.0.1.
        assertEquals("127.0.0.1", servers.get(0).GetIP());
        assertEquals(welcome.getString(R.string.serverNameXiaoshan),
            new PreferenceHelper(welcome).getPreference(PreferencesKey.SERVER_NAME, ""));

        // The welcome screen starts login only after a delay, so the test polls for it.
        Ui.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null, 5);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theServiceEndsItsEventLoopsWhenDestroyed() throws Exception
    {
        // The threads already running are noted, so leftover event loops from other tests are not
        // counted.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        ServiceController<RDSDKService> service = Robolectric.buildService(RDSDKService.class).create();
        List<Thread> loops = new ArrayList<Thread>();
        Ui.waitFor(() -> {
            loops.clear();
            loops.addAll(Ui.running(RDSDKAdapt.class, "EventLoop"));
            loops.removeAll(before);
            // Creating the service starts exactly two new event-loop threads.
            return loops.size() == 2;
        }, 5);
        service.destroy();
        // Destroying the service must end both loops within the wait.
        Ui.waitFor(() -> loops.stream().noneMatch(Thread::isAlive), 5);
    }

    @Test
    public void addServerSavesAValidNewEntryAndRefusesTheRest()
    {
        Activity add = Robolectric.buildActivity(ServerAddActivity.class).setup().get();
        EditText name = add.findViewById(R.id.addServerName);
        EditText ip = add.findViewById(R.id.addServerIp);
        // The third column is a string resource name, which is looked up by name below.
        String[][] refused = {
            { "", "127.0.0.9", "isNull" },
            { "Office", "127.0.0", "IPFormatFailure" },
            { "Office", "127.0.0.256", "IPFormatFailure" },
        };
        for (String[] row : refused)
        {
            name.setText(row[0]);
            ip.setText(row[1]);
            Ui.click(add, R.string.add);
            // The resource name serves as the failure message, and the toast must equal that
            // resource's text.
            assertEquals(row[2], ShadowToast.getTextOfLatestToast(),
                add.getString(add.getResources().getIdentifier(row[2], "string", add.getPackageName())));
            assertFalse(add.isFinishing());
        }

        name.setText("Office");
        ip.setText("127.0.0.9");
        Ui.click(add, R.string.add);
        assertTrue(add.isFinishing());
        // A valid entry is saved and the screen closes.
        assertEquals("127.0.0.9", new ServerStore(add).GetServerInfoByName("Office").GetIP());

        add = Robolectric.buildActivity(ServerAddActivity.class).setup().get();
        name = add.findViewById(R.id.addServerName);
        ip = add.findViewById(R.id.addServerIp);
        name.setText("Office");
        ip.setText("127.0.0.8");
        Ui.click(add, R.string.add);
        // A name that is already used is refused, even at a new address.
        assertEquals(add.getString(R.string.serverIsRepeat), ShadowToast.getTextOfLatestToast());
        name.setText("Lab");
        ip.setText("127.0.0.9");
        Ui.click(add, R.string.add);
        // An address that is already used is refused under a new name, and the store still holds
        // one server.
        assertEquals(add.getString(R.string.serverIPIsRepeat), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, new ServerStore(add).GetServerList().size());
    }

    @Test
    public void helpShowsItsText()
    {
        Activity help = Robolectric.buildActivity(MainHelpActivity.class).setup().get();
        TextView content = help.findViewById(R.id.helpContent);
        assertEquals(help.getString(R.string.helpContent), content.getText().toString());
        // The help text must be shown, not just set.
        assertTrue(content.isShown());
    }
}
