package com.tencent.wns.Open;

import com.tencent.wns.WnsType;

/**
 * An authorized account: the user info's account, sKey and password signature (A1), plus its A2.
 */
public class OpenAccount extends WnsType.UserInfo {

	public byte[] A2;

	public OpenAccount(String userAccount, byte[] sKey, byte[] A2, byte[] A1) {
		super(userAccount, null, 0, 0, 0, 0, 0, null, A1, sKey);
		this.A2 = A2;
	}
}
