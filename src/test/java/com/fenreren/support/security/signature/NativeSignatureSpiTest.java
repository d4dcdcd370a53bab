/*
 * Checks the signature natives against the JDK. nativeGetAlgorithmDescription maps a 0-terminated
 * name to an id, or -1 if it refuses the name, and writes the digest name. nativeSign and
 * nativeVerify work on a precomputed digest with a key pair id. The JDK signs and verifies the
 * whole message, so agreement in both directions shows that the natives match its signature
 * format.
 */
package com.fenreren.support.security.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.bravetor.support.security.keypairgen.NativeKeyPairGeneratorSpi;
import com.fenreren.hil.HIL;
import com.fenreren.support.security.hil.resource.KeyPairResource;

class NativeSignatureSpiTest {

	@Test
	void describesAlgorithms() {
		byte[] digestName = new byte[7];
		// The 7-byte buffer takes exactly the characters of SHA-256.
		int rsa = NativeSignatureSpi.nativeGetAlgorithmDescription("SHA256withRSA\0".getBytes(), digestName, 7);
		assertEquals("SHA-256", new String(digestName));
		int ecdsa = NativeSignatureSpi.nativeGetAlgorithmDescription("SHA256withECDSA\0".getBytes(), digestName, 7);
		assertNotEquals(-1, rsa);
		assertNotEquals(-1, ecdsa);
		assertNotEquals(rsa, ecdsa);
		// SHA1withRSA is refused with -1 rather than with an exception.
		assertEquals(-1, NativeSignatureSpi.nativeGetAlgorithmDescription("SHA1withRSA\0".getBytes(), digestName, 7));
	}

	@Test
	void signsAndVerifiesRsaDigestsLikeTheJdk() throws Exception {
		int generator = NativeKeyPairGeneratorSpi.nativeGetAlgorithm("RSA\0".getBytes());
		signAndVerify("SHA256withRSA", NativeKeyPairGeneratorSpi.nativeGenerateKeyPair(generator, 2048, 65537,
				new byte[1]));
	}

	@Test
	void signsAndVerifiesEcdsaDigestsLikeTheJdk() throws Exception {
		int generator = NativeKeyPairGeneratorSpi.nativeGetAlgorithm("EC\0".getBytes());
		signAndVerify("SHA256withECDSA", NativeKeyPairGeneratorSpi.nativeGenerateKeyPair(generator, 0, 0,
				"secp256r1\0".getBytes()));
	}

	@Test
	void writesAlgorithmOids() throws Exception {
		byte[] oid = new byte[32];
		NativeSignatureSpi.getAlgOID("SHA256withRSA\0".getBytes(), oid, oid.length);
		// The OID comes as dotted text followed by a 0 byte, so its 21 characters plus the
		// terminator make the 22 bytes compared.
		assertEquals("1.2.840.113549.1.1.11\0", new String(oid, 0, 22));
		// An unknown name throws the checked NoSuchAlgorithmException.
		assertThrows(NoSuchAlgorithmException.class,
				() -> NativeSignatureSpi.getAlgOID("NoSuchAlgorithm\0".getBytes(), oid, oid.length));
	}

	/**
	 * Signs a message's SHA-256 digest natively and checks it with the JDK over the message, then
	 * the reverse, then against another digest. The digest sits in a longer buffer, of which only
	 * the digest length counts.
	 */
	private static void signAndVerify(String algorithm, int keyPairId) throws Exception {
		int algorithmId = NativeSignatureSpi.nativeGetAlgorithmDescription((algorithm + "\0").getBytes(), new byte[7],
				7);
		KeyPair keys = ((KeyPairResource) HIL.getInstance().getNativeResource(keyPairId).getResource()).instance;
		byte[] message = "a message to sign".getBytes();
		// The 32-byte digest is zero-padded to 64 bytes, and 32 is passed as its length, so only
		// the first 32 bytes may count for the signature to match the JDK's.
		byte[] digest = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(message), 64);

		byte[] signature = new byte[512];
		// The native signature goes into a 512-byte buffer, and its returned length bounds what
		// the JDK verifies.
		int length = NativeSignatureSpi.nativeSign(algorithmId, signature, signature.length, keyPairId, digest, 32);
		Signature jdk = Signature.getInstance(algorithm);
		jdk.initVerify(keys.getPublic());
		jdk.update(message);
		assertTrue(jdk.verify(signature, 0, length));

		jdk.initSign(keys.getPrivate());
		jdk.update(message);
		byte[] jdkSignature = jdk.sign();
		// The JDK's signature over the whole message has to verify through the native call, which
		// is given only the digest.
		assertTrue(NativeSignatureSpi.nativeVerify(algorithmId, jdkSignature, jdkSignature.length, keyPairId, digest,
				32));
		byte[] otherDigest = MessageDigest.getInstance("SHA-256").digest("another message".getBytes());
		// A digest of another message gives false rather than throwing.
		assertFalse(NativeSignatureSpi.nativeVerify(algorithmId, jdkSignature, jdkSignature.length, keyPairId,
				otherDigest, otherDigest.length));
	}
}
