/*
 * A camera handle's stream in the camera SDK stand-in: live video and sound, played on the
 * network event loop, as far as the machine keeps up. A key frame starts each second, and the
 * camera's frame rate and size are read again at each key frame.
 */
package com.syvitia.viewipcam.stubs;

import com.syvitia.viewipcam.lib.RDSDK;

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

    Stream(long nHandle, Devices.Camera camera)
    {
        m_nHandle = nHandle;
        m_camera = camera;
    }

    synchronized void start()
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
        RDSDK.CallbackForRDSDKRealData(m_nHandle, data, 0, now(), 0, m_nFrame, m_nWidth, m_nHeight);
        m_nFrame = (m_nFrame + 1) % m_nFps;
        ShadowRDSDK.post(m_loop, 1000 / m_nFps, () -> video(run));
    }

    private synchronized void sound(int run, int chunk)
    {
        if (run != m_nSoundRun)
            return;
        byte[][] tone = Media.tone();
        RDSDK.CallbackForRDSDKRealData(m_nHandle, tone[chunk], 1, now(), 0, 0, 0, 0);
        ShadowRDSDK.post(m_loop, 60, () -> sound(run, (chunk + 1) % tone.length));
    }

    /** The time in the app's convention: PlayView and MediaStatStore take 8 hours off. */
    private static long now()
    {
        return System.currentTimeMillis() / 1000 + 8 * 60 * 60;
    }
}
