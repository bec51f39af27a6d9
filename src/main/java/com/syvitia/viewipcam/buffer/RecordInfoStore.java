/*
 * Holds the recording calendar of one logged-in device and the current position in it: days with
 * recordings, hours of the selected day, minutes of the selected hour, plus playback second, speed
 * and a finish flag. QueryRecordInfo, QueryHourInfo and QueryMinuteInfo each send an RDSDK
 * request, then poll every 300 ms up to 40 times, so each level can block the caller for about 12
 * seconds. Each level selects its first entry and runs the next level. Only getInstance is
 * synchronized; queries and accessors share fields without locking.
 */
package com.syvitia.viewipcam.buffer;

import android.annotation.SuppressLint;
import android.util.Log;

import com.syvitia.viewipcam.lib.RDSDK;
import com.syvitia.viewipcam.util.ByteTools;

import java.util.ArrayList;

public class RecordInfoStore {
    public static final int COUNTS_SPEEDTYPE = 4;

    private static final String TAG = "RecordInfoStore ";

    private static RecordInfoStore m_instance = null;
    /**
     * Days are stored as decimal YYYYMMDD values, as the string methods split them; only the first
     * m_nDayCount entries are valid.
     */
    private long[] m_pDays = new long[365];
    /**
     * Hours (0-23) and minutes (0-59) that have recordings, in ascending order; entries beyond the
     * matching count keep values from earlier queries.
     */
    private byte[] m_pHours = new byte[24];
    private byte[] m_pMinutes = new byte[60];
    /**
     * Four fixed values set in the constructor and read by index through GetSpeed.
     */
    private long[] m_pSpeeds = new long[COUNTS_SPEEDTYPE];
    private long m_nDayCount;
    private long m_nHourCount;
    private long m_nMinuteCount;
    private long m_nCurrentDay;
    /**
     * -1 in the current hour or minute means no selection; the queries set it before asking the
     * device.
     */
    private byte m_nCurrentHour;
    private byte m_nCurrentMinute;
    private long m_nCurrentSecond;
    private long m_nCurrentSpeed;
    private boolean m_bPlayFinish;

    public RecordInfoStore() {
        m_pSpeeds[0] = 0;
        m_pSpeeds[1] = 4;
        m_pSpeeds[2] = 5;
        m_pSpeeds[3] = 6;
    }

    public static synchronized RecordInfoStore getInstance() {
        if(m_instance == null) {
            m_instance = new RecordInfoStore();
        }
        return m_instance;
    }

    public synchronized void Clear() {
    }

    public ArrayList<Long> GetDayList() {
        ArrayList<Long> listData = new ArrayList<Long>();
        for (int i = 0; i < m_nDayCount; i++) {
            listData.add(m_pDays[i]);
        }
        return listData;
    }

    public ArrayList<Byte> GetHourList() {
        ArrayList<Byte> listData = new ArrayList<Byte>();
        for (int i = 0; i < m_nHourCount; i++) {
            listData.add(m_pHours[i]);
        }
        return listData;
    }

    public ArrayList<Byte> GetMinuteList() {
        ArrayList<Byte> listData = new ArrayList<Byte>();
        for (int i = 0; i < m_nMinuteCount; i++) {
            listData.add(m_pMinutes[i]);
        }
        return listData;
    }

    /**
     * Position of the current day in the list by linear search, or -1 when it is not listed, as
     * after a failed query leaves it at 0.
     */
    public long GetCurrentDayIndex() {
        long nIndex = -1;
        for (int i = 0; i < m_nDayCount; i++) {
            if (m_pDays[i] == m_nCurrentDay) {
                nIndex = i;
                break;
            }
        }

        return nIndex;
    }

    /**
     * Same search for hours; it also gives -1 while m_nCurrentHour is still the -1 sentinel.
     */
    public long GetCurrentHourIndex() {
        long nIndex = -1;
        for (int i = 0; i < m_nHourCount; i++) {
            if (m_pHours[i] == m_nCurrentHour) {
                nIndex = i;
                break;
            }
        }

        return nIndex;
    }

