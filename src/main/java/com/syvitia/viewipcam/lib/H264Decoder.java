/*
 * Static JNI entry points into the native H264Decoder library, which is loaded at class
 * initialization.
 */
package com.syvitia.viewipcam.lib;

public class H264Decoder {
	static {
		System.loadLibrary("H264Decoder");
	}
	
	public static native void Open();
	public static native byte[] Decode(byte[] encData, int[] vSize);
	public static native void Close();
}
