package com.bravetor.security.util;

/**
 * A DER value: a tag and its content.
 */
public class DerValue {

	private final byte tag;
	private final byte[] value;

	/**
	 * @param tag
	 *            the tag, for instance 0x30 for a SEQUENCE.
	 * @param value
	 *            the content, already encoded.
	 */
	public DerValue(byte tag, byte[] value) {
		this.tag = tag;
		this.value = value;
	}

	/**
	 * Encodes this value.
	 *
	 * @return the tag, the length and the content.
	 */
	public byte[] toByteArray() {
		DerOutputStream out = new DerOutputStream();
		out.putTagged(tag, value);
		return out.toByteArray();
	}
}
