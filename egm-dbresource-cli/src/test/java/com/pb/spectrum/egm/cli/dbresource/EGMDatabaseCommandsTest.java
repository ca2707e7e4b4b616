/*
 * Drives the egmausdb and egmgbrdb CLI commands through CliHarness.run against the standIn rule,
 * with files in a temporary folder. Each test writes sample files with create_sample_file and
 * fills their $$...$$ placeholders with fill. It then imports them and lists, reads, resizes,
 * exports and deletes the resources. A successful command returns its output text. A failing one
 * returns null and writes the reason to the harness log, which the test reads with log().
 * Input-file validation errors, such as a wrong product name or an empty array, are reported the
 * same way.
 */
package com.pb.spectrum.egm.cli.dbresource;

import static com.pb.spectrum.api.cli.CliHarness.log;
import static com.pb.spectrum.api.cli.CliHarness.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.api.cli.CliHarness;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

public class EGMDatabaseCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public final ExternalResource standIn = CliHarness.standIn();

    @Test
    public void managesAustraliaDatabaseResources() throws Exception {
        String dir = tmp.getRoot().getPath();
        // One call writes both the single and the double dictionary sample, reporting each path on
        // its own line.
        assertEquals("Created Database sample file [ " + dir + "/egmAusSingleDictDbResource.txt ]\nCreated Database sample file [ "
                + dir + "/egmAusDoubleDictDbResource.txt ]\n", run("egmausdb create_sample_file --directory " + dir));
        File file = fill("egmAusSingleDictDbResource.txt", "AusDB");
        // Here the file is a bare argument; the Great Britain import below passes it with --file.
        assertEquals("Database resource imported [" + file + "]", run("egmausdb import " + file));
        File second = fill("egmAusDoubleDictDbResource.txt", "AusDB2");
        assertEquals("Database resource imported [" + second + "]", run("egmausdb import " + second));
        String list = run("egmausdb list");
        // Each resource is a table row with a padded name and a pool size; 4 comes from the sample
        // template.
        assertTrue(list, list.contains("| AusDB         | 4         |") && list.contains("| AusDB2        | 4         |"));
        assertEquals("Database AusDB's pool size set to 8", run("egmausdb poolsize set --name AusDB --poolsize 8"));
        String detail = run("egmausdb get --name AusDB");
        // get prints the name and pool size first, then properties as KEY = value lines; the path
        // was set by fill.
        assertTrue(detail, detail.startsWith("DATABASE NAME = AusDB\nPOOL SIZE = 8\n") && detail.contains("DICTIONARY_PATH1 = /data/AusDB"));

        // Export writes egmAusDbResource.txt into the out directory, which the test does not
        // create beforehand.
        assertTrue(run("egmausdb export --directory " + dir + "/out").startsWith("Database resource exported to file"));
        String exported = new String(Files.readAllBytes(new File(dir, "out/egmAusDbResource.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(exported, exported.contains("\"name\":\"AusDB\""));

        // Importing the same file again fails with null, and the duplicate is reported in the log.
        assertNull(run("egmausdb import " + file));
        assertTrue(log(), log().contains("Unable to import file " + file + ": Database resource already exists"));
        assertEquals("Database resource deleted", run("egmausdb delete --name AusDB"));
        // A second delete of the same name fails because the resource is gone.
        assertNull(run("egmausdb delete --name AusDB"));
        assertTrue(log(), log().contains("Unable to delete database resource: Resource does not exist"));
        assertNull(run("egmausdb poolsize set --name AusDB --poolsize 2"));
        assertTrue(log(), log().contains("Unable to update database resource: Resource does not exist"));
    }

    @Test
    public void managesGreatBritainDatabaseResources() throws Exception {
        String dir = tmp.getRoot().getPath();
        run("egmgbrdb create_sample_file --directory " + dir);
        File file = fill("egmGbrSingleDictDbResource.txt", "GbrDB");
        assertEquals("Database resource imported [" + file + "]", run("egmgbrdb import --file " + file));
        assertTrue(run("egmgbrdb list").contains("| GbrDB         | 4         |"));
        assertTrue(run("egmgbrdb get --name GbrDB").contains("DICTIONARY_PATH1 = /data/GbrDB"));
        // A pool size of 0 is rejected as not positive.
        assertNull(run("egmgbrdb poolsize set --name GbrDB --poolsize 0"));
        assertTrue(log(), log().contains("Unable to update database resource: The pool size must be a positive whole number: 0"));
        assertTrue(run("egmgbrdb export --directory " + dir).startsWith("Database resource exported to file"));
        assertEquals("Database resource deleted", run("egmgbrdb delete --name GbrDB"));
        assertNull(run("egmgbrdb get --name GbrDB"));
        assertTrue(log(), log().contains("Unable to get database resource: Resource does not exist"));
        // With no resources left, list returns null and logs No results.
        assertNull(run("egmgbrdb list"));
        assertTrue(log(), log().contains("No results"));

        // An Australia product in a Great Britain import fails the product check; only that
        // message is asserted.
        File aus = fill("egmAusSample.txt", "AusDB", "[{\"product\":\"InternationalGeocoder Australia\",\"module\":\"igeocode-GBR\",\"name\":\"AusDB\",\"properties\":{}}]");
        assertNull(run("egmgbrdb import " + aus));
        assertTrue(log(), log().contains("Invalid product name for InternationalGeocoder Great Britain database resource: InternationalGeocoder Australia"));
        // "[]" has just two characters, which counts as an empty file.
        assertNull(run("egmgbrdb import " + fill("egmEmpty.txt", "Empty", "[]")));
        assertTrue(log(), log().contains("Empty input file: Unable to add db resources"));
    }

    /**
     * Reads a sample already written into the temporary folder and fills it.
     */
    private File fill(String sample, String name) throws Exception {
        return fill(sample, name, new String(Files.readAllBytes(new File(tmp.getRoot(), sample).toPath()), StandardCharsets.UTF_8));
    }

    private File fill(String sample, String name, String template) throws Exception {
        // The filled file is written as <name>.json in the temporary root.
        File file = new File(tmp.getRoot(), name + ".json");
        // Order matters. The database name goes first, then each $$DICTIONARY_PATHn$$ with one
        // digit becomes /data/<name>, and only then does every other upper-case placeholder become
        // the name. $$DICTIONARY_PATH_NAME1$$ is not matched by the digit pattern, so it becomes
        // the bare name. Swapping the last two steps would turn paths into the bare name and break
        // the DICTIONARY_PATH1 = /data/... checks.
        String content = template.replace("$$DATABASE_NAME$$", name).replaceAll("\\$\\$DICTIONARY_PATH\\d\\$\\$", "/data/" + name)
                .replaceAll("\\$\\$[A-Z_0-9]+\\$\\$", name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
