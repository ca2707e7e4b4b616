/*
 * Checked exception with only a serialVersionUID and the implicit no-argument constructor.
 */
package com.pb.spectrum.api.product.job;

public class ProductJobExecutorException extends Exception {

	private static final long serialVersionUID = 1L;
}
