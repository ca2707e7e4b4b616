/*
 * Stand-in for the platform server: not the real server. It serves, from data kept in memory, the
 * REST calls that the CLI code makes, so that the CLI can be run and tested without the server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server: HTTP on loopback, HTTP Basic against the seeded accounts, one API object per
 * area of the platform.
 */
public class StandInServer {

    private final HttpServer http;
    /** Account name to its seed entry (password, roles). */
    final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    final JSONArray roles;

    public StandInServer(int port, JSONObject seed) throws IOException {
        for (Object account : seed.getJSONArray("accounts")) {
            accounts.put(((JSONObject) account).getString("name"), (JSONObject) account);
        }
        roles = seed.getJSONArray("roles");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ConnectionsApi connections = new ConnectionsApi(seed);
        route("/managers/PlatformConfiguration/resourceconnections", true, connections);
        route("/managers/PlatformConfiguration/security/accounts", false, request -> {
            JSONArray names = new JSONArray();
            for (String name : accounts.keySet()) {
                names.put(new JSONObject().put("name", name));
            }
            return Answer.json(names);
        });
        RepositoryApi repository = new RepositoryApi(seed, this);
        route("/rest/Spatial/NamedResourceService/internal", false, repository);
        route("/RepositoryService/PBBIRepositoryManagement", false, repository::permissions);
        route("/rest/Spatial/erm/databases", false, new RoutingApi(seed));
        route("/managers/CDQ/openparser", false, new OpenParserApi(seed));
        route("/managers/CDQ/searchindex", false, new SearchIndexApi(seed));
        DbResourceApi dbResources = new DbResourceApi();
        route("/productapi/PlatformConfiguration/resource/dbresources", false, dbResources);
        route("/managers/GlobalGeocode/verify", false, dbResources::verify);
        route("/managers/metadatainsights", false, new MetadataApi(seed, connections));
    }

    /**
     * Starts a stand-in on the port (0 for a free one) with the seed file's data.
     */
    public static StandInServer start(int port, String seedFile) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(port, new JSONObject(seed));
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * java -jar stand-in.jar [port] [seed file]
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port, args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println("Stand-in server listening on http://127.0.0.1:" + server.getPort());
    }

    boolean isUser(String name) {
        return accounts.containsKey(name);
    }

    boolean isRole(String name) {
        return roles.toList().contains(name);
    }

    private void route(String prefix, boolean plusIsSpace, Api api) {
        http.createContext(prefix, exchange -> {
            Answer answer;
            try {
                if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    answer = Answer.text(401, "Unauthorized: give the credentials of an account");
                } else {
                    String rest = exchange.getRequestURI().getRawPath().substring(prefix.length());
                    answer = api.handle(new Request(exchange.getRequestMethod(), rest,
                            exchange.getRequestURI().getRawQuery(), read(exchange.getRequestBody()), plusIsSpace));
                }
            } catch (HttpError e) {
                answer = Answer.text(e.status, e.getMessage());
            } catch (RuntimeException e) {
                answer = Answer.text(400, "Bad request: " + e.getMessage());
            }
            send(exchange, answer);
        });
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        JSONObject account = accounts.get(credentials[0]);
        return account != null && credentials.length == 2 && account.getString("password").equals(credentials[1]);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, Answer answer) throws IOException {
        byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.status == 204 || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer.status != 204) {
                out.write(body);
            }
        }
    }
}
