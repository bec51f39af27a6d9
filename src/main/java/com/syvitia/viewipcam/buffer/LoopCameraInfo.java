/*
 * Immutable pair of a camera ID and a LAN address forming one entry in LoopCameraStore's rotation;
 * server entries carry an empty address and LAN entries an ID of 0.
 */
package com.syvitia.viewipcam.buffer;

public class LoopCameraInfo
{
    private long m_nCameraID;
    private String m_szLANIP;
    
    public LoopCameraInfo(long CameraID, String IP)
    {
        m_nCameraID = CameraID;
        m_szLANIP = IP;
    }
    
    public long getCameraID()
    {
        return m_nCameraID;
    }
    
    public String getIP()
    {
        return m_szLANIP;
    }
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("CameraID = ").append(m_nCameraID).append("\t");
        sb.append("IP = ").append(m_szLANIP);
        return sb.toString();
    }
    
}
