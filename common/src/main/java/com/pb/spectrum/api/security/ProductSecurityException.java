/*
 * Checked exception with no declared constructors, so it is created only without a message.
 */
package com.pb.spectrum.api.security;

public class ProductSecurityException extends Exception {

	private static final long serialVersionUID = 1L;
}
