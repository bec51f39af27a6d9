/*
 * A camera handle's stream in the camera SDK stand-in: live video and sound, or the play-back of
 * its recording, played on the network event loop, as far as the machine keeps up. A key frame
 * starts each second, and the camera's frame rate and size are read again at each key frame.
 */
package com.syvitia.viewipcam.stubs;

import com.syvitia.viewipcam.lib.RDSDK;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.concurrent.DelayQueue;

final class Stream
{
    private final long m_nHandle;
    private final Devices.Camera m_camera;
    private final DelayQueue<ShadowRDSDK.Job> m_loop = ShadowRDSDK.s_netLoop;
    /** Each start or stop makes the jobs of an earlier run stale. */
    private int m_nVideoRun;
    private int m_nSoundRun;
    private boolean m_bVideo;
    private int m_nFrame;
    private int m_nFps;
    private int m_nWidth;
    private int m_nHeight;
    /** Play-back: the recorded second that plays, how many times slower, and whether it is paused. */
    private boolean m_bPlayback;
    private LocalDateTime m_position;
    private int m_nSlow;
    private boolean m_bPaused;

    Stream(long nHandle, Devices.Camera camera)
    {
        m_nHandle = nHandle;
        m_camera = camera;
    }

    synchronized void start()
    {
        m_bPlayback = false;
        play();
    }

    /** Plays the recording from its first recorded second; false when it has none. */
    synchronized boolean startPlayback()
    {
        if (m_camera.recorded.isEmpty())
            return false;
        m_bPlayback = true;
        m_position = m_camera.recorded.first();
        m_nSlow = 1;
        m_bPaused = false;
        play();
        return true;
    }

    /** Goes on from the first recorded second at or after the moment, with a key frame. */
    synchronized boolean seek(LocalDateTime moment)
    {
        LocalDateTime position = m_camera.recordedFrom(moment);
        if (!m_bPlayback || position == null)
            return false;
        m_position = position;
        if (m_bVideo)
            play();
        return true;
    }

    synchronized void setSlow(int nSlow)
    {
        m_nSlow = nSlow;
    }

    synchronized boolean pause(boolean bPause)
    {
        if (!m_bPlayback)
            return false;
        if (bPause && m_bVideo)
            stop();
        else if (!bPause && m_bPaused)
            play();
        m_bPaused = bPause;
        return true;
    }

    private void play()
    {
        int run = ++m_nVideoRun;
        m_bVideo = true;
        m_nFrame = 0;
        ShadowRDSDK.post(m_loop, 0, () -> video(run));
    }

    synchronized void stop()
    {
        m_nVideoRun++;
        m_nSoundRun++;
        m_bVideo = false;
    }

    /** Sound comes only while video streams. */
    synchronized boolean openSound()
    {
        if (!m_bVideo)
            return false;
        int run = ++m_nSoundRun;
        ShadowRDSDK.post(m_loop, 0, () -> sound(run, 0));
        return true;
    }

    synchronized void closeSound()
    {
        m_nSoundRun++;
    }

    private synchronized void video(int run)
    {
        if (run != m_nVideoRun)
            return;
        if (m_nFrame == 0)
        {
            m_nFps = Media.FRAME_RATES[m_camera.fps];
            m_nWidth = Media.SIZES[m_camera.res][0];
            m_nHeight = Media.SIZES[m_camera.res][1];
        }
        byte[] data = Media.frame(m_nWidth, m_nHeight, m_camera.colour, m_nFps, m_nFrame);
        deliver(data, 0, m_nFrame, m_nWidth, m_nHeight);
        m_nFrame = (m_nFrame + 1) % m_nFps;
        if (m_bPlayback && m_nFrame == 0)
        {
            m_position = m_camera.recordedFrom(m_position.plusSeconds(1));
            if (m_position == null)
            {
                stop();
                RDSDK.CallbackForRDSDKPlaybackFinish(m_nHandle);
                return;
            }
        }
        ShadowRDSDK.post(m_loop, 1000 / m_nFps * (m_bPlayback ? m_nSlow : 1), () -> video(run));
    }

    private synchronized void sound(int run, int chunk)
    {
        if (run != m_nSoundRun)
            return;
        byte[][] tone = Media.tone();
        deliver(tone[chunk], 1, 0, 0, 0);
        ShadowRDSDK.post(m_loop, 60, () -> sound(run, (chunk + 1) % tone.length));
    }

    /**
     * The time goes in the app's convention, local wall-clock seconds and 8 hours: PlayView and
     * MediaStatStore take the 8 hours off. Play-back gives the recorded moment.
     */
    private void deliver(byte[] data, long nMode, long nSubSequence, long nWidth, long nHeight)
    {
        long nTime = (m_bPlayback ? m_position.atZone(ZoneId.systemDefault()).toEpochSecond()
            : System.currentTimeMillis() / 1000) + 8 * 60 * 60;
        if (m_bPlayback)
            RDSDK.CallbackForRDSDKPlayback(m_nHandle, data, nMode, nTime, 0, nSubSequence, nWidth, nHeight);
        else
            RDSDK.CallbackForRDSDKRealData(m_nHandle, data, nMode, nTime, 0, nSubSequence, nWidth, nHeight);
    }
}
