/*
 * Checks that the key pair natives turn 0-terminated names into ids, or -1 for a refused name. It
 * also checks that they generate RSA and EC key pairs whose ids resolve, through the HIL registry,
 * to KeyPairResource instances.
 */
package com.bravetor.support.security.keypairgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

import org.junit.jupiter.api.Test;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.hil.resource.KeyPairResource;

class NativeKeyPairGeneratorSpiTest {

	@Test
	void generatesRsaAndEcKeyPairs() throws Exception {
		// The name has two trailing 0 bytes, and it still names RSA because it ends at the first
		// one.
		int rsa = NativeKeyPairGeneratorSpi.nativeGetAlgorithm("RSA\0\0".getBytes());
		// RSA takes its size and exponent from the two ints, so the curve-name argument is a lone
		// 0 byte.
		RSAPublicKey rsaKey = (RSAPublicKey) keyPair(
				NativeKeyPairGeneratorSpi.nativeGenerateKeyPair(rsa, 2048, 65537, new byte[1])).getPublic();
		assertEquals(2048, rsaKey.getModulus().bitLength());
		assertEquals(BigInteger.valueOf(65537), rsaKey.getPublicExponent());

		int ec = NativeKeyPairGeneratorSpi.nativeGetAlgorithm("EC\0\0".getBytes());
		// EC takes neither a size nor an exponent, so both ints are 0 and the curve is named
		// instead.
		ECPublicKey ecKey = (ECPublicKey) keyPair(
				NativeKeyPairGeneratorSpi.nativeGenerateKeyPair(ec, 0, 0, "secp256r1\0".getBytes())).getPublic();
		AlgorithmParameters secp256r1 = AlgorithmParameters.getInstance("EC");
		secp256r1.init(new ECGenParameterSpec("secp256r1"));
		assertEquals(secp256r1.getParameterSpec(ECParameterSpec.class).getCurve(), ecKey.getParams().getCurve());
	}

	@Test
	void refusesOtherAlgorithmsAndUnknownCurves() {
		assertEquals(-1, NativeKeyPairGeneratorSpi.nativeGetAlgorithm("DSA\0".getBytes()));
		int ec = NativeKeyPairGeneratorSpi.nativeGetAlgorithm("EC\0".getBytes());
		// An unknown curve name passes the name lookup but is refused at generation with a checked
		// exception.
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> NativeKeyPairGeneratorSpi.nativeGenerateKeyPair(ec, 0, 0, "nocurve1\0".getBytes()));
	}

	/**
	 * An id that was never registered makes getNativeResource throw NativeException.
	 */
	private static KeyPair keyPair(int keyPairId) {
		return ((KeyPairResource) HIL.getInstance().getNativeResource(keyPairId).getResource()).instance;
	}
}
