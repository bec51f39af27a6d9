/*
 * Wraps the native RDSDK calls for LAN discovery, server and camera logins, the server's group and
 * camera tree, live view, playback, sound, PTZ and video quality into static methods. Most SDK
 * requests answer asynchronously, so a method issues the request and then polls the matching
 * success check every 200 or 300 ms. Polling stops when the check succeeds, when a try limit is
 * reached, or when the shared run flag is cleared. These methods therefore block and belong on
 * worker threads. Failed logins are logged out before returning, and callers tell results apart by
 * 0, -1 or -2 against a positive handle.
 */
package com.syvitia.viewipcam.util;

import android.util.Log;

import com.syvitia.viewipcam.buffer.RecordInfoStore;
import com.syvitia.viewipcam.buffer.VideoQuality;
import com.syvitia.viewipcam.lib.RDSDK;

public class RDSDKAdapt {
    private static final String TAG="RDSDKAdapt ";
    /**
     * Read by every polling loop on worker threads while SetRunFlag may write it from another
     * thread; volatile makes a cleared flag visible, so each loop exits at its next check and
     * reports failure.
     */
    private static volatile boolean m_bRunFlag = true;
    /**
     * Set only when LoginRemote finishes its wait: true if the server login was confirmed, false
     * if only the camera login won or neither did; it keeps its initial true until then.
     */
    private static boolean m_bServerFlag = true;

    public RDSDKAdapt() {
    }

    /**
     * Passing false ends pending waits at their next check; LoginRemote and QueryCameraList then
     * return at once, so the flag must be set true again before further logins, though
     * GetVideoQuality resets it itself.
     */
    public static void SetRunFlag(boolean bRunFlag) {
        m_bRunFlag = bRunFlag;
    }

    public static boolean GetServerFlag() {
        return m_bServerFlag;
    }

    public static boolean SearchLAN() {
        return RDSDK.RDSDK_SearchLAN();
    }

    /**
     * Sets the log level, then logs in to the LAN; only if that succeeds does it pass the local IP
     * as platform-charset bytes and create the scan port, returning the result of the first
     * failing step.
     */
    public static boolean InitLAN(String szLocalIP) {
        RDSDK.RDSDK_SetLogLevel(0);
        boolean bRet =RDSDK.RDSDK_LoginLAN();
        if(bRet) {
            RDSDK.RDSDK_SetLocalIP(szLocalIP.getBytes());
            bRet= RDSDK.RDSDK_CreateScanPort();
        }
        return bRet;
    }
    public static boolean InitNetwork() {
        // Play delay is enabled whatever Init returns; only Init's result is reported.
        boolean bRet = RDSDK.RDSDK_Init();
        RDSDK.RDSDK_SetPlayDelay(true);
        return bRet;
    }

    public static void RunLANEventLoop(){RDSDK.RDSDK_RunLANEventLoop();}
    /**
     * Runs until its thread is interrupted, so it must run on its own thread.
     */
    public static void RunNetworkEventLoop(){
        while(!Thread.currentThread().isInterrupted())  RDSDK.RDSDK_RunEventLoop();
    }
    /**
     * Return values are ignored, so each release step runs even if an earlier one fails.
     */
    public static void Cleanup() {
        Log.e(TAG,TAG+"Cleanup()");
        RDSDK.RDSDK_ReleaseScanPort();
        RDSDK.RDSDK_LogoutLAN();
        RDSDK.RDSDK_Cleanup();
    }

