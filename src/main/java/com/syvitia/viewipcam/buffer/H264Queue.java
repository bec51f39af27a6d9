/*
 * Buffers video frames as MediaInfo records in one shared FIFO and adds each frame's byte count to
 * MediaStatStore as it arrives; a consumer takes frames from the head with Remove. When 150 frames
 * are waiting, Seek trims the backlog up to the newest frame whose sub-sequence is 0. Clear
 * empties the queue and calls Start on the statistics store.
 */
package com.syvitia.viewipcam.buffer;

import android.util.Log;

import java.util.Vector;

public class H264Queue
{
    private static final String TAG = "H264Queue ";
    
    private static H264Queue s_instance = null;
    private Vector<MediaInfo> m_queue = new Vector<MediaInfo>(150);
    
    public synchronized static H264Queue getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new H264Queue();
        }
        return s_instance;
    }
    
    private H264Queue()
    {
    }
    
    public synchronized void Add(byte[] pData, long nCurrentTime,
                                 long nSubSequence, long nWidth, long nHeight)
    {
        // The frame is counted before the overflow check, so frames that Seek later discards still
        // appear in the statistics.
        MediaStatStore.getInstance().Add(pData.length);
        if (m_queue.size() >= 150)
        {
            Log.e(TAG, "size >= 150");
            Seek(true);
        }
        MediaInfo info = new MediaInfo(pData, nCurrentTime, nSubSequence, nWidth, nHeight);
        m_queue.addElement(info);
    }
    
    public synchronized MediaInfo Remove()
    {
        Log.d(TAG, "size =" + m_queue.size());
        if (m_queue.size() == 0)
        {
            return null;
        }
        return m_queue.remove(0);
    }
    
    /**
     * Finds the last index whose sub-sequence is 0 and removes every frame before it, so that
     * frame becomes the head. For example, with sub-sequences 0,1,0,1 at indexes 0 to 3, indexes 0
     * and 1 are removed. If only index 0 has sub-sequence 0, nothing is removed and the queue can
     * grow past 150.
     */
    public synchronized void Seek(boolean bReserveChange)
    {
        int nLastIFrame = 0;
        for (int i = 0; i < m_queue.size(); i++)
        {
            MediaInfo media = m_queue.get(i);
            if (media.GetSubSequence() == 0)
            {
                nLastIFrame = i;
            }
        }
        
        // Each removal at index 0 shifts the rest down, so nLastIFrame removals leave the chosen
        // frame at the head.
        for (int i = 0; i < nLastIFrame; i++)
        {
            m_queue.remove(0);
        }
    }
    
    public synchronized void Clear()
    {
        m_queue.clear();
        MediaStatStore.getInstance().Start();
    }
    
    public synchronized int GetSize()
    {
        return m_queue.size();
    }
}
