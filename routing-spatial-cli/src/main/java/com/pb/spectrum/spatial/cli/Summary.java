/*
 * Counts the resource files an export or import writes or uploads, and prints the total with
 * singular or plural wording.
 */
package com.pb.spectrum.spatial.cli;

import java.io.IOException;

/**
 * A class to report operation summary details.
 */
public class Summary {
    private final CommandLine commandLine;
    private int count = 0;

    public Summary(CommandLine commandLine) {
        this.commandLine = commandLine;
    }

    public int count() {
        return count;
    }

    public void inc() {
        count++;
    }

    /**
     * For count 3 and action "exported" this prints "3 files exported"; zero prints "No files
     * exported".
     */
    public void print(String action) throws IOException {
        switch (count) {
            case 0:
                commandLine.info("No files " + action);
                break;
            case 1:
                commandLine.info("1 file " + action);
                break;
            default:
                commandLine.info(count + " files " + action);
        }
    }
}
