/*
 * Unchecked counterpart of SpectrumException, with the same three constructors, so methods can
 * throw it without declaring it.
 */
package com.pb.spectrum.platform.server.common.api;

public class SpectrumRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SpectrumRuntimeException(String message) {
		super(message);
	}

	public SpectrumRuntimeException(Throwable cause) {
		super(cause);
	}

	public SpectrumRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
