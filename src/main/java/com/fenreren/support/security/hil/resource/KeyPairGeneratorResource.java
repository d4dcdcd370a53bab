package com.fenreren.support.security.hil.resource;

import java.security.KeyPairGenerator;

/**
 * A {@link KeyPairGenerator} kept as a HIL native resource.
 */
public class KeyPairGeneratorResource extends InstanceResource<KeyPairGenerator> {

	/**
	 * @param instance
	 *            the key pair generator to keep.
	 */
	public KeyPairGeneratorResource(KeyPairGenerator instance) {
		super(instance);
	}
}
