/*
 * Encrypts or decrypts a slice of a byte array. It copies sz bytes starting at begin and passes
 * the copy to CryptorImpl with the shared key. Any exception or OutOfMemoryError is logged and
 * turns into a null return.
 */
package com.tencent.wns.Tools;

/**
 * 提供对于数据的加密解密
 */
public class Cryptor 
{
	public static byte[] encrypt(byte[] in, int begin, int sz, byte[] shareKey){
		byte[] enc = null;
		
		try {
			byte[] src = new byte[sz];
			// A begin/sz pair outside the array throws here; the catch below turns that into a
			// null result.
			System.arraycopy(in, begin, src, 0, sz);
			enc = new CryptorImpl().encrypt(src, shareKey);
		} catch (Exception e) {
		    e.printStackTrace();
		} catch (OutOfMemoryError e) {
			WNSLog.e("Cryptor", "encrypt", e);
		}

		return enc;
	}
	
	public static byte[] decrypt(byte[] in, int begin, int sz, byte[] shareKey){
		byte[] dec = null;
		
		try {
			byte[] src = new byte[sz];
			System.arraycopy(in, begin, src, 0, sz);
			dec = new CryptorImpl().decrypt(src, shareKey);
		} catch (Exception e) {
		    e.printStackTrace();
		} catch (OutOfMemoryError e) {
			WNSLog.e("Cryptor", "decrypt", e);
		}

		return dec;
	}
}
