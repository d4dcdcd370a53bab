/*
 * Connects native key-factory calls to the Java KeyFactory API for RSA and EC.
 * nativeGetAlgorithmDescription registers a KeyFactoryResource and returns its id, which the
 * native side passes back as the algorithm id to decode a PKCS#8 private key or an X.509 public
 * key. Each decoded key is wrapped in a KeyPair whose other half is null and registered as a
 * KeyPairResource. Its id is what NativeRSACipherSpi.nativeInit takes as keyNativeId.
 */
package com.fenreren.support.security.keyfactory;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.hil.resource.KeyFactoryResource;
import com.fenreren.support.security.hil.resource.KeyPairResource;

import ej.sni.NativeException;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class NativeKeyFactorySpi {

	private static final String EC = "EC";
	private static final String RSA = "RSA";

	private static final String PKCS8 = "PKCS#8";
	private static final String X509 = "X.509";

	/**
	 * Unlike the cipher descriptions, success here returns a registered resource id; an unknown
	 * name or missing provider gives -1.
	 */
	public static int nativeGetAlgorithmDescription(byte[] algorithmBytes) {
		try {
			// trim removes trailing NUL padding so the name matches the constant.
			String algorithm = new String(algorithmBytes).trim();
			KeyFactory keyFactory = null;
			if (RSA.equals(algorithm)) {
				keyFactory = KeyFactory.getInstance(RSA);
			} else if (EC.equals(algorithm)) {
				keyFactory = KeyFactory.getInstance(EC);
			} else {
				return -1;
			}
			return HIL.getInstance().registerNativeResource(new KeyFactoryResource(keyFactory)).getResourceId();
		} catch (NoSuchAlgorithmException e) {
			return -1;
		}
	}

	public static int nativeGetPrivateKeyData(int nativeAlgorithmId, byte[] formatBytes, byte[] encodedKey, int encodedKeyLength) {
		try {
			HIL.getInstance().refreshContent(encodedKey);
			KeyFactoryResource res = (KeyFactoryResource) HIL.getInstance().getNativeResource(nativeAlgorithmId).getResource();
			String format = new String(formatBytes).trim();
			// This NativeException is thrown inside the try, so the catch below wraps it in a
			// second one, also with code 0.
			if (!PKCS8.equals(format)) {
				throw new NativeException(0, null);
			}
			PKCS8EncodedKeySpec pks = new PKCS8EncodedKeySpec(encodedKey);
			PrivateKey key = res.instance.generatePrivate(pks);
			// The public half stays null, so this resource can only serve for decryption in
			// NativeRSACipherSpi.
			KeyPair keyPair = new KeyPair(null, key);
			return HIL.getInstance().registerNativeResource(new KeyPairResource(keyPair)).getResourceId();
		} catch (Exception e) {
			throw new NativeException(0, null, e);
		}
	}

	public static int nativeGetPublicKeyData(int nativeAlgId, byte[] formatBytes, byte[] encodedKey, int encodedKeyLength) {
		try {
			HIL.getInstance().refreshContent(encodedKey);
			KeyFactoryResource res = (KeyFactoryResource) HIL.getInstance().getNativeResource(nativeAlgId).getResource();
			String format = new String(formatBytes).trim();
			if (!X509.equals(format)) {
				throw new NativeException(0, null);
			}
			X509EncodedKeySpec pks = new X509EncodedKeySpec(encodedKey);
			PublicKey key = res.instance.generatePublic(pks);
			// The private half stays null, so this resource can only serve for encryption.
			KeyPair keyPair = new KeyPair(key, null);
			return HIL.getInstance().registerNativeResource(new KeyPairResource(keyPair)).getResourceId();
		} catch (Exception e) {
			throw new NativeException(0, null, e);
		}
	}
	/**
	 * Public and private key resources share HIL's one close function id.
	 */
	public static int nativeGetPublicKeyCloseId(int nativeAlgorithmId) {
		return HIL.getInstance().getNativeResourceCloseFunctionId();
	}
	public static int nativeGetPrivateKeyCloseId(int nativeAlgorithmId) {
		return HIL.getInstance().getNativeResourceCloseFunctionId();
	}

}
