/*
 * Returns one shared compressor per METHOD: ZIP gives the zlib instance, while NONE and any other
 * value give the NoCompression instance.
 */
package com.tencent.wns.Compression;

public class CompressionFactory {

	private static final String TAG = CompressionFactory.class.getName();
	
	/**
	 * Both instances are built once at class load and handed to every caller.
	 */
	private static ZLibCompression mZLibCompression = new ZLibCompression();
	private static NoCompression mNoCompression = new NoCompression();
	public enum METHOD {NONE, ZIP};
	
	public  static ICompression createCompression(METHOD method) {
		ICompression compression;
		switch (method) {
		case NONE :
			compression =  mNoCompression;
			break;
		case ZIP :
			compression =  mZLibCompression;
			break;
		default :
			compression =  mNoCompression;
		}
		return compression;
	}
	
	
}
