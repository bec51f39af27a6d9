/*
 * Screen tests for the login screen: a server login, field checks, a cancel that races the login
 * thread, a server entry that points at a camera, remembered auto-login, history and server
 * drop-downs, register, and back. Each test opens a fresh MainLoginActivity, types into the
 * fields, clicks, and reads the started intent, toasts, the stores and the preferences. The cancel
 * test reaches into the worker thread and a private field by reflection, so renaming LoginServer
 * or m_nLoginStatus breaks it.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syvitia.viewipcam.buffer.LoginHistoryInfo;
import com.syvitia.viewipcam.buffer.LoginHistoryStore;
import com.syvitia.viewipcam.buffer.PreferenceHelper;
import com.syvitia.viewipcam.buffer.PreferencesKey;
import com.syvitia.viewipcam.buffer.ServerStore;
import com.syvitia.viewipcam.lib.RDSDK;
import com.syvitia.viewipcam.xiaoshan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
    @Test
    public void serverLoginOpensTheCameraTreeAndRemembersTheLogin() throws Exception
    {
        MainLoginActivity login = Ui.openLogin();
        Intent next = Ui.login(login, "admin", "admin", 10);

        CameraTreeListActivity tree = Ui.open(CameraTreeListActivity.class, next);
        // A successful login hands a positive ID to the tree.
        assertTrue(next.getLongExtra("loginID", 0) > 0);
        assertEquals(Arrays.asList("Building A", "Building B"), Ui.rows(tree, R.id.cameraListView, "name"));
        List<LoginHistoryInfo> history = new LoginHistoryStore(login).GetHistoryList();
        // The history row prints as user@server name and keeps the server's address.
        assertEquals("admin@Local server", history.get(0).toString());
        assertEquals("127.0.0.1", history.get(0).GetServerIP());
        PreferenceHelper preferences = new PreferenceHelper(login);
        // The last user and server name are saved for the next start.
        assertEquals("admin", preferences.getPreference(PreferencesKey.LAST_USERNAME, ""));
        assertEquals("Local server", preferences.getPreference(PreferencesKey.LAST_SERVERNAME, ""));
    }

    @Test
    public void loginErrorsShowTheirMessage() throws Exception
    {
        MainLoginActivity login = Ui.openLogin();
        // The fields are checked in the order user, password, server, each with its own toast.
        Ui.login(login, "", "admin", 1);
        assertEquals(login.getString(R.string.accountIsNull), Ui.toast());
        Ui.login(login, "admin", "", 1);
        assertEquals(login.getString(R.string.passwordIsNull), Ui.toast());
        Ui.type(login, R.id.text_server, "");
        Ui.login(login, "admin", "admin", 1);
        assertEquals(login.getString(R.string.serverIsNull), Ui.toast());

        Ui.type(login, R.id.text_server, "Local server");
        // The open sessions are counted before a login that fails, to show that it leaves none
        // open.
        int sessions = Ui.openSessions();
        // A null intent means no next screen was started.
        assertEquals(null, Ui.login(login, "admin", "wrong", 60));
        assertEquals(login.getString(R.string.loginFailure), Ui.toast());
        assertEquals("logins left open", sessions, Ui.openSessions());
    }

    @Test
    public void cancelPressedAsTheLoginFinishesDoesNotHangAndTheLoginGoesOn() throws Exception
    {
        MainLoginActivity login = Ui.openLogin();
        Ui.type(login, R.id.ed_user, "admin");
        Ui.type(login, R.id.ed_password, "admin");
        login.findViewById(R.id.btn_login).performClick();
        // The busy loop waits until the login worker thread exists, so the cancel surely races it.
        List<Thread> worker = Ui.running(MainLoginActivity.class, "LoginServer");
        while (worker.isEmpty())
            worker = Ui.running(MainLoginActivity.class, "LoginServer");
        // The cancel is queued on the screen; the login thread then finishes and queues its result behind it
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After this join the worker's result is already queued behind the cancel.
        worker.get(0).join(10000);
        // Should the cancel wait for that result, this ends the wait after 3 s
        Thread rescue = new Thread(() -> {
            try
            {
                Thread.sleep(3000);
                java.lang.reflect.Field status = MainLoginActivity.class.getDeclaredField("m_nLoginStatus");
                status.setAccessible(true);
                status.setLong(login, 3);
            }
            catch (ReflectiveOperationException | InterruptedException e)
            {
            }
        });
        // A daemon thread does not keep the test JVM alive once the test has passed.
        rescue.setDaemon(true);
        rescue.start();
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("cancel waited on the screen", System.currentTimeMillis() - start < 2000);
        // Even after the cancel, the queued success still opens the tree.
        assertEquals(CameraTreeListActivity.class.getName(),
            shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerEntryAtACameraAddressOpensThatCamera() throws Exception
    {
        MainLoginActivity login = Ui.openLogin();
        // A server entry whose address is a camera's leads to the direct camera list instead of
        // the tree.
        new ServerStore(login).AddServer("Lobby camera", "127.0.0.2");
        Ui.type(login, R.id.text_server, "Lobby camera");
        Intent next = Ui.login(login, "any", "any", 10);

        CameraDirectListActivity direct = Ui.open(CameraDirectListActivity.class, next);
        assertEquals("127.0.0.2", next.getStringExtra("ip"));
        assertEquals(Arrays.asList("Lobby"), Ui.rows(direct, R.id.cameraListView, "name"));
        String[] states = new String[4];
        int[] buttons = { R.id.btn_real, R.id.btn_sd, R.id.btn_nas, R.id.btn_server };
        // The mode buttons are pressed from server down to real, and the first row's state is
        // recorded, or null when the list is empty.
        for (int mode = 3; mode >= 0; mode--)
        {
            direct.findViewById(buttons[mode]).performClick();
            List<Object> rows = Ui.rows(direct, R.id.cameraListView, "state");
            states[mode] = rows.isEmpty() ? null : (String) rows.get(0);
        }
        // The camera reports online in real mode and an SD state in SD mode, and is not listed in
        // NAS or server mode.
        assertEquals(Arrays.asList(direct.getString(R.string.online), direct.getString(R.string.onlineSD),
            null, null), Arrays.asList(states));

        direct.onBackPressed();
        assertTrue(direct.isFinishing());
        // Leaving the direct list also logs out of the camera.
        assertFalse(RDSDK.RDSDK_IsLoginCameraSucess(next.getLongExtra("loginID", 0)));
    }

    @Test
    public void rememberedAutoLoginFillsTheFieldsAndLogsInByItself() throws Exception
    {
        MainLoginActivity login = Ui.openLogin();
        CheckBox remember = login.findViewById(R.id.chb_remember);
        CheckBox auto = login.findViewById(R.id.chb_autoLogin);
        // Checking auto-login also checks remember.
        auto.performClick();
        assertTrue(remember.isChecked());
        // Unchecking remember also clears auto-login.
        remember.performClick();
        assertFalse(auto.isChecked());
        auto.performClick();
        assertTrue(remember.isChecked() && auto.isChecked());
        Ui.login(login, "admin", "admin", 10);

        // A fresh screen reads the saved fields and logs in by itself without any click.
        MainLoginActivity again = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        assertEquals("admin", Ui.text(again, R.id.ed_user));
        assertEquals("admin", Ui.text(again, R.id.ed_password));
        assertEquals("Local server", Ui.text(again, R.id.text_server));
        assertTrue(((CheckBox) again.findViewById(R.id.chb_autoLogin)).isChecked());
        Ui.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 10);
        assertEquals(CameraTreeListActivity.class.getName(),
            shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dropDownsFillTheFieldsAndDeleteRows() throws Exception
    {
        MainLoginActivity login = Ui.openLogin();
        new ServerStore(login).AddServer("Lab", "127.0.0.5");
        LoginHistoryStore history = new LoginHistoryStore(login);
        // Two rows share the Lab server, so deleting that server below should clear both of them.
        history.AddHistory("admin", "admin", "127.0.0.1", "Local server", "1", "0");
        history.AddHistory("guest", "secret", "127.0.0.5", "Lab", "0", "0");
        history.AddHistory("operator", "secret", "127.0.0.5", "Lab", "1", "0");

        Ui.click(login, R.string.history);
        // Guest's row was saved with "0" in its fifth argument, and its password is not filled in.
        pick(1);
        assertEquals("guest", Ui.text(login, R.id.ed_user));
        assertEquals("", Ui.text(login, R.id.ed_password));
        assertEquals("Lab", Ui.text(login, R.id.text_server));
        Ui.click(login, R.string.history);
        // Deleting row 0, admin, leaves the two Lab rows.
        delete(0);
        assertEquals("[guest@Lab, operator@Lab]", history.GetHistoryList().toString());

        Ui.click(login, R.string.serverlist);
        pick(0);
        assertEquals("Local server", Ui.text(login, R.id.text_server));
        Ui.click(login, R.string.serverlist);
        pick(1);
        assertEquals("Lab", Ui.text(login, R.id.text_server));
        Ui.click(login, R.string.serverlist);
        delete(1);
        // Deleting the chosen server clears the server field.
        assertEquals("", Ui.text(login, R.id.text_server));
        assertEquals(1, new ServerStore(login).GetServerList().size());
        // The server's history rows go with it, so none are left.
        assertEquals(0, history.GetHistoryList().size());
    }

    private static ListView popupList()
    {
        // The idle lets the popup show before its list is read.
        Ui.idleFor(10);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.list_login_select);
    }

    private static void pick(int row)
    {
        ListView list = popupList();
        // performItemClick needs the row's child view, and the row number serves as both position
        // and id.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static void delete(int row)
    {
        // Each row has its own delete icon, and the delete only happens after the dialog's
        // positive button.
        popupList().getChildAt(row).findViewById(R.id.image_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idleFor(10);
    }

    @Test
    public void registerIsRefusedAndBackAsksBeforeLeaving() throws Exception
    {
        MainLoginActivity login = Ui.openLogin();
        Ui.click(login, R.string.newUserReg);
        // Registering only shows the not-enough-rights toast.
        assertEquals(login.getString(R.string.rightNotEnough), Ui.toast());

        // Back asks for confirmation first, so the screen stays open.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals(login.getString(R.string.confirmExitApp), shadowOf(confirm).getMessage().toString());
        assertFalse(login.isFinishing());
    }
}
