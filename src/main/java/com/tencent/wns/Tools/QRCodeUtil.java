/*
 * Extracts and decodes the key carried by a scan-to-login URL. getQRCodeBytes finds the "?k="
 * marker, cuts exactly the 32 characters after it and passes their bytes to base64_decode_url.
 * That decoder is a Base64 variant whose alphabet comes from base64_reverse_table_url and whose
 * pad is '_'. Both methods are static and share only these constants.
 */
package com.tencent.wns.Tools;

/**
 * @ClassName: QRCodeUtil
 * @Description: QRCode processing.
 * 
 */
public class QRCodeUtil {
    /**
     * decode the key of a 'scan QRCodeLogin' URL to bytes
     * @param url
     * @return decoded bytes of the 32 characters after "?k="<br>
     *          null for invalid url.
     */
    public static byte[] getQRCodeBytes(String url) {
        // Stays null when the marker is absent; any exception from cutting or decoding, such as
        // fewer than 32 characters after the marker, also yields null.
        byte[] ret = null;
        String message = new String(url);
        try {
            int k_index = message.indexOf(TAG_QRCODE_LOGIN_PARSE);
            if (k_index != -1) {
                // Fixed width: for "x?k=" followed by 40 characters, k_index is 1 and the
                // substring covers indices 4 to 35, so the remaining characters are ignored.
                message = message.substring(k_index + TAG_QRCODE_LOGIN_PARSE.length(), k_index
                        + TAG_QRCODE_LOGIN_PARSE.length() + 32);
                // 32 characters carry 32 × 6 = 192 bits, exactly the 24 bytes the decoder
                // allocates.
                ret = base64_decode_url(message.getBytes(), message.length());
            }
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }
    
    private static final String TAG_QRCODE_LOGIN_PARSE = "?k=";
    /**
     * Indexed by character code; a non-negative entry is that character's 6-bit value, and -1
     * marks a character the decoder skips.
     */
    private static final short[] base64_reverse_table_url = new short[] { 
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, // 0
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, // 16
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 62, -1, -1, 63, -1, -1, // 32: '*' = 62, '-' = 63
        52, 53, 54, 55, 56, 57, 58, 59, 60, 61, -1, -1, -1, -1, -1, -1, // 48: '0'..'9'
        -1,  0,  1,  2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12, 13, 14, // 64: 'A'..'O'
        15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, -1, -1, -1, -1, -1, // 80: 'P'..'Z'
        -1, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, // 96: 'a'..'o'
        41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, -1, -1, -1, -1, -1, // 112: 'p'..'z'
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, // 128
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, // 144
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, // 160
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, // 176
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, // 192
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, // 208
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, // 224
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1  // 240
    };
    private static final char base64_pad_url = '_';

    /**
     * modify for 'scan QRCodeLogin'
     * <br>
     * ' ' is read as '*' (42)<br>
     * _: underline, the pad char. 95
     * 
     * @param in_str
     *            byte array
     * @param length
     *            in_str length
     * @return if success, return byte array, otherwise return null
     */
    public static byte[] base64_decode_url(byte[] in_str, int length) {
        byte[] out = new byte[24];

        int count = 0;
        int loop = 0;
        int offset = 0;
        int ch = 0;

        // A zero byte or the pad character stops decoding early; otherwise all length bytes are
        // read.
        while (length-- > 0) {
            ch = in_str[offset++];
            if (ch == 0 || ch == base64_pad_url) {
                break;
            }

            // url
            switch (ch) {
            case ' ':
                ch = 42;
                break;
            }

            ch = base64_reverse_table_url[ch];

            // Skipped characters do not advance loop, so they do not shift the four-character
            // grouping.
            if (ch < 0) {
                continue;
            }

            // Each four 6-bit values fill three bytes. For "ABCD" the values are 0,1,2,3:
            // out[0]=0, then out[1]=16, then out[2]=(byte)128 with 3 or-ed in, giving 0x00 0x10
            // 0x83 and count 3.
            switch (loop % 4) {
            case 0:
                out[count] = (byte) (ch << 2);
                break;
            case 1:
                out[count++] |= ch >> 4;
                out[count] = (byte) ((ch & 0x0f) << 4);
                break;
            case 2:
                out[count++] |= ch >> 2;
                out[count] = (byte) ((ch & 0x03) << 6);
                break;
            case 3:
                out[count++] |= ch;
                break;
            }
            loop++;
        }

        // ch equals the pad only after breaking on it, since table values never exceed 63. With 0
        // or 1 values in the last group, null is returned. With 2, the partial byte is kept and
        // the next is zeroed. With 3, the partial byte itself is zeroed.
        if (ch == base64_pad_url) { /* we got a pad char */
            switch (loop % 4) {
            case 0:
            case 1:
                return null;
            case 2:
                count++;
            case 3:
                out[count++] = 0;
            }
        }
        return out;
    }
}
