/*
 * Tags data as EMPTY encryption, yet still runs every buffer through the wlogin cryptor, using a
 * freshly allocated 16-byte key.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.WnsConst;

import oicq.wlogin_sdk.tools.cryptor;

public class EmptyCryptor extends Cryptor{

	public EmptyCryptor(){
		super(WnsConst.ENC.EMPTY, new byte[16]);
	}
	@Override
	public byte[] encrypt(byte[] buffer) {
		return cryptor.encrypt(buffer,0,buffer.length,key);
	}

	@Override
	public byte[] decrypt(byte[] buffer) {
		return cryptor.decrypt(buffer,0,buffer.length,key);
	}

}
