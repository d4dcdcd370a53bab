package com.fenreren.support.security;

/**
 * Helpers for the data that the natives hand back to the application.
 */
public class Utils {

	/**
	 * Writes an int as 4 bytes in big-endian order, the most significant byte first.
	 *
	 * @param buffer
	 *            the array to write to.
	 * @param offset
	 *            the index of the first byte.
	 * @param value
	 *            the int to write.
	 */
	public static void writeInt(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte) (value >>> 24);
		buffer[offset + 1] = (byte) (value >>> 16);
		buffer[offset + 2] = (byte) (value >>> 8);
		buffer[offset + 3] = (byte) value;
	}
}
