/*
 * Static conversion helpers: the IP pair hands its input to Util unchanged, bytes2HexStr writes
 * two hex digits per byte, and str2Int parses text as a decimal int, falling back to a default.
 */
package com.tencent.wns.Tools;

/**
 * Text conversions; the IP ones are those of Util.
 */
public class Convert {

    public static String IPToString(byte[] data) {
        return Util.IPToString(data);
    }

    public static byte[] StringToIP(String data) {
        return Util.StringToIP(data);
    }

    /** Lower-case hex without separators; null for null. */
    public static String bytes2HexStr(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask is needed because >> keeps the sign, e.g. byte 0xAB (-85) >> 4 is -6, and
            // -6 & 0xF is 0xA, so the pair becomes "ab".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public static int str2Int(String s, int def) {
        // A null s throws NullPointerException here, which the catch turns into def, as it does
        // for "4x"; " 42 " gives 42.
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
