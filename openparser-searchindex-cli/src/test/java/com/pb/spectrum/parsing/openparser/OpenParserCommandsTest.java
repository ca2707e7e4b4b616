/*
 * Drives the openparser domain and culture commands through CliHarness.run. On success run returns
 * the command's output; on failure the tests expect null and look for the reason in
 * CliHarness.log. For round trips, write puts edited XML into the temporary folder and the test
 * imports it back.
 */
package com.pb.spectrum.parsing.openparser;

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

public class OpenParserCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public final ExternalResource standIn = CliHarness.standIn();

    @Test
    public void listsExportsAndImportsDomains() throws Exception {
        // Each domain is a table row of name, description and a third column, which is true for
        // the existing Names domain.
        assertTrue(run("openparser domain list").contains("| Names | Person names | true      |"));
        File out = new File(tmp.getRoot(), "out");
        // Export writes Names.xml into the given directory, which did not exist before.
        assertEquals("Open parser domain exported [Names]", run("openparser domain export Names --directory " + out));
        String xml = new String(Files.readAllBytes(new File(out, "Names.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.startsWith("<domain name=\"Names\""));

        // A copy of the exported XML with a new name and description becomes a second domain.
        File domain = write("Places.xml", xml.replace("name=\"Names\" description=\"Person names\"", "name=\"Places\" description=\"Place names\""));
        assertEquals("Domain imported [" + domain + "]", run("openparser domain import " + domain));
        // The imported domain is listed with false in the third column.
        assertTrue(run("openparser domain list").contains("| Places | Place names  | false     |"));
    }

    @Test
    public void reportsDomainErrors() throws Exception {
        // A failed export prints nothing; the reason is only in the log.
        assertNull(run("openparser domain export Unknown --directory " + tmp.getRoot()));
        assertTrue(log(), log().contains("Unable to find open parser domain [Unknown]"));
        File existing = write("Names.xml", "<domain name=\"Names\" description=\"again\"/>");
        // A domain name that already exists is refused even when its description differs.
        assertNull(run("openparser domain import " + existing));
        assertTrue(log(), log().contains("Domain already exists: " + existing));
        // A missing file is reported in the output with its absolute path.
        assertEquals("Domain file does not exist: " + new File(tmp.getRoot(), "none.xml").getAbsoluteFile(),
                run("openparser domain import " + new File(tmp.getRoot(), "none.xml")));
    }

    @Test
    public void exportsAndImportsCultures() throws Exception {
        String path = new File(tmp.getRoot(), "cultures").getPath();
        // Culture export appends .xml to the given path.
        assertEquals("Open parser cultures exported [" + path + ".xml]", run("openparser culture export " + path));
        String cultures = new String(Files.readAllBytes(new File(path + ".xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(cultures.contains("Global Culture"));

        File changed = write("changed.xml", "<cultures><culture name=\"fr\"/></cultures>");
        assertEquals("Cultures imported [" + changed + "]", run("openparser culture import " + changed));
        run("openparser culture export " + path);
        // Import replaces all cultures: exporting again gives back exactly the imported text.
        assertEquals("<cultures><culture name=\"fr\"/></cultures>", new String(Files.readAllBytes(new File(path + ".xml").toPath()), StandardCharsets.UTF_8));

        // Unclosed XML is refused, with the reason in the log.
        assertNull(run("openparser culture import " + write("bad.xml", "<cultures>")));
        assertTrue(log(), log().contains("Unable to import culture: "));
    }

    private File write(String name, String content) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
