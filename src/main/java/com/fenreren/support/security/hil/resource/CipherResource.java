package com.fenreren.support.security.hil.resource;

import javax.crypto.Cipher;

/**
 * A {@link Cipher} kept as a HIL native resource.
 */
public class CipherResource extends InstanceResource<Cipher> {

	/**
	 * @param instance
	 *            the cipher to keep.
	 */
	public CipherResource(Cipher instance) {
		super(instance);
	}
}
