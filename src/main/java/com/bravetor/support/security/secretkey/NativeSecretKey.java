package com.bravetor.support.security.secretkey;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.hil.resource.SecretKeyResource;

public class NativeSecretKey {
	
	/**
	 * Get encoded max size
	 *
	 * @param keyId			id of the natively registered key
	 * 
	 * @return the length of the encoded key
	 */
	public static int nativeGetEncodedMaxSize(int keyId) {	
		// Returns the exact encoded length, so a buffer of this size is enough for
		// nativeGetEncoded.
		SecretKeyResource res = (SecretKeyResource)(HIL.getInstance().getNativeResource(keyId).getResource());
		return res.instance.getEncoded().length;
	}
	
	/**
	 *  Get encoded method
	 *
	 * @param keyId			id of the natively registered key
	 * @param output		output array to receive key.
	 * @param outputLength	maximum length of the output array.
	 * 
	 * @return the number of bytes written to the output array
	 */
	public static int nativeGetEncoded(int keyId, byte[] output, int outputLength) {	
		SecretKeyResource res = (SecretKeyResource)(HIL.getInstance().getNativeResource(keyId).getResource());
		byte[] encoded = res.instance.getEncoded();
		// The whole key is copied, so output must hold at least encoded.length bytes or arraycopy
		// throws.
		System.arraycopy(encoded, 0, output, 0, encoded.length);
		HIL.getInstance().flushContent(output);
		return encoded.length;
	}
}
