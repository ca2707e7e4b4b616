package com.pb.spectrum.spatial.cli;

import com.pb.spectrum.api.cli.CliRESTException;

/**
 * Finds the message worth showing for a failure.
 */
public class MessageExtractor {

    /**
     * A REST failure's server message, else the exception's own message, else its cause's.
     */
    public String extract(Exception x) {
        if (x instanceof CliRESTException && ((CliRESTException) x).getServerMessage() != null
                && !((CliRESTException) x).getServerMessage().isEmpty()) {
            return ((CliRESTException) x).getServerMessage();
        }
        if (x.getMessage() != null || x.getCause() == null) {
            return x.getMessage();
        }
        return x.getCause().getMessage();
    }
}
