/*
 * The media that the camera SDK stand-in streams: H.264 frames that jcodec encodes from a picture
 * of the camera's size filled with its colour, and a tone as GSM 06.10 frames that Tritonus encodes.
 */
package com.syvitia.viewipcam.stubs;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.tritonus.lowlevel.gsm.Encoder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Media
{
    /** Frames per second and picture sizes by SDK value, as libadapt/VideoQualityAdapt names them. */
    static final int[] FRAME_RATES = { 1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 15, 25, 30 };
    static final int[][] SIZES = { { 176, 144 }, { 352, 288 }, { 704, 576 }, { 160, 120 }, { 320, 240 },
        { 640, 480 }, { 1920, 1080 } };

    /** A group of pictures: a key frame, then the frames that follow it. */
    private static final class Gop
    {
        final H264Encoder encoder = H264Encoder.createH264Encoder();
        final Picture picture;
        final List<byte[]> frames = new ArrayList<byte[]>();

        Gop(int width, int height, int colour, int length)
        {
            Picture rgb = Picture.create(width, height, ColorSpace.RGB);
            byte[] data = rgb.getPlaneData(0);
            for (int i = 0; i < width * height; i++)
            {
                // jcodec keeps each sample less 128
                data[3 * i] = (byte) ((colour >> 16 & 0xff) - 128);
                data[3 * i + 1] = (byte) ((colour >> 8 & 0xff) - 128);
                data[3 * i + 2] = (byte) ((colour & 0xff) - 128);
            }
            Picture yuv = Picture.create(width, height, ColorSpace.YUV420);
            ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420).transform(rgb, yuv);
            picture = Picture.createPicture(width, height, yuv.getData(), ColorSpace.YUV420J);
            encoder.setKeyInterval(length);
        }
    }

    private static final Map<String, Gop> s_gops = new HashMap<String, Gop>();
    private static byte[][] s_tone;

    /** Frame index (0 the key frame) of a group of length frames, encoded once and kept. */
    static synchronized byte[] frame(int width, int height, int colour, int length, int index)
    {
        Gop gop = s_gops.computeIfAbsent(width + "x" + height + "#" + colour + "/" + length,
            key -> new Gop(width, height, colour, length));
        while (gop.frames.size() <= index)
        {
            ByteBuffer out = gop.encoder.encodeFrame(gop.picture,
                ByteBuffer.allocate(gop.encoder.estimateBufferSize(gop.picture))).getData();
            byte[] bytes = new byte[out.remaining()];
            out.get(bytes);
            gop.frames.add(bytes);
        }
        return gop.frames.get(index);
    }

    /** A second of a 440 Hz tone at 8000 Hz, as 99-byte chunks of three GSM frames (60 ms each). */
    static synchronized byte[][] tone()
    {
        if (s_tone == null)
        {
            Encoder encoder = new Encoder();
            s_tone = new byte[17][99];
            short[] samples = new short[160];
            byte[] frame = new byte[33];
            for (int n = 0; n < 17 * 3; n++)
            {
                for (int i = 0; i < 160; i++)
                    samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * 160 + i) / 8000));
                encoder.encode(samples, frame);
                System.arraycopy(frame, 0, s_tone[n / 3], n % 3 * 33, 33);
            }
        }
        return s_tone;
    }
}
