/*
 * Exercises Repository export and import against a REST connection, together with AclPermissions
 * reads. Output goes to the console StringBuilder through CommandLine, and the tests compare it
 * exactly. The /Samples tree, its ACL and the admin and analyst accounts are not created here; the
 * tests need them to be present when each test starts. Each test starts from a new Repository, so
 * option setters affect only that test.
 */
package com.pb.spectrum.spatial.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.api.cli.CliHarness;
import com.pb.spectrum.api.cli.RESTConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

public class RepositoryTest {

    private static final String RAW = "/rest/Spatial/NamedResourceService/internal/raw";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public final ExternalResource standIn = CliHarness.standIn();

    private final StringBuilder console = new StringBuilder();
    /**
     * Everything the repository prints is collected in console, so assertions can match whole
     * lines.
     */
    private final CommandLine commandLine = new CommandLine(console);
    private RESTConnection connection;
    private Repository repository;

    @Before
    public void createRepository() {
        connection = new CliContext().getConnection();
        repository = new Repository(connection, commandLine);
    }

    @Test
    public void exportsAFolderWithItsAcl() throws Exception {
        File out = tmp.newFolder("out");
        Summary summary = new Summary(commandLine);
        repository.setRecursive(true);
        repository.setIncludeAcl(true);
        repository.exportResources("Samples", out, summary);
        summary.print("exported");
        // Folders are printed as well as files, but the summary counts only the two files, and a
        // path given without a slash is shown as "/Samples".
        assertEquals(lines("/Samples", "/Samples/Connections", "/Samples/Connections/FileConnection.xml", "/Samples/World.xml", "2 files exported"), console.toString());
        assertTrue(read(new File(out, "Samples/World.xml")).startsWith("<NamedTable"));
        // With the ACL option on, acl.json is written at the root of the output folder.
        assertTrue(read(new File(out, "acl.json")).contains("\"sidName\":\"analyst\""));
    }

    @Test
    public void exportsOnlyTheFolderItselfUnlessRecursive() throws Exception {
        // This folder does not exist yet, so the export has to create it.
        File out = new File(tmp.getRoot(), "new");
        repository.setFullPathsEnabled(true);
        repository.exportResources("/Samples", out, new Summary(commandLine));
        // A non-recursive export writes the folder's direct files but not the Connections
        // subfolder.
        assertFalse(new File(out, "Samples/Connections").exists());
        // Full paths mode prints the repository path and the canonical file it was written to.
        assertTrue(console.toString(), console.toString().endsWith("Exported /Samples/World.xml to " + new File(out, "Samples/World.xml").getCanonicalPath() + System.lineSeparator()));
        repository.setQuiet(true);
        console.setLength(0);
        repository.exportResources("/Samples/World.xml", tmp.newFolder("quiet"), new Summary(commandLine));
        assertEquals("", console.toString());
    }

    @Test
    public void refusesBadOutputsAndPaths() throws Exception {
        File file = tmp.newFile("file");
        assertRefused("The output parameter must point to a directory.", () -> repository.exportResources("/Samples", file, new Summary(commandLine)));
        // The root is not empty because it already holds "file".
        assertRefused("The output folder is not empty. Please delete its contents and try again.",
                () -> repository.exportResources("/Samples", tmp.getRoot(), new Summary(commandLine)));
        assertRefused("Repository path not found: /Missing", () -> repository.exportResources("/Missing", tmp.newFolder("a"), new Summary(commandLine)));

        String folder = "{\"namedResourceType\": \"Folder\"}";
        // These folder resources, named with "..", are what the recursive export below meets.
        connection.put("/rest/Spatial/NamedResourceService/internal/resources/Samples/..", folder, MediaType.APPLICATION_JSON_TYPE, MediaType.APPLICATION_JSON_TYPE);
        connection.put("/rest/Spatial/NamedResourceService/internal/resources/Samples/../..", folder, MediaType.APPLICATION_JSON_TYPE, MediaType.APPLICATION_JSON_TYPE);
        repository.setRecursive(true);
        // "b/Samples/.." is still b, but "b/Samples/../.." is b's parent, so only the deeper one
        // is refused.
        assertRefused("/Samples/../..: resolves outside of the output folder", () -> repository.exportResources("/Samples", tmp.newFolder("b"), new Summary(commandLine)));

        // With continue-on-error, refusals become ERROR lines and the export goes on instead of
        // throwing.
        repository.setContinueOnError(true);
        Summary summary = new Summary(commandLine);
        repository.exportResources("/Samples", tmp.newFolder("c"), summary);
        repository.exportResources("/Missing", tmp.newFolder("d"), summary);
        // A single summary is shared by both calls, so its count adds up across them.
        assertEquals(2, summary.count());
        assertTrue(console.toString(), console.toString().contains("ERROR: /Samples/../..: resolves outside of the output folder"));
        assertTrue(console.toString(), console.toString().contains("ERROR: Repository path not found: /Missing"));
    }

