/*
 * Sends HTTP requests to a fixed base URL with HTTP Basic credentials. Every public method funnels
 * into call. call percent-escapes the path, sets the Authorization header and the optional Accept
 * and Content-Type headers, writes any body as UTF-8, and reads the reply as UTF-8 text. A reply
 * outside 2xx becomes a CliRESTException carrying the status and body; the GET methods also reject
 * 204. I/O failures become a CliException that names the base URL. The fields are final, so an
 * instance keeps the same server and credentials for its lifetime.
 */
package com.pb.spectrum.api.cli;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * HTTP client of the server: every call goes to the base URL plus the path given, with HTTP Basic
 * credentials.
 */
public class RESTConnection {

	/**
	 * Hex digits indexed by a 4-bit nibble value, used to write percent-escapes.
	 */
	private static final String HEX = "0123456789ABCDEF";
	/** Characters that may stand in a URL as they are; '%' keeps escapes given by the caller. */
	private static final String URL_CHARS = "-._~:/?#[]@!$&'()*+,;=%";

	private final String baseUrl;
	private final String username;
	private final String password;

	public RESTConnection(String baseUrl, String username, String password) {
		this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String get(String path, MediaType accept) throws CliException {
		return call("GET", path, null, null, accept, true);
	}

	public InputStream get(String path) throws CliException {
		// This form reads the whole body into a String first, then re-encodes it as UTF-8 bytes in
		// memory.
		return new ByteArrayInputStream(call("GET", path, null, null, null, true).getBytes(StandardCharsets.UTF_8));
	}

	public String post(String path, String body, MediaType contentType, MediaType accept) throws CliException {
		return call("POST", path, body, contentType, accept, false);
	}

	public String post(String path, JSONObject body, MediaType contentType) throws CliException {
		return call("POST", path, body.toString(), contentType, null, false);
	}

	public String put(String path, String body, MediaType contentType, MediaType accept) throws CliException {
		return call("PUT", path, body, contentType, accept, false);
	}

	public String delete(String path) throws CliException {
		return call("DELETE", path, null, null, null, false);
	}

	/**
	 * noContentIsError is true only for the GET methods, so only they treat 204 No Content as a
	 * failure.
	 */
	private String call(String method, String path, String body, MediaType contentType, MediaType accept, boolean noContentIsError) throws CliException {
		HttpURLConnection http;
		int code;
		String text;
		try {
			http = (HttpURLConnection) new URL(baseUrl + escape(path)).openConnection();
			http.setRequestMethod(method);
			// A null password is sent as empty, giving credentials of the form "user:".
			String credentials = username + ":" + (password == null ? "" : password);
			http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			if (accept != null) {
				http.setRequestProperty("Accept", format(accept));
			}
			if (body != null) {
				http.setDoOutput(true);
				if (contentType != null) {
					http.setRequestProperty("Content-Type", format(contentType));
				}
				try (OutputStream out = http.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			// getResponseCode sends the request and waits for the status line. The body must
			// already be written by this point.
			code = http.getResponseCode();
			// For 4xx and 5xx, HttpURLConnection's getInputStream throws, so the error stream is
			// read instead. That stream may be null, which read turns into "".
			text = read(code >= 400 ? http.getErrorStream() : http.getInputStream());
		} catch (IOException e) {
			throw new CliException("Unable to reach the server at " + baseUrl + ": " + e.getMessage(), e);
		}
		// 1xx and 3xx codes also fail here, as does 204 when the caller set noContentIsError.
		if (code < 200 || code >= 300 || (noContentIsError && code == 204)) {
			// Response.Status.fromStatusCode returns null for codes outside its enum, so the
			// exception's status can be null.
			throw new CliRESTException(Response.Status.fromStatusCode(code), text);
		}
		return text;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// The loop copies chunks until read signals end of stream. The try-with-resources
			// block closes the stream either way.
			for (int n; (n = stream.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Percent-encodes, as UTF-8, each character that may not stand in a URL.
	 */
	static String escape(String path) {
		StringBuilder sb = new StringBuilder();
		// Escaping works on the UTF-8 bytes, so one non-ASCII character becomes several escapes.
		// For example, "é" (bytes C3 A9) becomes "%C3%A9", and "a b" becomes "a%20b".
		for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
			// Masking with 0xff maps negative bytes to 128-255, and the c < 128 test then always
			// escapes them. Character.isLetterOrDigit alone would accept letters such as 0xE9.
			char c = (char) (b & 0xff);
			if (c < 128 && (Character.isLetterOrDigit(c) || URL_CHARS.indexOf(c) >= 0)) {
				sb.append(c);
			} else {
				// Sign extension from b >> 4 is harmless because & 0xf keeps only the high nibble.
				// For example, the byte 0xC3 yields 'C' and '3'.
				sb.append('%').append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
			}
		}
		return sb.toString();
	}

	private static String format(MediaType type) {
		// Writes type/subtype followed by ";key=value" for each parameter, e.g.
		// "application/json;charset=UTF-8". Parameters follow the map's iteration order.
		StringBuilder sb = new StringBuilder(type.getType()).append('/').append(type.getSubtype());
		for (Map.Entry<String, String> parameter : type.getParameters().entrySet()) {
			sb.append(';').append(parameter.getKey()).append('=').append(parameter.getValue());
		}
		return sb.toString();
	}
}
