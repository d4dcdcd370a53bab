package com.bravetor.security.util;

/**
 * An ASN.1 object identifier, held as its arcs.
 */
public class ObjectIdentifier {

	final int[] arcs;

	private ObjectIdentifier(int[] arcs) {
		this.arcs = arcs;
	}

	/**
	 * Makes an object identifier from its arcs.
	 *
	 * @param arcs
	 *            the arcs, for instance { 2, 16, 840, 1, 101, 3, 4, 2, 1 } for SHA-256.
	 * @return the object identifier.
	 */
	public static ObjectIdentifier newInternal(int[] arcs) {
		return new ObjectIdentifier(arcs);
	}
}
