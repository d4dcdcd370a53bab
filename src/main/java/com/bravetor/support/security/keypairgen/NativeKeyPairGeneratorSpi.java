package com.bravetor.support.security.keypairgen;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.hil.resource.KeyPairGeneratorResource;
import com.fenreren.support.security.hil.resource.KeyPairResource;

import ej.sni.NativeException;
import ej.sni.SNI;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * The native implementation of KeyPairGenerator.
 */
public class NativeKeyPairGeneratorSpi {

	/**
	 * Constant names are the exact, case-sensitive generator names that are accepted.
	 */
	enum Algorithm {
		RSA, EC
	}

	/**
	 * Returns the algorithm with the given name as a KeyPairGenerator resource id;
	 * -1 if the algorithm is not supported.
	 *
	 * @param algorithmBytes
	 *            the case sensitive algorithm name.
	 * @return KeyPairGenerator native resource Id or -1 if the algorithm is not
	 *         supported.
	 */
	public static int nativeGetAlgorithm(byte[] algorithmBytes) {
		// Each successful call registers a new generator resource. An unknown name, or one the
		// provider lacks, yields -1 instead of an exception.
		try {
			String algorithm = new String(algorithmBytes).trim();
			KeyPairGenerator keyPairGen;
			if (Algorithm.RSA.name().equals(algorithm)) {
				keyPairGen = KeyPairGenerator.getInstance(Algorithm.RSA.name());
			} else if (Algorithm.EC.name().equals(algorithm)) {
				keyPairGen = KeyPairGenerator.getInstance(Algorithm.EC.name());
			} else {
				return -1;
			}
			return HIL.getInstance().registerNativeResource(new KeyPairGeneratorResource(keyPairGen)).getResourceId();
		} catch (NoSuchAlgorithmException e) {
			return -1;
		}
	}

	/**
	 * Generates a key pair.
	 *
	 * @param algorithmId
	 *            the algorithm id.
	 * @param rsaKeySize
	 *            the RSA key size (if RSA).
	 * @param rsaPublicExponent
	 *            the RSA public exponent (if RSA).
	 * @param ecCurveName
	 *            the Eliptic curve name (if EC).
	 * @return the generated KeyPair identifier.
	 * @throws InvalidAlgorithmParameterException
	 *             error if the algorithm parameters are inconsistent.
	 */
	public static int nativeGenerateKeyPair(int algorithmId, int rsaKeySize, int rsaPublicExponent,
			byte[] ecCurveName) throws InvalidAlgorithmParameterException {
		KeyPairGeneratorResource res = (KeyPairGeneratorResource) HIL.getInstance().getNativeResource(algorithmId)
				.getResource();

		// Upper-casing makes the comparison with the enum names independent of the case the
		// provider reports.
		final String algorithm = res.instance.getAlgorithm().toUpperCase();
		final AlgorithmParameterSpec genParams;
		if (Algorithm.RSA.name().equals(algorithm)) {
			// Only the parameters that match the generator's algorithm are read, and the others
			// are ignored. A typical exponent is 65537.
			genParams = new RSAKeyGenParameterSpec(rsaKeySize, BigInteger.valueOf(rsaPublicExponent));
		} else if (Algorithm.EC.name().equals(algorithm)) {
			// The curve name comes from the byte array, for example "secp256r1". An unknown curve
			// fails in initialize with InvalidAlgorithmParameterException, which is thrown to the
			// caller.
			genParams = new ECGenParameterSpec(SNI.toJavaString(ecCurveName));
		} else {
			throw new NativeException(-1, "unsupported algorithm " + res.instance.getAlgorithm());
		}

		// genParams is not null
		res.instance.initialize(genParams);
		KeyPair keyPair = res.instance.generateKeyPair();
		// Each call registers a new key pair. Its id is the nativeId that signing and verification
		// expect.
		return HIL.getInstance().registerNativeResource(new KeyPairResource(keyPair)).getResourceId();
	}

	/**
	 * algorithmId is not used, because the same close function id serves every resource.
	 */
	public static int nativeGetCloseId(int algorithmId) {
		return HIL.getInstance().getNativeResourceCloseFunctionId();
	}

}
