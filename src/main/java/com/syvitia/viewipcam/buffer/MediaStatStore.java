/*
 * Keeps a rolling seven-second window of per-second frame counts and size sums for a media stream,
 * and turns it into a one-line overlay of timestamp, resolution, frame rate and rate. Start resets
 * the window, Add counts each frame, and GetText averages the window. All three synchronize on the
 * shared instance from getInstance.
 */
package com.syvitia.viewipcam.buffer;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class MediaStatStore {
    public static final int COUNTS_STATSECOND = 7;

    private static final String TAG = "MediaStat ";

    private static MediaStatStore s_instance;
    private long m_nStartTime;
    private long m_nCurrentTime;

    private String m_szMediaStat;
    /**
     * Ring indexed by whole seconds since Start modulo COUNTS_STATSECOND; a slot whose time is 0
     * has not been used since Start.
     */
    private MediaStat[] m_queue = new MediaStat[COUNTS_STATSECOND];

    public MediaStatStore() {
        for(int i = 0; i < COUNTS_STATSECOND; i++) {
            MediaStat stat = new MediaStat();
            m_queue[i] = stat;
        }
    }

    public static synchronized MediaStatStore getInstance() {
        if(s_instance == null) {
            s_instance = new MediaStatStore();
        }
        return s_instance;
    }

    public synchronized void Start() {
        m_nCurrentTime = System.currentTimeMillis();
        m_nStartTime = m_nCurrentTime;

        m_szMediaStat = "";

        for(int i = 0; i < COUNTS_STATSECOND; i++) {
            m_queue[i].SetTime(0);
            m_queue[i].ClearSum();
        }
    }

    public synchronized void Add(final int nSize) {
        long nNowTime = System.currentTimeMillis();
        // Example: 9500 ms after Start gives 9 % 7, which is slot 2.
        int nNo = (int)((nNowTime - m_nStartTime) / 1000 % COUNTS_STATSECOND);
        long nBeforeTime = m_queue[nNo].GetTime();

        // A stamp older than 1000 ms belongs to an earlier lap of the ring, so the slot is
        // restarted. Later frames in the same second stay within 1000 ms of the first one and
        // accumulate.
        if(nBeforeTime == 0 || (nNowTime - nBeforeTime) > 1000) {
            m_queue[nNo].SetTime(nNowTime);
            m_queue[nNo].ClearSum();
        }

        m_queue[nNo].AddFpsSum(1);
        m_queue[nNo].AddBpsSum(nSize);
    }

    public synchronized String GetText(final long nCurrentTime, final long nWidth, final long nHeight) {
        // The text is rebuilt only when a new time value arrives; repeated calls with the same
        // value return the cached string.
        if(m_nCurrentTime != nCurrentTime) {
            m_nCurrentTime = nCurrentTime;

            // nCurrentTime is taken as seconds: it is shifted back by 8 * 60 * 60, multiplied by
            // 1000 for Date, and read in the default time zone.
            Date date = new Date((nCurrentTime - 8 * 60 * 60) * 1000);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            long nYear = cal.get(Calendar.YEAR);
            long nMonth = cal.get(Calendar.MONTH) + 1;
            long nDate = cal.get(Calendar.DATE);
            long nHour = cal.get(Calendar.HOUR_OF_DAY);
            long nMinute = cal.get(Calendar.MINUTE);
            long nSecond = cal.get(Calendar.SECOND);

            long nTotalFps = 0;
            long nTotalBps = 0;
            long nTotalSec = 0;
            long nMinFps = Long.MAX_VALUE;
            long nMaxFps = 0;
            long nMinBps = Long.MAX_VALUE;
            long nMaxBps = 0;
            for(int i = 0; i < COUNTS_STATSECOND; i++) {
                // Every slot stamped since Start counts, however long ago its last frame was.
                if(m_queue[i].GetTime() != 0) {
                    long nFps = m_queue[i].GetFpsSum();
                    long nBps = m_queue[i].GetBpsSum();

                    nTotalFps += nFps;
                    nTotalBps += nBps;
                    nTotalSec++;

                    if(nMinFps > nFps) {
                        nMinFps = nFps;
                    }

                    if(nMaxFps < nFps) {
                        nMaxFps = nFps;
                    }

                    if(nMinBps > nBps) {
                        nMinBps = nBps;
                    }

                    if(nMaxBps < nBps) {
                        nMaxBps = nBps;
                    }
                }
            }

            // No frame counted yet: the line shows 0fps 0k
            if(nTotalSec == 0) {
                Log.e(TAG, "MediaStat GetText: nTotalSec == 0");
                nTotalSec = 1;
            }

            // With a full window, drop the slowest and the fastest second
            if(nTotalSec == COUNTS_STATSECOND) {
                // Example: counts 20, 25, 25, 25, 25, 25, 30 give (175 - 20 - 30) / 5 = 25fps.
                nTotalFps = nTotalFps - nMinFps - nMaxFps;
                nTotalBps = nTotalBps - nMinBps - nMaxBps;
                nTotalSec = nTotalSec - 2;
            }

            m_szMediaStat = String.format("%04d-%02d-%02d %02d:%02d:%02d %d*%d %dfps %dk", nYear, nMonth, nDate, nHour, nMinute, nSecond, nWidth, nHeight, nTotalFps / nTotalSec, nTotalBps / nTotalSec / 128);
        }

        return m_szMediaStat;
    }
}
