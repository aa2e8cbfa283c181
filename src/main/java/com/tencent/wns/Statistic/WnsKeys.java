/*
 * Each Key wraps the field name under which a value is stored on a Statistic. WnsCollector fills
 * CommandId, Sequence and ResultCode_i for each finished request. Names are lower-case, and the
 * string need not match the Java name: ResultCode_i is "resultcode" and RequestSize is "reqsize".
 */
package com.tencent.wns.Statistic;

import com.tencent.wns.Statistic.concept.Key;

/**
 * Field names of the WNS statistic records.
 */
public class WnsKeys {
	public static final Key APN = new Key("apn");
	public static final Key AppId = new Key("appid");
	public static final Key Build = new Key("build");
	public static final Key CommandId = new Key("commandid");
	public static final Key Detail = new Key("detail");
	public static final Key Frequency = new Key("frequency");
	public static final Key Port = new Key("port");
	public static final Key Qua = new Key("qua");
	public static final Key ReleaseVersion = new Key("releaseversion");
	public static final Key RequestSize = new Key("reqsize");
	public static final Key ResponseSize = new Key("rspsize");
	public static final Key ResultCode_i = new Key("resultcode");
	public static final Key Sequence = new Key("sequence");
	public static final Key ServerIP = new Key("serverip");
	public static final Key TimeCost = new Key("timecost");
	public static final Key Timestamp = new Key("timestamp");
	public static final Key ToUIN = new Key("touin");
}
