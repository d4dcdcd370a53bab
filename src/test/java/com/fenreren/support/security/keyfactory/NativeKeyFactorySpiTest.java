/*
 * Imports JDK-made keys through the key factory natives and uses the returned ids in the RSA
 * cipher and signature natives. nativeGetPublicKeyData takes an X.509 encoding and
 * nativeGetPrivateKeyData takes a PKCS#8 one. Each also takes its format name as a 0-terminated
 * string and returns a key id.
 */
package com.fenreren.support.security.keyfactory;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

import com.fenreren.support.security.cipher.NativeRSACipherSpiTest;
import com.fenreren.support.security.signature.NativeSignatureSpi;

import ej.sni.NativeException;

class NativeKeyFactorySpiTest {

	@Test
	void importsRsaKeysForEncryption() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		int factory = NativeKeyFactorySpi.nativeGetAlgorithmDescription("RSA\0".getBytes());
		// The public and private ids come from separate imports, and roundTrip itself asserts that
		// the decrypted message matches.
		NativeRSACipherSpiTest.roundTrip("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", importPublic(factory, keys),
				importPrivate(factory, keys));
	}

	@Test
	void importsEcKeysForSignatures() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
		int factory = NativeKeyFactorySpi.nativeGetAlgorithmDescription("EC\0".getBytes());
		// Seven bytes are exactly enough for the digest name, since SHA-256 has 7 characters.
		int algorithm = NativeSignatureSpi.nativeGetAlgorithmDescription("SHA256withECDSA\0".getBytes(), new byte[7],
				7);
		byte[] digest = MessageDigest.getInstance("SHA-256").digest("message".getBytes());
		byte[] signature = new byte[128];
		// The private id signs the SHA-256 digest, not the message, and the public id checks the
		// result.
		int length = NativeSignatureSpi.nativeSign(algorithm, signature, signature.length,
				importPrivate(factory, keys), digest, digest.length);
		assertTrue(NativeSignatureSpi.nativeVerify(algorithm, signature, length, importPublic(factory, keys), digest,
				digest.length));
	}

	@Test
	void refusesWrongFormatNames() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
		int factory = NativeKeyFactorySpi.nativeGetAlgorithmDescription("EC\0".getBytes());
		byte[] pkcs8 = keys.getPrivate().getEncoded();
		byte[] x509 = keys.getPublic().getEncoded();
		// Naming the format of the other kind of key throws, so the format name has to match the
		// encoding passed.
		assertThrows(NativeException.class, () -> NativeKeyFactorySpi.nativeGetPrivateKeyData(factory,
				"X.509\0".getBytes(), pkcs8, pkcs8.length));
		assertThrows(NativeException.class, () -> NativeKeyFactorySpi.nativeGetPublicKeyData(factory,
				"PKCS#8\0".getBytes(), x509, x509.length));
	}

	private static int importPublic(int factory, KeyPair keys) {
		byte[] encoded = keys.getPublic().getEncoded();
		return NativeKeyFactorySpi.nativeGetPublicKeyData(factory, "X.509\0".getBytes(), encoded, encoded.length);
	}

	private static int importPrivate(int factory, KeyPair keys) {
		byte[] encoded = keys.getPrivate().getEncoded();
		return NativeKeyFactorySpi.nativeGetPrivateKeyData(factory, "PKCS#8\0".getBytes(), encoded, encoded.length);
	}
}
