package com.tencent.wns.Compression;

/**
 * Pass-through: both directions return the input as it is.
 */
public class NoCompression implements ICompression {

	public byte[] compress(byte[] input) {
		return input;
	}

	public byte[] decompress(byte[] input) {
		return input;
	}
}
