package com.fenreren.support.security.hil.resource;

import javax.crypto.SecretKeyFactory;

/**
 * A {@link SecretKeyFactory} kept as a HIL native resource.
 */
public class SecretKeyFactoryResource extends InstanceResource<SecretKeyFactory> {

	/**
	 * @param instance
	 *            the secret key factory to keep.
	 */
	public SecretKeyFactoryResource(SecretKeyFactory instance) {
		super(instance);
	}
}
