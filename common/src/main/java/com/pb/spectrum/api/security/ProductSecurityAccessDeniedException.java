/*
 * Subclass of ProductSecurityException with no members of its own; message-less construction only.
 */
package com.pb.spectrum.api.security;

public class ProductSecurityAccessDeniedException extends ProductSecurityException {

	private static final long serialVersionUID = 1L;
}
