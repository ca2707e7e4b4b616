/*
 * Extends SpectrumRuntimeException, whereas ServiceTransactionException and
 * ReportTransactionException extend SpectrumException. Its constructors forward a message, a
 * cause, or both.
 */
package com.pb.spectrum.platform.server.transaction.api.service;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

public class ServiceLoggingTransactionException extends SpectrumRuntimeException {
    public ServiceLoggingTransactionException(String s) {
        super(s);
    }

    public ServiceLoggingTransactionException(Throwable throwable) {
        super(throwable);
    }

    public ServiceLoggingTransactionException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
