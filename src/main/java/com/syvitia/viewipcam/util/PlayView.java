/*
 * Shows a decoded video stream in a custom view and lets the user zoom and pan it. StartPlayVideo
 * launches a worker running run(), which takes MediaInfo packets from the shared H264Queue and
 * decodes them with H264Decoder into RGB565 bitmaps. The worker fits each frame inside the view
 * below a text band, crops and scales it for the current zoom, and asks the UI thread to redraw;
 * onDraw then paints the status text and the image. The worker, onDraw and the zoom methods share
 * the frame, layout and zoom fields under this view's lock. Audio runs on a separate PlayAudio
 * thread that this view starts and stops.
 */
package com.syvitia.viewipcam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.syvitia.viewipcam.buffer.H264Queue;
import com.syvitia.viewipcam.buffer.MediaInfo;
import com.syvitia.viewipcam.buffer.MediaStatStore;
import com.syvitia.viewipcam.buffer.RecordInfoStore;
import com.syvitia.viewipcam.lib.H264Decoder;

import java.nio.ByteBuffer;

public class PlayView extends View implements Runnable
{
    private final static String TAG = "PlayView ";
    private Thread m_videoPlay = null;
    private PlayAudio m_playAudio = null;
    private H264Queue m_H264Queue;
    private boolean m_bIsRun = false;
    /**
     * Set by ChangeHeight and consumed by the next onDraw, which then recomputes m_nViewHeight.
     */
    private boolean m_bHeightChange = false;
    /**
     * Video area used for fitting: the full view width, and the view height minus one tip band
     * above and one below.
     */
    private int m_nViewWidth = 0;
    private int m_nViewHeight = 0;
    private int m_nBitmapWidth = 0;
    private int m_nBitmapHeight = 0;
    private long m_nCurrentTime = 0;
    /**
     * m_Image is the cropped and scaled frame that onDraw paints; m_Bitmap is the full decoded
     * frame that GetSnapshot returns.
     */
    private Bitmap m_Image;
    private Bitmap m_Bitmap;
    private int m_nLeftCorner = 0;
    private int m_nTopCorner = 0;
    /**
     * Top-left corner of the zoom crop, in decoded-bitmap pixels; the zoom methods clamp it so the
     * crop stays inside the bitmap.
     */
    private float m_fStartPointX = 0;
    private float m_fStartPointY = 0;
    /**
     * Zoom factor, where 1 shows the whole frame; SetScale caps it at 10.
     */
    private float m_fScale = 1;
    private Object m_threadlock;
    private Paint m_paintText;
    private float m_fTipHeigh;
    private float m_fTipTextHeigh;
    private String m_szStatText;

    public PlayView(Context context)
    {
        super(context);
        setFocusable(true);
        Log.e(TAG, "PlayView PlayView:");
        m_bIsRun = false;
        m_H264Queue = H264Queue.getInstance();
        
        // Text size follows DensityUtil.GetScale: a density of 3.0 gives scale 1.5, so text size
        // 51 and a band of 56.
        m_fTipTextHeigh = 34.0f * DensityUtil.GetScale();
        m_fTipHeigh = m_fTipTextHeigh + 5;
        m_paintText = new Paint();
        m_paintText.setColor(0xffffffff);
        m_paintText.setAntiAlias(true);
        m_paintText.setTextSize(m_fTipTextHeigh);
        // The zoom methods lock this view too, so a frame is never cut with a half-set zoom
        m_threadlock = this;
    }
    
    public void Clear()
    {
        m_H264Queue.Seek(false);
    }

    public void SeekVideo()
    {
        m_H264Queue.Seek(true);
    }
    
    public long GetCurrentTime()
    {
        return m_nCurrentTime;
    }
    
    /**
     * Zeroed sizes make run() read the view size again; it reads getWidth and getHeight, which are
     * 0 before the view is laid out.
     */
    public void StartPlayVideo()
    {
        Log.e(TAG, "PlayView StartPlayVideo:");
        m_bIsRun = true;
        m_nViewWidth = 0;
        m_nViewHeight = 0;
        m_nBitmapWidth = 0;
        m_nBitmapHeight = 0;
        m_nCurrentTime = 0;
        ResetScale();
        m_videoPlay = new Thread(this);
        m_videoPlay.start();
    }
    
