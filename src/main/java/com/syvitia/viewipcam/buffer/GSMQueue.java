/*
 * Holds raw byte packets in one process-wide FIFO reached through getInstance; producers call add,
 * consumers poll remove, and every method locks the single instance.
 */
package com.syvitia.viewipcam.buffer;

import android.util.Log;

import java.util.Vector;

public class GSMQueue
{
    private static final String TAG = "GSMQueue ";
    
    private static GSMQueue s_instance = null;
    private Vector<byte[]> m_queue = new Vector<byte[]>(100);
    
    public synchronized static GSMQueue getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new GSMQueue();
        }
        return s_instance;
    }
    
    private GSMQueue()
    {
    }
    
    public synchronized void add(byte[] pGSMData)
    {
        // Once 100 packets are waiting, the whole backlog is dropped, not just the oldest packet,
        // so after the 101st add the queue holds only that packet.
        if (m_queue.size() >= 100)
        {
            Log.e(TAG, "add() size >= 100");
            m_queue.clear();
        }
        m_queue.addElement(pGSMData);
    }
    
    public synchronized byte[] remove()
    {
        // Returns null when empty, so callers poll rather than block.
        if (m_queue.size() == 0)
        {
            return null;
        }
        return m_queue.remove(0);
    }
    
    public synchronized void clear()
    {
        m_queue.clear();
    }
    
    public synchronized int getSize()
    {
        return m_queue.size();
    }
}