    /**
     * Starts a server login and a camera login to the same address, then waits up to nTrys x 200
     * ms for either to be confirmed. For example, nTrys = 10 waits about 2 s. Returns -1 if the
     * run flag is off or neither login is confirmed, and 0 if the SDK gave no handle; the logins
     * started are then logged out. Otherwise it returns the winning handle, and the other login is
     * logged out.
     */
    public static long LoginRemote(String szServerIP, String szUserName, String szPassword, int nTrys) {
        // Starts at -1 so the early return for a cleared run flag gives -1, apart from the 0
        // returned when the SDK gives no handle.
        long nLoginServerID = -1;
        long nLoginCameraID=0;
        if (!m_bRunFlag) {
            return nLoginServerID;
        }
        nLoginServerID = RDSDK.RDSDK_LoginServer(szServerIP.getBytes(),szUserName.getBytes(),szPassword.getBytes());
        nLoginCameraID=RDSDK.RDSDK_LoginCamera(szServerIP.getBytes(),1);
        if (nLoginCameraID == 0||nLoginServerID==0) {
            if (nLoginServerID != 0) RDSDK.RDSDK_LogoutServer(nLoginServerID);
            if (nLoginCameraID != 0) RDSDK.RDSDK_LogoutCamera(nLoginCameraID);
            return 0;
        }
        int nTryCount = 0;
        boolean bServerStatus = false;
        boolean bCameraStatus=false;
        // The try count is checked before each sleep, so nTrys = 3 gives at most three polls
        // (counts 0, 1, 2 pass, 3 breaks), about 600 ms; nTrys = 0 polls nothing and ends in the
        // -1 path.
        while (m_bRunFlag && !bServerStatus&&!bCameraStatus) {
            if (nTryCount++ >= nTrys) { break; }
            // Catching the exception clears the thread's interrupt status and the loop goes on, so
            // an interrupt does not shorten this wait; only the run flag or the try limit does.
            try{Thread.sleep(200);}
            catch (InterruptedException e){Log.e(TAG,"RDSDKAdapt LoginRemote() sleep catch="+e);}
            bServerStatus=RDSDK.RDSDK_IsLoginServerSucess(nLoginServerID);
            bCameraStatus=RDSDK.RDSDK_IsLoginCameraSucess(nLoginCameraID);
        }
        m_bServerFlag=bServerStatus;
        // Checked first, so if both logins are confirmed in the same poll the server handle wins
        // and the camera login is dropped.
        if(bServerStatus){
            RDSDK.RDSDK_LogoutCamera(nLoginCameraID);
            return nLoginServerID;
        }
        if(bCameraStatus){
            RDSDK.RDSDK_LogoutServer(nLoginServerID);
            return nLoginCameraID;
        }
        RDSDK.RDSDK_LogoutServer(nLoginServerID);
        RDSDK.RDSDK_LogoutCamera(nLoginCameraID);
        return  -1;
    }
    /**
     * Returns 0 if the SDK gave no handle, -1 if the login was not confirmed within nTrys polls of
     * 200 ms, otherwise the handle. With the run flag already off the loop never runs, so a
     * started login is logged out and -1 returned.
     */
    public static long LoginServer(String szServerIP, String szUserName, String szPassword, int nTrys) {
        long nLoginID =RDSDK.RDSDK_LoginServer(szServerIP.getBytes(),szUserName.getBytes(),szPassword.getBytes());
        if (nLoginID != 0) {
            int nTryCount = 0;
            boolean bStatus = false;
            while (m_bRunFlag && !bStatus) {
                if (nTryCount++ >= nTrys) { break; }
                try{Thread.sleep(200);}
                catch (InterruptedException e){Log.e(TAG,"RDSDKAdapt LoginServer() sleep catch="+e);}
                bStatus=RDSDK.RDSDK_IsLoginServerSucess(nLoginID);
            }
            if(!bStatus){
                RDSDK.RDSDK_LogoutServer(nLoginID);
                nLoginID=-1;
            }
        }
        return nLoginID;
    }
    public static void LogoutServer(long nLoginID) {
        // Only positive handles are passed on, so the 0, -1 and -2 failure results of the login
        // methods can be handed here unchanged and are ignored.
        if (nLoginID > 0) {
            RDSDK.RDSDK_LogoutServer(nLoginID);
        }
    }
    public static boolean QueryCameraList(long nLoginID) {
        if (!m_bRunFlag) {
            return false;
        }
        // A rejected request skips the loop and returns false; otherwise up to 200 polls at 300 ms
        // wait about 60 s for the list.
        boolean bRet =RDSDK.RDSDK_QueryCameraList(nLoginID);
        int nTrys=0;
        boolean bStatus = false;
        while (m_bRunFlag && bRet && !bStatus) {
            if (nTrys++ >= 200) { break; }
            try{ Thread.sleep(300);}
            catch (InterruptedException e){Log.e(TAG,"RDSDKAdapt QueryCameraList() sleep catch="+e);}
            bStatus=RDSDK.RDSDK_IsQueryCameraListSucess(nLoginID);
        }
        return bStatus;
    }
    public static long GetChildGroupCount(long nLoginID, long nParentID) { return RDSDK.RDSDK_GetChildGroupCount(nLoginID,nParentID); }
    public static long GetChildGroupID(long nLoginID, long nParentID, long nIndex) { return RDSDK.RDSDK_GetChildGroupID(nLoginID,nParentID,nIndex); }
    public static long GetChildCameraCount(long nLoginID, long nParentID) { return RDSDK.RDSDK_GetChildCameraCount(nLoginID,nParentID);}
    public static long GetChildCameraID(long nLoginID, long nParentID, long nIndex) { return RDSDK.RDSDK_GetChildCameraID(nLoginID,nParentID,nIndex);}
    public static long GetParentIDFromChild(long nLoginID, long nChildID) { return  RDSDK.RDSDK_GetParentIDFromChild(nLoginID,nChildID);}
    public static String GetServerGroupName(long nLoginID, long nGroupID) {
        String szName="Unknown";
        byte[] stName = RDSDK.RDSDK_GetServerGroupName(nLoginID,nGroupID);
        // Byte 0 of the reply flags a found name; the rest is UTF-8 text. For {1, 'A', 'b', 0, 0}
        // the copy is {'A', 'b', 0, 0} and trim drops the trailing zero bytes, giving "Ab". A zero
        // flag or a decoding error leaves "Unknown".
        if (stName[0]!=0) {
            try {
                byte[] byName = new byte[stName.length - 1];
                System.arraycopy(stName, 1, byName, 0, stName.length - 1);
                szName=(new String(byName,"UTF-8")).trim();
            }
            catch (Exception e) {Log.e(TAG,"RDSDKAdapt GetServerGroupName() new String catch="+e);}
        }
        return szName;
    }
    public static String GetServerCameraName(long nLoginID, long nCameraID) {
        String szName="Unknown";
        byte[] stName = RDSDK.RDSDK_GetServerCameraName(nLoginID,nCameraID);
        // Same reply layout and decoding as GetServerGroupName.
        if (stName[0]!=0) {
            try {
                byte[] byName = new byte[stName.length - 1];
                System.arraycopy(stName, 1, byName, 0, stName.length - 1);
                szName = (new String(byName,"UTF-8")).trim();
            }
            catch (Exception e) {Log.e(TAG,"RDSDKAdapt GetServerCameraName() new String catch="+e);}
        }
        return szName;
    }
    public static boolean IsServerGroupEmpty(long nLoginID, long nGroupID) { return RDSDK.RDSDK_IsServerGroupEmpty(nLoginID,nGroupID); }
    public static boolean IsServerCameraOnline(long nLoginID, long nCameraID) {
        return RDSDK.RDSDK_IsServerCameraOnline(nLoginID,nCameraID);
    }
    public static boolean IsServerCameraHasSDCard(long nLoginID, long nCameraID) {
        return RDSDK.RDSDK_IsServerCameraHasSDCard(nLoginID,nCameraID);
    }
    public static boolean IsServerCameraHasNAS(long nLoginID, long nCameraID) {
        return RDSDK.RDSDK_IsServerCameraHasNAS(nLoginID,nCameraID);
    }
    public static boolean IsServerCameraNASConnected(long nLoginID, long nCameraID) {
        return  RDSDK.RDSDK_IsServerCameraNASConnected(nLoginID,nCameraID);
    }
    public static boolean IsServerCameraHasPBServer(long nLoginID, long nCameraID) { return  RDSDK.RDSDK_IsServerCameraHasPBServer(nLoginID,nCameraID); }
    public static boolean IsServerCameraPBServerOnline(long nLoginID, long nCameraID) { return RDSDK.RDSDK_IsServerCameraPBServerOnline(nLoginID,nCameraID);} 

