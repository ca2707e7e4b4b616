/*
 * Declared by every method of HistoryTransactionProvider; its constructors forward a message, a
 * cause, or both unchanged to SpectrumException.
 */
package com.pb.spectrum.platform.server.transaction.api.history;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

public class HistoryTransactionException extends SpectrumException {


    public HistoryTransactionException(String message) {
        super(message);
    }

    public HistoryTransactionException(Throwable cause) {
        super(cause);
    }

    public HistoryTransactionException(String message,Throwable cause) {
        super(message,cause);
    }
}
