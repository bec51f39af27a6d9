/*
 * A plain stand-in for the camera SDK's native library (libRDSDK), which can't be had here: a
 * Robolectric shadow of com.syvitia.viewipcam.lib.RDSDK, so that the project's own RDSDK class and
 * its callbacks run unchanged. The servers and cameras it talks to are devices: Devices reads them
 * from a plain text file. Logins and queries answer as RDSDKAdapt polls them; callbacks reach the
 * app on the event-loop threads that RDSDKService starts.
 */
package com.syvitia.viewipcam.stubs;

import com.syvitia.viewipcam.lib.RDSDK;
import com.syvitia.viewipcam.util.ByteTools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = RDSDK.class, isInAndroidSdk = false)
public class ShadowRDSDK
{
    /** A login: to a server (server is the one whose address and account matched) or to a camera. */
    static final class Handle
    {
        final boolean isServer;
        final Devices.Server server;
        final Devices.Camera camera;
        /** Server logins: the cameras whose address query succeeded. */
        final Set<Long> addressed = ConcurrentHashMap.newKeySet();
        /** Camera logins: the media. */
        final Stream stream;
        volatile boolean qualityAsked;
        /** The record source: 0 SD card, 1 NAS, 2 play-back server; -1 before it is set. */
        volatile long source = -1;

        Handle(long id, boolean isServer, Devices.Server server, Devices.Camera camera)
        {
            this.isServer = isServer;
            this.server = server;
            this.camera = camera;
            this.stream = camera == null ? null : new Stream(id, camera);
        }
    }

    /** Each PTZ move ("move <command>") and stop, in order, for a test to read. */
    public static final List<String> ptz = Collections.synchronizedList(new ArrayList<String>());

    /** Work for an event loop, due at a moment of System.nanoTime(). */
    static final class Job implements Delayed
    {
        final long due;
        final Runnable work;

        Job(long delayMillis, Runnable work)
        {
            this.due = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(delayMillis);
            this.work = work;
        }

        @Override
        public long getDelay(TimeUnit unit)
        {
            return unit.convert(due - System.nanoTime(), TimeUnit.NANOSECONDS);
        }

        @Override
        public int compareTo(Delayed other)
        {
            return Long.compare(due, ((Job) other).due);
        }
    }

    private static volatile boolean s_bInit;
    private static volatile boolean s_bLANLogin;
    private static volatile boolean s_bScanPort;
    private static volatile boolean s_bPlayDelay;
    private static volatile long s_nLogLevel;
    private static volatile String s_szLocalIP;
    static volatile Devices s_devices = Devices.load();
    private static final AtomicLong s_nextHandle = new AtomicLong(1);
    static final Map<Long, Handle> s_handles = new ConcurrentHashMap<Long, Handle>();
    private static volatile DelayQueue<Job> s_lanLoop = new DelayQueue<Job>();
    static volatile DelayQueue<Job> s_netLoop = new DelayQueue<Job>();
    /** Each network thread keeps the loop that was current when it first ran one. */
    private static final ThreadLocal<DelayQueue<Job>> s_threadLoop = new ThreadLocal<DelayQueue<Job>>();

    /**
     * Empty, so under Robolectric the static initializer of RDSDK itself never runs; this body
     * stands in for it, and the shadow's own static fields start the state.
     */
    @Implementation
    protected static void __staticInitializer__()
    {
    }

    // ------------------------------------------------------------ start and event loops

    /** Starts the network side afresh: the devices are read again and earlier logins end. */
    @Implementation
    protected static boolean RDSDK_Init()
    {
        stopAll();
        s_devices = Devices.load();
        s_netLoop = new DelayQueue<Job>();
        s_threadLoop.set(s_netLoop);
        s_bInit = true;
        return true;
    }

    @Implementation
    protected static void RDSDK_Cleanup()
    {
        s_bInit = false;
        stopAll();
    }

    private static void stopAll()
    {
        for (Handle handle : s_handles.values())
            if (handle.stream != null)
                handle.stream.stop();
        s_handles.clear();
        ptz.clear();
    }

    @Implementation
    protected static void RDSDK_SetLogLevel(long nLevel)
    {
        s_nLogLevel = nLevel;
    }

