package com.pb.spectrum.metadata.cli;

/**
 * A metadata CLI operation failed.
 */
public class MetaDataCLIException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetaDataCLIException(String message) {
        super(message);
    }
}
