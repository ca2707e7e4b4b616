/*
 * Declared by both listing methods of ServiceLoggingTransactionProvider. Each constructor forwards
 * its message, its cause, or both to SpectrumException.
 */
package com.pb.spectrum.platform.server.transaction.api.service;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

public class ServiceTransactionException extends SpectrumException {
    public ServiceTransactionException(String s) {
        super(s);
    }

    public ServiceTransactionException(Throwable throwable) {
        super(throwable);
    }

    public ServiceTransactionException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
