/*
 * Screen tests for the camera tree reached by a server login and for the LAN camera list. They log
 * in through the real login screen, tap rows, switch mode buttons or menu filters, and then read
 * the list adapter's "name", "pic" and "state" values. Opening a camera is checked through the
 * intent the list starts, since Robolectric records started activities rather than running them.
 * The LAN test waits for search answers that arrive on another thread before it reads the list.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.syvitia.viewipcam.buffer.LanCameraStore;
import com.syvitia.viewipcam.lib.RDSDK;
import com.syvitia.viewipcam.xiaoshan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest
{
    /**
     * Presses a button in the most recent dialog, the menu, and then idles 10 ms so its click
     * handling finishes.
     */
    private static void menu(int buttonId)
    {
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(buttonId).performClick();
        Ui.idleFor(10);
    }

    @Test
    public void cameraTreeUnfoldsFiltersAndOpensOnlineCameras() throws Exception
    {
        // The loginID handed to the tree must come back as the serverID of the play intent.
        Intent next = Ui.login(Ui.openLogin(), "admin", "admin", 10);
        long loginID = next.getLongExtra("loginID", 0);
        CameraTreeListActivity tree = Ui.open(CameraTreeListActivity.class, next);
        int list = R.id.cameraListView;

        // Row 0 unfolds Building A. Floor 1 then sits at row 1, and tapping it unfolds Gate and
        // Hall.
        Ui.tapRow(tree, list, 0);
        Ui.tapRow(tree, list, 1);
        assertEquals(Arrays.asList("Building A", "Floor 1", "Gate", "Hall", "Building B"), Ui.rows(tree, list, "name"));
        // An unfolded node shows the unfold picture.
        assertEquals(R.drawable.unfold, Ui.rows(tree, list, "pic").get(0));
        // Hall at row 3 is offline, so tapping it only shows a toast.
        Ui.tapRow(tree, list, 3);
        assertEquals(tree.getString(R.string.selectOnlineCamera), Ui.toast());
        // Gate is online, so tapping it opens playback with camera 101 and play mode 0 for the
        // default button.
        Ui.tapRow(tree, list, 2);
        Intent play = shadowOf(tree).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(loginID, play.getLongExtra("serverID", 0));
        assertEquals(101, play.getLongExtra("cameraID", 0));
        assertEquals(0, play.getLongExtra("playmode", -1));
        assertEquals("Gate", play.getStringExtra("cameraName"));
        // Tapping Building A again folds it, hiding every row under it.
        Ui.tapRow(tree, list, 0);
        assertEquals(Arrays.asList("Building A", "Building B"), Ui.rows(tree, list, "name"));

        tree.findViewById(R.id.btn_nas).performClick();
        // In NAS mode Building B unfolds to Yard, shown online, and Store, shown offline.
        Ui.tapRow(tree, list, 1);
        assertEquals(Arrays.asList("Building A", "Building B", "Yard", "Store"), Ui.rows(tree, list, "name"));
        assertEquals(Arrays.asList(tree.getString(R.string.online), tree.getString(R.string.offline)),
            Ui.rows(tree, list, "state").subList(2, 4));
        tree.findViewById(R.id.btn_server).performClick();
        // In server mode Floor 1 unfolds to no cameras at all.
        Ui.tapRow(tree, list, 0);
        Ui.tapRow(tree, list, 1);
        assertEquals(Arrays.asList("Building A", "Floor 1", "Building B"), Ui.rows(tree, list, "name"));

        tree.findViewById(R.id.btn_sd).performClick();
        Ui.click(tree, R.string.menu);
        // The menu's valid filter in SD mode keeps Gate and hides Building B entirely.
        menu(R.id.btn_valid);
        Ui.tapRow(tree, list, 0);
        Ui.tapRow(tree, list, 1);
        assertEquals(Arrays.asList("Building A", "Floor 1", "Gate"), Ui.rows(tree, list, "name"));

        // Back closes the tree and also logs out of the server.
        Ui.click(tree, R.string.back);
        assertTrue(tree.isFinishing());
        assertFalse(RDSDK.RDSDK_IsLoginServerSucess(loginID));
    }

    /** The search's answers arrive on the SDK's LAN thread, before its 5 s wait ends. */
    private static void waitForAnswers(int count) throws InterruptedException
    {
        ArrayList<Map<String, Object>> cameras = new ArrayList<Map<String, Object>>();
        // The list is cleared before each poll so that earlier polls are not counted again. Only
        // mode 0, all cameras, is read.
        Ui.waitFor(() -> {
            cameras.clear();
            LanCameraStore.getInstance().GetCameraList(cameras, 0);
            return cameras.size() == count;
        }, 5);
    }

    @Test
    public void lanSearchListsTheCamerasByModeAndOpensThem() throws Exception
    {
        MainLoginActivity login = Ui.openLogin();
        Ui.click(login, R.string.menu);
        menu(R.id.btn_login_lan);
        // The LAN menu entry starts the LAN list, and it is built from the recorded intent.
        CameraLanListActivity lan = Ui.open(CameraLanListActivity.class, shadowOf(login).getNextStartedActivity());
        int list = R.id.lanCameraListView;
        waitForAnswers(2);
        // Idling past the search wait lets the screen fill its list from the store.
        Ui.idleFor(5000);
        assertEquals(Arrays.asList("Lobby", "Garage"), Ui.rows(lan, list, "name"));
        // SD keeps the mode-1 camera, Lobby, and NAS keeps the mode-2 camera, Garage.
        lan.findViewById(R.id.btn_sd).performClick();
        assertEquals(Arrays.asList("Lobby"), Ui.rows(lan, list, "name"));
        lan.findViewById(R.id.btn_nas).performClick();
        assertEquals(Arrays.asList("Garage"), Ui.rows(lan, list, "name"));
        Ui.idleFor(100);
        ListView shown = lan.findViewById(list);
        // After filtering, the ListView also draws only one row.
        assertEquals(1, shown.getChildCount());

        Ui.click(lan, R.string.menu);
        menu(R.id.btn_reflesh);
        // Refresh empties the list at once, before any new answer arrives.
        assertEquals(0, Ui.rows(lan, list, "name").size());
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idleFor(10);
        // Cancelling the search dialog must leave no stale row views behind.
        assertEquals("rows left to tap", 0, shown.getChildCount());
        waitForAnswers(2);
        Ui.idleFor(5000);
        // The list fills again in the mode chosen earlier, NAS.
        assertEquals(Arrays.asList("Garage"), Ui.rows(lan, list, "name"));
        Ui.tapRow(lan, list, 0);
        Intent play = shadowOf(lan).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("127.0.0.3", play.getStringExtra("ip"));
        assertTrue(play.getBooleanExtra("lanCamera", false));
        // The LAN intent carries the address and the LAN flag, and play mode 2 matches the NAS
        // button.
        assertEquals(2, play.getLongExtra("playmode", -1));
    }
}
