/*
 * Converts between 4-byte little-endian arrays and ints, and formats an int address as dotted
 * decimal text.
 */
package com.syvitia.viewipcam.util;

/**
 * 4-byte ints in the camera SDK's byte order, little-endian, and addresses as dotted decimal.
 */
public class ByteTools
{
    public static int byte2int(byte[] b)
    {
        // Each byte is masked with 0xff first, so a negative byte adds no sign bits; for example
        // {1, 0, 0, 0} gives 1. The array must hold at least four bytes.
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
    
    public static byte[] int2byte(int n)
    {
        return new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
    }
    
    /**
     * WifiInfo.getIpAddress() keeps the first number of the address in its lowest byte.
     */
    public static String intToIpDec(int ip)
    {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
