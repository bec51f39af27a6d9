/*
 * Screen tests for recorded playback. Each one logs in, walks the camera tree in a play mode, and
 * builds VideoPlayActivity from the intent the tree started. The day, hour and minute buttons, the
 * seek bar and the speed picker are driven as a user would, and the panel text and the store are
 * checked. Pickers run as separate activities whose results are handed back by hand. A
 * native-graphics test draws the whole screen into a bitmap to check where the stats line appears.
 * The end of a recording and a camera with no recordings are covered too.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Layout;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvitia.viewipcam.buffer.RecordInfoStore;
import com.syvitia.viewipcam.lib.RDSDK;
import com.syvitia.viewipcam.xiaoshan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest
{
    /** Logs in, picks the play mode in the camera tree, and taps the rows down to the camera. */
    static VideoPlayActivity playFromTree(int modeButton, int... rows) throws Exception
    {
        CameraTreeListActivity tree = Ui.open(CameraTreeListActivity.class, Ui.login(Ui.openLogin(), "admin", "admin", 10));
        tree.findViewById(modeButton).performClick();
        for (int row : rows)
            Ui.tapRow(tree, R.id.cameraListView, row);
        // Robolectric only records the started intent, so the play screen is built from it here.
        return Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(tree).getNextStartedActivity()).setup().get();
    }

    static VideoPlayActivity playGateFromSD() throws Exception
    {
        // Rows 0, 1 and 2 are Building A, Floor 1 and Gate.
        VideoPlayActivity play = playFromTree(R.id.btn_sd, 0, 1, 2);
        VideoPlayTest.waitForPicture(play, 320, 240);
        return play;
    }

    static void waitForPanel(Activity play, String day, String hour, String minute) throws InterruptedException
    {
        // All three panel buttons are compared together, so a partial update keeps the wait going.
        Ui.waitFor(() -> Arrays.asList(day, hour, minute).equals(Arrays.asList(Ui.text(play, R.id.btn_day),
            Ui.text(play, R.id.btn_hour), Ui.text(play, R.id.btn_minute))), 10);
    }

    /** Opens a picker with its button, taps a row, and hands the result back; returns the rows. */
    static List<Object> pick(VideoPlayActivity play, int button, int row)
    {
        play.findViewById(button).performClick();
        // The picker's request is taken from the recorded started-for-result intent and opened
        // directly.
        Intent request = shadowOf(play).getNextStartedActivityForResult().intent;
        VideoPlayComboBoxActivity picker = Ui.open(VideoPlayComboBoxActivity.class, request);
        List<Object> rows = Ui.rows(picker, R.id.listview, "value");
        Ui.tapRow(picker, R.id.listview, row);
        ShadowActivity result = shadowOf(picker);
        // Handing the picker's result back runs the play screen's onActivityResult.
        shadowOf(play).receiveResult(request, result.getResultCode(), result.getResultIntent());
        return rows;
    }

    static void releaseSeekBar(VideoPlayActivity play, int second)
    {
        SeekBar seek = play.findViewById(R.id.seek_second);
        seek.setProgress(second);
        // setProgress alone does not call onStopTrackingTouch, so the release is sent to the
        // listener directly.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
    }

    @Test
    public void sdPlaybackShowsTheFirstRecordedTimeAndFollowsIt() throws Exception
    {
        VideoPlayActivity play = playGateFromSD();
        play.findViewById(R.id.btn_control_datetime).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.controllPanel).getVisibility());
        // The panel starts at the first recorded day, hour and minute.
        waitForPanel(play, "2026-12-15", "09h", "00min");
        SeekBar seek = play.findViewById(R.id.seek_second);
        // The progress moving past 2 shows that the seek bar follows the playing time.
        Ui.waitFor(() -> seek.getProgress() >= 2, 10);
    }

    @Test
    public void pickersListTheRecordedTimesSeekThereAndSetTheSpeed() throws Exception
    {
        VideoPlayActivity play = playGateFromSD();
        // The day picker lists both recorded days. Picking the second one moves the panel to that
        // day's first recording.
        assertEquals(Arrays.asList("2026-12-15", "2026-12-16"), pick(play, R.id.btn_day, 1));
        waitForPanel(play, "2026-12-16", "10h", "30min");
        assertEquals(Arrays.asList("10h"), pick(play, R.id.btn_hour, 0));
        // Picking 31min seeks there, and the panel follows.
        assertEquals(Arrays.asList("30min", "31min"), pick(play, R.id.btn_minute, 1));
        waitForPanel(play, "2026-12-16", "10h", "31min");

        assertEquals(Arrays.asList(play.getString(R.string.normalSpeed), play.getString(R.string.slow2),
            play.getString(R.string.slow4), play.getString(R.string.slow8)), pick(play, R.id.btn_speed, 3));
        assertEquals(play.getString(R.string.slow8), Ui.text(play, R.id.btn_speed));
        // slow8, the fourth entry, is stored as speed value 6.
        assertEquals(6, RecordInfoStore.getInstance().GetCurrentSpeed());
    }

    /** The stats line is white: the screen left of its text must be dark, and the text must show. */
    static void assertStatsLineOnDark(VideoPlayActivity play)
    {
        View screen = play.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        int[] xy = new int[2];
        play.findViewById(R.id.videoPanel).getLocationInWindow(xy);
        // The row sampled is 10 pixels below the top of the video panel.
        int y = xy[1] + 10;
        // The pixel at x = 1 must be nearly black, with luminance under 0.1.
        assertTrue(Integer.toHexString(picture.getPixel(1, y)), Color.luminance(picture.getPixel(1, y)) < 0.1f);
        boolean text = false;
        for (int x = 0; x < picture.getWidth(); x++)
            text |= Color.luminance(picture.getPixel(x, y)) > 0.9f;
        assertTrue("no stats text", text);
    }

    @Test
    public void thePanelButtonsFitTheScreenAndTheStatsLineShowsOnBothVideoScreens() throws Exception
    {
        VideoPlayActivity play = playGateFromSD();
        play.findViewById(R.id.btn_control_datetime).performClick();
        waitForPanel(play, "2026-12-15", "09h", "00min");
        // The wait lasts until layout has given the buttons a size.
        Ui.waitFor(() -> play.findViewById(R.id.btn_minute).getWidth() > 0, 5);
        int screen = play.getWindow().getDecorView().getWidth();
        for (int id : new int[] { R.id.btn_speed, R.id.btn_day, R.id.btn_hour, R.id.btn_minute })
        {
            View button = play.findViewById(id);
            int[] xy = new int[2];
            button.getLocationOnScreen(xy);
            // Each button must lie entirely within the screen width.
            assertTrue(xy[0] + ".." + (xy[0] + button.getWidth()), xy[0] >= 0 && xy[0] + button.getWidth() <= screen);
            Layout lines = ((TextView) button).getLayout();
            for (int i = 1; i < lines.getLineCount(); i++)
                assertEquals("a word is cut", ' ', lines.getText().charAt(lines.getLineStart(i) - 1));
        }
        assertStatsLineOnDark(play);
        play.finish();

        // The same check is repeated on a live LAN screen.
        VideoPlayActivity live = VideoPlayTest.playLan("127.0.0.2", "Lobby").get();
        VideoPlayTest.waitForPicture(live, 320, 240);
        assertStatsLineOnDark(live);
    }

    @Test
    public void releasingTheSeekBarSeeksToItsSecond() throws Exception
    {
        VideoPlayActivity play = playGateFromSD();
        waitForPanel(play, "2026-12-15", "09h", "00min");
        releaseSeekBar(play, 57);
        // Releasing at second 57 is expected to move the panel to the next minute.
        waitForPanel(play, "2026-12-15", "09h", "01min");
    }

    @Test
    public void theEndOfTheRecordingStopsAndLogsOut() throws Exception
    {
        VideoPlayActivity play = VideoPlayTest.playLan("127.0.0.2", 1, "Lobby").get();
        VideoPlayTest.waitForPicture(play, 320, 240);
        long loginID = (Long) Ui.field(play, "m_nLoginID");
        // Seeking near the end lets the recording run out.
        releaseSeekBar(play, 58);
        Ui.waitFor(() -> play.getString(R.string.videoPlaybackFinish).equals(Ui.toast()), 15);
        // The end of playback also logs out of the camera.
        assertFalse(RDSDK.RDSDK_IsLoginCameraSucess(loginID));
        play.findViewById(R.id.btn_audio).performClick();
        // Once playback has stopped, audio asks for play first.
        assertEquals(play.getString(R.string.pleasePlayFirst), Ui.toast());
    }

    @Test
    public void aCameraWithoutRecordingsSaysSo() throws Exception
    {
        VideoPlayActivity play = playFromTree(R.id.btn_nas, 1, 2);
        // The timer is read from a private field, so it must keep that name.
        CountDownTimer timer = (CountDownTimer) Ui.field(play, "m_mcTimerPlayback");
        Ui.waitFor(() -> play.getString(R.string.getCameraRecordInfoFailure).equals(Ui.toast()), 20);
        java.lang.reflect.Field cancelled = CountDownTimer.class.getDeclaredField("mCancelled");
        cancelled.setAccessible(true);
        // CountDownTimer's private mCancelled flag must be true, meaning the timer was stopped.
        assertTrue("the playback timer ticks on", cancelled.getBoolean(timer));
    }
}