    /**
     * Returns 0 without waiting if the SDK gives no handle; otherwise up to 300 polls of 200 ms
     * (about 60 s), logging out and returning -1 if the login is not confirmed.
     */
    public static long LoginCamera(String szLANIP) {
        long nLoginID =RDSDK.RDSDK_LoginCamera(szLANIP.getBytes(),1);
        if (nLoginID != 0) {
            int nTrys = 0;
            boolean bStatus = false;
            while (m_bRunFlag && !bStatus) {
                if (nTrys++ >= 300) { break; }
                try{Thread.sleep(200);}
                catch (InterruptedException e){Log.e(TAG,"RDSDKAdapt LoginCamera() sleep catch="+e);}
                bStatus=RDSDK.RDSDK_IsLoginCameraSucess(nLoginID);
            }
            if(!bStatus){
                RDSDK.RDSDK_LogoutCamera(nLoginID);
                nLoginID=-1;
            }
        }
        return nLoginID;
    }
    /**
     * Returns 0 if the IP/port query is rejected or no login handle is given, -2 if the query is
     * not confirmed in time, -1 if the login is not confirmed (it is then logged out), otherwise
     * the handle.
     */
    public static long LoginServerCamera( long nServerID, long nCameraID, long nPlayMode, boolean bViewChannel) {
        // View mode picks channel 0, else 2; play modes 1 and 2 override this to 3 and mode 3 to
        // 4, and any other mode keeps the view-based value. For example, play mode 3 with
        // bViewChannel true queries channel 4.
        long nChannel=bViewChannel?0:2;
        if (nPlayMode == 1) { nChannel = 3; }
        else if (nPlayMode == 2) { nChannel = 3; }
        else if (nPlayMode == 3) { nChannel = 4; }
        boolean bRet = RDSDK.RDSDK_QueryCameraIPPort(nServerID,nCameraID,nChannel);
        if (bRet) {
            int nTrys = 0;
            boolean bStatus = false;
            while (m_bRunFlag && !bStatus) {
                if (nTrys++ >= 300) { break; }
                try{ Thread.sleep(200);}
                catch (InterruptedException e){Log.e(TAG, "LoginCamera: sleep catch="+e);}
                bStatus=RDSDK.RDSDK_IsQueryCameraIPPortSucess(nServerID,nCameraID);
            }
            if(!bStatus) return -2;   // the IP port info is not accepted
            // The login channel depends only on bViewChannel (0 or 1), not on the play mode used
            // for the query above.
            long nLoginID =RDSDK.RDSDK_LoginServerCamera(nServerID,nCameraID,bViewChannel?0:1);
            if(nLoginID==0) return 0;
            nTrys = 0;
            bStatus = false;
            while (m_bRunFlag && !bStatus) {
                if (nTrys++ >= 300) { break; }
                try{ Thread.sleep(200);}
                catch (InterruptedException e){Log.e(TAG,"RDSDKAdapt LoginCamera() sleep catch="+e);}
                bStatus=RDSDK.RDSDK_IsLoginCameraSucess(nLoginID);
            }
            if(!bStatus){
                RDSDK.RDSDK_LogoutCamera(nLoginID);
                nLoginID=-1;
            }
            return nLoginID;
        }
        return 0;
    }
    public static void LogoutCamera(long nLoginID) {
        // A handle is logged out only if positive and already confirmed, so a login still pending
        // is left alone here.
        if (nLoginID > 0) {
            boolean bLogin = RDSDK.RDSDK_IsLoginCameraSucess(nLoginID);
            if (bLogin) {
                RDSDK.RDSDK_LogoutCamera(nLoginID);
            }
        }
    }
    public static boolean IsLoginCameraSucess(long nLoginID) { return RDSDK.RDSDK_IsLoginCameraSucess(nLoginID); }
    public static String GetCameraName(long nLoginID) {
        String szName = "Unknown";
        byte[] stName= RDSDK.RDSDK_GetCameraName(nLoginID);
        // Same reply layout and decoding as GetServerGroupName, read from a camera login handle.
        if (stName[0]!=0) {
            try {
                byte[] byName = new byte[stName.length - 1];
                System.arraycopy(stName, 1, byName, 0, stName.length - 1);
                szName = (new String(byName, "UTF-8")).trim();
            }
            catch (Exception e) {
                Log.e(TAG,"RDSDKAdapt GetCameraName() new String catch="+e);
            }
        }
        return szName;
    }
    public static VideoQuality GetVideoQuality(long nLoginID) {
        // Forces the run flag back on, so an earlier SetRunFlag(false) does not cut this query
        // short and later waits run again too.
        m_bRunFlag=true;
        boolean bRet = RDSDK.RDSDK_QueryVideoQuality(nLoginID,1);
        int nTrys = 0;
        boolean bStatus = false;
        byte[] stParam=null;
        // A rejected request skips the loop; otherwise up to 40 polls at 300 ms, about 12 s.
        while (m_bRunFlag && bRet && !bStatus) {
            if (nTrys++ >= 40) { break; }
            try{ Thread.sleep(300); }
            catch (InterruptedException e){Log.e(TAG,"RDSDKAdapt GetVideoQuality() sleep catch="+e);}
            stParam = RDSDK.RDSDK_IsQueryVideoQualitySuccess(nLoginID,1);
            // stParam is read only once byte 0 is non-zero, so a reply left null when the loop
            // never runs is never indexed below.
            bStatus = stParam[0]!=0;
        }
        VideoQuality stInfo =new VideoQuality();
        stInfo.bControlSuccess=bStatus;
        // Reply layout: byte 0 status, bytes 1-4 fps, 5-8 resolution, 9-12 bit rate, each decoded
        // with ByteTools.byte2int. On failure the fields keep the values a new VideoQuality holds.
        if(stInfo.bControlSuccess){
            byte[] stFps=new byte[4];
            System.arraycopy(stParam,1,stFps,0,4);
            stInfo.m_nFps=ByteTools.byte2int(stFps);
            byte[] stRes=new byte[4];
            System.arraycopy(stParam,5,stRes,0,4);
            stInfo.m_nRes=ByteTools.byte2int(stRes);
            byte[] stBps=new byte[4];
            System.arraycopy(stParam,9,stBps,0,4);
            stInfo.m_nBps=ByteTools.byte2int(stBps);
        }
        return stInfo;
    }

