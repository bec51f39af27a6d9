package com.syvitia.viewipcam.util;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Starts the SDK when it is created: LAN setup on the calling thread, then one thread per event
 * loop. Callers bind in-process through LocalBinder.
 */
public class RDSDKService extends Service {
    private static final String TAG="RDSDKService ";
    private LocalBinder m_myBinder = new LocalBinder();
    private Thread m_networkLoop;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "RDSDKService onCreate");
        // The local address comes from the current Wi-Fi connection and is converted to dotted
        // decimal for InitLAN.
        WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String localIP = ByteTools.intToIpDec(ipAddress);
        Log.e(TAG, "RDSDKService onCreate: localIP=" + localIP);
        boolean bRet = RDSDKAdapt.InitLAN(localIP);
        // The result is only logged, so both event loops start even if LAN setup failed.
        Log.e(TAG,"RDSDKService onCreate: InitLAN bRet="+bRet);

        RunLANEventLoop();
        RunNetworkEventLoop();
    }
    // 启动一个新线程,监听本地设备消息
    private void RunLANEventLoop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"RDSDKService RunLANEventLoop(): run()");
                RDSDKAdapt.RunLANEventLoop();
            }
        }).start();
    }
    // 监听远端消息
    private void RunNetworkEventLoop() {
        m_networkLoop = new Thread(new Runnable() {
            @Override
            public void run() {
                // Network init runs on the loop's own thread, just before that thread enters the
                // event loop.
                RDSDKAdapt.InitNetwork();
                Log.e(TAG,"RDSDKService RunNetworkEventLoop(): run()");
                // Runs until onDestroy interrupts this thread.
                RDSDKAdapt.RunNetworkEventLoop();
            }
        });
        m_networkLoop.start();
    }
    public void MyMethod() {
        Log.e(TAG, "RDSDKService MyMethod");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "RDSDKService onBind");
        return m_myBinder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "RDSDKService onUnbind");
        return super.onUnbind(intent);
    }
    @Override
    public void onDestroy() {
        Log.e(TAG, "RDSDKService onDestroy");
        // Ends the network loop, then releases the scan port, logs out of the LAN (which ends the
        // LAN loop), and cleans up the SDK, in that order.
        m_networkLoop.interrupt();
        RDSDKAdapt.Cleanup();
        super.onDestroy();
    }
    public class LocalBinder extends Binder {
        public RDSDKService getService() {
            return RDSDKService.this;       // 返回Service对象，方便外部调用Service中的方法
        }
    }
}
