/*
 * Keeps one shared list of LAN cameras, updated in place by Add and read by GetCameraList;
 * LoopCameraStore.InitLan uses that list to build its rotation. Add treats the ID as the key: a
 * known ID has its fields overwritten and a new ID is appended, so the list holds at most one
 * entry per ID. Every public method locks the instance.
 */
package com.syvitia.viewipcam.buffer;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LanCameraStore
{
    private static final String TAG = "CameraStore ";
    
    private static LanCameraStore m_instance = null;
    private ArrayList<LanCameraInfo> m_queue = null;
    
    public synchronized static LanCameraStore getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new LanCameraStore();
        }
        return m_instance;
    }
    
    private LanCameraStore()
    {
        m_queue = new ArrayList<LanCameraInfo>(20);
    }
    
    public synchronized void Add(long ID, String name, String IP,
                                 boolean hasSDCard, boolean hasNAS)
    {
        LanCameraInfo cameraModel;
        // Scans linearly by ID; the first match is updated field by field, each change is logged,
        // and the method returns without appending.
        for (int i = 0; i < m_queue.size(); i++)
        {
            cameraModel = m_queue.get(i);
            if (cameraModel.GetID() != ID)
            {
                continue;
            }
            // Calls equals on the stored name and address, so these must not be null for an entry
            // whose ID is added again.
            if (!cameraModel.GetName().equals(name))
            {
                Log.e(TAG, "CameraStore Add: != name=" + name
                           + "GetName()=" + cameraModel.GetName());
                cameraModel.SetName(name);
            }
            if (!cameraModel.GetIP().equals(IP))
            {
                Log.e(TAG, "CameraStore Add: != IP=" + IP
                           + "GetIP()=" + cameraModel.GetIP());
                cameraModel.SetIP(IP);
            }
            if (cameraModel.GetHasSDCard() != hasSDCard)
            {
                Log.e(TAG, "CameraStore Add: != hasSDCard=" + hasSDCard
                           + "GetHasSDCard()=" + cameraModel.GetHasSDCard());
                cameraModel.SetHasSDCard(hasSDCard);
            }
            if (cameraModel.GetHasNAS() != hasNAS)
            {
                Log.e(TAG, "CameraStore Add: != hasNAS=" + hasNAS
                           + "GetHasNAS()=" + cameraModel.GetHasNAS());
                cameraModel.SetHasNAS(hasNAS);
            }
            return;
        }
        
        LanCameraInfo cameraInfo = new LanCameraInfo(ID, name, IP, hasSDCard, hasNAS);
        m_queue.add(cameraInfo);
        
        Log.e(TAG, "CameraStore Add(): size=" + m_queue.size() + ", id=" + ID);
    }
    
    public synchronized void Clear()
    {
        m_queue.clear();
    }
    
    /**
     * Appends to the caller's list rather than replacing it, adding one map with keys name and ip
     * for each kept entry, in insertion order.
     */
    public synchronized void GetCameraList(ArrayList<Map<String, Object>> listData,
                                           long nPlayMode)
    {
        LanCameraInfo cameraModel = null;
        for (int i = 0; i < m_queue.size(); i++)
        {
            cameraModel = m_queue.get(i);
            // Mode 0 keeps every camera, mode 1 keeps those with an SD card, mode 2 keeps those
            // with a NAS, and any other mode keeps none. For example, a camera with a NAS but no
            // SD card passes in modes 0 and 2 only.
            if (nPlayMode != 0)
            {
                if (!(nPlayMode == 1 && cameraModel.GetHasSDCard())
                    && !(nPlayMode == 2 && cameraModel.GetHasNAS()))
                {
                    continue;
                }
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", cameraModel.GetName());
            map.put("ip", cameraModel.GetIP());
            listData.add(map);
        }
    }
    
}
