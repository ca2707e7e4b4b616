package com.pb.spectrum.api.cli;

import org.springframework.stereotype.Component;

/**
 * The CLI's connection settings, read from the system properties cli.server.url, cli.user and
 * cli.password.
 */
@Component
public class CliContext {

	public static final String SERVER_URL = "cli.server.url";
	public static final String USER = "cli.user";
	public static final String PASSWORD = "cli.password";

	/**
	 * The connection to the server named by the settings, or null when no server URL is set.
	 */
	public RESTConnection getConnection() {
		String url = System.getProperty(SERVER_URL);
		if (url == null || url.trim().isEmpty()) {
			return null;
		}
		return new RESTConnection(url.trim(), System.getProperty(USER), System.getProperty(PASSWORD));
	}
}
