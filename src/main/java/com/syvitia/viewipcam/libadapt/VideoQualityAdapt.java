/*
 * Translates between the list indices a quality picker uses and the device SDK's frame-rate and
 * resolution codes, and supplies display labels and a default bitrate for the chosen pair. One
 * shared instance from getInstance holds the current indices. Callers store them with the setters,
 * then GetSDKFpsValue and GetSDKResValue turn them into SDK codes through the arrays filled in the
 * constructor. GetFpsIndex and GetResIndex go the other way, folding each pair of equal SDK codes
 * into one index. Both current indices start at 0 until a setter runs.
 */
package com.syvitia.viewipcam.libadapt;

public class VideoQualityAdapt
{
    private static VideoQualityAdapt m_instance = null;
    /**
     * These counts give the valid index ranges 0..9 and 0..2, the sizes of the two mapping arrays
     * and the bounds GetDefaultBpsValue checks.
     */
    private final static int COUNTS_FPSTYPE = 10;   // 设备支持的帧率类型数目
    private final static int COUNTS_RESTYPE = 3;    // 设备支持的分辨率类型数目
    private int[] m_pFps = new int[COUNTS_FPSTYPE]; // 设备支持的帧率类型
    private int[] m_pRes = new int[COUNTS_RESTYPE]; // 设备支持的分辨率类型
    private int m_nCurrentFpsIndex;                 // 当前帧率类型索引
    private int m_nCurrentResIndex;                 // 当前分辨率类型索引

    // 设备帧率类型值,SDK_FPS_08与SDK_FPS_10相同,SDK_FPS_12与SDK_FPS_15相同, SDK_FPS_25与SDK_FPS_30相同
    private final static int SDK_FPS_01 = 0;
    private final static int SDK_FPS_02 = 1;
    private final static int SDK_FPS_03 = 2;
    private final static int SDK_FPS_04 = 3;
    private final static int SDK_FPS_05 = 4;
    private final static int SDK_FPS_06 = 5;
    private final static int SDK_FPS_07 = 6;
    private final static int SDK_FPS_08 = 7;
    private final static int SDK_FPS_10 = 8;
    private final static int SDK_FPS_12 = 9;
    private final static int SDK_FPS_15 = 10;
    private final static int SDK_FPS_25 = 11;
    private final static int SDK_FPS_30 = 12;
    
    // 设备分辨率类型值,SDK_RES_CIF与SDK_RES_QVGA相同,SDK_RES_D1与SDK_RES_VGA相同
    private final static int SDK_RES_QCIF = 0;
    private final static int SDK_RES_CIF = 1;
    private final static int SDK_RES_D1 = 2;
    private final static int SDK_RES_QQVGA = 3;
    private final static int SDK_RES_QVGA = 4;
    private final static int SDK_RES_VGA = 5;
    private final static int SDK_RES_1080P = 6;
    
    /**
     * The row is the resolution index and the column is the frame-rate index, so the 3 rows and 10
     * columns match the two counts; for example resolution index 1 with frame-rate index 8 reads
     * 600.
     */
    static int[][] m_nDefaultBps = 
    {
            {20,  40,  60,  80,  100,  120,  160,  160,  200,  320},
            {60,  100, 150, 200, 250,  300,  400,  400,  600,  1000},
            {270, 450, 675, 900, 1125, 1350, 1800, 1800, 2700, 4500}
    };

    /**
     * Synchronized so that threads calling this at the same time before the instance exists still
     * share one object.
     */
    public synchronized static VideoQualityAdapt getInstance()
    {
        if(m_instance == null)
        {
            m_instance = new VideoQualityAdapt();
        }
        
        return m_instance;
    }

    public VideoQualityAdapt()
    {
        // For the three slots that stand for two equal rates, the lower code is stored: index 7
        // gets SDK_FPS_08, 8 gets SDK_FPS_12 and 9 gets SDK_FPS_25.
        m_pFps[0] = SDK_FPS_01;
        m_pFps[1] = SDK_FPS_02;
        m_pFps[2] = SDK_FPS_03;
        m_pFps[3] = SDK_FPS_04;
        m_pFps[4] = SDK_FPS_05;
        m_pFps[5] = SDK_FPS_06;
        m_pFps[6] = SDK_FPS_07;
        m_pFps[7] = SDK_FPS_08;
        m_pFps[8] = SDK_FPS_12;
        m_pFps[9] = SDK_FPS_25;
        
        m_pRes[0] = SDK_RES_QVGA;
        m_pRes[1] = SDK_RES_VGA;
        m_pRes[2] = SDK_RES_1080P;
    }

