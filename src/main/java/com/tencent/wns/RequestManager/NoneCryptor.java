/*
 * Pass-through cryptor tagged ENC.NONE, which Request uses by default.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.WnsConst;

public class NoneCryptor extends Cryptor {
	public NoneCryptor() {
		super(WnsConst.ENC.NONE, null);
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