    @Implementation
    protected static void RDSDK_SetPlayDelay(boolean bEnable)
    {
        s_bPlayDelay = bEnable;
    }

    /** Runs one job of the network loop, waiting for it; RDSDKAdapt calls it until its thread is interrupted. */
    @Implementation
    protected static void RDSDK_RunEventLoop()
    {
        if (s_threadLoop.get() == null)
            s_threadLoop.set(s_netLoop);
        run(s_threadLoop.get());
    }

    /** Runs the LAN loop until LAN logout. */
    @Implementation
    protected static void RDSDK_RunLANEventLoop()
    {
        DelayQueue<Job> loop = s_lanLoop;
        while (run(loop))
        {
        }
    }

    private static boolean run(DelayQueue<Job> loop)
    {
        try
        {
            Runnable work = loop.take().work;
            if (work == null)
                return false;
            work.run();
            return true;
        }
        catch (InterruptedException e)
        {
            // kept for the caller's loop, which ends on it
            Thread.currentThread().interrupt();
            return false;
        }
    }

    static void post(DelayQueue<Job> loop, long delayMillis, Runnable work)
    {
        loop.add(new Job(delayMillis, work));
    }

    // ------------------------------------------------------------ LAN

    @Implementation
    protected static boolean RDSDK_LoginLAN()
    {
        s_lanLoop = new DelayQueue<Job>();
        s_bLANLogin = true;
        return true;
    }

    @Implementation
    protected static void RDSDK_SetLocalIP(byte[] szLocalIP)
    {
        s_szLocalIP = new String(szLocalIP, StandardCharsets.US_ASCII);
    }

    @Implementation
    protected static boolean RDSDK_CreateScanPort()
    {
        s_bScanPort = s_bLANLogin;
        return s_bScanPort;
    }

    @Implementation
    protected static void RDSDK_ReleaseScanPort()
    {
        s_bScanPort = false;
    }

    @Implementation
    protected static void RDSDK_LogoutLAN()
    {
        s_bLANLogin = false;
        post(s_lanLoop, 0, null);
    }

