/*
 * Declared by both ReportTransactionProvider methods. Each constructor passes its message, its
 * cause, or both straight to SpectrumException.
 */
package com.pb.spectrum.platform.server.transaction.api.report;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

public class ReportTransactionException extends SpectrumException {
    public ReportTransactionException(String s) {
        super(s);
    }

    public ReportTransactionException(Throwable throwable) {
        super(throwable);
    }

    public ReportTransactionException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
