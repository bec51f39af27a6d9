/*
 * A stand-in for the native H.264 decoder (libH264Decoder), which can't be had here: a Robolectric
 * shadow of com.syvitia.viewipcam.lib.H264Decoder that hands on to jcodec's Java H.264 decoder.
 * Decode turns one Annex-B frame into RGB_565 pixels, in the order Bitmap.copyPixelsFromBuffer
 * reads them.
 */
package com.syvitia.viewipcam.stubs;

import com.syvitia.viewipcam.lib.H264Decoder;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(value = H264Decoder.class, isInAndroidSdk = false)
public class ShadowH264Decoder
{
    private static org.jcodec.codecs.h264.H264Decoder s_decoder;
    /** Room for the largest picture, 1080P. */
    private static final byte[][] s_buffer = new byte[3][1920 * 1088];

    /**
     * Empty, so under Robolectric the static initializer of H264Decoder itself never runs; this
     * body stands in for it.
     */
    @Implementation
    protected static void __staticInitializer__()
    {
    }

    @Implementation
    protected static synchronized void Open()
    {
        s_decoder = new org.jcodec.codecs.h264.H264Decoder();
    }

    @Implementation
    protected static synchronized void Close()
    {
        s_decoder = null;
    }

    /** Returns width*height*2 bytes of RGB_565 with vSize = {width, height}, or null when no picture comes out. */
    @Implementation
    protected static synchronized byte[] Decode(byte[] encData, int[] vSize)
    {
        Picture frame;
        try
        {
            frame = s_decoder.decodeFrame(ByteBuffer.wrap(encData), s_buffer);
        }
        catch (RuntimeException e)
        {
            return null;
        }
        if (frame == null)
            return null;
        Picture picture = frame.cropped();
        int width = picture.getWidth();
        int height = picture.getHeight();
        Picture rgb = Picture.create(width, height, ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        byte[] in = rgb.getPlaneData(0);
        byte[] out = new byte[width * height * 2];
        for (int i = 0; i < width * height; i++)
        {
            // jcodec keeps each sample less 128
            int r = in[3 * i] + 128, g = in[3 * i + 1] + 128, b = in[3 * i + 2] + 128;
            int pixel = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
            out[2 * i] = (byte) pixel;
            out[2 * i + 1] = (byte) (pixel >> 8);
        }
        vSize[0] = width;
        vSize[1] = height;
        return out;
    }
}
