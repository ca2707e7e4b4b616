/*
 * Subclass of ProductSecurityException adding no members; built only without a message.
 */
package com.pb.spectrum.api.security;

public class ProductAuthenticationException extends ProductSecurityException {

	private static final long serialVersionUID = 1L;
}
