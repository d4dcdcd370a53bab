package com.fenreren.support.security.hil.resource;

import javax.crypto.SecretKey;

/**
 * A {@link SecretKey} kept as a HIL native resource.
 */
public class SecretKeyResource extends InstanceResource<SecretKey> {

	/**
	 * @param instance
	 *            the secret key to keep.
	 */
	public SecretKeyResource(SecretKey instance) {
		super(instance);
	}
}