    /**
     * Packs fps, resolution and bit rate as ints at offsets 0, 4 and 8, the reply order without
     * its status byte, and sends them without waiting for any confirmation.
     */
    public static void SetVideoQuality(long nLoginID, VideoQuality stParam) {
        byte[] stFps=ByteTools.int2byte((int)stParam.m_nFps);
        byte[] stRes=ByteTools.int2byte((int)stParam.m_nRes);
        byte[] stBps=ByteTools.int2byte((int)stParam.m_nBps);
        byte[] stVideoQuality=new byte[12];
        System.arraycopy(stFps,0,stVideoQuality,0,4);
        System.arraycopy(stRes,0,stVideoQuality,4,4);
        System.arraycopy(stBps,0,stVideoQuality,8,4);
        RDSDK.RDSDK_SetVideoQuality(nLoginID,stVideoQuality,1);
    }
    public static void RealPlay(long nLoginID) {
        RDSDK.RDSDK_RealPlay(nLoginID);
    }
    public static void Playback(long nLoginID, boolean bJustContinue) {
        // Continuing only unpauses the current playback; otherwise playback is started anew with
        // the fixed arguments shown.
        if (bJustContinue) {
            RDSDK.RDSDK_PausePlayback(nLoginID ,false);
            return;
        }
        RDSDK.RDSDK_StartPlayback(nLoginID,0,0,0,0,    20200101,0,0,0);
    }
    public static void StopRealPlay(long nLoginID) {
        RDSDK.RDSDK_StopRealPlay(nLoginID);
    }

