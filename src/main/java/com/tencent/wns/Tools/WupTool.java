/*
 * Converts JCE structs to and from byte arrays, setting UTF-8 as the server encoding when writing.
 */
package com.tencent.wns.Tools;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class WupTool {

	
	public static byte[] encodeWup(JceStruct wupBuffer) {
		byte[] result = null;
		if(wupBuffer==null){
			result =null;
		}
		else{
	          JceOutputStream os = new JceOutputStream();
	          os.setServerEncoding("UTF-8");
	          wupBuffer.writeTo(os);
	          result = os.toByteArray();
		}
		return result;
	}

	
	public static <T extends JceStruct> T decodeWup(Class<T> c,
			byte[] wupBuffer) {
		T result = null;
		// Null or empty input returns null; the target class needs an accessible no-argument
		// constructor, otherwise the reflection error is printed and null returned.
		if ((wupBuffer != null) && (wupBuffer.length > 0))
			try {
				result = c.newInstance();

				JceInputStream input = new JceInputStream(wupBuffer);
				result.readFrom(input);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		return result;
	}
}
