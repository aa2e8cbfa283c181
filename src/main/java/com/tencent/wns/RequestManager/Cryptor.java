/*
 * Base for request cryptors: holds a one-byte encryption type and a key, both package-visible, and
 * leaves encrypt and decrypt to each subclass.
 */
package com.tencent.wns.RequestManager;

public abstract class Cryptor {
	private static final String TAG = Cryptor.class.getName();

	byte encType = 0;
	byte[] key = null;
	
	public Cryptor(byte encTpe, byte[] key){
		this.encType = encTpe;
		this.key = key;
	}
	
	public abstract byte[] encrypt(byte[] buffer);
	
	public abstract byte[] decrypt(byte[] buffer);
	
	public byte getEncType(){
		return this.encType;
	}
	
	public byte[] getKey(){
		return this.key;
	}
}
