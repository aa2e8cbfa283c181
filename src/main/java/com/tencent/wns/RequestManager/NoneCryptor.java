package com.tencent.wns.RequestManager;

/**
 * Pass-through cryptor with type 0 and no key. Request uses it until a subclass picks another.
 */
public class NoneCryptor extends Cryptor {
	public NoneCryptor() {
		super((byte) 0, null);
	}

	@Override
	public byte[] encrypt(byte[] data) {
		return data;
	}

	@Override
	public byte[] decrypt(byte[] data) {
		return data;
	}
}
