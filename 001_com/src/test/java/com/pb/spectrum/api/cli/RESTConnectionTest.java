package com.pb.spectrum.api.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RESTConnectionTest {

    private static final String CONNECTIONS = "/managers/PlatformConfiguration/resourceconnections";
    private static RESTConnection connection;

    @BeforeClass
    public static void startServer() throws Exception {
        CliHarness.startServer();
        connection = new CliContext().getConnection();
    }

    @AfterClass
    public static void stopServer() {
        CliHarness.stopServer();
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
        assertStatus(Response.Status.CONFLICT, "A snapshot repository is already set at /a", () -> {
            connection.post("/managers/CDQ/searchindex/snapshot/repository", new org.json.JSONObject("{\"repositoryPath\":\"/a\"}"), MediaType.APPLICATION_JSON_TYPE);
            return connection.post("/managers/CDQ/searchindex/snapshot/repository", new org.json.JSONObject("{\"repositoryPath\":\"/b\"}"), MediaType.APPLICATION_JSON_TYPE);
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
        try {
            new RESTConnection("http://127.0.0.1:" + port, "admin", "admin").get("/x", MediaType.APPLICATION_JSON_TYPE);
            fail();
        } catch (CliException e) {
            assertFalse(e instanceof CliRESTException);
        }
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

    private interface Call {
        String call() throws CliException;
    }

    private static void assertStatus(Response.Status status, String serverMessage, Call call) throws CliException {
        try {
            call.call();
            fail("expected " + status);
        } catch (CliRESTException e) {
            assertEquals(status, e.getStatus());
            assertEquals(serverMessage, e.getServerMessage());
        }
    }
}
