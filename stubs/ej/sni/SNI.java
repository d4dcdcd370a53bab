/*
 * Stand-in for the simulator's SNI helpers, which the simulator brings and which can't be had here.
 */
package ej.sni;

/**
 * Conversions of the data that the application hands to the natives.
 */
public class SNI {

	/**
	 * Reads a C string.
	 *
	 * @param cString
	 *            the bytes of a string ended by a 0 byte, or by the end of the array.
	 * @return the characters before the first 0 byte.
	 */
	public static String toJavaString(byte[] cString) {
		int length = 0;
		while (length < cString.length && cString[length] != 0) {
			length++;
		}
		return new String(cString, 0, length);
	}
}
