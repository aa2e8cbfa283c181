/*
 * Base for level formatters; the shared date pattern gives millisecond-precision timestamps.
 */
package com.tencent.wns.Tools;

import java.text.SimpleDateFormat;

public abstract class Formatter {
    protected static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	public abstract String format(String message);
	public abstract String format(Throwable tr);
}
