/*
 * Runs globalgeocodedb CLI commands through CliHarness.run and checks the text each one returns.
 * Where a command fails, run gives null and the test looks for the reason in the harness log. Each
 * test first runs create_sample_file, because fill builds every resource file from the
 * single-dictionary template that this command writes into the temporary root.
 */
package com.pb.spectrum.sgi.cli.dbresource;

import static com.pb.spectrum.api.cli.CliHarness.log;
import static com.pb.spectrum.api.cli.CliHarness.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.api.cli.CliHarness;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

public class EGMSGIDatabaseCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public final ExternalResource standIn = CliHarness.standIn();

    @Test
    public void managesTheGlobalGeocodeDatabaseResource() throws Exception {
        String dir = tmp.getRoot().getPath();
        // Only the double-dictionary file name and the bracket after it are matched in the
        // command's output.
        assertTrue(run("globalgeocodedb create_sample_file " + dir).contains("GlobalGeocodeDoubleDictDbResource.txt ]"));
        // The folder exists, so the dictionary path written into the resource passes the import's
        // path check; the second test points at a folder that is never created.
        File data = tmp.newFolder("data");
        File file = fill("WorldDB", data.getPath());
        assertEquals("Database resource imported [" + file + "]", run("globalgeocodedb import " + file));
        // The new resource shows 4 beside its name until its pool size is set to 6 below.
        assertTrue(run("globalgeocodedb list").contains("| WorldDB       | 4         |"));
        assertEquals("Database WorldDB's pool size set to 6", run("globalgeocodedb poolsize set --name WorldDB --poolsize 6"));
        assertTrue(run("globalgeocodedb get --name WorldDB").startsWith("DATABASE NAME = WorldDB\nPOOL SIZE = 6"));
        assertTrue(run("globalgeocodedb export " + dir).startsWith("Database resource exported"));
        assertEquals("Database resource deleted", run("globalgeocodedb delete --name WorldDB"));
        assertNull(run("globalgeocodedb delete --name WorldDB"));
        // The log is also the assertion message, so a failed check shows what was logged.
        assertTrue(log(), log().contains("Unable to delete database resource: Resource does not exist"));
    }

    @Test
    public void importChecksTheFolderAndAllowsOneDatabase() throws Exception {
        run("globalgeocodedb create_sample_file " + tmp.getRoot());
        assertNull(run("globalgeocodedb import " + fill("Missing", new File(tmp.getRoot(), "none").getPath())));
        assertTrue(log(), log().contains("unable to add the database resource due to invalid paths"));

        File empty = tmp.newFile("empty.json");
        Files.write(empty.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        assertNull(run("globalgeocodedb import " + empty));
        assertTrue(log(), log().contains("Empty input file: Unable to add db resources"));

        String data = tmp.newFolder("data").getPath();
        // Two resources in one file are refused as a whole, and neither is stored, which is why
        // First still imports afterwards.
        String pair = "[" + new JSONArray(read(fill("A", data))).get(0) + "," + new JSONArray(read(fill("B", data))).get(0) + "]";
        File two = tmp.newFile("two.json");
        Files.write(two.toPath(), pair.getBytes(StandardCharsets.UTF_8));
        assertNull(run("globalgeocodedb import " + two));
        assertTrue(log(), log().contains("Unable to import file " + two + ": Database resource already exists"));
        File first = fill("First", data);
        assertEquals("Database resource imported [" + first + "]", run("globalgeocodedb import " + first));
        assertNull(run("globalgeocodedb import " + fill("Second", data)));
        assertTrue(log(), log().contains("Database already added. More than one database is not allowed."));
        // The test counts four lines in the list output besides the rows, so five lines, for
        // example, leave one row: First.
        assertEquals(1, run("globalgeocodedb list").split("\n").length - 4);
    }

    private File fill(String name, String path) throws Exception {
        String template = read(new File(tmp.getRoot(), "GeocodeGlobalSingleDictDbResource.txt"));
        File file = new File(tmp.getRoot(), name + ".json");
        // The two named placeholders are replaced first, and then the regex fills every remaining
        // $$…$$ placeholder with the database name. In the other order, the dictionary path
        // placeholder would also receive the name.
        String content = template.replace("$$DATABASE_NAME$$", name).replace("$$DICTIONARY_PATH1$$", path).replaceAll("\\$\\$[A-Z_0-9]+\\$\\$", name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
