/*
 * Runs a thread that plays audio frames from the shared GSMQueue. Each pass it takes one GSM
 * frame, decodes it into a PCM buffer with GSMDecoder and streams that buffer to an AudioTrack at
 * 8000 Hz, mono, 16-bit. StopPlay, called from another thread, ends the loop, and then run
 * releases the track.
 */
package com.syvitia.viewipcam.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.syvitia.viewipcam.buffer.GSMQueue;
import com.syvitia.viewipcam.lib.GSMDecoder;

public class PlayAudio extends Thread
{
    private final static String TAG = "PlayAudio ";
    private boolean m_bIsRun = true;
    private GSMQueue m_GSMQueue;
    
    public PlayAudio()
    {
        m_GSMQueue = GSMQueue.getInstance();
    }
    
    public void run()
    {
        Log.d(TAG, "run() begin");
        // The track uses the minimum buffer size; if the track cannot be created, the flag is
        // cleared, the loop is skipped and the thread ends at once.
        int nOutBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack audioplayer = null;
        try
        {
            audioplayer = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, nOutBufferSize, AudioTrack.MODE_STREAM);
            audioplayer.play();
        }
        catch(Exception e)
        {
            Log.e(TAG, "run() AudioTrack catch=" + e);
            m_bIsRun = false;
        }
        // The whole 960-byte buffer, which is 480 samples or 60 ms at 8000 Hz, is reused for every
        // frame and written in full after each decode.
        byte[] pcmBytes = new byte[960];
        byte[] gsmBytes; 
        // Frames already queued before playback starts are dropped, so they are not played late.
        m_GSMQueue.clear();
        while(m_bIsRun)
        {
            try
            {
                // remove may give null, so the 10 ms sleep keeps an empty queue from spinning the
                // loop; an exception in one pass is logged and the loop goes on.
                Thread.sleep(10);
                gsmBytes = m_GSMQueue.remove();
                if(gsmBytes != null)
                {
                    Log.d(TAG, "run() gsmBytes != null length=" + gsmBytes.length);
                    GSMDecoder.Decode(gsmBytes, pcmBytes, 3);
                    Log.d(TAG, "run() decode end");
                    int nLen = audioplayer.write(pcmBytes, 0, pcmBytes.length);
                    if(nLen < 0)
                    {
                        Log.e(TAG, "run() audioplayer.write=" + nLen);
                    }
                }
            }
            catch(Exception e)
            {
                Log.e(TAG, "run() while catch=" + e);
            }
        }
        // Stops the track and frees its native output
        if(audioplayer != null)
        {
            audioplayer.release();
        }
        pcmBytes = null;
        gsmBytes = null;
        Log.d(TAG, "run() end");
    }
    
    /**
     * The loop sees the cleared flag on its next check; clearing the queue also drops frames still
     * waiting.
     */
    public void StopPlay()
    {
        m_bIsRun = false;
        m_GSMQueue.clear();
    }
}
