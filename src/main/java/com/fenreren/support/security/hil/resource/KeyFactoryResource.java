package com.fenreren.support.security.hil.resource;

import java.security.KeyFactory;

/**
 * A {@link KeyFactory} kept as a HIL native resource.
 */
public class KeyFactoryResource extends InstanceResource<KeyFactory> {

	/**
	 * @param instance
	 *            the key factory to keep.
	 */
	public KeyFactoryResource(KeyFactory instance) {
		super(instance);
	}
}
