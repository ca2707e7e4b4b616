/*
 * Signals a failure in a process flow transaction operation; every ProcessFlowTransactionProvider
 * method declares it, and each constructor hands its message and/or cause to SpectrumException.
 */
package com.pb.spectrum.platform.server.transaction.api.processflow;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

public class ProcessFlowTransactionException extends SpectrumException {

    public ProcessFlowTransactionException(String s) {
        super(s);
    }

    public ProcessFlowTransactionException(Throwable throwable) {
        super(throwable);
    }

    public ProcessFlowTransactionException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
