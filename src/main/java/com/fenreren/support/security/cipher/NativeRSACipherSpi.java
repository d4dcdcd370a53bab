/*
 * Connects native RSA cipher calls to the Java Cipher API for PKCS#1 padding and for OAEP with
 * SHA-1 or SHA-256. nativeGetTransformationDescription turns a name into two int codes, padding
 * type and hash. The native side passes those codes back into nativeInit, together with the
 * resource id of a key held in a KeyPairResource. nativeInit builds and registers a Cipher and
 * returns its resource id, which nativeEncrypt, nativeDecrypt and nativeClose then use as
 * nativeId.
 */
package com.fenreren.support.security.cipher;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.Utils;
import com.fenreren.support.security.hil.resource.CipherResource;
import com.fenreren.support.security.hil.resource.KeyPairResource;

import ej.sni.NativeException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class NativeRSACipherSpi {

	private static final String RSA_ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";
	private static final String RSA_ECB_OAEP_SHA1_AND_MGF1_PADDING = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
	private static final String RSA_ECB_OAEP_SHA256_AND_MGF1_PADDING = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

	/**
	 * Codes written into the description and read back as nativeInit's padding and hash arguments;
	 * they must stay in step with the native side.
	 */
	private static final int PAD_PKCS1_TYPE     = 0;
	private static final int PAD_OAEP_MGF1_TYPE = 1;

	private static final int OAEP_HASH_SHA_1_ALGORITHM   = 0;
	private static final int OAEP_HASH_SHA_256_ALGORITHM = 1;

	/* Description layout (ints):
	 * 	offset 0 : PAD_PKCS1_TYPE or PAD_OAEP_MGF1_TYPE
	 *  offset 4 : OAEP_HASH_SHA_1_ALGORITHM or OAEP_HASH_SHA_256_ALGORITHM
	 * */
	public static int nativeGetTransformationDescription(byte[] transformation, byte[] description) {
		// trim strips trailing NUL bytes and whitespace, so a zero-filled buffer still matches.
		String transformationString = new String(transformation).trim();
		if (RSA_ECB_PKCS1_PADDING.equals(transformationString)) {
			Utils.writeInt(description, 0, PAD_PKCS1_TYPE);
			// PKCS#1 still gets a hash code at offset 4; nativeInit ignores hash when padding is
			// PAD_PKCS1_TYPE.
			Utils.writeInt(description, 4, OAEP_HASH_SHA_1_ALGORITHM);
		} else if (RSA_ECB_OAEP_SHA1_AND_MGF1_PADDING.equals(transformationString)) {
			Utils.writeInt(description, 0, PAD_OAEP_MGF1_TYPE);
			Utils.writeInt(description, 4, OAEP_HASH_SHA_1_ALGORITHM);
		} else if (RSA_ECB_OAEP_SHA256_AND_MGF1_PADDING.equals(transformationString)) {
			Utils.writeInt(description, 0, PAD_OAEP_MGF1_TYPE);
			Utils.writeInt(description, 4, OAEP_HASH_SHA_256_ALGORITHM);
		} else {
			return -1;
		}
		HIL.getInstance().flushContent(description);

		// Success is 0 for every match rather than a per-transformation id; none of the methods
		// here reads nativeTransformationId.
		return 0;
	}

	public static int nativeInit(int nativeTransformationId, boolean decrypting, int keyNativeId,  int padding, int hash) throws NativeException {
		// keyNativeId must name a KeyPairResource, or the cast throws ClassCastException. Key
		// resources made by the key factory hold only one half, so decrypting needs a private-key
		// resource and encrypting a public-key one; the other half is null.
		KeyPairResource keyPair = (KeyPairResource) HIL.getInstance().getNativeResource(keyNativeId).getResource();
		String transformation = "";
		// Unknown padding or hash codes throw IllegalArgumentException here, before any Cipher
		// exists, and are not wrapped in NativeException.
		if (padding == PAD_PKCS1_TYPE) {
			transformation = RSA_ECB_PKCS1_PADDING;
		} else if (padding == PAD_OAEP_MGF1_TYPE) {
			if (hash == OAEP_HASH_SHA_1_ALGORITHM) {
				transformation = RSA_ECB_OAEP_SHA1_AND_MGF1_PADDING;
			} else if (hash == OAEP_HASH_SHA_256_ALGORITHM) {
				transformation = RSA_ECB_OAEP_SHA256_AND_MGF1_PADDING;
			} else {
				throw new IllegalArgumentException("Bad hash algorithm");
			}
		} else {
			throw new IllegalArgumentException("Bad padding");
		}
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			if (padding != PAD_OAEP_MGF1_TYPE) {
				if(decrypting) {
					cipher.init(Cipher.DECRYPT_MODE, keyPair.instance.getPrivate());
				} else {
					cipher.init(Cipher.ENCRYPT_MODE, keyPair.instance.getPublic());
				}
			} else {
				// The OAEPParameterSpec makes MGF1 use the same digest as OAEP. With only the
				// SHA-256 transformation name, the SunJCE default would keep MGF1 on SHA-1.
				// PSpecified.DEFAULT is the empty label.
				String mdName = "SHA-1";
				MGF1ParameterSpec mgfSpec = MGF1ParameterSpec.SHA1;
				if(hash == OAEP_HASH_SHA_256_ALGORITHM) {
					mdName = "SHA-256";
					mgfSpec = MGF1ParameterSpec.SHA256;
				}

				if(decrypting) {
					cipher.init(Cipher.DECRYPT_MODE, keyPair.instance.getPrivate(), new OAEPParameterSpec(mdName, "MGF1", mgfSpec, PSource.PSpecified.DEFAULT));
				} else {
					cipher.init(Cipher.ENCRYPT_MODE, keyPair.instance.getPublic(), new OAEPParameterSpec(mdName, "MGF1", mgfSpec, PSource.PSpecified.DEFAULT));
				}
			}
			// The Cipher is kept under a new resource id until nativeClose releases it.
			return HIL.getInstance().registerNativeResource(new CipherResource(cipher)).getResourceId();
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
			throw new NativeException(-1, null, e);
		}
	}

	public static int nativeEncrypt(int nativeTransformationId, int nativeId, byte[] buffer, int bufferOffset, int len, byte[] output, int outputOffset) throws NativeException {
		try {
			CipherResource res = (CipherResource) HIL.getInstance().getNativeResource(nativeId).getResource();
			// RSA takes one block per call. With a 2048-bit key (256 bytes), PKCS#1 accepts at
			// most 256 - 11 = 245 input bytes and OAEP SHA-256 at most 256 - 2*32 - 2 = 190.
			// Output needs 256 bytes from outputOffset, or ShortBufferException follows.
			int ret = res.instance.doFinal(buffer, bufferOffset, len, output, outputOffset);
			HIL.getInstance().flushContent(output, outputOffset, ret);
			return ret;
		} catch (ShortBufferException | IllegalBlockSizeException | BadPaddingException e) {
			throw new NativeException(-1, null, e);
		}
	}
	public static int nativeDecrypt(int nativeTransformationId, int nativeId, byte[] buffer, int bufferOffset, int len, byte[] output, int outputOffset) throws NativeException {
		try {
			CipherResource res = (CipherResource) HIL.getInstance().getNativeResource(nativeId).getResource();
			// A ciphertext whose padding check fails throws BadPaddingException, which reaches the
			// native side as code -1.
			int ret = res.instance.doFinal(buffer, bufferOffset, len, output, outputOffset);
			HIL.getInstance().flushContent(output, outputOffset, ret);
			return ret;
		} catch (ShortBufferException | IllegalBlockSizeException | BadPaddingException e) {
			throw new NativeException(-1, null, e);
		}
	}

	public static void nativeClose(int nativeTransformationId, int nativeId) throws NativeException {
		try {
			// Unregistering sits in finally, so the id is released even when close fails; that
			// failure carries code 0 and the message.
			HIL.getInstance().getNativeResource(nativeId).getResource().close();
		} catch (IOException e) {
			throw new NativeException(0, e.getMessage(), e);
		} finally {
			HIL.getInstance().unregisterNativeResource(nativeId);
		}
	}

	public static int nativeGetCloseId(int nativeTransformationId) throws NativeException {
		// Shares HIL's single close function id with every other resource kind shown here.
		return HIL.getInstance().getNativeResourceCloseFunctionId();
	}
}
