/*
 * Bundles the B2, GTK_B2 and UID byte arrays of one login, kept as given.
 */
package com.tencent.wns.Configuration;

public class B2LoginInfo {
	
	byte[] B2 = null;
	byte[] GTK_B2 = null;
	byte[] UID = null;
	
	public B2LoginInfo(byte[] b2, byte[] GTKB2, byte[] UID) {
		this.B2 = b2;
		this.GTK_B2 = GTKB2;
		this.UID = UID;
	}	
	
	

}
