/*
 * Exercises ResourceConnectionCli against the CliHarness standIn rule. It lists the connection
 * types, then adds, reads, tests, updates and deletes an FTP connection, and checks the
 * ResourceConnectionException messages for requests the server refuses. Type names are passed in
 * mixed case ("ftp", "FTP", "JDBC"), and the same connection is found with any of them, so the
 * tests depend on type matching that ignores case.
 */
package com.pb.spectrum.cli.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliHarness;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.ExternalResource;

public class ResourceConnectionCliTest {

    @Rule
    public final ExternalResource standIn = CliHarness.standIn();

    private ResourceConnectionCli cli;

    @Before
    public void createCli() {
        cli = new ResourceConnectionCli();
        // Each test gets a new CLI with a new CliContext, so no CLI state carries from one test to
        // the next.
        cli.setContext(new CliContext());
    }

    @Test
    public void managesResourceConnections() throws Exception {
        // Types come back upper-case and in alphabetical order.
        assertEquals(Arrays.asList("CLOUD", "FTP", "HDFS", "JDBC"), cli.getTypes());
        // LinkedHashMap keeps insertion order, and the get(1) check below expects port to be the
        // second stored option.
        Map<String, String> options = new LinkedHashMap<>();
        options.put("host", "ftp.local");
        options.put("port", "21");
        cli.add("Daily files", "ftp", options);
        ResourceConnectionDefinition stored = cli.get("Daily files", "FTP");
        // The stored type carries its internal name, not the short "ftp" passed to add.
        assertEquals("pb.fileservers.ftp.name", stored.getResourceConnectionType().getName());
        assertEquals("21", stored.getOptions().get(1).getValue());
        assertEquals(1, cli.get("ftp").size());
        assertTrue(cli.test("Daily files", "ftp"));

        // After host is set to a blank value, the stored connection has one option left and its
        // test fails.
        cli.update("Daily files", "ftp", Collections.singletonMap("host", " "));
        assertEquals(1, cli.get("Daily files", "ftp").getOptions().size());
        assertFalse(cli.test("Daily files", "ftp"));
        // The three-argument test checks a connection that was never saved, built only from the
        // given options.
        assertTrue(cli.test("Unsaved", "hdfs", Collections.singletonMap("url", "hdfs://local")));

        cli.delete("Daily files", "ftp");
        // After delete, get returns null rather than throwing, and the listing for the type is
        // empty.
        assertNull(cli.get("Daily files", "ftp"));
        assertTrue(cli.get("ftp").isEmpty());
    }

    @Test
    public void refusesWhatTheServerCannotDo() throws Exception {
        // Seeds one JDBC connection for the duplicate add below to collide with; that add uses
        // "JDBC", so the duplicate check ignores case.
        cli.add("db", "jdbc", Collections.singletonMap("url", "jdbc:x"));
        assertRefused("Connection already exists", () -> cli.add("db", "JDBC", Collections.<String, String>emptyMap()));
        assertRefused("Connection does not exist", () -> cli.test("none", "jdbc"));
        assertRefused("Connection does not exist", () -> cli.update("none", "jdbc", Collections.<String, String>emptyMap()));
        assertRefused("Invalid connection type smtp", () -> cli.get("x", "smtp"));
        // Deleting a missing connection puts the server's REST error text, wrapped, into the
        // message, unlike the plain messages above.
        assertRefused("com.pb.spectrum.api.cli.CliRESTException: Server answered Not Found: Connection none of type JDBC not found", () -> cli.delete("none", "jdbc"));
        // A test with a blank url returns false instead of throwing.
        assertFalse(cli.test("bad", "jdbc", Collections.singletonMap("url", "")));
    }

    /**
     * Requires the call to throw ResourceConnectionException and compares its message exactly; no
     * exception, or another type, fails the test.
     */
    private static void assertRefused(String message, ThrowingRunnable call) {
        assertEquals(message, assertThrows(ResourceConnectionException.class, call).getMessage());
    }
}
