/*
 * Stand-in for the platform server: not the real server.
 */
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request below an API's prefix: its method, decoded path segments, query and body.
 */
class Request {

    final String method;
    final List<String> segments = new ArrayList<>();
    final Map<String, String> query = new HashMap<>();
    final String body;

    Request(String method, String rawPath, String rawQuery, String body, boolean plusIsSpace) {
        this.method = method;
        this.body = body;
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(decode(segment, plusIsSpace));
            }
        }
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
                }
            }
        }
    }

    /** The path below the prefix, decoded, with a leading slash. */
    String path() {
        return "/" + String.join("/", segments);
    }

    String segment(int i) {
        return i < segments.size() ? segments.get(i) : null;
    }

    boolean is(String method, int segmentCount) {
        return this.method.equals(method) && segments.size() == segmentCount;
    }

    String param(String name) throws HttpError {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new HttpError(400, "Missing parameter " + name);
        }
        return value;
    }

    static HttpError notFound(String what) {
        return new HttpError(404, what + " not found");
    }

    /** Percent-decoding as UTF-8; '+' stands for a space where the sender form-encodes. */
    static String decode(String text, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? text : text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
