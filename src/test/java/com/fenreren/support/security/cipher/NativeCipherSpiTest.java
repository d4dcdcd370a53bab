/*
 * Runs the symmetric cipher natives end to end. nativeGetTransformationDescription maps a
 * 0-terminated transformation to an id and fills 12 bytes, or returns -1 if it refuses the name.
 * nativeInit binds a key and IV to a new encrypting or decrypting id, and the later calls take
 * both ids. A bad call on a valid id throws NativeException.
 */
package com.fenreren.support.security.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import ej.sni.NativeException;

class NativeCipherSpiTest {

	private static final HexFormat HEX = HexFormat.of();

	// NIST SP 800-38A, F.2.1 CBC-AES128.Encrypt, first block
	private static final byte[] AES_KEY = HEX.parseHex("2b3f4c92420bce57e3989dce43c2c7c5");
	private static final byte[] AES_IV = HEX.parseHex("000102030405060708090a0b0c0d0e0f");
	private static final byte[] AES_PLAIN = HEX.parseHex("6bc1bee22e409f96e93d7e117393172a");

	@Test
	void encryptsAesCbcKnownAnswerAndDecryptsIt() {
		byte[] description = new byte[12];
		int aes = NativeCipherSpi.nativeGetTransformationDescription("AES/CBC/NoPadding\0\0".getBytes(), description);
		// The 12 bytes are three big-endian ints, 16, 16 and 1; the first two equal the 16-byte
		// block and IV used here.
		assertEquals("000000100000001000000001", HEX.formatHex(description));

		// false asks for encryption, and true, below, for decryption.
		int encryptor = NativeCipherSpi.nativeInit(aes, false, AES_KEY, 16, AES_IV, 16);
		byte[] cipherText = new byte[16];
		// NoPadding on one whole block writes exactly 16 bytes and returns that count.
		assertEquals(16, NativeCipherSpi.nativeEncrypt(aes, encryptor, AES_PLAIN, 0, 16, cipherText, 0));
		assertEquals("7649abac8119b246cee98e9b12e9197d", HEX.formatHex(cipherText));
		// The IV read back is the one that was given to nativeInit.
		byte[] iv = new byte[NativeCipherSpi.nativeGetIVLength(aes, encryptor)];
		NativeCipherSpi.nativeGetIV(aes, encryptor, iv, iv.length);
		assertArrayEquals(AES_IV, iv);

		int decryptor = NativeCipherSpi.nativeInit(aes, true, AES_KEY, 16, AES_IV, 16);
		byte[] plain = new byte[16];
		NativeCipherSpi.nativeDecrypt(aes, decryptor, cipherText, 0, 16, plain, 0);
		assertArrayEquals(AES_PLAIN, plain);
	}

	@Test
	void roundTripsDesEdeCbc() {
		byte[] description = new byte[12];
		int desEde = NativeCipherSpi.nativeGetTransformationDescription("DESede/CBC/NoPadding\0".getBytes(),
				description);
		// For DESede the first two ints are 8, its block and IV length.
		assertEquals("000000080000000800000001", HEX.formatHex(description));

		// The key is 24 bytes, three 8-byte DES keys, and the message is two 8-byte blocks.
		byte[] key = HEX.parseHex("0123456789abcdeffedcba987654321089abcdef01234567");
		byte[] iv = HEX.parseHex("1234567890abcdef");
		byte[] message = "sixteen bytes...".getBytes();
		byte[] cipherText = new byte[16];
		NativeCipherSpi.nativeEncrypt(desEde, NativeCipherSpi.nativeInit(desEde, false, key, 24, iv, 8), message, 0,
				16, cipherText, 0);
		byte[] plain = new byte[16];
		NativeCipherSpi.nativeDecrypt(desEde, NativeCipherSpi.nativeInit(desEde, true, key, 24, iv, 8), cipherText, 0,
				16, plain, 0);
		assertArrayEquals(message, plain);
	}

	@Test
	void refusesUnknownTransformationsPartialBlocksAndClosedIds() {
		assertEquals(-1, NativeCipherSpi.nativeGetTransformationDescription("AES/ECB/NoPadding\0".getBytes(),
				new byte[12]));

		int aes = NativeCipherSpi.nativeGetTransformationDescription("AES/CBC/NoPadding\0".getBytes(), new byte[12]);
		int encryptor = NativeCipherSpi.nativeInit(aes, false, AES_KEY, 16, AES_IV, 16);
		// 15 bytes are not a whole block, and NoPadding cannot fill the gap.
		assertThrows(NativeException.class,
				() -> NativeCipherSpi.nativeEncrypt(aes, encryptor, AES_PLAIN, 0, 15, new byte[16], 0));

		// Once the id is closed it no longer resolves, so a later call on it throws.
		NativeCipherSpi.nativeClose(aes, encryptor);
		assertThrows(NativeException.class, () -> NativeCipherSpi.nativeGetIVLength(aes, encryptor));
	}
}
