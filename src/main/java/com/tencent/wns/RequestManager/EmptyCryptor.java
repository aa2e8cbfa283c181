package com.tencent.wns.RequestManager;

import oicq.wlogin_sdk.tools.cryptor;

public class EmptyCryptor extends Cryptor{

	public EmptyCryptor(){
		super((byte)2, new byte[16]);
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
