/*
 * Checked exception for CLI failures, built from a message and optionally an underlying cause.
 */
package com.pb.spectrum.api.cli;

/**
 * A CLI operation failed.
 */
public class CliException extends Exception {

	private static final long serialVersionUID = 1L;

	public CliException(String message) {
		super(message);
	}

	public CliException(String message, Throwable cause) {
		super(message, cause);
	}
}
