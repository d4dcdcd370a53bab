/*
 * Checks PBKDF2 derivation through the secret key factory natives, reading the derived key back
 * through its id with the secret key natives.
 */
package com.bravetor.support.security.secretkey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import ej.sni.NativeException;

class NativeSecretKeyFactorySpiTest {

	@Test
	void derivesTheRfc6070Key() {
		int factory = NativeSecretKeyFactorySpi.nativeGetAlgorithm("PBKDF2WithHmacSHA1\0\0".getBytes());
		// The arguments are the password and its length, the salt and its length, 2 iterations and
		// a 160-bit key, which is 20 bytes.
		int key = NativeSecretKeyFactorySpi.nativeGetKeyData(factory, "password".getBytes(), 8, "salt".getBytes(), 4,
				2, 160);
		byte[] encoded = new byte[NativeSecretKey.nativeGetEncodedMaxSize(key)];
		assertEquals(20, NativeSecretKey.nativeGetEncoded(key, encoded, encoded.length));
		assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", HexFormat.of().formatHex(encoded));
	}

	@Test
	void refusesUnknownNamesAndBadCounts() {
		assertEquals(-1, NativeSecretKeyFactorySpi.nativeGetAlgorithm("PBKDF2WithHmacMD5\0".getBytes()));
		int factory = NativeSecretKeyFactorySpi.nativeGetAlgorithm("PBKDF2WithHmacSHA256\0".getBytes());
		// An iteration count of 0 throws instead of returning -1.
		assertThrows(NativeException.class, () -> NativeSecretKeyFactorySpi.nativeGetKeyData(factory,
				"password".getBytes(), 8, "salt".getBytes(), 4, 0, 256));
	}
}
