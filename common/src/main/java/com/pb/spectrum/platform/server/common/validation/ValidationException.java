/*
 * Checked exception with no constructors declared; only the implicit no-argument one exists.
 */
package com.pb.spectrum.platform.server.common.validation;

public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;
}
