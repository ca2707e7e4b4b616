/*
 * Checked exception with only a serialVersionUID and the implicit constructor.
 */
package com.pb.spectrum.platform.server.runtime.api.job;

public class JobRuntimeException extends Exception {

    private static final long serialVersionUID = 1L;
}
