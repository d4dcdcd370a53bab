package com.fenreren.support.security.hil.resource;

import java.security.KeyPair;

/**
 * A {@link KeyPair} kept as a HIL native resource.
 */
public class KeyPairResource extends InstanceResource<KeyPair> {

	/**
	 * @param instance
	 *            the key pair to keep.
	 */
	public KeyPairResource(KeyPair instance) {
		super(instance);
	}
}
