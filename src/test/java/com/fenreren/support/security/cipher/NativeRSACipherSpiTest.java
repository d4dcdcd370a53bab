/*
 * Checks the RSA cipher natives, whose 8-byte description holds the padding and hash ints that
 * nativeInit needs alongside the key id. The key factory test reuses roundTrip with imported keys.
 */
package com.fenreren.support.security.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.bravetor.support.security.keypairgen.NativeKeyPairGeneratorSpi;

public class NativeRSACipherSpiTest {

	@Test
	void roundTripsPkcs1AndOaepSha256() throws Exception {
		int generator = NativeKeyPairGeneratorSpi.nativeGetAlgorithm("RSA\0".getBytes());
		int keyPair = NativeKeyPairGeneratorSpi.nativeGenerateKeyPair(generator, 2048, 65537, new byte[1]);
		// A generated key pair id serves as both the public and the private key id.
		assertEquals("0:0", roundTrip("RSA/ECB/PKCS1Padding", keyPair, keyPair));
		assertEquals("1:1", roundTrip("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", keyPair, keyPair));
	}

	@Test
	void refusesUnknownTransformations() {
		assertEquals(-1, NativeRSACipherSpi.nativeGetTransformationDescription("RSA/ECB/NoPadding\0".getBytes(),
				new byte[8]));
	}

	/**
	 * Encrypts with the public key of one id and decrypts with the private key of the other, and
	 * gives the padding and hash ints of the transformation's description.
	 */
	public static String roundTrip(String transformation, int publicKeyId, int privateKeyId) {
		// ByteBuffer reads big-endian by default, giving the padding int first and then the hash
		// int.
		byte[] description = new byte[8];
		int id = NativeRSACipherSpi.nativeGetTransformationDescription((transformation + "\0").getBytes(),
				description);
		ByteBuffer ints = ByteBuffer.wrap(description);
		int padding = ints.getInt();
		int hash = ints.getInt();

		byte[] message = "a message for RSA".getBytes();
		// 512 bytes hold the output for keys of up to 4096 bits.
		byte[] cipherText = new byte[512];
		// Encryption uses the public key (false) and returns the ciphertext length, which then
		// bounds the decryption input.
		int length = NativeRSACipherSpi.nativeEncrypt(id,
				NativeRSACipherSpi.nativeInit(id, false, publicKeyId, padding, hash), message, 0, message.length,
				cipherText, 0);
		byte[] plain = new byte[512];
		int plainLength = NativeRSACipherSpi.nativeDecrypt(id,
				NativeRSACipherSpi.nativeInit(id, true, privateKeyId, padding, hash), cipherText, 0, length, plain, 0);
		// Decryption returns the plaintext length, and only that prefix of the 512-byte buffer is
		// compared.
		assertArrayEquals(message, Arrays.copyOf(plain, plainLength));
		return padding + ":" + hash;
	}
}
