package com.bravetor.security.util;

import java.io.ByteArrayOutputStream;

/**
 * A byte stream that DER values are written to, each as its tag, its definite length and its
 * content.
 */
public class DerOutputStream extends ByteArrayOutputStream {

	private static final byte TAG_OCTET_STRING = 0x04;
	private static final byte TAG_NULL = 0x05;
	private static final byte TAG_OID = 0x06;

	/**
	 * Writes an object identifier: the first two arcs in one subidentifier, 40 * first + second,
	 * then each subidentifier in base 128, most significant group first, with the high bit set on
	 * all groups but the last.
	 *
	 * @param oid
	 *            the object identifier.
	 */
	public void putOID(ObjectIdentifier oid) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (int i = 1; i < oid.arcs.length; i++) {
			long subidentifier = (i == 1) ? 40L * oid.arcs[0] + oid.arcs[1] : oid.arcs[i];
			int shift = 0;
			while ((subidentifier >> (shift + 7)) != 0) {
				shift += 7;
			}
			for (; shift > 0; shift -= 7) {
				content.write((int) (0x80 | ((subidentifier >> shift) & 0x7f)));
			}
			content.write((int) (subidentifier & 0x7f));
		}
		putTagged(TAG_OID, content.toByteArray());
	}

	/**
	 * Writes a NULL.
	 */
	public void putNull() {
		putTagged(TAG_NULL, new byte[0]);
	}

	/**
	 * Writes an OCTET STRING.
	 *
	 * @param octets
	 *            the content.
	 */
	public void putOctetString(byte[] octets) {
		putTagged(TAG_OCTET_STRING, octets);
	}

	/**
	 * Writes a value whose content is what another stream holds.
	 *
	 * @param tag
	 *            the tag, for instance 0x30 for a SEQUENCE.
	 * @param content
	 *            the stream that holds the content.
	 */
	public void write(byte tag, DerOutputStream content) {
		putTagged(tag, content.toByteArray());
	}

	/**
	 * Writes the tag, the length in short form below 128 and in long form from 128 on, then the
	 * content.
	 */
	void putTagged(byte tag, byte[] content) {
		write(tag);
		int length = content.length;
		if (length < 0x80) {
			write(length);
		} else {
			int lengthBytes = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
			write(0x80 | lengthBytes);
			for (int i = lengthBytes - 1; i >= 0; i--) {
				write(length >>> (8 * i));
			}
		}
		writeBytes(content);
	}
}
