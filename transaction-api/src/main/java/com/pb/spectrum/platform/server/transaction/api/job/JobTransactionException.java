/*
 * Signals a failure in a job transaction operation; every JobTransactionProvider method declares
 * it, and each constructor hands its message and/or cause straight to SpectrumException.
 */
package com.pb.spectrum.platform.server.transaction.api.job;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

public class JobTransactionException extends SpectrumException {

    public JobTransactionException(String message) {
        super(message);
    }

    public JobTransactionException(Throwable throwable) {
        super(throwable);
    }

    public JobTransactionException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
