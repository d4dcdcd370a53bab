/*
 * Stand-in for the simulator's NativeException, which the simulator brings and which can't be had
 * here. Unchecked, since the natives throw it undeclared.
 */
package ej.sni;

/**
 * A failure of a native, thrown to the application.
 */
public class NativeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param errorCode
	 *            the native error code.
	 * @param message
	 *            the detail message, or null.
	 */
	public NativeException(int errorCode, String message) {
		this(errorCode, message, null);
	}

	/**
	 * @param errorCode
	 *            the native error code.
	 * @param message
	 *            the detail message, or null.
	 * @param cause
	 *            the cause, or null.
	 */
	public NativeException(int errorCode, String message, Throwable cause) {
		super("[" + errorCode + "] " + message, cause);
	}
}