    public long GetCurrentMinuteIndex() {
        long nIndex = -1;
        for (int i = 0; i < m_nMinuteCount; i++) {
            if (m_pMinutes[i] == m_nCurrentMinute) {
                nIndex = i;
                break;
            }
        }

        return nIndex;
    }

    /**
     * Only the array bounds are checked: an index at or above m_nDayCount returns a value left
     * from an earlier query instead of failing.
     */
    public long GetDay(int nIndex) {
        return m_pDays[nIndex];
    }

    public byte GetHour(int nIndex) {
        return m_pHours[nIndex];
    }

    public byte GetMinute(int nIndex) {
        return m_pMinutes[nIndex];
    }

    public long GetSpeed(int nIndex) {
        return m_pSpeeds[nIndex];
    }

    public long GetCurrentDay() {
        return m_nCurrentDay;
    }

    public byte GetCurrentHour() {
        return m_nCurrentHour;
    }

    public byte GetCurrentMinute() {
        return m_nCurrentMinute;
    }

    public long GetCurrentSecond() {
        return m_nCurrentSecond;
    }

    public long GetCurrentSpeed() {
        return m_nCurrentSpeed;
    }

    public boolean GetPlayFinish() {
        return m_bPlayFinish;
    }

    public void SetCurrentDay(long nCurrentDay) {
        m_nCurrentDay = nCurrentDay;
    }

    public void SetCurrentHour(byte nCurrentHour) {
        m_nCurrentHour = nCurrentHour;
    }

    public void SetCurrentMinute(byte nCurrentMinute) {
        m_nCurrentMinute = nCurrentMinute;
    }

    public void SetCurrentSecond(long nCurrentSecond) {
        m_nCurrentSecond = nCurrentSecond;
    }

    public void SetCurrentSpeed(long nCurrentSpeed) {
        m_nCurrentSpeed = nCurrentSpeed;
    }

    /**
     * Only sets the flag; QueryRecordInfo is the only place that clears it again.
     */
    public void SetPlayFinish() {
        m_bPlayFinish = true;
    }

    @SuppressLint("DefaultLocale")
    public String GetCurrentDayString() {
        // Splits a YYYYMMDD value by decimal division: / 10000 gives the year, / 100 % 100 the
        // month and % 100 the day, printed as year-MM-DD.
        long nYear = m_nCurrentDay / 10000;
        long nMonth = m_nCurrentDay / 100 % 100;
        long nDay = m_nCurrentDay % 100;
        return String.format("%d-%02d-%02d", nYear, nMonth, nDay);
    }

    @SuppressLint("DefaultLocale")
    public String GetCurrentHourString() {
        return String.format("%02d", m_nCurrentHour);
    }

    @SuppressLint("DefaultLocale")
    public String GetCurrentMinuteString() {
        return String.format("%02d", m_nCurrentMinute);
    }

    @SuppressLint("DefaultLocale")
    public String GetDayString(int nIndex) {
        long nYear = m_pDays[nIndex] / 10000;
        long nMonth = m_pDays[nIndex] / 100 % 100;
        long nDay = m_pDays[nIndex] % 100;
        return String.format("%d-%02d-%02d", nYear, nMonth, nDay);
    }

    @SuppressLint("DefaultLocale")
    public String GetHourString(int nIndex) {
        return String.format("%02d", m_pHours[nIndex]);
    }

    @SuppressLint("DefaultLocale")
    public String GetMinuteString(int nIndex) {
        return String.format("%02d", m_pMinutes[nIndex]);
    }