    public static void PausePlayback(long nLoginID) {
        // The pause request is skipped once RecordInfoStore reports that playback has finished.
        if(!RecordInfoStore.getInstance().GetPlayFinish())
        RDSDK.RDSDK_PausePlayback(nLoginID,true);
    }


    public static boolean OpenSound(long nLoginID) {
        return RDSDK.RDSDK_OpenSound(nLoginID);
    }
    public static void CloseSound(long nLoginID) {
        RDSDK.RDSDK_CloseSound(nLoginID);
    }

    public static boolean PTZControl(long nLoginID,long enPTZCommand) {
        // Every command is sent with the same fixed third argument, 40.
        return RDSDK.RDSDK_PTZControl(nLoginID,enPTZCommand,40);
    }
    public static boolean StopPTZControl(long nLoginID) {
        return RDSDK.RDSDK_StopPTZControl(nLoginID);
    }

    public static boolean IsCameraHasSDCard(long nLoginID) {
        return RDSDK.RDSDK_IsCameraHasSDCard(nLoginID);
    }
    public static boolean IsCameraHasNAS(long nLoginID) {
        return RDSDK.RDSDK_IsCameraHasNAS(nLoginID);
    }

    public static boolean IsCameraNASConnected(long nLoginID) {
        return RDSDK.RDSDK_IsCameraNASConnected(nLoginID);
    }
    public static boolean SetRecordSource(long nLoginID,long enSource) {
        boolean bRet = RDSDK.RDSDK_SetRecordSource(nLoginID,enSource);
        int nTrys = 0;
        boolean bStatus = false;
        // A rejected request skips the loop and returns false; otherwise up to 300 polls of 200
        // ms, about 60 s, wait for the source change.
        while (m_bRunFlag && bRet && !bStatus) {
            if (nTrys++ >= 300) { break; }
            try{  Thread.sleep(200);}
            catch (InterruptedException e){
                Log.e(TAG, "SetRecordSource: sleep catch="+e);
            }
            bStatus = RDSDK.RDSDK_IsSetRecordSourceSuccess(nLoginID);
        }
        return bStatus;
    }
    public static boolean SeekPlayback( long nLoginID,long nDay, long nHour, long nMinute, long nSecond) {
        return RDSDK.RDSDK_SeekPlayback(nLoginID,nDay,nHour,nMinute,nSecond);
    }
    public static boolean SetPlaybackSpeed(long nLoginID,long enRecordSpeed) {
        return RDSDK.RDSDK_SetPlaybackSpeed(nLoginID,enRecordSpeed);
    }
}
