/*
 * Mutable holder for m_nFps, m_nRes and m_nBps plus a success flag, all zero or false on
 * construction.
 */
package com.syvitia.viewipcam.buffer;

public class VideoQuality {
	public boolean bControlSuccess;

	public long m_nFps;
	public long m_nRes;
	public long m_nBps;

	public VideoQuality() {
		this.bControlSuccess = false;

		this.m_nFps = 0;
		this.m_nRes = 0;
		this.m_nBps = 0;
	}
}
