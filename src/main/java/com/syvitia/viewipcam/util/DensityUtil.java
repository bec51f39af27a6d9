/*
 * Static holder for the screen's pixel size and display density. GetScale gives the density
 * relative to 2.0, so it returns 1 until SetDensity is called; a density of 3.0 gives 1.5, which
 * PlayView uses to scale its text.
 */
package com.syvitia.viewipcam.util;

public class DensityUtil 
{
    private static int m_nWidth = 0;
    private static int m_nHeight = 0;
    private static float m_fDensity = 2.0f;
    
    public static void SetPixels(int width, int height)
    {
        m_nWidth = width;
        m_nHeight = height;
    }
    
    public static int GetWidth()
    {
        return m_nWidth;
    }

    public static int GetHeight()
    {
        return m_nHeight;
    }

    public static void SetDensity(float fDensity)
    {
        m_fDensity = fDensity;
    }
    
    public static float GetDensity()
    {
        return m_fDensity;
    }
    
    public static float GetScale()
    {
        return m_fDensity / 2.0f;
    }
}