    public void StopPlayVideo()
    {
        Log.e(TAG, "PlayView StopPlayVideo:");
        // The thread stops at its next loop check. Its cleanup and decoder close happen at the end
        // of run(), which is waited for, so a quick restart never runs beside it.
        m_bIsRun = false;
        StopPlayAudio();
        if(m_videoPlay != null)
        {
            try
            {
                m_videoPlay.join();
            }
            catch(InterruptedException e)
            {
                Log.e(TAG, "PlayView StopPlayVideo join catch e = " + e);
            }
        }
        m_videoPlay = null;
    }
    
    public void StartPlayAudio()
    {
        // Each call starts a new thread, and StopPlayAudio stops only the one started last.
        m_playAudio = new PlayAudio();
        m_playAudio.start();
    }
    
    public void StopPlayAudio()
    {
        if(m_playAudio != null)
        {
            m_playAudio.StopPlay();
            m_playAudio = null;
        }
    }
    
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        synchronized(m_threadlock)
        {
            // Only the height is recomputed here; the width taken when playback began is kept.
            if(m_bHeightChange)
            {
                m_bHeightChange = false;
                m_nViewHeight = (int)(getHeight() - m_fTipHeigh * 2);
            }
            Log.e(TAG, "PlayView onDraw: 1");
            if(m_Image != null)
            {
                // The status text sits in the top band with its baseline at the text height, and
                // the image is drawn at the corner the worker computed.
                canvas.drawText(m_szStatText, 5, m_fTipTextHeigh, m_paintText);
                canvas.drawBitmap(m_Image, m_nLeftCorner, m_nTopCorner, null);
            }
            else
            {
                // Before the first frame and after a stop, the view is painted black.
                canvas.drawRGB(0,  0, 0);
            }
            Log.e(TAG, "PlayView onDraw: 2");
        }
    }
    
    public void run()
    {
        Log.e(TAG, "PlayView run:");
        int nWidth;
        int nHeight;
        int nXSize[] = new int[2];

        // Sizes are read on the worker thread only when they are still zero; for example, a
        // 1080x800 view with a band of 56 gives a video area of 1080x688.
        if(m_nViewWidth == 0)
        {
            m_nViewWidth = getWidth();
        }
        if(m_nViewHeight == 0)
        {
            m_nViewHeight = (int)(getHeight() - m_fTipHeigh * 2);
        }
        Log.e(TAG, "PlayView run: m_nViewWidth=" + m_nViewWidth + ", m_nViewHeight=" + m_nViewHeight);
        // This must follow the width read above, because the text is shrunk to fit that width.
        ResetTipTextHeigh();
        H264Decoder.Open();
        MediaInfo media;
        // Packets queued before this run are dropped.
        m_H264Queue.Clear();
        while(m_bIsRun)
        {
            try
            {
                Thread.sleep(5);
                media = m_H264Queue.Remove();
                if(media != null)
                {
                    // Only packets with subsequence 0 are checked for a size change. When the size
                    // differs from the last decoded frame, the decoder is reopened, except before
                    // the first frame, while both stored sizes are still 0.
                    if(media.GetSubSequence() == 0)
                    {
                        if(m_nBitmapWidth != media.GetWidth() || m_nBitmapHeight != media.GetHeight())
                        {
                            Log.e(TAG, "PlayView run: qulity change m_nBitmapWidth=" + m_nBitmapWidth + ", m_nBitmapHeight=" + m_nBitmapHeight);
                            Log.e(TAG, "PlayView run: media.GetWidth()=" + media.GetWidth() + ", media.GetHeight()=" + media.GetHeight());
                            if(m_nBitmapWidth != 0 && m_nBitmapHeight != 0)
                            {
                                H264Decoder.Close();
                                H264Decoder.Open();
                            }
                        }
                    }
                    byte[] h264 = media.GetData();
                    // a first byte of 1 marks the end of playback
                    if(h264[0] == 1)
                    {
                        Log.e(TAG, "PlayView run: playbackFinish");
                        // Marks playback finished and leaves the loop, so the cleanup below still
                        // runs.
                        RecordInfoStore.getInstance().SetPlayFinish();
                        break;
                    }
                    Log.e(TAG, "PlayView Decode: 1 length=" + h264.length);
                    // Decode writes the frame's width and height into nXSize; a null result skips
                    // this packet without drawing.
                    byte[] rgb = H264Decoder.Decode(h264, nXSize);
                    Log.e(TAG, "PlayView Decode: 2");
                    if(rgb != null)
                    {
                        m_nBitmapWidth = nXSize[0];
                        m_nBitmapHeight = nXSize[1];
                        // A new bitmap is made for every frame. RGB565 takes 2 bytes per pixel, so
                        // rgb must hold at least width*height*2 bytes, or copyPixelsFromBuffer
                        // throws and the catch below skips the frame.
                        m_Bitmap = Bitmap.createBitmap(m_nBitmapWidth, m_nBitmapHeight, Bitmap.Config.RGB_565);

                        m_Bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
                        synchronized(m_threadlock)
                        {
                            float fScale;
                            // Aspect ratios are compared by cross-multiplying. For a 1080x688 area
                            // and a 640x480 frame, 518400 is not below 440320, so the height
                            // limits: the scale is 688/480 ≈ 1.43, the width is 917, left is
                            // (1080-917)/2 = 81 and top is 56, below the band.
                            if(m_nViewWidth * m_nBitmapHeight < m_nViewHeight * m_nBitmapWidth)
                            {
                                // The width limits here: the image spans the view and is centred
                                // vertically, with the band height added so it starts below the
                                // top band.
                                fScale = (float)m_nViewWidth / (float)m_nBitmapWidth;
                                nHeight = (int)((float)m_nBitmapHeight / (float)m_nBitmapWidth * (float)m_nViewWidth);
                                m_nLeftCorner = 0;
                                m_nTopCorner = (int)((m_nViewHeight - nHeight) / 2 + m_fTipHeigh);
                            }
                            else
                            {
                                fScale = (float)m_nViewHeight / (float)m_nBitmapHeight;
                                nWidth = (int)((float)m_nBitmapWidth / (float)m_nBitmapHeight * (float)m_nViewHeight);
                                m_nLeftCorner = (m_nViewWidth - nWidth) / 2;
                                m_nTopCorner = (int)m_fTipHeigh;
                            }
                            Matrix matrix = new Matrix();
                            // The crop is the bitmap size divided by m_fScale and is scaled by
                            // m_fScale * fScale, so the drawn size is the same at any zoom; at
                            // zoom 2, a 320x240 crop of a 640x480 frame also becomes 917x688.
                            matrix.postScale(m_fScale * fScale, m_fScale * fScale);
                            m_nCurrentTime = media.GetCurrentTime();
                            Log.e(TAG, "PlayView CreateBitmapImage: 1");
                            m_szStatText = MediaStatStore.getInstance().GetText(m_nCurrentTime, m_nBitmapWidth, m_nBitmapHeight);
                            // Because m_Image is assigned under the lock, onDraw paints either the
                            // previous image or the complete new one.
                            m_Image = Bitmap.createBitmap(m_Bitmap, (int)m_fStartPointX, (int)m_fStartPointY, (int)(m_nBitmapWidth / m_fScale), (int)(m_nBitmapHeight / m_fScale), matrix, true);
                            Log.e(TAG, "PlayView CreateBitmapImage: 2");
                        }
                        // postInvalidate is used because this runs off the UI thread.
                        postInvalidate();
                    }
                }
            }
            catch(Exception e)
            {
                Log.e(TAG, "PlayView run() catch e = " + e);
            }
        }
        synchronized(m_threadlock)
        {
            // Clearing m_Image makes the next onDraw paint black, and the zeroed sizes make the
            // next run read the view size again.
            m_Image = null;
            m_nViewWidth = 0;
            m_nViewHeight = 0;
            m_nBitmapWidth = 0;
            m_nBitmapHeight = 0;
        }
        ResetScale();
        // The decoder is closed after the loop, whether the loop ended through StopPlayVideo or
        // through the end-of-playback packet.
        H264Decoder.Close();
        postInvalidate();
    }
    
    /**
     * Pans only while zoomed. A drag in view pixels is converted to bitmap pixels by
     * bitmapWidth/(viewWidth*scale): 108 px on a 1080-wide area showing a 640-wide frame at zoom 2
     * moves 32 px. The start point is then clamped to 0..width - width/scale, which is 0..320
     * here.
     */
    public synchronized void SetDrag(float x, float y)
    {
        if(m_fScale != 1)
        {
            m_fStartPointX = m_fStartPointX + m_nBitmapWidth * x / (m_nViewWidth * m_fScale);
            m_fStartPointY = m_fStartPointY + m_nBitmapHeight * y / (m_nViewHeight * m_fScale);
            if(m_fStartPointX < 0)
            {
                m_fStartPointX = 0;
            }
            
            if(m_fStartPointX + m_nBitmapWidth / m_fScale > m_nBitmapWidth)
            {
                m_fStartPointX = m_nBitmapWidth - m_nBitmapWidth / m_fScale;
            }
            
            if(m_fStartPointY < 0)
            {
                m_fStartPointY = 0;
            }
            
            if(m_fStartPointY + m_nBitmapHeight / m_fScale > m_nBitmapHeight)
            {
                m_fStartPointY = m_nBitmapHeight - m_nBitmapHeight / m_fScale;
            }
        }
    }

    /**
     * Sets an absolute zoom rather than one relative to the current value, capped at 10. It shifts
     * the start point by scale*c - c view pixels, converted as in SetDrag; at zoom 2 with centre
     * 540, a 1080 area and a 640 frame, this adds 160. The result is clamped the same way as in
     * SetDrag.
     */
    public synchronized void SetScale(float scale, float centralPointX, float centralPointY)
    {
        m_fScale = scale;
        if(m_fScale > 10)
        {
            m_fScale = 10;
        }

        float tempStartPointX = m_fScale * centralPointX - centralPointX;
        float tempStartPointY = m_fScale * centralPointY - centralPointY;
        tempStartPointX = m_fStartPointX + m_nBitmapWidth * tempStartPointX / (m_nViewWidth * m_fScale);
        tempStartPointY = m_fStartPointY + m_nBitmapHeight * tempStartPointY / (m_nViewHeight * m_fScale);
        m_fStartPointX = tempStartPointX;
        m_fStartPointY = tempStartPointY;
        if(m_fStartPointX < 0)
        {
            m_fStartPointX = 0;
        }
        
        if(m_fStartPointX + m_nBitmapWidth / m_fScale > m_nBitmapWidth)
        {
            m_fStartPointX = m_nBitmapWidth - m_nBitmapWidth / m_fScale;
        }
        
        if(m_fStartPointY < 0)
        {
            m_fStartPointY = 0;
        }
        
        if(m_fStartPointY + m_nBitmapHeight / m_fScale > m_nBitmapHeight)
        {
            m_fStartPointY = m_nBitmapHeight - m_nBitmapHeight / m_fScale;
        }
    }

    public float GetScale()
    {
        return m_fScale;
    }
    
    public synchronized void ResetScale()
    {
        m_fScale = 1;
        m_fStartPointX = 0;
        m_fStartPointY = 0;
    }
    
    public void ChangeHeight()
    {
        m_bHeightChange = true;
    }
    
    public int GetViewWidth()
    {
        return m_nViewWidth;
    }
    
    public int GetViewHeight()
    {
        return m_nViewHeight;
    }
    
    public int GetBitmapHeight()
    {
        return m_nBitmapHeight;
    }
    
    public int GetBitmapWidth()
    {
        return m_nBitmapWidth;
    }
    
    /**
     * Measures a sample status line. When the video width is narrower than the line, the text size
     * and band shrink in proportion; for example size 51, a measured 900 and a width of 720 give
     * 40.8 and a band of 45.8. The text is never enlarged here.
     */
    public void ResetTipTextHeigh()
    {
        String szText = "2014-05-29 09:02:26 640*480 12f 200k";
        float fWidth = m_paintText.measureText(szText);
        Log.e(TAG, "ResetTipTextHeigh: fWidth=" + fWidth);
        if(m_nViewWidth < fWidth)
        {
            m_fTipTextHeigh = (m_fTipTextHeigh * (float)m_nViewWidth) / fWidth;
            m_fTipHeigh = m_fTipTextHeigh + 5;
            m_paintText.setTextSize(m_fTipTextHeigh);
        }
    }
    
    /**
     * Returns the latest full-size decoded frame, not the zoomed crop, or null before any frame.
     * Each new frame goes into a new bitmap, so the one returned is not overwritten later.
     */
    public synchronized Bitmap GetSnapshot()
    {
        return m_Bitmap;
    }
}
