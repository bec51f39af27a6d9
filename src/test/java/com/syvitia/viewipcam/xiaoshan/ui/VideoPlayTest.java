package com.syvitia.viewipcam.xiaoshan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.syvitia.viewipcam.lib.RDSDK;
import com.syvitia.viewipcam.stubs.Host;
import com.syvitia.viewipcam.stubs.ShadowRDSDK;
import com.syvitia.viewipcam.util.PlayView;
import com.syvitia.viewipcam.xiaoshan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayTest
{
    /**
     * Colours as 0xRRGGBB without alpha, the colours the Lobby and Gate cameras' pictures are
     * expected to show when compared by assertColour.
     */
    static final int LOBBY = 0xC04040, GATE = 0x3060C0;

    /** Opens the play screen as the LAN list does. */
    static ActivityController<VideoPlayActivity> playLan(String ip, String name)
    {
        // Plays with play mode 0.
        return playLan(ip, 0, name);
    }

    static ActivityController<VideoPlayActivity> playLan(String ip, long playMode, String name)
    {
        // Registers the SDK service's binder before setup, so the activity's binding finds it.
        Host.startService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        // The play mode goes in as a long extra.
        intent.putExtra("lanCamera", true).putExtra("playmode", playMode).putExtra("ip", ip).putExtra("cameraName", name);
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
    }

    /** Logs in to the server and opens the play screen as the camera tree does. */
    static ActivityController<VideoPlayActivity> playServer(long cameraID, long playMode, String name) throws Exception
    {
        // The login screen hands the login on in the started intent's loginID extra; it reads 0 if
        // the extra is missing.
        long loginID = Ui.login(Ui.openLogin(), "admin", "admin", 10).getLongExtra("loginID", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        intent.putExtra("serverID", loginID).putExtra("cameraID", cameraID).putExtra("lanCamera", false)
            .putExtra("playmode", playMode).putExtra("cameraName", name);
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
    }

    static PlayView playView(VideoPlayActivity play)
    {
        // The PlayView is the first child of videoPanel; after a rotation a new PlayView takes
        // that place.
        return (PlayView) ((ViewGroup) play.findViewById(R.id.videoPanel)).getChildAt(0);
    }

    /** Waits for a decoded picture of that size and for the progress dialog to close. */
    static Bitmap waitForPicture(VideoPlayActivity play, int width, int height) throws InterruptedException
    {
        // All three must hold together: a snapshot of the given size, a non-zero bitmap height and
        // a closed latest dialog; the wait allows 20 seconds.
        Ui.waitFor(() -> {
            Bitmap picture = playView(play).GetSnapshot();
            return picture != null && picture.getWidth() == width && picture.getHeight() == height
                && playView(play).GetBitmapHeight() != 0 && !ShadowDialog.getLatestDialog().isShowing();
        }, 20);
        return playView(play).GetSnapshot();
    }

    static void assertColour(int expected, int pixel)
    {
        // Splits the expected colour into channels; for example, 0xC04040 gives {192, 64, 64}.
        int[] e = { expected >> 16 & 0xff, expected >> 8 & 0xff, expected & 0xff };
        int[] p = { Color.red(pixel), Color.green(pixel), Color.blue(pixel) };
        // Each channel may differ by up to 12, so a pixel of {200, 60, 70} still matches {192, 64,
        // 64}.
        for (int i = 0; i < 3; i++)
            assertTrue(Arrays.toString(p) + " is not " + Arrays.toString(e), Math.abs(e[i] - p[i]) <= 12);
    }

    @Test
    public void liveViewShowsTheCameraPictureAndThePlayButtonStopsAndStartsIt() throws Exception
    {
        VideoPlayActivity lan = playLan("127.0.0.2", "Lobby").get();
        Bitmap picture = waitForPicture(lan, 320, 240);
        assertColour(LOBBY, picture.getPixel(160, 120));
        // The back button shows the camera's name.
        assertEquals("Lobby", Ui.text(lan, R.id.btn_back));

        // The play button toggles; stopped playback leaves a bitmap height of 0.
        lan.findViewById(R.id.btn_play).performClick();
        Ui.waitFor(() -> playView(lan).GetBitmapHeight() == 0, 5);
        lan.findViewById(R.id.btn_play).performClick();
        waitForPicture(lan, 320, 240);
        // Keeps the current decode thread; after StopPlayVideo and StartPlayVideo it must have
        // ended, or two threads would be decoding.
        Thread decoding = (Thread) Ui.field(playView(lan), "m_videoPlay");
        playView(lan).StopPlayVideo();
        playView(lan).StartPlayVideo();
        assertFalse("two decode threads", decoding.isAlive());
        lan.finish();

        // Camera 101 on the server must show the GATE colour in its top-left corner.
        VideoPlayActivity server = playServer(101, 0, "Gate").get();
        assertColour(GATE, waitForPicture(server, 320, 240).getPixel(10, 10));
    }

    @Test
    public void anUnreachableServerCameraEndsInNetworkFailure() throws Exception
    {
        // Camera 102 ends in the networkFailure toast; the progress dialog's loadWebVideo message
        // shows that a server stream was being loaded.
        VideoPlayActivity play = playServer(102, 0, "Hall").get();
        Ui.waitFor(() -> play.getString(R.string.networkFailure).equals(Ui.toast()), 10);
        assertEquals(play.getString(R.string.loadWebVideo), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void leavingOrCancellingWhileConnectingPlaysNothingAndLogsOut() throws Exception
    {
        ActivityController<VideoPlayActivity> left = playLan("127.0.0.2", "Lobby");
        // The screen is torn down right after setup, while the camera login is still going on; it
        // must still end in the failure toast with the handle not logged in.
        left.pause().stop().destroy();
        Ui.waitFor(() -> left.get().getString(R.string.connectCameraFailure).equals(Ui.toast()), 10);
        // m_nLoginID is a boxed Long, and the SDK must report that handle as not logged in.
        assertFalse(RDSDK.RDSDK_IsLoginCameraSucess((Long) Ui.field(left.get(), "m_nLoginID")));

        VideoPlayActivity play = playLan("127.0.0.2", "Lobby").get();
        Dialog connecting = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        ((ProgressDialog) connecting).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10);
        assertEquals(play.getString(R.string.connectCameraFailure), Ui.toast());
        // The latest dialog must still be the same one, so the cancel did not start another
        // attempt with a new dialog.
        assertSame("a second attempt", connecting, ShadowDialog.getLatestDialog());
        assertFalse(RDSDK.RDSDK_IsLoginCameraSucess((Long) Ui.field(play, "m_nLoginID")));
        assertEquals(0, playView(play).GetBitmapHeight());
    }

    @Test
    public void soundPlaysDecodedPcmOnlyWhileVideoPlays() throws Exception
    {
        AtomicInteger pcm = new AtomicInteger();
        AtomicReference<AudioTrack> output = new AtomicReference<AudioTrack>();
        // Remembers the last track written to and counts the bytes of every write holding any
        // non-zero byte, so silent buffers add nothing.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            output.set(track);
            for (byte b : data)
                if (b != 0)
                {
                    pcm.addAndGet(data.length);
                    return;
                }
        });
        VideoPlayActivity play = playLan("127.0.0.2", "Lobby").get();
        waitForPicture(play, 320, 240);
        play.findViewById(R.id.btn_audio).performClick();
        // Waits for at least 4800 bytes of non-silent PCM after sound is switched on.
        Ui.waitFor(() -> pcm.get() >= 960 * 5, 10);

        play.findViewById(R.id.btn_play).performClick();
        // Stopping the video must release the track; AudioTrack.release() leaves it in
        // STATE_UNINITIALIZED.
        Ui.waitFor(() -> output.get().getState() == AudioTrack.STATE_UNINITIALIZED, 5);
        play.findViewById(R.id.btn_audio).performClick();
        // With the video stopped, sound cannot be switched on again.
        assertEquals(play.getString(R.string.pleasePlayFirst), Ui.toast());
    }

    static void touch(View view, int action, float... xy)
    {
        // xy holds x, y pairs, with pointer ids 0 to count - 1; an odd last value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now; meta state, buttons, device, edge flags, source and
        // flags are 0, with a precision of 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void ptzButtonsAndSwipesMoveTheCameraForHalfASecond() throws Exception
    {
        VideoPlayActivity play = playLan("127.0.0.2", "Lobby").get();
        waitForPicture(play, 320, 240);
        play.findViewById(R.id.btn_control_ptz).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.controllPanel).getVisibility());

        // The left button sends "move 0" at once, and "stop" only after 500 ms of looper time.
        play.findViewById(R.id.left_btn).performClick();
        assertEquals(Arrays.asList("move 0"), ShadowRDSDK.ptz);
        Ui.idleFor(500);
        assertEquals(Arrays.asList("move 0", "stop"), ShadowRDSDK.ptz);

        PlayView view = playView(play);
        // A 60 px leftward drag from (100, 100) to (40, 100) must send a move with GESTURE_RIGHT,
        // checked at index 3 of the recorded commands.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 40, 100);
        touch(view, MotionEvent.ACTION_UP, 40, 100);
        assertEquals("move " + VideoPlayActivity.GESTURE_RIGHT, ShadowRDSDK.ptz.get(3));
    }

    @Test
    public void aPinchZoomsAndADragThenPans() throws Exception
    {
        VideoPlayActivity play = playLan("127.0.0.2", "Lobby").get();
        waitForPicture(play, 320, 240);
        PlayView view = playView(play);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // The second pointer's index, 1, is shifted into the action, making this the second finger
        // going down at (150, 150).
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 150, 150);
        // The distance between the fingers grows from about 70.7 px to about 183.8 px, so the
        // scale must rise above 1.
        touch(view, MotionEvent.ACTION_MOVE, 60, 60, 190, 190);
        assertTrue(view.GetScale() > 1);
        // Lifting the second finger leaves one pointer, whose moves then pan instead of zooming.
        touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 60, 190, 190);

        // Dragging the remaining finger left from 60 to 20 must raise m_fStartPointX, and while
        // zoomed it must send no PTZ command.
        float before = (Float) Ui.field(view, "m_fStartPointX");
        touch(view, MotionEvent.ACTION_MOVE, 20, 60);
        touch(view, MotionEvent.ACTION_UP, 20, 60);
        assertTrue((Float) Ui.field(view, "m_fStartPointX") > before);
        assertTrue(ShadowRDSDK.ptz.isEmpty());
    }

    @Test
    public void aSnapshotGoesToTheGallery() throws Exception
    {
        VideoPlayActivity play = playLan("127.0.0.2", "Lobby").get();
        waitForPicture(play, 320, 240);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // With the next insert id set to 0, the snapshot's insert gets id 1, whose output stream
        // is the registered buffer.
        shadowOf(play.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(play.getContentResolver()).registerOutputStream(
            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), jpeg);
        play.findViewById(R.id.btn_shot).performClick();

        assertEquals(play.getString(R.string.snapshotSuccess), Ui.toast());
        // Decodes the JPEG written to the gallery; it must keep the picture's 320 px width and
        // colour.
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        assertEquals(320, saved.getWidth());
        assertColour(LOBBY, saved.getPixel(100, 100));
    }

    @Test
    public void videoQualityShowsAndSetsTheCameraStream() throws Exception
    {
        VideoPlayActivity play = playLan("127.0.0.2", "Lobby").get();
        waitForPicture(play, 320, 240);
        play.findViewById(R.id.btn_quality).performClick();
        // The first quality screen is torn down before its query answers, and the query's dialog
        // must close with it.
        Intent request = shadowOf(play).getNextStartedActivity();
        ActivityController<CameraVideoQualityActivity> closed = Robolectric.buildActivity(CameraVideoQualityActivity.class, request).setup();
        closed.pause().stop().destroy();
        assertFalse("the query's dialog outlives its screen", ShadowDialog.getLatestDialog().isShowing());
        // The same request opens a second screen; Save becomes enabled once the camera's values
        // have arrived.
        CameraVideoQualityActivity quality = Ui.open(CameraVideoQualityActivity.class, request);
        Ui.waitFor(() -> ((View) quality.findViewById(R.id.btn_save)).isEnabled(), 10);
        Spinner fps = quality.findViewById(R.id.spin_fps);
        Spinner res = quality.findViewById(R.id.spin_res);
        assertEquals("30/25", fps.getSelectedItem());
        assertEquals("CIF/QVGA", res.getSelectedItem());
        assertEquals("600", Ui.text(quality, R.id.edit_bps));

        // Selection listeners run through the looper, so the short idle lets the bit rate field
        // follow each choice.
        fps.setSelection(8);
        Ui.idleFor(10);
        assertEquals("200", Ui.text(quality, R.id.edit_bps));
        res.setSelection(1);
        Ui.idleFor(10);
        assertEquals("600", Ui.text(quality, R.id.edit_bps));
        // An empty bit rate is refused with the setAllContent toast, and the screen stays open.
        Ui.type(quality, R.id.edit_bps, "");
        Ui.click(quality, R.string.save);
        assertEquals(quality.getString(R.string.setAllContent), Ui.toast());
        Ui.type(quality, R.id.edit_bps, "700");
        // Saving 700 closes the screen, and the camera then sends a 640x480 picture.
        Ui.click(quality, R.string.save);
        assertTrue(quality.isFinishing());
        waitForPicture(play, 640, 480);
        play.finish();

        VideoPlayActivity server = playServer(101, 0, "Gate").get();
        waitForPicture(server, 320, 240);
        // Server cameras refuse video quality with a toast instead of opening the screen.
        server.findViewById(R.id.btn_quality).performClick();
        assertEquals(server.getString(R.string.cannotSetVideoQuality), Ui.toast());
    }

    @Test
    public void landscapeHidesTheBarsAndPlaysOn() throws Exception
    {
        ActivityController<VideoPlayActivity> controller = playLan("127.0.0.2", "Lobby");
        VideoPlayActivity play = controller.get();
        waitForPicture(play, 320, 240);
        PlayView portrait = playView(play);

        // Rotates to landscape; play is still the activity checked afterwards, and a new PlayView
        // must replace the portrait one.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        Ui.idleFor(50);
        assertNotNull(playView(play));
        assertFalse(portrait == playView(play));
        assertEquals(View.GONE, play.findViewById(R.id.homeTitleBar).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.main_radio).getVisibility());
        // The progress dialog shown after the rotation must close once the picture is back.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitForPicture(play, 320, 240);
        assertFalse(progress.isShowing());
    }
}
