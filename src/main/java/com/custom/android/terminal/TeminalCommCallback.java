/*
 * Declares two callbacks keyed by file name: one returns bytes, the other takes a content slice
 * and returns an int.
 */
package com.custom.android.terminal;

public interface TeminalCommCallback {

	byte[] dsk_size_rdblk(String fname);

	int dsk_wrblk(String fname, byte[] content, int offset, int len, byte[] serial, long checksum, int seqCounter);
}
