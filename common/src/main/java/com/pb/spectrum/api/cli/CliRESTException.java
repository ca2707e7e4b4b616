package com.pb.spectrum.api.cli;

import javax.ws.rs.core.Response;

/**
 * The server answered a REST call with a status the call does not accept.
 */
public class CliRESTException extends CliException {

	private static final long serialVersionUID = 1L;

	private final Response.Status status;
	private final String serverMessage;

	public CliRESTException(Response.Status status, String serverMessage) {
		super("Server answered " + status + ": " + serverMessage);
		this.status = status;
		this.serverMessage = serverMessage;
	}

	public Response.Status getStatus() {
		return status;
	}

	public String getServerMessage() {
		return serverMessage;
	}
}
