/*
 * Compresses and decompresses whole byte arrays in the zlib format with java.util.zip Deflater and
 * Inflater. Each call drains the output through a 1024-byte buffer into a growing stream. Null
 * input returns null, and any exception or out-of-memory error returns the input array unchanged.
 */
package com.tencent.wns.Compression;

import com.tencent.wns.Tools.WNSLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZLibCompression implements ICompression {
	private static final String TAG = ZLibCompression.class.getName();
	public byte[] compress(byte[] input) {
 
       if (null == input) {
    	   return null;
       }
       
    byte[] output = new byte[0];
 
    Deflater compresser = new Deflater();
 
    // finish() marks all input as supplied, so deflate keeps yielding bytes until finished() turns
    // true and the loop ends.
    compresser.reset();
    compresser.setInput(input);
    compresser.finish();
    // The input length is only a first size guess; the stream grows when the output is larger.
    ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
    try {
        byte[] buf = new byte[1024];
        while (!compresser.finished()) {
            int i = compresser.deflate(buf);
            bos.write(buf, 0, i);
        }
        output = bos.toByteArray();
    } 
    catch (Exception e) {
    	e.printStackTrace();
        output = input;
    } 
    catch (OutOfMemoryError e) {
  	   WNSLog.e(TAG, "compress", e);
  	   output = input;
     }
    finally {
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
 
    // end() releases the native zlib memory the Deflater holds.
    compresser.end();

    return output;
  }

	public byte[] decompress(byte[] input) {
		
	
       if (null == input) {
    	   return null;
       }
        
    byte[] output = new byte[0];
 
    Inflater decompresser = new Inflater();
    decompresser.reset();
    decompresser.setInput(input);
    ByteArrayOutputStream o = new ByteArrayOutputStream(input.length);
    try {
        byte[] buf = new byte[1024];
        while (!decompresser.finished()) {
            int i = decompresser.inflate(buf);
            // Zero bytes while more input or a dictionary is needed means the data is truncated or
            // needs a preset dictionary. Without this throw, finished() would stay false and the
            // loop would never end.
            if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                throw new IOException("incomplete zlib data");
            }
            o.write(buf, 0, i);
        }
        output = o.toByteArray();
    } 
    catch (Exception e) {
    	e.printStackTrace();
        output = input;
    }
    catch (OutOfMemoryError e) {
  	   WNSLog.e(TAG, "decompress", e);
  	   output = input;
    }
    finally {
        try {
            o.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Frees the Inflater's native memory, including after a failure.
    decompresser.end();

    return output;
  }
}
