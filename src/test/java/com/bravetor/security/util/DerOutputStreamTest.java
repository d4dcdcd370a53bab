/*
 * Checks long-form DER lengths through DerValue.
 */
package com.bravetor.security.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class DerOutputStreamTest {

	@Test
	void writesLengthsFrom128OnInLongForm() {
		// 200 needs one length byte, so the value starts 04 81 c8 and is 203 bytes; 300 is 0x12c,
		// two bytes, so it starts 04 82 01 2c and is 304 bytes.
		byte[] oneByteLength = new DerValue((byte) 0x04, new byte[200]).toByteArray();
		assertEquals("0481c8", HexFormat.of().formatHex(oneByteLength, 0, 3));
		assertEquals(203, oneByteLength.length);
		byte[] twoByteLength = new DerValue((byte) 0x04, new byte[300]).toByteArray();
		assertEquals("0482012c", HexFormat.of().formatHex(twoByteLength, 0, 4));
		assertEquals(304, twoByteLength.length);
	}
}