    public boolean QueryRecordInfo(final long nLoginID) {
        // A full query starts from nothing: all counts, the selection, speed, second and finish
        // flag are reset, so a failure leaves empty lists.
        m_nDayCount = 0;
        m_nHourCount = 0;
        m_nMinuteCount = 0;
        m_nCurrentDay = 0;
        m_nCurrentHour = -1;
        m_nCurrentMinute = -1;
        m_nCurrentSecond = 0;
        m_nCurrentSpeed = 0;
        m_bPlayFinish = false;

        boolean bRet = RDSDK.RDSDK_QueryRecordDays(nLoginID);
        if (bRet) {
            for (int nTrys = 0; nTrys < 40; nTrys++) {
                try {
                    Thread.sleep(300);
                }
                catch (InterruptedException e) {
                    Log.e(TAG, TAG + "GetRecordInfo() sleep catch=" + e);
                    // The interrupt flag is restored so callers can still see it, and the query
                    // fails with the counts as reset above.
                    Thread.currentThread().interrupt();
                    return false;
                }

                byte[] stResult = RDSDK.RDSDK_IsQueryRecordDaysSuccess(nLoginID);
                // Byte 0 is the ready flag; 0 means the answer has not arrived yet, so the loop
                // sleeps and polls again.
                if (stResult[0] == 0) {
                    continue;
                }

                if (stResult.length < 5) {
                    Log.e(TAG, TAG + "QueryRecordInfo: response too short");
                    break;
                }

                // Bytes 1-4 carry the day count, and each day follows as 4 bytes from offset 5.
                byte[] stDays = new byte[4];
                System.arraycopy(stResult, 1, stDays, 0, 4);
                m_nDayCount = ByteTools.byte2int(stDays);
                // The count is clamped to what fits both the array and the reply: a 17-byte reply
                // allows (17 - 5) / 4 = 3 days, and a negative count becomes 0.
                long nMaxDays = Math.min(m_pDays.length, (stResult.length - 5) / 4);
                if (m_nDayCount < 0) {
                    m_nDayCount = 0;
                }
                else if (m_nDayCount > nMaxDays) {
                    m_nDayCount = nMaxDays;
                }
                for(int i = 0 ; i < m_nDayCount; i++) {
                    byte[] stDay = new byte[4];
                    System.arraycopy(stResult, 5 + i * 4, stDay, 0, 4);
                    m_pDays[i] = ByteTools.byte2int(stDay);
                }
                break;
            }

            // If all 40 polls saw no answer, the count is still 0 and the query fails. Otherwise
            // the first day is selected and its hours are loaded.
            if(m_nDayCount > 0) {
                m_nCurrentDay = m_pDays[0];
                return QueryHourInfo(nLoginID);
            }
            else {
                return false;
            }
        }
        else {
            Log.e(TAG, TAG + "QueryRecordInfo: RDSDK_QueryRecordDays !bRet");
            return false;
        }
    }

    /**
     * Reloads hours and minutes for m_nCurrentDay without touching the day list, so it can follow
     * SetCurrentDay.
     */
    public boolean QueryHourInfo(final long nLoginID) {
        m_nHourCount = 0;
        m_nMinuteCount = 0;
        m_nCurrentHour = -1;
        m_nCurrentMinute = -1;

        if(m_nDayCount == 0 || m_nCurrentDay == 0) {
            Log.e(TAG, TAG + "QueryHourInfo: ||");
            return false;
        }

        boolean bRet = RDSDK.RDSDK_QueryRecordHours(nLoginID, m_nCurrentDay);
        if(bRet) {
            for (int nTrys = 0; nTrys < 40; nTrys++) {
                try {
                    Thread.sleep(300);
                }
                catch (InterruptedException e) {
                    Log.e(TAG, TAG + "GetRecordInfo() sleep catch=" + e);
                    Thread.currentThread().interrupt();
                    return false;
                }

                byte[] stResult = RDSDK.RDSDK_IsQueryRecordHoursSuccess(nLoginID, m_nCurrentDay);
                if (stResult[0] == 0) {
                    continue;
                }

                // The reply echoes the day in bytes 1-4 and has one byte per hour from offset 5. A
                // nonzero byte means that hour has recordings, so flags at offsets 5 and 7 give
                // hours 0 and 2.
                byte[] stDay = new byte[4];
                System.arraycopy(stResult, 1, stDay, 0, 4);
                long nDay = ByteTools.byte2int(stDay);
                // A reply for a different day is not used; the request is sent again and the same
                // loop keeps polling within its 40 tries.
                if(nDay == m_nCurrentDay) {
                    for (int i = 0 ; i < 24; i++) {
                        if (stResult[i + 5] != 0) {
                            m_pHours[(int)m_nHourCount] = (byte)i;
                            m_nHourCount++;
                        }
                    }
                    break;
                }
                else {
                    bRet = RDSDK.RDSDK_QueryRecordHours(nLoginID, m_nCurrentDay);
                    if(!bRet) {
                        Log.e(TAG, TAG + "QueryHourInfo: RDSDK_QueryRecordHours !bRet");
                        return false;
                    }
                }
            }

            if(m_nHourCount > 0) {
                m_nCurrentHour = m_pHours[0];
                return QueryMinuteInfo(nLoginID);
            }
            else {
                return false;
            }
        }
        else {
            Log.e(TAG, TAG + "QueryHourInfo: RDSDK_QueryRecordHours !bRet");
            return false;
        }

    }

