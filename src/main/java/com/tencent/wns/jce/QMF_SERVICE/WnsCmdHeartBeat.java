/*
 * Heartbeat struct with a byte array UID (tag 0), an int ptime (tag 1), an optional nested
 * SdkConnMgrInfo (tag 2), a string sUID (tag 3) and a byte is_fake_hb (tag 4). writeTo leaves out
 * the three reference fields when they are null and always writes ptime and is_fake_hb. readFrom
 * treats every tag as optional. Two static templates, a one-byte array and a default
 * SdkConnMgrInfo, are built on the first readFrom and reused by all later reads.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdHeartBeat extends JceStruct implements Cloneable {

	/**
	 * A byte array at tag 0, encoded independently of the string sUID at tag 3; either, both or
	 * neither may be present.
	 */
	public byte UID[] = null;

	public int ptime = 0;

	public SdkConnMgrInfo mgr_info = null;

	public String sUID = "";

	public byte is_fake_hb = 0;

	public WnsCmdHeartBeat() {
		setUID(this.UID);
		setPtime(this.ptime);
		setMgr_info(this.mgr_info);
		setSUID(this.sUID);
		setIs_fake_hb(this.is_fake_hb);
	}

	public WnsCmdHeartBeat(byte[] UID, int ptime, SdkConnMgrInfo mgr_info,
			String sUID, byte is_fake_hb) {
		setUID(UID);
		setPtime(ptime);
		setMgr_info(mgr_info);
		setSUID(sUID);
		setIs_fake_hb(is_fake_hb);
	}

	public byte[] getUID() {

		return this.UID;
	}

	public void setUID(byte[] UID) {
		this.UID = UID;
	}

	public int getPtime() {
		return this.ptime;
	}

	public void setPtime(int ptime) {
		this.ptime = ptime;
	}

	public SdkConnMgrInfo getMgr_info() {
		return this.mgr_info;
	}

	public void setMgr_info(SdkConnMgrInfo mgr_info) {
		this.mgr_info = mgr_info;
	}

	public String getSUID() {
		return this.sUID;
	}

	public void setSUID(String sUID) {
		this.sUID = sUID;
	}

	public byte getIs_fake_hb() {
		return this.is_fake_hb;
	}

	public void setIs_fake_hb(byte is_fake_hb) {
		this.is_fake_hb = is_fake_hb;
	}

	/**
	 * Compares all five fields, including the byte array and the nested struct, through
	 * JceUtil.equals, and stops at the first mismatch.
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;
		WnsCmdHeartBeat t = (WnsCmdHeartBeat) o;
		return (JceUtil.equals(this.UID, t.UID))
				&& (JceUtil.equals(this.ptime, t.ptime))
				&& (JceUtil.equals(this.mgr_info, t.mgr_info))
				&& (JceUtil.equals(this.sUID, t.sUID))
				&& (JceUtil.equals(this.is_fake_hb, t.is_fake_hb));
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
	 * Tags must stay in step with readFrom. Example: with UID and mgr_info null and sUID left at
	 * "", only tags 1, 3 and 4 are emitted.
	 */
	public void writeTo(JceOutputStream _os) {
		if(this.UID != null) {
			_os.write(this.UID, 0);
		}
		_os.write(this.ptime, 1);
		if(this.mgr_info != null) {
			_os.write(this.mgr_info, 2);
		}
		if(this.sUID != null) {
			_os.write(this.sUID, 3);
		}
		_os.write(this.is_fake_hb, 4);
	}

	static byte cache_UID[];
	static SdkConnMgrInfo cache_mgr_info;

	/**
	 * The single zero byte in cache_UID serves only as the array-type template for tag 0. ptime
	 * and is_fake_hb fall back to their current values when their tags are absent.
	 */
	public void readFrom(JceInputStream _is) {
		if (cache_UID == null) {
			cache_UID = new byte[1];
			byte tmp0 = 0;
			cache_UID[0] = tmp0;
		}
		setUID(_is.read(cache_UID, 0, false));

		setPtime(_is.read(this.ptime, 1, false));

		if (cache_mgr_info == null) {
			cache_mgr_info = new SdkConnMgrInfo();
		}
		setMgr_info((SdkConnMgrInfo) _is.read(cache_mgr_info, 2, false));

		// No default is given here, so sUID does not keep its prior value when tag 3 is missing.
		setSUID(_is.readString(3, false));

		setIs_fake_hb(_is.read(this.is_fake_hb, 4, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.UID, "UID");
		_ds.display(this.ptime, "ptime");
		_ds.display(this.mgr_info, "mgr_info");
		_ds.display(this.sUID, "sUID");
		_ds.display(this.is_fake_hb, "is_fake_hb");
	}

	public String className() {
		return "QMF_SERVICE.WnsCmdHeartBeat";
	}

	public String fullClassName() {
		return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdHeartBeat";
	}
}
