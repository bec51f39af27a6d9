/*
 * Mutable accumulator holding a time value and running frame and byte totals; AddFpsSum and
 * AddBpsSum add to the totals until ClearSum sets both to zero, and SetTime leaves the totals
 * unchanged.
 */
package com.syvitia.viewipcam.buffer;

public class MediaStat
{
    private long m_nTime = 0;
    private long m_nFpsSum = 0;
    private long m_nBpsSum = 0;
    
    public void SetTime(long nTime)
    {
        m_nTime = nTime;
    }
    
    public void ClearSum()
    {
        m_nFpsSum = 0;
        m_nBpsSum = 0;
    }
    
    public void AddFpsSum(long nFpsSum)
    {
        m_nFpsSum += nFpsSum;
    }
    
    public void AddBpsSum(long nBpsSum)
    {
        m_nBpsSum += nBpsSum;
    }
    
    public long GetTime()
    {
        return m_nTime;
    }
    
    public long GetFpsSum()
    {
        return m_nFpsSum;
    }
    
    public long GetBpsSum()
    {
        return m_nBpsSum;
    }
}
