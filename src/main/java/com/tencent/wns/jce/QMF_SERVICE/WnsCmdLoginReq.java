/*
 * Login request struct with two byte arrays, UID (tag 0) and devicetoken (tag 1), an int flag (tag
 * 2) and a string sUID (tag 3). writeTo skips any null array or string but always writes flag.
 * readFrom decodes the four tags in order and treats all of them as optional. Each array tag has
 * its own static one-byte template, created on the first readFrom and shared by every instance.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLoginReq extends JceStruct implements Cloneable {

	public byte UID[] = null;

	public byte devicetoken[] = null;

	public int flag = 0;

	public String sUID = "";

	/**
	 * Default state: both arrays null, flag 0 and sUID empty; encoding it yields tags 2 and 3
	 * only.
	 */
	public WnsCmdLoginReq() {
		setUID(this.UID);
		setDevicetoken(this.devicetoken);
		setFlag(this.flag);
		setSUID(this.sUID);
	}

	public WnsCmdLoginReq(byte[] UID, byte[] devicetoken, int flag, String sUID) {
		setUID(UID);
		setDevicetoken(devicetoken);
		setFlag(flag);
		setSUID(sUID);
	}

	public byte[] getUID() {

		return this.UID;
	}

	public void setUID(byte[] UID) {
		this.UID = UID;
	}

	public byte[] getDevicetoken() {

		return this.devicetoken;
	}

	public void setDevicetoken(byte[] devicetoken) {
		this.devicetoken = devicetoken;
	}

	public int getFlag() {
		return this.flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSUID() {
		return this.sUID;
	}

	public void setSUID(String sUID) {
		this.sUID = sUID;
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;
		WnsCmdLoginReq t = (WnsCmdLoginReq) o;
		return (JceUtil.equals(this.UID, t.UID))
				&& (JceUtil.equals(this.devicetoken, t.devicetoken))
				&& (JceUtil.equals(this.flag, t.flag))
				&& (JceUtil.equals(this.sUID, t.sUID));
	}

	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert (false);
		}
		return o;
	}

	/**
	 * Example: new WnsCmdLoginReq(uid, null, 1, null) writes tag 0 with uid and tag 2 with 1, and
	 * nothing else.
	 */
	public void writeTo(JceOutputStream _os) {
		if(this.UID != null) {
			_os.write(this.UID, 0);
		}
		if(this.devicetoken != null) {
			_os.write(this.devicetoken, 1);
		}
		_os.write(this.flag, 2);
		if(this.sUID != null) {
			_os.write(this.sUID, 3);
		}
	}

	/**
	 * One template per array tag, shared across instances; each is handed to the stream as the
	 * type prototype for its tag.
	 */
	static byte cache_UID[];
	static byte cache_devicetoken[];

	public void readFrom(JceInputStream _is) {
		if (cache_UID == null) {
			cache_UID = new byte[1];
			byte tmp0 = 0;
			cache_UID[0] = tmp0;
		}
		setUID(_is.read(cache_UID, 0, false));

		if (cache_devicetoken == null) {
			cache_devicetoken = new byte[1];
			byte tmp1 = 0;
			cache_devicetoken[0] = tmp1;
		}
		setDevicetoken(_is.read(cache_devicetoken, 1, false));

		// flag keeps its current value when tag 2 is absent, because that value is passed as the
		// default.
		setFlag(_is.read(this.flag, 2, false));

		// Unlike flag, sUID gets no default, so a missing tag 3 replaces it with whatever
		// readString returns.
		setSUID(_is.readString(3, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.UID, "UID");
		_ds.display(this.devicetoken, "devicetoken");
		_ds.display(this.flag, "flag");
		_ds.display(this.sUID, "sUID");
	}

	public String className() {
		return "QMF_SERVICE.WnsCmdLoginReq";
	}

	public String fullClassName() {
		return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginReq";
	}
}
