/*
 * Stand-in for the simulator's HIL engine, which the simulator brings and which can't be had here.
 * It holds only the members that the natives call: a real registry of native resources by id,
 * and content transfers that have nothing to copy, since the application's arrays are the
 * natives' own here.
 */
package com.fenreren.hil;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

import ej.sni.NativeException;

/**
 * The HIL engine as the natives see it.
 */
public class HIL {

	/**
	 * The id of the one close function that serves every native resource.
	 */
	private static final int NATIVE_RESOURCE_CLOSE_FUNCTION_ID = 1;

	private static final HIL INSTANCE = new HIL();

	private final Map<Integer, NativeResource> resources = new HashMap<>();
	private int lastResourceId;

	/**
	 * Gets the HIL engine.
	 *
	 * @return the single HIL engine.
	 */
	public static HIL getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers a native resource under an id of its own.
	 *
	 * @param resource
	 *            the resource to register.
	 * @return the registered resource.
	 */
	public synchronized NativeResource registerNativeResource(Closeable resource) {
		NativeResource registered = new NativeResource(++lastResourceId, resource);
		resources.put(registered.getResourceId(), registered);
		return registered;
	}

	/**
	 * Gets a registered native resource.
	 *
	 * @param resourceId
	 *            the id given at registration.
	 * @return the registered resource.
	 * @throws NativeException
	 *             if no resource is registered under this id.
	 */
	public synchronized NativeResource getNativeResource(int resourceId) {
		NativeResource registered = resources.get(resourceId);
		if (registered == null) {
			throw new NativeException(-1, "no native resource " + resourceId);
		}
		return registered;
	}

	/**
	 * Unregisters a native resource.
	 *
	 * @param resourceId
	 *            the id given at registration.
	 * @throws NativeException
	 *             if no resource is registered under this id.
	 */
	public synchronized void unregisterNativeResource(int resourceId) {
		if (resources.remove(resourceId) == null) {
			throw new NativeException(-1, "no native resource " + resourceId);
		}
	}

	/**
	 * Gets the id of the function that closes a native resource.
	 *
	 * @return the close function id.
	 */
	public int getNativeResourceCloseFunctionId() {
		return NATIVE_RESOURCE_CLOSE_FUNCTION_ID;
	}

	/**
	 * Pushes the bytes written by a native back to the application: nothing to copy here.
	 *
	 * @param array
	 *            the written array.
	 */
	public void flushContent(byte[] array) {
		flushContent(array, 0, array.length);
	}

	/**
	 * Pushes part of the bytes written by a native back to the application: nothing to copy here.
	 *
	 * @param array
	 *            the written array.
	 * @param offset
	 *            the first byte to push.
	 * @param length
	 *            the number of bytes to push.
	 */
	public void flushContent(byte[] array, int offset, int length) {
	}

	/**
	 * Pulls the application's bytes into an array before a native reads it: nothing to copy here.
	 *
	 * @param array
	 *            the array to read.
	 */
	public void refreshContent(byte[] array) {
		refreshContent(array, 0, array.length);
	}

	/**
	 * Pulls part of the application's bytes into an array: nothing to copy here.
	 *
	 * @param array
	 *            the array to read.
	 * @param offset
	 *            the first byte to pull.
	 * @param length
	 *            the number of bytes to pull.
	 */
	public void refreshContent(byte[] array, int offset, int length) {
	}

	/**
	 * A resource registered in the HIL engine.
	 */
	public static class NativeResource {

		private final int resourceId;
		private final Closeable resource;

		NativeResource(int resourceId, Closeable resource) {
			this.resourceId = resourceId;
			this.resource = resource;
		}

		/**
		 * Gets the id of this registered resource.
		 *
		 * @return the resource id.
		 */
		public int getResourceId() {
			return resourceId;
		}

		/**
		 * Gets the registered resource.
		 *
		 * @return the resource.
		 */
		public Closeable getResource() {
			return resource;
		}
	}
}
