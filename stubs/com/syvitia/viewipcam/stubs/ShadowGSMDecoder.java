/*
 * A stand-in for the native GSM decoder (libGSMDecoder), which can't be had here: a Robolectric
 * shadow of com.syvitia.viewipcam.lib.GSMDecoder that hands on to Tritonus' Java GSM 06.10 decoder.
 */
package com.syvitia.viewipcam.stubs;

import com.syvitia.viewipcam.lib.GSMDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

@Implements(value = GSMDecoder.class, isInAndroidSdk = false)
public class ShadowGSMDecoder
{
    private static final org.tritonus.lowlevel.gsm.GSMDecoder s_decoder = new org.tritonus.lowlevel.gsm.GSMDecoder();

    /**
     * Empty, so under Robolectric the static initializer of GSMDecoder itself never runs; this
     * body stands in for it.
     */
    @Implementation
    protected static void __staticInitializer__()
    {
    }

    /** Decodes datasize 33-byte frames into datasize*320 bytes of 16-bit little-endian PCM. */
    @Implementation
    protected static synchronized void Decode(byte[] gsmdata, byte[] pcmdata, int datasize)
    {
        try
        {
            for (int i = 0; i < datasize; i++)
                s_decoder.decode(gsmdata, i * 33, pcmdata, i * 320, false);
        }
        catch (InvalidGSMFrameException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