    /** Every LAN camera answers once, as the record that RDSDK.CallbackForRDSDKLANSearch parses. */
    @Implementation
    protected static boolean RDSDK_SearchLAN()
    {
        if (!s_bScanPort)
            return false;
        for (Map.Entry<String, Devices.Camera> entry : s_devices.lan.entrySet())
        {
            Devices.Camera camera = entry.getValue();
            byte[] record = new byte[85];
            System.arraycopy(ByteTools.int2byte((int) camera.id), 0, record, 0, 4);
            System.arraycopy(ByteTools.int2byte(1), 0, record, 4, 4);
            byte[] name = camera.name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, record, 28, Math.min(name.length, 32));
            byte[] address = entry.getKey().getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(address, 0, record, 62, Math.min(address.length, 16));
            record[82] = (byte) (camera.has("sd") ? 1 : 0);
            record[84] = (byte) (camera.has("nas") ? 1 : 0);
            post(s_lanLoop, 0, () -> RDSDK.CallbackForRDSDKLANSearch(record));
        }
        return true;
    }

    // ------------------------------------------------------------ logins

    @Implementation
    protected static long RDSDK_LoginServer(byte[] szServerIP, byte[] szUserName, byte[] szPassword)
    {
        if (!s_bInit)
            return 0;
        String address = new String(szServerIP, StandardCharsets.UTF_8);
        String user = new String(szUserName, StandardCharsets.UTF_8);
        String password = new String(szPassword, StandardCharsets.UTF_8);
        Devices.Server match = null;
        for (Devices.Server server : s_devices.servers.values())
            if (server.address.equals(address) && server.user.equals(user) && server.password.equals(password))
                match = server;
        return open(true, match, null);
    }

    @Implementation
    protected static long RDSDK_LoginCamera(byte[] szCameraIP, long nCameraID)
    {
        if (!s_bInit)
            return 0;
        return open(false, null, s_devices.lan.get(new String(szCameraIP, StandardCharsets.UTF_8)));
    }

    private static long open(boolean isServer, Devices.Server server, Devices.Camera camera)
    {
        long id = s_nextHandle.getAndIncrement();
        s_handles.put(id, new Handle(id, isServer, server, camera));
        return id;
    }

    @Implementation
    protected static boolean RDSDK_IsLoginServerSucess(long nLoginID)
    {
        return server(nLoginID) != null;
    }

    @Implementation
    protected static boolean RDSDK_IsLoginCameraSucess(long nLoginID)
    {
        return camera(nLoginID) != null;
    }

    @Implementation
    protected static void RDSDK_LogoutServer(long nLoginID)
    {
        s_handles.remove(nLoginID);
    }

    @Implementation
    protected static void RDSDK_LogoutCamera(long nLoginID)
    {
        Handle handle = s_handles.remove(nLoginID);
        if (handle != null && handle.stream != null)
            handle.stream.stop();
    }

    /** The server of a logged-in server handle, else null. */
    static Devices.Server server(long nLoginID)
    {
        Handle handle = s_handles.get(nLoginID);
        return handle != null && handle.isServer ? handle.server : null;
    }

    /** The camera of a logged-in camera handle, else null. */
    static Devices.Camera camera(long nLoginID)
    {
        Handle handle = s_handles.get(nLoginID);
        return handle != null && !handle.isServer ? handle.camera : null;
    }

    // ------------------------------------------------------------ a server's camera tree

    @Implementation
    protected static boolean RDSDK_QueryCameraList(long nServerID)
    {
        return server(nServerID) != null;
    }

    @Implementation
    protected static boolean RDSDK_IsQueryCameraListSucess(long nLoginID)
    {
        return server(nLoginID) != null;
    }

    private static List<Long> childGroups(long nServerID, long nGroupID)
    {
        List<Long> ids = new ArrayList<Long>();
        Devices.Server server = server(nServerID);
        if (server != null)
            for (Devices.Group group : server.groups.values())
                if (group.parent == nGroupID)
                    ids.add(group.id);
        return ids;
    }

    /** Group -1 stands for every camera of the server. */
    private static List<Long> childCameras(long nServerID, long nGroupID)
    {
        List<Long> ids = new ArrayList<Long>();
        Devices.Server server = server(nServerID);
        if (server != null)
            for (Devices.Camera camera : server.cameras.values())
                if (nGroupID == -1 || camera.group == nGroupID)
                    ids.add(camera.id);
        return ids;
    }

    @Implementation
    protected static long RDSDK_GetChildGroupCount(long nServerID, long nGroupID)
    {
        return childGroups(nServerID, nGroupID).size();
    }

    @Implementation
    protected static long RDSDK_GetChildGroupID(long nServerID, long nGroupID, long nIndex)
    {
        return childGroups(nServerID, nGroupID).get((int) nIndex);
    }

    @Implementation
    protected static long RDSDK_GetChildCameraCount(long nServerID, long nGroupID)
    {
        return childCameras(nServerID, nGroupID).size();
    }

    @Implementation
    protected static long RDSDK_GetChildCameraID(long nServerID, long nGroupID, long nIndex)
    {
        return childCameras(nServerID, nGroupID).get((int) nIndex);
    }

    @Implementation
    protected static boolean RDSDK_IsServerGroupEmpty(long nServerID, long nGroupID)
    {
        Devices.Server server = server(nServerID);
        return server == null || server.isEmpty(nGroupID);
    }

    /** Byte 1, then the UTF-8 name; a single 0 byte when unknown. */
    private static byte[] name(String name)
    {
        if (name == null)
            return new byte[] { 0 };
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[text.length + 1];
        result[0] = 1;
        System.arraycopy(text, 0, result, 1, text.length);
        return result;
    }

    @Implementation
    protected static byte[] RDSDK_GetServerGroupName(long nServerID, long nGroupID)
    {
        Devices.Server server = server(nServerID);
        Devices.Group group = server == null ? null : server.groups.get(nGroupID);
        return name(group == null ? null : group.name);
    }

    private static Devices.Camera serverCamera(long nServerID, long nCameraID)
    {
        Devices.Server server = server(nServerID);
        return server == null ? null : server.cameras.get(nCameraID);
    }

    private static boolean serverCameraHas(long nServerID, long nCameraID, String flag)
    {
        Devices.Camera camera = serverCamera(nServerID, nCameraID);
        return camera != null && camera.has(flag);
    }

    @Implementation
    protected static byte[] RDSDK_GetServerCameraName(long nServerID, long nCameraID)
    {
        Devices.Camera camera = serverCamera(nServerID, nCameraID);
        return name(camera == null ? null : camera.name);
    }

    @Implementation
    protected static boolean RDSDK_IsServerCameraOnline(long nServerID, long nCameraID)
    {
        return serverCameraHas(nServerID, nCameraID, "online");
    }

    @Implementation
    protected static boolean RDSDK_IsServerCameraHasSDCard(long nServerID, long nCameraID)
    {
        return serverCameraHas(nServerID, nCameraID, "sd");
    }

    @Implementation
    protected static boolean RDSDK_IsServerCameraHasNAS(long nServerID, long nCameraID)
    {
        return serverCameraHas(nServerID, nCameraID, "nas");
    }

    @Implementation
    protected static boolean RDSDK_IsServerCameraNASConnected(long nServerID, long nCameraID)
    {
        return serverCameraHas(nServerID, nCameraID, "nasconnected");
    }

    @Implementation
    protected static boolean RDSDK_IsServerCameraHasPBServer(long nServerID, long nCameraID)
    {
        return serverCameraHas(nServerID, nCameraID, "pbserver");
    }

    @Implementation
    protected static boolean RDSDK_IsServerCameraPBServerOnline(long nServerID, long nCameraID)
    {
        return serverCameraHas(nServerID, nCameraID, "pbonline");
    }

    // ------------------------------------------------------------ a server camera's login

    /** Channels 0, 2 and 3 reach an online camera or its connected NAS; channel 4 its play-back server. */
    @Implementation
    protected static boolean RDSDK_QueryCameraIPPort(long nServerID, long nCameraID, long nChannel)
    {
        Devices.Camera camera = serverCamera(nServerID, nCameraID);
        boolean bReached = camera != null && (nChannel == 4 ? camera.has("pbonline")
            : (nChannel == 0 || nChannel == 2 || nChannel == 3)
                && (camera.has("online") || camera.has("nasconnected")));
        if (bReached)
            s_handles.get(nServerID).addressed.add(nCameraID);
        return bReached;
    }

    @Implementation
    protected static boolean RDSDK_IsQueryCameraIPPortSucess(long nServerID, long nCameraID)
    {
        Handle handle = s_handles.get(nServerID);
        return handle != null && handle.addressed.contains(nCameraID);
    }

    @Implementation
    protected static long RDSDK_LoginServerCamera(long nServerID, long nCameraID, long nTimeOut)
    {
        if (!RDSDK_IsQueryCameraIPPortSucess(nServerID, nCameraID))
            return 0;
        return open(false, null, serverCamera(nServerID, nCameraID));
    }

    // ------------------------------------------------------------ a camera handle

    private static boolean cameraHas(long nLoginID, String flag)
    {
        Devices.Camera camera = camera(nLoginID);
        return camera != null && camera.has(flag);
    }

    @Implementation
    protected static byte[] RDSDK_GetCameraName(long nLoginID)
    {
        Devices.Camera camera = camera(nLoginID);
        return name(camera == null ? null : camera.name);
    }

    @Implementation
    protected static boolean RDSDK_IsCameraHasSDCard(long nLoginID)
    {
        return cameraHas(nLoginID, "sd");
    }

    @Implementation
    protected static boolean RDSDK_IsCameraHasNAS(long nLoginID)
    {
        return cameraHas(nLoginID, "nas");
    }

    @Implementation
    protected static boolean RDSDK_IsCameraNASConnected(long nLoginID)
    {
        return cameraHas(nLoginID, "nasconnected");
    }

    // ------------------------------------------------------------ live media, PTZ and video quality

    private static Stream stream(long nLoginID)
    {
        Handle handle = s_handles.get(nLoginID);
        return handle == null || handle.isServer ? null : handle.stream;
    }

    @Implementation
    protected static boolean RDSDK_RealPlay(long nLoginID)
    {
        Stream stream = stream(nLoginID);
        if (stream != null)
            stream.start();
        return stream != null;
    }

    @Implementation
    protected static void RDSDK_StopRealPlay(long nLoginID)
    {
        Stream stream = stream(nLoginID);
        if (stream != null)
            stream.stop();
    }

    @Implementation
    protected static boolean RDSDK_OpenSound(long nLoginID)
    {
        Stream stream = stream(nLoginID);
        return stream != null && stream.openSound();
    }

    @Implementation
    protected static void RDSDK_CloseSound(long nLoginID)
    {
        Stream stream = stream(nLoginID);
        if (stream != null)
            stream.closeSound();
    }

    /** Only a camera with the ptz flag moves; it keeps moving that way until the stop. */
    @Implementation
    protected static boolean RDSDK_PTZControl(long nLoginID, long nCommand, long nSpeed)
    {
        if (!cameraHas(nLoginID, "ptz"))
            return false;
        ptz.add("move " + nCommand);
        return true;
    }

    @Implementation
    protected static boolean RDSDK_StopPTZControl(long nLoginID)
    {
        if (!cameraHas(nLoginID, "ptz"))
            return false;
        ptz.add("stop");
        return true;
    }

    @Implementation
    protected static boolean RDSDK_QueryVideoQuality(long nLoginID, long nStreamType)
    {
        Handle handle = s_handles.get(nLoginID);
        if (camera(nLoginID) == null)
            return false;
        handle.qualityAsked = true;
        return true;
    }

    /** Byte 1, then frame rate, resolution and bit rate, 4 bytes each; a single 0 byte before the query. */
    @Implementation
    protected static byte[] RDSDK_IsQueryVideoQualitySuccess(long nLoginID, long nStreamType)
    {
        Devices.Camera camera = camera(nLoginID);
        if (camera == null || !s_handles.get(nLoginID).qualityAsked)
            return new byte[] { 0 };
        return answer(new int[] { camera.fps, camera.res, camera.bps }, new boolean[0]);
    }

    /** Frame rate, resolution and bit rate, 4 bytes each; the stream's next key frame follows them. */
    @Implementation
    protected static boolean RDSDK_SetVideoQuality(long nLoginID, byte[] stVideoQuality, long nStreamType)
    {
        Devices.Camera camera = camera(nLoginID);
        if (camera == null)
            return false;
        camera.fps = ByteTools.byte2int(Arrays.copyOfRange(stVideoQuality, 0, 4));
        camera.res = ByteTools.byte2int(Arrays.copyOfRange(stVideoQuality, 4, 8));
        camera.bps = ByteTools.byte2int(Arrays.copyOfRange(stVideoQuality, 8, 12));
        return true;
    }

    // ------------------------------------------------------------ recordings

    private static final String[] SOURCES = { "sd", "nas", "pbserver" };

    /** Succeeds when the camera has that storage; its recordings are the same on each. */
    @Implementation
    protected static boolean RDSDK_SetRecordSource(long nLoginID, long nType)
    {
        if (nType < 0 || nType >= SOURCES.length || !cameraHas(nLoginID, SOURCES[(int) nType]))
            return false;
        s_handles.get(nLoginID).source = nType;
        return true;
    }

    @Implementation
    protected static boolean RDSDK_IsSetRecordSourceSuccess(long nLoginID)
    {
        return recordings(nLoginID) != null;
    }

    /** The camera's recorded minutes, once its record source is set, else null. */
    private static TreeSet<LocalDateTime> recordings(long nLoginID)
    {
        Devices.Camera camera = camera(nLoginID);
        return camera != null && s_handles.get(nLoginID).source >= 0 ? camera.recorded : null;
    }

    private static int day(LocalDateTime moment)
    {
        return moment.getYear() * 10000 + moment.getMonthValue() * 100 + moment.getDayOfMonth();
    }

    /** Byte 1, then the ints (in ByteTools order), then the flags. */
    private static byte[] answer(int[] ints, boolean[] flags)
    {
        byte[] answer = new byte[1 + ints.length * 4 + flags.length];
        answer[0] = 1;
        for (int i = 0; i < ints.length; i++)
            System.arraycopy(ByteTools.int2byte(ints[i]), 0, answer, 1 + i * 4, 4);
        for (int i = 0; i < flags.length; i++)
            answer[1 + ints.length * 4 + i] = (byte) (flags[i] ? 1 : 0);
        return answer;
    }

    @Implementation
    protected static boolean RDSDK_QueryRecordDays(long nLoginID)
    {
        return recordings(nLoginID) != null;
    }

    /** Byte 1, the count of recorded days, then each as yyyymmdd. */
    @Implementation
    protected static byte[] RDSDK_IsQueryRecordDaysSuccess(long nLoginID)
    {
        TreeSet<LocalDateTime> recorded = recordings(nLoginID);
        if (recorded == null)
            return new byte[] { 0 };
        TreeSet<Integer> days = new TreeSet<Integer>();
        for (LocalDateTime minute : recorded)
            days.add(day(minute));
        int[] ints = new int[days.size() + 1];
        ints[0] = days.size();
        int i = 1;
        for (int day : days)
            ints[i++] = day;
        return answer(ints, new boolean[0]);
    }

    @Implementation
    protected static boolean RDSDK_QueryRecordHours(long nLoginID, long nDay)
    {
        return recordings(nLoginID) != null;
    }

    /** Byte 1, the day, then a flag for each of its 24 hours. */
    @Implementation
    protected static byte[] RDSDK_IsQueryRecordHoursSuccess(long nLoginID, long nDay)
    {
        TreeSet<LocalDateTime> recorded = recordings(nLoginID);
        if (recorded == null)
            return new byte[] { 0 };
        boolean[] hours = new boolean[24];
        for (LocalDateTime minute : recorded)
            if (day(minute) == nDay)
                hours[minute.getHour()] = true;
        return answer(new int[] { (int) nDay }, hours);
    }

    @Implementation
    protected static boolean RDSDK_QueryRecordMinutes(long nLoginID, long nDay, long nHour)
    {
        return recordings(nLoginID) != null;
    }

    /** Byte 1, the day, the hour, then a flag for each of its 60 minutes. */
    @Implementation
    protected static byte[] RDSDK_IsQueryRecordMinutesSuccess(long nLoginID, long nDay, long nHour)
    {
        TreeSet<LocalDateTime> recorded = recordings(nLoginID);
        if (recorded == null)
            return new byte[] { 0 };
        boolean[] minutes = new boolean[60];
        for (LocalDateTime minute : recorded)
            if (day(minute) == nDay && minute.getHour() == nHour)
                minutes[minute.getMinute()] = true;
        return answer(new int[] { (int) nDay, (int) nHour }, minutes);
    }

    /** Plays from the first recorded second; the times that RDSDKAdapt passes are not read. */
    @Implementation
    protected static boolean RDSDK_StartPlayback(long nLoginID, long nStartYear, long nStartMonth, long nStartDay,
        long nStartHour, long nEndYear, long nEndMonth, long nEndDay, long nEndHour)
    {
        return recordings(nLoginID) != null && stream(nLoginID).startPlayback();
    }

    /** RDSDKAdapt passes the day (yyyymmdd), hour, minute and second. */
    @Implementation
    protected static boolean RDSDK_SeekPlayback(long nLoginID, long nDay, long nHour, long nMinute, long nSecond)
    {
        if (recordings(nLoginID) == null)
            return false;
        try
        {
            return stream(nLoginID).seek(LocalDateTime.of((int) nDay / 10000, (int) nDay / 100 % 100, (int) nDay % 100,
                (int) nHour, (int) nMinute, (int) nSecond));
        }
        catch (DateTimeException e)
        {
            return false;
        }
    }

    /** RecordInfoStore's speeds: 0 normal, 4 half, 5 a quarter, 6 an eighth. */
    @Implementation
    protected static boolean RDSDK_SetPlaybackSpeed(long nLoginID, long nSpeed)
    {
        int nSlow = nSpeed == 0 ? 1 : nSpeed == 4 ? 2 : nSpeed == 5 ? 4 : nSpeed == 6 ? 8 : 0;
        if (nSlow == 0 || recordings(nLoginID) == null)
            return false;
        stream(nLoginID).setSlow(nSlow);
        return true;
    }

    @Implementation
    protected static boolean RDSDK_PausePlayback(long nLoginID, boolean bPause)
    {
        return recordings(nLoginID) != null && stream(nLoginID).pause(bPause);
    }
}
