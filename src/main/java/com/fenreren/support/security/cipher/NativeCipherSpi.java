/*
 * Connects native cipher calls to the Java Cipher API for two CBC transformations without padding,
 * AES and DESede. The native side first sends a transformation name to
 * nativeGetTransformationDescription, which fills a description and returns a transformation id (0
 * for AES, 1 for DESede). nativeInit turns that id, a key and an IV into an initialized Cipher,
 * registers it with HIL and returns its resource id. The encrypt, decrypt, IV and close calls take
 * that resource id as nativeId, and nativeClose ends its life.
 */
package com.fenreren.support.security.cipher;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.Utils;
import com.fenreren.support.security.hil.resource.CipherResource;

import ej.sni.NativeException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NativeCipherSpi {

	// AES-CBC-NoPadding transformation
	private static final String AES = "AES";
	private static final String AES_CBC_NO_PADDING = "AES/CBC/NoPadding";
	private static final int AES_ID = 0;

	// DESede-CBC-NoPadding transformation
	private static final String DES_EDE = "DESede";
	private static final String DES_EDE_CBC_NO_PADDING = "DESede/CBC/NoPadding";
	private static final int DES_EDE_ID = 1;

	private static final int CBC_MODE = 1;

	public static int nativeGetTransformationDescription(byte[] transformationBytes, byte[] description) {
		// Stays -1 unless one of the two supported names matches.
		int transformationId = -1;
		try {
			// trim drops leading and trailing characters up to space, NUL included, so a
			// zero-padded name buffer still equals the constant.
			String transformation = new String(transformationBytes).trim();
			Cipher instance;
			if(AES_CBC_NO_PADDING.equals(transformation)) {
				// The instance is created only to read the block size (16 for AES, 8 for DESede);
				// a provider without the transformation lands in the catch and yields -1.
				instance = Cipher.getInstance(AES_CBC_NO_PADDING);
				Utils.writeInt(description, 0, instance.getBlockSize());
				Utils.writeInt(description, 4, 16);
				Utils.writeInt(description, 8, CBC_MODE);
				transformationId = AES_ID;
			} else if (DES_EDE_CBC_NO_PADDING.equals(transformation)) {
				instance = Cipher.getInstance(DES_EDE_CBC_NO_PADDING);
				Utils.writeInt(description, 0, instance.getBlockSize());
				Utils.writeInt(description, 4, 8);
				Utils.writeInt(description, 8, CBC_MODE);
				transformationId = DES_EDE_ID;
			} else {
				return -1;
			}
			// Reached only after a match, so an unknown name returns -1 before anything is written
			// or flushed.
			HIL.getInstance().flushContent(description);
			return transformationId;
		} catch(NoSuchAlgorithmException | NoSuchPaddingException e) {
			return -1;
		}
	}

	/**
	 * Always 0, because encrypt and decrypt use doFinal only and keep no input between calls.
	 */
	public static int nativeGetBufferedLength(int nativeTransformationId, int nativeId) {
		return 0;
	}
	public static void nativeGetIV(int nativeTransformationId, int nativeId, byte[] iv, int ivLength) {
		CipherResource res = (CipherResource) HIL.getInstance().getNativeResource(nativeId).getResource();
		byte[] cipherIv = res.instance.getIV();
		if (cipherIv != null) {
			// Copies the first ivLength bytes; an ivLength larger than the cipher's IV makes
			// arraycopy throw. With no IV, iv is left as it was and not flushed.
			System.arraycopy(cipherIv, 0, iv, 0, ivLength);
			HIL.getInstance().flushContent(iv);
		}
	}
	public static void nativeSetIV(int nativeTransformationId, int nativeId, byte[] iv, int ivLength) {}
	public static int nativeGetIVLength(int nativeTransformationId, int nativeId) {
		CipherResource res = (CipherResource) HIL.getInstance().getNativeResource(nativeId).getResource();
		byte[] iv = res.instance.getIV();
		// For a cipher set up by nativeInit, this is the IV length it was given, e.g. 16 for AES;
		// -1 means the cipher has no IV.
		return (iv != null) ? iv.length : -1;
	}

	public static int nativeInit(int nativeTransformationId, boolean decrypting, byte[] keyBytes, int keyLength, byte[] ivBytes, int ivLength) throws NativeException {
		// Any id other than AES_ID (0) selects DESede, here and in the transformation below.
		Key key = new SecretKeySpec(keyBytes, (nativeTransformationId == AES_ID) ? AES : DES_EDE);
		IvParameterSpec iv = new IvParameterSpec(ivBytes);
		try {
			Cipher cipher = Cipher.getInstance((nativeTransformationId == AES_ID) ? AES_CBC_NO_PADDING : DES_EDE_CBC_NO_PADDING);
			if(decrypting) {
				cipher.init(Cipher.DECRYPT_MODE, key, iv);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			}
			// The returned resource id is the nativeId that the other methods use to look up this
			// Cipher.
			return HIL.getInstance().registerNativeResource(new CipherResource(cipher)).getResourceId();
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
			// Every init failure, such as a key of the wrong length, reaches the native side as a
			// NativeException with code -1.
			throw new NativeException(-1, null, e);
		}
	}

	public static int nativeDecrypt(int nativeTransformationId, int nativeId, byte[] buffer, int bufferOffset, int len, byte[] output, int outputOffset) throws NativeException {
		try {
			CipherResource res = (CipherResource) HIL.getInstance().getNativeResource(nativeId).getResource();
			// With NoPadding, len must be a multiple of the block size: 32 bytes under AES give 32
			// bytes of output, while 20 bytes throw IllegalBlockSizeException. doFinal resets the
			// cipher to its initialized state, so each call is a separate message that starts from
			// the same IV.
			int ret = res.instance.doFinal(buffer, bufferOffset, len, output, outputOffset);
			// Only the ret bytes just written are flushed, not the whole output array.
			HIL.getInstance().flushContent(output, outputOffset, ret);
			return ret;
		} catch (ShortBufferException | IllegalBlockSizeException | BadPaddingException e) {
			throw new NativeException(-1, null, e);
		}
	}
	public static int nativeEncrypt(int nativeTransformationId, int nativeId, byte[] buffer, int bufferOffset, int len, byte[] output, int outputOffset) throws NativeException {
		try {
			CipherResource res = (CipherResource) HIL.getInstance().getNativeResource(nativeId).getResource();
			// Same steps as nativeDecrypt; the direction was fixed by nativeInit, not by which of
			// the two is called.
			int ret = res.instance.doFinal(buffer, bufferOffset, len, output, outputOffset);
			HIL.getInstance().flushContent(output, outputOffset, ret);
			return ret;
		} catch (ShortBufferException | IllegalBlockSizeException | BadPaddingException e) {
			throw new NativeException(-1, null, e);
		}
	}

	public static void nativeClose(int nativeTransformationId, int nativeId) throws NativeException {
		try {
			// The finally block unregisters the id even when close throws, so a failed close still
			// frees the slot; that failure is reported with code 0 and the exception's message.
			HIL.getInstance().getNativeResource(nativeId).getResource().close();
		} catch (IOException e) {
			throw new NativeException(0, e.getMessage(), e);
		} finally {
			HIL.getInstance().unregisterNativeResource(nativeId);
		}
	}

	public static int nativeGetCloseId(int nativeTransformationId) throws NativeException {
		// The same close function id is returned whatever the transformation.
		return HIL.getInstance().getNativeResourceCloseFunctionId();
	}
}
