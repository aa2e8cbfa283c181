/*
 * Compresses and restores whole byte arrays in one call each.
 */
package com.tencent.wns.Compression;

public interface ICompression {
	byte[] compress(byte[] input);
	byte[] decompress(byte[] input);
}
