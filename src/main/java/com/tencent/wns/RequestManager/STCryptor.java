/*
 * Encrypts and decrypts whole buffers with the wlogin library cryptor, using the key given at
 * construction and registered with the superclass as the ST type.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.WnsConst;

import oicq.wlogin_sdk.tools.cryptor;

public class STCryptor extends Cryptor {
	
	public STCryptor(byte[] theKey){
		super(WnsConst.ENC.ST, theKey);
	}
	
	public byte[] encrypt(byte[] buffer) {
		// A null key makes both directions return null instead of processing the buffer.
		if (key != null) {
			return cryptor.encrypt(buffer, 0, buffer.length, key);
		} else {
			return null;
		}
	}

	public byte[] decrypt(byte[] buffer) {
		if (key != null) {
			return cryptor.decrypt(buffer, 0, buffer.length, key);
		} else {
			return null;
		}
	}
	
}