    /**
     * Needs an hour selected by QueryHourInfo or SetCurrentHour; reloads only the minutes of
     * m_nCurrentDay and m_nCurrentHour.
     */
    public boolean QueryMinuteInfo(final long nLoginID) {
        m_nMinuteCount = 0;
        m_nCurrentMinute = -1;

        if(m_nHourCount == 0 || m_nCurrentHour == -1) {
            Log.e(TAG, TAG + "QueryMinuteInfo: ||");
            return false;
        }

        boolean bRet = RDSDK.RDSDK_QueryRecordMinutes(nLoginID, m_nCurrentDay, m_nCurrentHour);
        if(bRet) {
            for (int nTrys = 0; nTrys < 40; nTrys++) {
                try {
                    Thread.sleep(300);
                }
                catch (InterruptedException e) {
                    Log.e(TAG, TAG + "GetMinuteInfo() sleep catch=" + e);
                    Thread.currentThread().interrupt();
                    return false;
                }

                byte[] stResult = RDSDK.RDSDK_IsQueryRecordMinutesSuccess(nLoginID, m_nCurrentDay, m_nCurrentHour);
                if (stResult[0] == 0) {
                    continue;
                }

                // The reply echoes the day in bytes 1-4 and the hour in bytes 5-8, then holds one
                // flag byte per minute from offset 9.
                byte[] stDay = new byte[4];
                System.arraycopy(stResult, 1, stDay, 0, 4);
                long nDay = ByteTools.byte2int(stDay);
                byte[] stHour = new byte[4];
                System.arraycopy(stResult, 5, stHour, 0, 4);
                long nHour = ByteTools.byte2int(stHour);
                // Both echoed values must match the current selection; a stale reply triggers a
                // new request, as in QueryHourInfo.
                if(nDay == m_nCurrentDay && nHour == m_nCurrentHour) {
                    for (int i = 0; i < 60; i++) {
                        if (stResult[i + 9] != 0) {
                            m_pMinutes[(int)m_nMinuteCount] = (byte)i;
                            m_nMinuteCount++;
                        }
                    }
                    break;
                }
                else {
                    bRet = RDSDK.RDSDK_QueryRecordMinutes(nLoginID, m_nCurrentDay, m_nCurrentHour);
                    if(!bRet) {
                        Log.e(TAG, TAG + "QueryMinuteInfo: RDSDK_QueryRecordMinutes !bRet");
                        return false;
                    }
                }
            }

            if(m_nMinuteCount > 0) {
                m_nCurrentMinute = m_pMinutes[0];
            }

            // Success means at least one minute was found, so the chain reports true only when a
            // day, an hour and a minute are all selected.
            return m_nMinuteCount !=0;
        }
        else {
            Log.e(TAG, TAG + "QueryMinuteInfo: RDSDK_QueryRecordMinutes !bRet");
            return false;
        }
    }
}
