/*
 * Writes each message to the given Appendable as one line ending in the platform line separator,
 * prefixing warnings with WARNING: and errors with ERROR:; append failures reach the caller as
 * IOException.
 */
package com.pb.spectrum.spatial.cli;

import java.io.IOException;

/**
 * The console that repository operations report to, a line per message.
 */
public class CommandLine {

    private final Appendable out;

    public CommandLine(Appendable out) {
        this.out = out;
    }

    public void info(String message) throws IOException {
        line(message);
    }

    public void warn(String message) throws IOException {
        line("WARNING: " + message);
    }

    public void error(String message) throws IOException {
        line("ERROR: " + message);
    }

    private void line(String text) throws IOException {
        out.append(text).append(System.lineSeparator());
    }
}
