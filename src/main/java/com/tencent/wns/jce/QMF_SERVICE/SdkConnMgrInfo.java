/*
 * Carries three one-byte connection settings as a JCE struct, written under tags 0, 1 and 2 by
 * writeTo and read back under the same tags by readFrom. The handshake request and the heartbeat
 * messages embed it as a nested struct. The constructors assign fields through the setters, so
 * both construction paths end in the same state as a setter call.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SdkConnMgrInfo extends JceStruct implements Cloneable {

	public byte ip_principle = 0;

	public byte apn_type = 0;

	public byte is_bgd = 0;

	/**
	 * The no-arg constructor leaves all three bytes at 0, which is also what a fresh instance
	 * keeps for any tag missing from a decoded stream.
	 */
	public SdkConnMgrInfo() {
		setIp_principle(this.ip_principle);
		setApn_type(this.apn_type);
		setIs_bgd(this.is_bgd);
	}

	public SdkConnMgrInfo(byte ip_principle, byte apn_type, byte is_bgd) {
		setIp_principle(ip_principle);
		setApn_type(apn_type);
		setIs_bgd(is_bgd);
	}

	public byte getIp_principle() {
		return ip_principle;
	}

	public void setIp_principle(byte ip_principle) {
		this.ip_principle = ip_principle;
	}

	public byte getApn_type() {
		return apn_type;
	}

	public void setApn_type(byte apn_type) {
		this.apn_type = apn_type;
	}

	public byte getIs_bgd() {
		return is_bgd;
	}

	public void setIs_bgd(byte is_bgd) {
		this.is_bgd = is_bgd;
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;
		SdkConnMgrInfo t = (SdkConnMgrInfo) o;
		return (JceUtil.equals(this.ip_principle, t.ip_principle))
				&& (JceUtil.equals(this.apn_type, t.apn_type))
				&& (JceUtil.equals(this.is_bgd, t.is_bgd));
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
	 * Each field has a fixed tag, and readFrom must use the same numbers; renumbering one here
	 * alone makes its value land in the wrong field, or go missing, when decoded.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(this.ip_principle, 0);
		_os.write(this.apn_type, 1);
		_os.write(this.is_bgd, 2);
	}

	/**
	 * All three tags are optional, and each read gets the current field value as its default, so a
	 * missing tag leaves that field unchanged rather than zeroing it.
	 */
	public void readFrom(JceInputStream _is) {
		setIp_principle(_is.read(this.ip_principle, 0, false));

		setApn_type(_is.read(this.apn_type, 1, false));

		setIs_bgd(_is.read(this.is_bgd, 2, false));
	}

	/**
	 * Appends one labelled entry per field at the given indent level, in tag order.
	 */
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.ip_principle, "ip_principle");
		_ds.display(this.apn_type, "apn_type");
		_ds.display(this.is_bgd, "is_bgd");
	}

	public String className() {
		return "QMF_SERVICE.SdkConnMgrInfo";
	}

	public String fullClassName() {
		return "com.tencent.wns.jce.QMF_SERVICE.SdkConnMgrInfo";
	}
}
