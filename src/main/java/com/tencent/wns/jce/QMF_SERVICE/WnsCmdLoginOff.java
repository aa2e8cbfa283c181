/*
 * Logoff struct carrying a byte array UID under tag 0 and a string sUID under tag 1, both
 * optional. writeTo emits each one only when it is non-null, and readFrom reads them back in the
 * same order. A lazily created static one-byte array is the template for decoding tag 0.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLoginOff extends JceStruct implements Cloneable {

	public byte UID[] = null;

	public String sUID = "";

	/**
	 * The default instance has UID null and sUID empty, so encoding it writes only tag 1, holding
	 * an empty string.
	 */
	public WnsCmdLoginOff() {
		setUID(this.UID);
		setSUID(this.sUID);
	}

	public WnsCmdLoginOff(byte[] UID, String sUID) {
		setUID(UID);
		setSUID(sUID);
	}

	public byte[] getUID() {

		return this.UID;
	}

	public void setUID(byte[] UID) {
		this.UID = UID;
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
		WnsCmdLoginOff t = (WnsCmdLoginOff) o;
		return (JceUtil.equals(this.UID, t.UID))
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

	public void writeTo(JceOutputStream _os) {
		if(this.UID != null) {
			_os.write(this.UID, 0);
		}
		if(this.sUID != null) {
			_os.write(this.sUID, 1);
		}
	}

	/**
	 * Created on the first readFrom and shared by every instance afterwards.
	 */
	static byte cache_UID[];

	public void readFrom(JceInputStream _is) {
		if (cache_UID == null) {
			cache_UID = new byte[1];
			byte tmp0 = 0;
			cache_UID[0] = tmp0;
		}
		setUID(_is.read(cache_UID, 0, false));

		// readString gets no default, so sUID's earlier value is not kept when tag 1 is missing.
		setSUID(_is.readString(1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.UID, "UID");
		_ds.display(this.sUID, "sUID");
	}

	public String className() {
		return "QMF_SERVICE.WnsCmdLoginOff";
	}

	public String fullClassName() {
		return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginOff";
	}
}
