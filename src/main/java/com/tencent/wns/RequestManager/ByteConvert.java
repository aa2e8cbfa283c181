/*
 * Big-endian order puts the most significant byte first: intToBytes(0x01020304) gives 01 02 03 04,
 * and the bytesTo methods reverse that. readBytes loops because one read may return fewer bytes
 * than asked.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Tools.Util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Big-endian conversions between numbers and bytes, as the frame header and the IP records use
 * them, and exact reads from a stream.
 */
public class ByteConvert {

    public static byte[] intToBytes(int v) {
        return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
    }

    public static byte[] longToBytes(long v) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (v >> (56 - 8 * i));
        }
        return b;
    }

    public static byte[] shortToBytes(short v) {
        return new byte[] { (byte) (v >> 8), (byte) v };
    }

    public static int bytesToInt(byte[] b) {
        return bytesToInt(b, 0);
    }

    public static int bytesToInt(byte[] b, int off) {
        // & 0xFF stops sign extension: {0,0,1,0xFF} gives 511; without the mask, 0xFF would spread
        // as -1 across the upper bits.
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    public static long bytesToLong(byte[] b) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    public static short bytesToShort(byte[] b) {
        return bytesToShort(b, 0);
    }

    public static short bytesToShort(byte[] b, int off) {
        // The cast to short makes FF FF read as -1; bytesToUshort masks it back to 65535.
        return (short) ((b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF));
    }

    public static int bytesToUshort(byte[] b) {
        return bytesToShort(b, 0) & 0xFFFF;
    }

    public static String bytesToIPAddress(byte[] ip) {
        return Util.IPToString(ip);
    }

    /** Reads exactly n bytes; throws EOFException when the stream ends first. */
    public static byte[] readByte(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        readBytes(in, b, 0, n);
        return b;
    }

    public static void readBytes(InputStream in, byte[] b, int off, int len) throws IOException {
        // A read can return fewer bytes than asked, so it repeats until all arrive; len 0 returns
        // at once.
        while (len > 0) {
            int r = in.read(b, off, len);
            // read returns -1 at end of stream.
            if (r < 0) {
                throw new EOFException();
            }
            off += r;
            len -= r;
        }
    }
}