    @Test
    public void importsAFolderTreeWithItsAcl() throws Exception {
        File root = tmp.newFolder("in");
        // The escaped file name must become "a:b.xml" in the repository.
        write(new File(root, "Imported/Sub/a%3Ab.xml"), "<NamedTable/>");
        write(new File(root, "Samples/World.xml"), "<NamedTable>changed</NamedTable>");
        // Keys are repository paths, and principal true marks a user while false marks a role;
        // ghost and nobody do not exist, so their entries are skipped with warnings.
        write(new File(root, "acl.json"), "{\"/Imported\":[{\"principal\":true,\"sidName\":\"ghost\",\"allow\":1,\"deny\":0},"
                + "{\"principal\":false,\"sidName\":\"nobody\",\"allow\":1,\"deny\":0},{\"principal\":false,\"sidName\":\"designer\",\"allow\":1,\"deny\":0}],"
                + "\"/Samples\":[{\"principal\":true,\"sidName\":\"analyst\",\"allow\":3,\"deny\":0}]}");
        repository.setIncludeAcl(true);
        // When overwrite is off, an existing World.xml is kept, so only the new file counts toward
        // the 1.
        repository.setOverwrite(false);
        Summary summary = new Summary(commandLine);
        repository.importResources(root, summary);
        assertEquals(1, summary.count());
        assertEquals("{\"xml\":\"<NamedTable/>\"}", connection.get(RAW + "/Imported/Sub/a:b.xml", MediaType.APPLICATION_JSON_TYPE));
        assertTrue(connection.get(RAW + "/Samples/World.xml", MediaType.APPLICATION_JSON_TYPE).contains("World"));
        String out = console.toString();
        assertTrue(out, out.contains("/Imported/Sub/a:b.xml" + System.lineSeparator()));
        assertTrue(out, out.contains("WARNING: Ignored ACL entries for missing user 'ghost'"));
        assertTrue(out, out.contains("WARNING: Ignored ACL entries for missing role 'nobody'"));
        assertTrue(out, out.contains("WARNING: Ignored conflicting ACL entry for path '/Samples', user 'analyst', with allow read modify, deny none cannot be merged with existing permissions"));

        repository.setOverwrite(true);
        repository.importResources(root, summary);
        assertTrue(connection.get(RAW + "/Samples/World.xml", MediaType.APPLICATION_JSON_TYPE).contains("changed"));
        assertEquals(Collections.singletonList("read"), new AclPermissions(connection).getRepositoryPermissions("/Imported/Sub").get("analyst"));

        write(new File(root, "Samples/Broken.xml"), "<NamedTable>");
        // Malformed XML aborts the import with the repository path in the message, because
        // continue-on-error was never set here.
        assertRefused("/Samples/Broken.xml: Invalid Configuration", () -> repository.importResources(root, new Summary(commandLine)));
        assertRefused(new File(root, "none") + " doesn't exist", () -> repository.importResources(new File(root, "none"), new Summary(commandLine)));
    }

    @Test
    public void importsAnMwsDocument() throws Exception {
        File mws = tmp.newFile("map.mws");
        // The stored document must not contain the leading byte order mark.
        write(mws, "\uFEFF<WorkSpace/>");
        // A target without a leading slash is stored at "/Samples/map.mws".
        repository.importMws(mws, "Samples/map.mws", "/Samples/Connections/FileConnection.xml", "C:\\maps\\map.mws");
        // A missing connection still imports, but with a warning.
        repository.importMws(mws, "/Samples/map2.mws", "/Samples/Gone.xml", null);
        write(mws, "<WorkSpace>");
        // Malformed XML is reported as an ERROR line instead of being thrown.
        repository.importMws(mws, "/Samples/map3.mws", "/Samples/Gone.xml", null);
        assertEquals(lines(mws.getAbsolutePath() + " imported successfully.",
                "WARNING: " + mws.getAbsolutePath() + " imported with errors: Connection /Samples/Gone.xml not found",
                "ERROR: The MWS document is not well-formed XML"), console.toString());
        assertEquals("{\"xml\":\"<WorkSpace/>\"}", connection.get(RAW + "/Samples/map.mws", MediaType.APPLICATION_JSON_TYPE));
    }

    @Test
    public void readsEachAccountsPermissions() throws Exception {
        Map<String, Object> expected = new HashMap<>();
        expected.put("admin", Collections.singletonList("all"));
        expected.put("analyst", Collections.singletonList("read"));
        assertEquals(expected, new AclPermissions(connection).getRepositoryPermissions("/Samples/World.xml"));
        expected.put("admin", Collections.emptyList());
        expected.put("analyst", Collections.emptyList());
        // At "/" every account is listed, each with an empty list.
        assertEquals(expected, new AclPermissions(connection).getRepositoryPermissions("/"));
        assertEquals(Arrays.asList("admin", "analyst"), new AclPermissions(connection).getRepositoryUsers());
        connection.put("/rest/Spatial/NamedResourceService/internal/acl", "{\"/R&D\":[{\"principal\":true,\"sidName\":\"analyst\",\"allow\":3,\"deny\":0}]}",
                MediaType.APPLICATION_JSON_TYPE, MediaType.APPLICATION_JSON_TYPE);
        // An allow mask of 3 reads back as read and modify, and the "&" in the path must survive
        // the request.
        assertEquals(Arrays.asList("read", "modify"), new AclPermissions(connection).getRepositoryPermissions("/R&D").get("analyst"));
    }

    /**
     * Every line gets a platform line separator, including the last one, to match the console.
     */
    private static String lines(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append(System.lineSeparator());
        }
        return sb.toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String content) throws Exception {
        // Creates any missing parent folders, so the tests can write nested paths directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static void assertRefused(String message, ThrowingRunnable call) {
        // Both the CliException type and its exact message must match.
        assertEquals(message, assertThrows(CliException.class, call).getMessage());
    }
}
