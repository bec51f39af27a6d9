/*
 * Builds a rotation list of cameras and steps through it to switch playback to the next camera.
 * One of InitServer, InitLan or InitDirect must run first: each replaces the list and points the
 * selected index at the current camera. GetNextServerCamera or GetNextLanCamera then advances that
 * index, wrapping to the start. Server entries come from RDSDKAdapt queries for one server, and
 * LAN entries come from LanCameraStore.
 */
package com.syvitia.viewipcam.buffer;

import com.syvitia.viewipcam.util.RDSDKAdapt;

import java.util.ArrayList;
import java.util.Map;

public class LoopCameraStore
{
    private static LoopCameraStore m_instance = null;
    private ArrayList<LoopCameraInfo> m_queue = new ArrayList<LoopCameraInfo>(20);
    /**
     * Is -1 before any Init call, so the first step selects index 0. InitServer and InitLan do not
     * reset it, so if the current camera is not found, the index from an earlier Init remains.
     */
    private int m_nSelectIndex = -1;
    
    public synchronized static LoopCameraStore getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new LoopCameraStore();
        }
        return m_instance;
    }
    
    public void InitServer(long nServerID, long nNowCameraID, long nPlayMode)
    {
        m_queue.clear();
        int nValidIndex = 0;
        long nCameraCount = RDSDKAdapt.GetChildCameraCount(nServerID, -1);
        for (int i = 0; i < nCameraCount; i++)
        {
            long nCameraID = RDSDKAdapt.GetChildCameraID(nServerID, -1, i);
            boolean bOnline = RDSDKAdapt.IsServerCameraOnline(nServerID, nCameraID);
            boolean bHasSDCard = RDSDKAdapt.IsServerCameraHasSDCard(nServerID, nCameraID);
            boolean bNASConnected = RDSDKAdapt.IsServerCameraNASConnected(nServerID, nCameraID);
            boolean bPBServerOnline = RDSDKAdapt.IsServerCameraPBServerOnline(nServerID, nCameraID);
            // A camera qualifies by mode: mode 0 needs it online, mode 1 online with an SD card,
            // mode 2 with a NAS connected (online status is not checked), and mode 3 with its
            // playback server online. For example, with cameras A, B and C where only A and C
            // qualify and B is current, the list is [A, C] and B sets the index to 0, so the next
            // step selects C.
            if (nPlayMode == 0 && bOnline
                || nPlayMode == 1 && bHasSDCard && bOnline
                || nPlayMode == 2 && bNASConnected
                || nPlayMode == 3 && bPBServerOnline)
            {
                LoopCameraInfo cameraInfo = new LoopCameraInfo(nCameraID, "");
                m_queue.add(cameraInfo);
                nValidIndex++;
            }
            // The current camera, valid or not, stands just before the next valid one
            if (nCameraID == nNowCameraID)
                m_nSelectIndex = nValidIndex - 1;
        }
    }
    
    public void InitLan(String szNowLANIP, long nPlayMode)
    {
        m_queue.clear();
        ArrayList<Map<String, Object>> listData = new ArrayList<Map<String, Object>>(20);
        // GetCameraList applies the mode filter, so modes 0 to 2 work here, while mode 3 yields no
        // cameras and falls back to InitDirect.
        LanCameraStore.getInstance().GetCameraList(listData, nPlayMode);
        int nValidIndex = 0;
        for (Map<String, Object> map : listData)
        {
            String szLANIP = (String) map.get("ip");
            // If the address appears twice, the later index is kept; if it is absent, the index
            // from before stays.
            if (szLANIP.equals(szNowLANIP))
                m_nSelectIndex = nValidIndex;
            LoopCameraInfo cameraInfo = new LoopCameraInfo(0, szLANIP);
            m_queue.add(cameraInfo);
            nValidIndex++;
        }
        // 如果本地一个摄像头都搜索不到，则直连本地IP
        if (m_queue.size() == 0)
            InitDirect(szNowLANIP);
    }
    
    public void InitDirect(String szLANIP)
    {
        m_queue.clear();
        LoopCameraInfo cameraInfo = new LoopCameraInfo(0, szLANIP);
        m_queue.add(cameraInfo);
        m_nSelectIndex = 0;
    }
    
    public long GetNextServerCamera()
    {
        // No camera valid for the play mode: 0, as for a camera reached by address
        if (m_queue.isEmpty())
            return 0;
        m_nSelectIndex++;
        // With three entries and index 2, the increment gives 3, which wraps to 0.
        if (m_nSelectIndex >= m_queue.size())
            m_nSelectIndex = 0;
        return m_queue.get(m_nSelectIndex).getCameraID();
    }
    
    public String GetNextLanCamera()
    {
        // Uses the same wraparound as GetNextServerCamera; after InitLan or InitDirect the list
        // has at least one entry.
        m_nSelectIndex++;
        if (m_nSelectIndex >= m_queue.size())
            m_nSelectIndex = 0;
        return m_queue.get(m_nSelectIndex).getIP();
    }
    
}
