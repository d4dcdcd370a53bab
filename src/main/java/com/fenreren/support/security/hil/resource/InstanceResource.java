package com.fenreren.support.security.hil.resource;

import java.io.Closeable;

/**
 * A JCA object kept as a HIL native resource. The object holds nothing to release, so closing
 * leaves it to the garbage collector once its id is unregistered.
 *
 * @param <T>
 *            the type of the kept object.
 */
public abstract class InstanceResource<T> implements Closeable {

	/**
	 * The kept object.
	 */
	public final T instance;

	/**
	 * @param instance
	 *            the object to keep.
	 */
	protected InstanceResource(T instance) {
		this.instance = instance;
	}

	@Override
	public void close() {
	}
}
