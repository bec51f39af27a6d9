/*
 * Robolectric tests for the stores and the quality adapter that the screens read. Each test drives
 * one store through its public calls and checks the rule it keeps: one history row per user and
 * address, one LAN entry per camera id, video-queue trimming, the empty stats line, an empty
 * camera loop, and mapping between fps and resolution values. The singleton stores are cleared
 * first because their state carries over from test to test.
 */
package com.syvitia.viewipcam.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvitia.viewipcam.libadapt.VideoQualityAdapt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules in buffer/ and libadapt/ that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest
{
    @Test
    public void loginHistoryKeepsOneRowPerUserAndAddressAndRefusesEmptyFields()
    {
        LoginHistoryStore store = new LoginHistoryStore(RuntimeEnvironment.getApplication());
        // An empty password is refused, and no row is stored.
        assertFalse(store.AddHistory("admin", "", "127.0.0.1", "Local server", "1", "0"));
        assertTrue(store.AddHistory("admin", "admin", "127.0.0.1", "Local server", "1", "0"));
        // Saving the same user and address a second time gives no new row.
        assertTrue(store.AddHistory("admin", "admin", "127.0.0.1", "Local server", "1", "0"));
        // This replaces the admin row's password and last flag in place.
        assertTrue(store.AddHistory("admin", "changed", "127.0.0.1", "Local server", "1", "1"));
        assertTrue(store.AddHistory("guest", "guest", "127.0.0.1", "Local server", "0", "0"));
        List<LoginHistoryInfo> rows = store.GetHistoryList();
        assertEquals(2, rows.size());
        // The admin row is expected first, with the values from its latest save.
        assertEquals("changed", rows.get(0).GetPassword());
        assertEquals("1", rows.get(0).GetAutoLogin());
    }

    @Test
    public void lanCamerasAnsweringAgainUpdateTheirEntryAndListByMode()
    {
        LanCameraStore store = LanCameraStore.getInstance();
        // The store is a process-wide singleton, so entries from other tests are removed first.
        store.Clear();
        store.Add(7, "Lobby", "127.0.0.2", false, false);
        store.Add(8, "Garage", "127.0.0.3", false, true);
        // Camera id 7 answers again, so its name, address and flags are replaced and two entries
        // remain.
        store.Add(7, "Front", "127.0.0.4", true, false);
        ArrayList<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        store.GetCameraList(all, 0);
        assertEquals(2, all.size());
        assertEquals("Front", all.get(0).get("name"));
        assertEquals("127.0.0.4", all.get(0).get("ip"));
        // Mode 1 lists entries whose fourth argument is true (Front), mode 2 those whose fifth is
        // true (Garage), and mode 0 lists all of them.
        for (long mode = 1; mode <= 2; mode++)
        {
            ArrayList<Map<String, Object>> some = new ArrayList<Map<String, Object>>();
            store.GetCameraList(some, mode);
            assertEquals(1, some.size());
            assertEquals(mode == 1 ? "Front" : "Garage", some.get(0).get("name"));
        }
    }

    @Test
    public void aFullVideoQueueDropsTheFramesBeforeItsLastKeyFrame()
    {
        H264Queue queue = H264Queue.getInstance();
        queue.Clear();
        // Sub-sequence 0 marks a key frame, which here is i = 0 and i = 100.
        for (int i = 0; i < 150; i++)
            queue.Add(new byte[] { 0, 0, 0, 1 }, i, i % 100, 320, 240);
        // This 151st frame trims the queue back to its last key frame. The frames from i = 100 to
        // 149 give 50, plus this frame makes 51, and the head then has sub-sequence 0.
        queue.Add(new byte[] { 0, 0, 0, 1 }, 150, 50, 320, 240);
        assertEquals(51, queue.GetSize());
        assertEquals(0, queue.Remove().GetSubSequence());
    }

    @Test
    public void theStatsLineBeforeAnyCountedFrameShowsNothingReceived()
    {
        MediaStatStore stats = new MediaStatStore();
        stats.Start();
        // Start with no frames counted yet: the line still ends with the size given, followed by
        // 0fps and 0k.
        assertTrue(stats.GetText(1, 320, 240).endsWith(" 320*240 0fps 0k"));
    }

    @Test
    public void aCameraLoopWithNoValidCameraHasNoNextCamera()
    {
        LoopCameraStore loop = LoopCameraStore.getInstance();
        // With no valid camera in the loop, the next camera comes back as 0.
        loop.InitServer(0, 101, 0);
        assertEquals(0, loop.GetNextServerCamera());
    }

    @Test
    public void videoQualityTreatsEquivalentValuesAlikeAndFallsBackOnUnknownOnes()
    {
        VideoQualityAdapt adapt = new VideoQualityAdapt();
        // SDK values 11 and 12 share fps index 9.
        assertEquals(9, adapt.GetFpsIndex(11));
        assertEquals(9, adapt.GetFpsIndex(12));
        assertEquals(0, adapt.GetResIndex(1));
        // An unknown resolution gives -1.
        assertEquals(-1, adapt.GetResIndex(3));
        adapt.SetCurrentFpsIndex(9);
        adapt.SetCurrentResIndex(1);
        assertEquals(1000, adapt.GetDefaultBpsValue());
        // Going back from index 9 gives 11, the first of the two equivalent values.
        assertEquals(11, adapt.GetSDKFpsValue());
        assertEquals(5, adapt.GetSDKResValue());
        adapt.SetCurrentResIndex(-1);
        // An unknown resolution index makes the default rate fall back to 1.
        assertEquals(1, adapt.GetDefaultBpsValue());
    }
}
