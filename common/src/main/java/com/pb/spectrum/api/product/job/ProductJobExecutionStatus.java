/*
 * Empty class holding nothing; only the implicit no-argument constructor exists.
 */
package com.pb.spectrum.api.product.job;

public class ProductJobExecutionStatus {
}
