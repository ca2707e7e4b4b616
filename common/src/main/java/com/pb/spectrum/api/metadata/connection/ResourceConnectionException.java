/*
 * Checked exception created either from a message or from a wrapped cause; no constructor takes
 * both.
 */
package com.pb.spectrum.api.metadata.connection;

public class ResourceConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceConnectionException(String message) {
		super(message);
	}

	public ResourceConnectionException(Throwable cause) {
		super(cause);
	}
}
