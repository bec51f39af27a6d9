/*
 * Exposes the native RDSDK library to Java as static JNI methods for setup, LAN and server login,
 * camera and group queries, live view, recording queries and playback. Identifiers and handles
 * cross as long values, and text crosses as byte arrays. The static Java callbacks at the end
 * route incoming data into shared singletons: video frames into H264Queue, audio packets into
 * GSMQueue, a playback-end marker into H264Queue, and LAN search records into LanCameraStore.
 */
package com.syvitia.viewipcam.lib;

import android.util.Log;

import com.syvitia.viewipcam.buffer.GSMQueue;
import com.syvitia.viewipcam.buffer.H264Queue;
import com.syvitia.viewipcam.buffer.LanCameraStore;
import com.syvitia.viewipcam.util.ByteTools;

import java.io.UnsupportedEncodingException;

public class RDSDK {
	static {
		// The library is loaded in the static initializer, so the first use of any member loads
		// it. A missing library surfaces at that point as an UnsatisfiedLinkError.
		System.loadLibrary("RDSDK");
	}
	private static final String TAG = "RDSDK ";
	
	public static native void RDSDK_RunEventLoop();
	public static native void RDSDK_RunLANEventLoop();
	
	public static native void RDSDK_Cleanup();
	public static native boolean RDSDK_Init();

	public static native boolean RDSDK_CreateScanPort();
	public static native void RDSDK_ReleaseScanPort();

	public static native boolean RDSDK_GetPlayDelay();
	public static native void RDSDK_SetPlayDelay(boolean bEnable);

	public static native void RDSDK_SetLogLevel(long nLevel);
	public static native long RDSDK_GetSDKVersion();

	/*              LAN             */
	public static native byte[] RDSDK_GetCameraName(long nLoginID);

	public static native void RDSDK_SetLocalIP(byte[] szLocalIP);
	public static native boolean RDSDK_LoginLAN();
	public static native boolean RDSDK_SearchLAN();
	public static native void RDSDK_LogoutLAN();

	/*              Server             */
	public static native boolean RDSDK_IsServerExist(long nServerID);
	public static native boolean RDSDK_IsServerCameraExist(long nServerID, long nCameraID);

	public static native byte[] RDSDK_GetServerCameraName(long nServerID, long nCameraID);

	public static native byte[] RDSDK_GetServerName(long nServerID);
	
	/**
	 * Server address, user name and password are passed as byte arrays, so the caller chooses the
	 * text encoding before the call.
	 */
	public static native long RDSDK_LoginServer(byte[] szServerIP, byte[] szUserName, byte[] szPassword);
	public static native boolean RDSDK_IsLoginServerSucess(long nLoginID);
	public static native boolean RDSDK_IsQueryCameraListSucess(long nLoginID);
	public static native void RDSDK_LogoutServer(long nLoginID);

	/*              Server  Group           */

	public static native boolean RDSDK_IsServerGroupExist(long nServerID, long nGroupID);

	// 组ID的子组数量
	public static native long RDSDK_GetChildGroupCount(long nServerID, long nGroupID);

	// 组ID的子组索引,返回ID
	public static native long RDSDK_GetChildGroupID(long nServerID, long nGroupID, long nIndex);

	// 组ID的名称
	public static native byte[] RDSDK_GetServerGroupName(long nServerID, long nGroupID);

	// 组ID是否是空
	public static native boolean RDSDK_IsServerGroupEmpty(long nServerID, long nGroupID);

	// 组ID有多少摄像机
	public static native long RDSDK_GetChildCameraCount(long nServerID, long nGroupID);

	// 组ID的摄像机索引,返回ID
	public static native long RDSDK_GetChildCameraID(long nServerID, long nGroupID, long nIndex);

	// 摄像机ID,返回组ID
	public static native long RDSDK_GetParentIDFromChild(long nServerID, long nChildID);

	/*              Server Camera           */
	public static native boolean RDSDK_QueryCameraList(long nServerID);

	public static native boolean RDSDK_QueryCameraIPPort(long nServerID, long nCameraID, long nChannel);
	public static native boolean RDSDK_IsQueryCameraIPPortSucess(long nServerID, long nCameraID);

	public static native boolean RDSDK_IsServerCameraOnline(long nServerID, long nCameraID);

	public static native boolean RDSDK_IsServerCameraHasRTServer(long nServerID, long nCameraID);
	public static native boolean RDSDK_IsServerCameraHasPBServer(long nServerID, long nCameraID);

	public static native boolean RDSDK_IsServerCameraRTServerOnline(long nServerID, long nCameraID);
	public static native boolean RDSDK_IsServerCameraPBServerOnline(long nServerID, long nCameraID);
	/*              Camera          */

	public static native long RDSDK_LoginCamera(byte[] szCameraIP, long nCameraID);
	public static native boolean RDSDK_IsLoginCameraSucess(long nLoginID);
	public static native void RDSDK_LogoutCamera(long nLoginID);

