/*
 * Immutable record for one queued video frame: its bytes, a timestamp, a sub-sequence number and
 * the frame size. H264Queue creates these in Add, and Seek treats a sub-sequence of 0 as a point
 * where the backlog may be cut.
 */
package com.syvitia.viewipcam.buffer;

public class MediaInfo
{
    private byte[] m_pData;
    private long m_nCurrentTime;
    private long m_nSubSequence;
    private long m_nWidth;
    private long m_nHeight;
    
    public MediaInfo(byte[] pData, long nCurrentTime,
                     long nSubSequence, long nWidth, long nHeight)
    {
        // Stores the caller's array itself, so later writes to that array show through GetData.
        m_pData = pData;
        m_nCurrentTime = nCurrentTime;
        m_nSubSequence = nSubSequence;
        m_nWidth = nWidth;
        m_nHeight = nHeight;
    }
    
    public byte[] GetData()
    {
        return m_pData;
    }
    
    public long GetCurrentTime()
    {
        return m_nCurrentTime;
    }
    
    public long GetSubSequence()
    {
        return m_nSubSequence;
    }
    
    public long GetWidth()
    {
        return m_nWidth;
    }
    
    public long GetHeight()
    {
        return m_nHeight;
    }
}
