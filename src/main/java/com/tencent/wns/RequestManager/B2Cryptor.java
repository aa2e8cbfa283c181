/*
 * Encrypts and decrypts whole buffers with the wlogin cryptor under the key given at construction,
 * tagged as B2 encryption; both return null when that key is null.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.WnsConst;

import oicq.wlogin_sdk.tools.cryptor;

public class B2Cryptor extends Cryptor{
	public B2Cryptor(byte[] theKey){
		super(WnsConst.ENC.B2, theKey);
	}
	
	public byte[] encrypt(byte[] buffer) {
		if(key != null){
			return cryptor.encrypt(buffer,0,buffer.length,key);
		}		
		return null;
	}
	public byte[] decrypt(byte[] buffer) {
		if(key != null){
			return cryptor.decrypt(buffer,0,buffer.length,key);
		}			
		return null;
	}
}