	public static native long RDSDK_LoginServerCamera(long nServerID, long nCameraID, long nTimeOut);
	public static native boolean RDSDK_IsServerCameraCanUpdateImage(long nServerID, long nCameraID);

	public static native boolean RDSDK_IsCameraPTZ(long nCameraID);
	public static native boolean RDSDK_PTZControl(long nLoginID, long nCommand, long nSpeed);
	public static native boolean RDSDK_StopPTZControl(long nLoginID);

	public static native boolean RDSDK_IsCameraCanUpdateImage(long nCameraID);
	public static native boolean RDSDK_RealPlay(long nLoginID);
	public static native void RDSDK_StopRealPlay(long nLoginID);

	public static native boolean RDSDK_IsServerCameraHasSDCard(long nServerID, long nCameraID);
	public static native boolean RDSDK_IsCameraHasSDCard(long nLoginID);
	
	public static native boolean RDSDK_IsServerCameraHasNAS(long nServerID, long nCameraID);
	public static native boolean RDSDK_IsCameraHasNAS(long nLoginID);

	public static native boolean RDSDK_IsServerCameraSDRecording(long nServerID, long nCameraID);
	public static native boolean RDSDK_IsCameraSDRecording(long nCameraID);

	public static native boolean RDSDK_IsServerCameraNASRecording(long nServerID, long nCameraID);
	public static native boolean RDSDK_IsCameraNASRecording(long nCameraID);

	public static native boolean RDSDK_IsCameraNASConnected(long nLoginID);
	public static native boolean RDSDK_IsServerCameraNASConnected(long nServerID, long nCameraID);
	
	public static native boolean RDSDK_QueryRecordTime(long nCameraID);
	public static native byte[] RDSDK_IsQueryRecordTimeSuccess(long nCameraID);
	
	public static native boolean RDSDK_QueryRecordDays(long nLoginID);
	public static native byte[] RDSDK_IsQueryRecordDaysSuccess(long nLoginID);

	public static native boolean RDSDK_QueryRecordHours(long nLoginID, long nDay);
	public static native byte[] RDSDK_IsQueryRecordHoursSuccess(long nLoginID, long nDay);

	public static native boolean RDSDK_QueryRecordMinutes(long nLoginID, long nDay, long nHour);
	public static native byte[] RDSDK_IsQueryRecordMinutesSuccess(long nLoginID, long nDay, long nHour);

	public static native boolean RDSDK_IsCameraCanPBDownload(long nCameraID);

	public static native boolean RDSDK_IsCameraCanRTDownload(long nCameraID);

	/**
	 * Start and end are given as separate year, month, day and hour values; the range has no
	 * minute or second fields.
	 */
	public static native boolean RDSDK_StartPlayback(long nLoginID, long nStartYear, long nStartMonth, long nStartDay, long nStartHour, long nEndYear, long nEndMonth, long nEndDay, long nEndHour);
	public static native void RDSDK_StopPlayback(long nLoginID);
	public static native boolean RDSDK_SeekPlayback(long nLoginID, long nDay, long nHour, long nMinute, long nSecond);
	public static native boolean RDSDK_SetPlaybackSpeed(long nLoginID, long nSpeed);
	public static native boolean RDSDK_PausePlayback(long nLoginID, boolean bPause);
	public static native boolean RDSDK_OneByOnePlayback(long nLoginID, boolean bEnable);
	public static native boolean RDSDK_OpenSound(long nLoginID);
	public static native void RDSDK_CloseSound(long nLoginID);

	public static native boolean RDSDK_SetRecordSource(long nLoginID, long nType);
	public static native boolean RDSDK_IsSetRecordSourceSuccess(long nLoginID);
	public static native byte[] RDSDK_IsQueryVideoQualitySuccess(long nLoginID, long nStreamType);
	public static native boolean RDSDK_QueryVideoQuality(long nLoginID, long nStreamType);
	/**
	 * The quality settings cross into native code as a byte array rather than as an object.
	 */
	public static native boolean RDSDK_SetVideoQuality(long nLoginID, byte[] stVideoQuality, long nStreamType);
	public static native byte[] RDSDK_IsSetVideoQualitySuccess(long nLoginID, long nStreamType);
	
	/******************************************************************************/
	/*
	enMediaMode = 0: 视频, 仅 pData[3] == 1 的帧加入队列
	enMediaMode = 1: 音频, 仅长度为 99 的数据加入队列
	*/
	
