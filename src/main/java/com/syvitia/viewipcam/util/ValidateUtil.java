/*
 * Checks text against a strict dotted IPv4 pattern.
 */
package com.syvitia.viewipcam.util;

import java.util.regex.Pattern;

public class ValidateUtil
{
    /**
     * The alternatives cover 250–255, 200–249, 100–199 and 0–99. A leading zero is refused, so
     * "01" fails.
     */
    private static final String IP_NUMBER = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IP_PATTERN =
        Pattern.compile(IP_NUMBER + "(\\." + IP_NUMBER + "){3}");
    
    /**
     * True for a dotted IPv4 address: four numbers from 0 to 255.
     */
    public static boolean validateIP(String szIP)
    {
        // matches() needs the whole string to match, so trailing text also fails.
        return szIP != null && IP_PATTERN.matcher(szIP).matches();
    }
}
