/*
 * Mutable record of a camera found on the local network: an ID, name, address, SD-card and NAS
 * flags, and a send counter. LanCameraStore uses the ID as the key for its entries and filters
 * them by the two storage flags.
 */
package com.syvitia.viewipcam.buffer;

public class LanCameraInfo
{
    private long m_ID;
    private String m_szName;
    private String m_szIP;
    private boolean m_bHasSDCard;
    private boolean m_bHasNAS;
    /**
     * Starts at 0 in the constructor; within this class only SetSendCount changes it.
     */
    private int m_nSendCount;
    
    public LanCameraInfo(long ID, String name, String IP, boolean hasSDCard, boolean hasNAS)
    {
        m_ID = ID;
        m_szName = name;
        m_szIP = IP;
        m_bHasSDCard = hasSDCard;
        m_bHasNAS = hasNAS;
        m_nSendCount = 0;
    }
    
    public long GetID()
    {
        return m_ID;
    }
    
    public void SetID(long ID)
    {
        m_ID = ID;
    }
    
    public String GetName()
    {
        return m_szName;
    }
    
    public void SetName(String name)
    {
        m_szName = name;
    }
    
    public String GetIP()
    {
        return m_szIP;
    }
    
    public void SetIP(String IP)
    {
        m_szIP = IP;
    }
    
    public boolean GetHasSDCard()
    {
        return m_bHasSDCard;
    }
    
    public void SetHasSDCard(boolean hasSDCard)
    {
        m_bHasSDCard = hasSDCard;
    }
    
    public boolean GetHasNAS()
    {
        return m_bHasNAS;
    }
    
    public void SetHasNAS(boolean hasNAS)
    {
        m_bHasNAS = hasNAS;
    }
    
    public int GetSendCount()
    {
        return m_nSendCount;
    }
    
    public void SetSendCount(int sendCount)
    {
        m_nSendCount = sendCount;
    }
    
    /**
     * Omits the ID, the NAS flag and the send counter, so two entries that differ only in those
     * fields print the same.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("name = ").append(m_szName).append("\t");
        sb.append("IP = ").append(m_szIP).append("\t");
        sb.append("hasSDCard = ").append(m_bHasSDCard);
        return sb.toString();
    }
    
}