	public static void CallbackForRDSDKRealData(long lRealHandle,byte[] pData, long enMediaMode, long nTime, long nMicroTime, long nSubSequence, long nWidth, long nHeight) {
		// Only modes 0 and 1 are handled. Data with any other mode is dropped without a log entry.
		if (enMediaMode == 0) {
			// Reading index 3 means a video buffer shorter than four bytes throws
			// ArrayIndexOutOfBoundsException. The else branch logs for every value other than 1,
			// not just for 0.
			if (pData[3] == 1) {
				// The handle is not passed on, so frames from all handles land in the same
				// singleton queue in arrival order.
				H264Queue.getInstance().Add(pData, nTime, nSubSequence, nWidth, nHeight);
			} else {
				Log.e(TAG, "RDSDK CallbackForRDSDKRealData: pData[3] == 0!!!!");
			}
		} else if (enMediaMode == 1) {
			// Audio is queued only when it is exactly 99 bytes long. A 98- or 100-byte packet is
			// logged and dropped.
			if (pData.length == 99) {
				GSMQueue.getInstance().add(pData);
			} else {
				Log.e(TAG, "RDSDK CallbackForRDSDKRealData: nSize != 99!!!!");
			}
		}
	}
	
	/**
	 * Routes playback data exactly as the live callback does, into the same two singleton queues.
	 * Apart from the finish frame below, nothing in the queue shows which path a frame came
	 * through.
	 */
	public static void CallbackForRDSDKPlayback(long lPlayHandle,byte[] pData, long enMediaMode, long nTime, long nMicroTime, long nSubSequence, long nWidth, long nHeight) {
		if (enMediaMode == 0) {
			if (pData[3] == 1) {
				H264Queue.getInstance().Add(pData, nTime, nSubSequence, nWidth, nHeight);
			} else {
				Log.e(TAG, "RDSDK CallbackForRDSDKPlayback: pData[3] == 0!!!!");
			}
		} else if (enMediaMode == 1) {
			if (pData.length == 99) {
				GSMQueue.getInstance().add(pData);
			} else {
				Log.e(TAG, "RDSDK CallbackForRDSDKPlayback: nSize != 99!!!!");
			}
		}
	}
	
	public static void CallbackForRDSDKPlaybackFinish(long nLoginHandle) {
        Log.e(TAG, "RDSDK CallbackForRDSDKPlaybackFinish: nLoginID=" + nLoginHandle);

		// 回放结束标记帧
		byte[] byteFinish = new byte[1];
		byteFinish[0] = 1;
		H264Queue.getInstance().Add(byteFinish, 0, -1, 0, 0);
	}
	
	/**
	 * Parses one search record by fixed offsets: bytes 0-3 are the camera id, 4-7 the name charset
	 * selector, 28-59 the name, 62-77 the IP, and bytes 82 and 84 are flags. The record must hold
	 * at least 85 bytes, or arraycopy or the index read throws. Bytes not listed here are not
	 * read.
	 */
	public static void CallbackForRDSDKLANSearch(byte[] stLANSearch) {
		Log.e(TAG, "RDSDK CallbackForRDSDKLANSearch:");

		byte[] stCameraID = new byte[4];
		System.arraycopy(stLANSearch, 0, stCameraID, 0, 4);
		// The integer is built by ByteTools.byte2int, so its byte order is whatever that helper
		// applies.
		int nCameraID = ByteTools.byte2int(stCameraID);

		byte[] stNameCharsetType = new byte[4];
		System.arraycopy(stLANSearch, 4, stNameCharsetType, 0, 4);
		int nNameCharsetType = ByteTools.byte2int(stNameCharsetType);

		byte[] stCameraName = new byte[32];
		System.arraycopy(stLANSearch, 28, stCameraName, 0, 32);
		// This value is kept only if UTF-8 decoding throws UnsupportedEncodingException.
		String szCameraName = "Unknown";
		// Selector 0 decodes with the platform default charset; any other value decodes as UTF-8.
		if (nNameCharsetType == 0) {
			// trim strips leading and trailing characters up to U+0020, which includes the zero
			// bytes padding the 32-byte field.
			szCameraName = new String(stCameraName).trim();
		} else {
			try {
				szCameraName = new String(stCameraName, "UTF-8").trim();
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "CallbackForRDSDKLANSearch() new String catch=" + e);
			}
		}

		byte[] stIP = new byte[16];
		System.arraycopy(stLANSearch, 62, stIP, 0, 16);
		// Uses the same default-charset decode and trim as the name. A 16-byte field holding a
		// 12-character address plus four zero bytes yields that 12-character string.
		String szIP = new String(stIP).trim();

		// Any nonzero byte counts as true, both for byte 82 here and for byte 84 below.
		boolean bHasSDCard = stLANSearch[82] != 0;
		boolean bHasNAS = stLANSearch[84] != 0;
		// Each parsed record goes into the LanCameraStore singleton; this callback keeps no state
		// of its own.
		LanCameraStore.getInstance().Add(nCameraID, szCameraName, szIP, bHasSDCard, bHasNAS);
	}
	
	/**
	 * Only logs. Neither queue nor LanCameraStore is touched, and the address and port are not
	 * recorded.
	 */
	public static void CallbackForRDSDKDisConnect(long lLoginHandle,byte[] szIp,short nPort) {
		Log.e(TAG, "RDSDK CallbackForRDSDKDisConnect:");
	}
	
	/******************************************************************************/
	
}
