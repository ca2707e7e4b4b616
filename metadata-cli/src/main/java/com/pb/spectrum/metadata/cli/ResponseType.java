package com.pb.spectrum.metadata.cli;

/**
 * Outcome of a metadata resource import.
 */
public enum ResponseType {
    OK,
    WARNING,
    ERROR
}
