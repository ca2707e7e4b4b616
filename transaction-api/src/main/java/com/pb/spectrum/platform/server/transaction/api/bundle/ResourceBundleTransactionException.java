/*
 * Signals failures from resource bundle operations such as listResourceBundles; the three
 * constructors pass a message, a cause, or both unchanged to SpectrumException.
 */
package com.pb.spectrum.platform.server.transaction.api.bundle;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

public class ResourceBundleTransactionException extends SpectrumException {


    public ResourceBundleTransactionException(String message) {
        super(message);
    }

    public ResourceBundleTransactionException(Throwable cause) {
        super(cause);
    }

    public ResourceBundleTransactionException(String message,Throwable cause) {
        super(message,cause);
    }
}
