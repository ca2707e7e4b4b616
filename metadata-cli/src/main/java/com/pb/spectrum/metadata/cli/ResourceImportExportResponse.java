/*
 * Pairs an import's ResponseType with a message; on a WARNING the message names what is missing,
 * for example Missing dependencies of OtherStore: LogicalModel OtherModel.
 */
package com.pb.spectrum.metadata.cli;

/**
 * The server's answer to a metadata resource import.
 */
public class ResourceImportExportResponse {

    private ResponseType responseType;
    private String message;

    public ResponseType getResponseType() {
        return responseType;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
