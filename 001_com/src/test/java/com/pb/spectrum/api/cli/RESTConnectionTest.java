package com.pb.spectrum.api.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.net.ServerSocket;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.junit.ClassRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.ExternalResource;

public class RESTConnectionTest {

    private static final String CONNECTIONS = "/managers/PlatformConfiguration/resourceconnections";
    @ClassRule
    public static final ExternalResource STAND_IN = CliHarness.standIn();

    private static RESTConnection connection;

    @BeforeClass
    public static void connect() {
        connection = new CliContext().getConnection();
    }

    @Test
    public void answersOfSuccessAreReturned() throws Exception {
        assertEquals("[{\"name\":\"admin\"},{\"name\":\"analyst\"}]", connection.get("/managers/PlatformConfiguration/security/accounts", MediaType.APPLICATION_JSON_TYPE));
        assertEquals("Read", IOUtils.toString(connection.get("/RepositoryService/PBBIRepositoryManagement?action=getPermissions&username=analyst&resourcePath=/Samples/World.xml"), "UTF-8"));
        String definition = "{\"name\":\"my ftp\",\"resourceConnectionType\":{\"name\":\"pb.fileservers.ftp.name\"},\"options\":[]}";
        assertEquals("Connection stored", connection.post(CONNECTIONS + "/connections", definition, MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE));
        assertEquals(definition.length(), connection.get(CONNECTIONS + "/connection/my%20ftp/pb.fileservers.ftp.name", MediaType.APPLICATION_JSON_TYPE).length());
        assertEquals("Connection deleted", connection.delete(CONNECTIONS + "/connections/my ftp/pb.fileservers.ftp.name"));
    }

    @Test
    public void statusesOutsideSuccessThrowWithTheServerMessage() throws Exception {
        assertStatus(Response.Status.NOT_FOUND, "Database resource X not found",
                () -> connection.get("/productapi/PlatformConfiguration/resource/dbresources/p/m/X", MediaType.APPLICATION_JSON_TYPE));
        assertStatus(Response.Status.NO_CONTENT, "", () -> connection.get(CONNECTIONS + "/connection/none/JDBC", MediaType.APPLICATION_JSON_TYPE));
        connection.post("/managers/CDQ/searchindex/snapshot/repository", new org.json.JSONObject("{\"repositoryPath\":\"/a\"}"), MediaType.APPLICATION_JSON_TYPE);
        assertStatus(Response.Status.CONFLICT, "A snapshot repository is already set at /a", () -> {
            connection.post("/managers/CDQ/searchindex/snapshot/repository", new org.json.JSONObject("{\"repositoryPath\":\"/b\"}"), MediaType.APPLICATION_JSON_TYPE);
        });
        RESTConnection stranger = new RESTConnection(System.getProperty(CliContext.SERVER_URL), "admin", "wrong");
        assertStatus(Response.Status.UNAUTHORIZED, "Unauthorized: give the credentials of an account",
                () -> stranger.put("/managers/CDQ/openparser/cultures", "<c/>", MediaType.TEXT_PLAIN_TYPE, MediaType.TEXT_PLAIN_TYPE));
    }

    @Test
    public void anUnreachableServerIsACliException() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        RESTConnection closed = new RESTConnection("http://127.0.0.1:" + port, "admin", "admin");
        assertFalse(assertThrows(CliException.class, () -> closed.get("/x", MediaType.APPLICATION_JSON_TYPE)) instanceof CliRESTException);
    }

    @Test
    public void escapesWhatMayNotStandInAUrlAndKeepsEscapes() {
        assertEquals("/dbresources/InternationalGeocoder%20Australia/a%2Fb?rootFolder=C:%5Cdata%C3%A9&x=1",
                RESTConnection.escape("/dbresources/InternationalGeocoder Australia/a%2Fb?rootFolder=C:\\dataé&x=1"));
    }

    @Test
    public void contextHasNoConnectionWithoutSettings() {
        String url = System.clearProperty(CliContext.SERVER_URL);
        try {
            assertEquals(null, new CliContext().getConnection());
        } finally {
            System.setProperty(CliContext.SERVER_URL, url);
        }
    }

    private static void assertStatus(Response.Status status, String serverMessage, ThrowingRunnable call) {
        CliRESTException e = assertThrows(CliRESTException.class, call);
        assertEquals(status, e.getStatus());
        assertEquals(serverMessage, e.getServerMessage());
    }
}
