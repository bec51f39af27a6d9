package com.syvitia.viewipcam.lib;

public class GSMDecoder {
	static {
		// Runs once on first class use; a missing library throws UnsatisfiedLinkError.
		System.loadLibrary("GSMDecoder");
	}
	
	// Decodes the GSM-encoded audio in gsmdata into PCM data in pcmdata
	public static native void Decode(byte[] gsmdata, byte[]  pcmdata, int datasize);
}