    /**
     * Labels follow the index order of m_pFps and show both rates for the merged slots 7 to 9; any
     * index outside 0..9 gives an empty label.
     */
    public String GetFpsString(int nIndex)
    {
        String szFpsString = "";

        switch(nIndex)
        {
            case 0:
                szFpsString = "1";
                break;
            case 1:
                szFpsString = "2";
                break;
            case 2:
                szFpsString = "3";
                break;
            case 3:
                szFpsString = "4";
                break;
            case 4:
                szFpsString = "5";
                break;
            case 5:
                szFpsString = "6";
                break;
            case 6:
                szFpsString = "7";
                break;
            case 7:
                szFpsString = "10/8";
                break;
            case 8:
                szFpsString = "15/12";
                break;
            case 9:
                szFpsString = "30/25";
                break;
            default:
                break;
        }
        
        return szFpsString;
    }

    /**
     * Index 2 is labelled HD while the SDK code sent for it is SDK_RES_1080P; indices outside 0..2
     * give an empty label.
     */
    public String GetResString(int nIndex)
    {
        String szResString = "";
        
        switch(nIndex)
        {
            case 0:
                szResString = "CIF/QVGA";
                break;
            case 1:
                szResString = "D1/VGA";
                break;
            case 2:
                szResString = "HD";
                break;
            default:
                break;
        }
        
        return szResString;
    }

    public void SetCurrentFpsIndex(int nFpsIndex)
    {
        m_nCurrentFpsIndex = nFpsIndex;
    }

    public void SetCurrentResIndex(int nResIndex)
    {
        m_nCurrentResIndex = nResIndex;
    }

    public int GetCurrentFpsIndex()
    {
        return m_nCurrentFpsIndex;
    }

    public int GetCurrentResIndex()
    {
        return m_nCurrentResIndex;
    }

    // 获取SDK帧率类型值
    public int GetSDKFpsValue()
    {
        // The array is indexed directly, so an index outside 0..9, such as the -1 GetFpsIndex
        // returns for an unknown code, throws ArrayIndexOutOfBoundsException.
        return m_pFps[m_nCurrentFpsIndex];
    }

    // 获取SDK分辨率类型值
    public int GetSDKResValue()
    {
        return m_pRes[m_nCurrentResIndex];
    }
    
    /**
     * Inverse of GetSDKFpsValue, with both codes of an equal pair sent to one index: SDK_FPS_10
     * (8) gives index 7, which GetSDKFpsValue then turns into SDK_FPS_08 (7). Codes not listed
     * give -1.
     */
    public int GetFpsIndex(int nSDKFpsValue)
    {
        int nIndex = -1;
        
        switch(nSDKFpsValue)
        {
            case SDK_FPS_01:
                nIndex = 0;
                break;
            case SDK_FPS_02:
                nIndex = 1;
                break;
            case SDK_FPS_03:
                nIndex = 2;
                break;
            case SDK_FPS_04:
                nIndex = 3;
                break;
            case SDK_FPS_05:
                nIndex = 4;
                break;
            case SDK_FPS_06:
                nIndex = 5;
                break;
            case SDK_FPS_07:
                nIndex = 6;
                break;
            case SDK_FPS_08:
            case SDK_FPS_10:
                nIndex = 7;
                break;
            case SDK_FPS_12:
            case SDK_FPS_15:
                nIndex = 8;
                break;
            case SDK_FPS_25:
            case SDK_FPS_30:
                nIndex = 9;
                break;
        }
        
        return nIndex;
    }

    public int GetResIndex(int nSDKResValue)
    {
        // SDK_RES_QCIF and SDK_RES_QQVGA have no case, so they and any unknown code stay -1.
        int nIndex = -1;
        
        switch(nSDKResValue)
        {
            case SDK_RES_CIF:
            case SDK_RES_QVGA:
                nIndex = 0;
                break;
            case SDK_RES_D1:
            case SDK_RES_VGA:
                nIndex = 1;
                break;
            case SDK_RES_1080P:
                nIndex = 2;
                break;
        }
        
        return nIndex;
    }

    public int GetDefaultBpsValue()
    {
        // The table is read only when both current indices fit the counts; otherwise, for example
        // after a stored -1 index, the value 1 is returned.
        if(m_nCurrentFpsIndex > -1 && m_nCurrentFpsIndex < COUNTS_FPSTYPE && m_nCurrentResIndex > -1 && m_nCurrentResIndex < COUNTS_RESTYPE) return m_nDefaultBps[m_nCurrentResIndex][m_nCurrentFpsIndex];
        return 1;
    }
}
