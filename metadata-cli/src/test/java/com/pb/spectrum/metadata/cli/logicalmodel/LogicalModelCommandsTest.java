/*
 * Drives the logicalmodel commands through CliHarness.run and checks their exact output. It covers
 * listing, export to archives named mi_logicalModel_ plus the model name plus .smilm, import with
 * and without --updateIfExists, and bulk export and import of a directory. rename edits an archive
 * so that a model can be imported under another name.
 */
package com.pb.spectrum.metadata.cli.logicalmodel;

import static com.pb.spectrum.api.cli.CliHarness.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.api.cli.CliHarness;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

public class LogicalModelCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public final ExternalResource standIn = CliHarness.standIn();

    @Test
    public void listsExportsAndImportsLogicalModels() throws Exception {
        assertTrue(run("logicalmodel list").contains("| Sales               |"));
        String dir = tmp.getRoot().getPath();
        assertEquals("Logical Model Sales exported successfully", run("logicalmodel export Sales --outputDirectory " + dir + " --exportDependency true"));
        File archive = new File(dir, "mi_logicalModel_Sales.smilm");
        assertTrue(archive.isFile());

        // Without --updateIfExists an existing model is refused, and the error is the whole
        // output.
        assertEquals("Error: LogicalModel Sales already exists", run("logicalmodel import " + archive));
        assertEquals("Logical Model Sales imported successfully", run("logicalmodel import " + archive + " --updateIfExists true"));
        File renamed = rename(archive, "Sales", "Returns", "OrdersPM", "ReturnsPM");
        // The renamed model imports, but its renamed dependency ReturnsPM does not exist, so a
        // warning line follows the success line.
        assertEquals("Logical Model Returns imported successfully\nWarning: Missing dependencies of Returns: PhysicalModel ReturnsPM",
                run("logicalmodel import " + renamed));
        assertTrue(run("logicalmodel list").contains("| Returns             |"));
        assertEquals("Unable to export Logical Model as it does not exist", run("logicalmodel export Nothing --outputDirectory " + dir));
    }

    @Test
    public void exportsAndImportsInBulk() throws Exception {
        File out = new File(tmp.getRoot(), "all");
        assertEquals("Logical Model Sales exported successfully", run("logicalmodel bulkExport " + out));
        rename(new File(out, "mi_logicalModel_Sales.smilm"), "Sales", "Refunds", "OrdersPM", "OrdersPM");
        // bulkImport reports each archive on its own line: the renamed copy Refunds succeeds and
        // the original Sales is refused as existing.
        assertEquals("Logical Model Refunds imported successfully\nError: LogicalModel Sales already exists",
                run("logicalmodel bulkImport " + out + " --importDependency true"));
        assertEquals("input directory: " + new File(out, "none") + " does not exists", run("logicalmodel bulkImport " + new File(out, "none")));
        // A file given instead of a directory yields no imports.
        assertEquals("Unable to import any Logical Model", run("logicalmodel bulkImport " + new File(out, "mi_logicalModel_Sales.smilm")));
    }

    private File rename(File archive, String from, String to, String dependencyFrom, String dependencyTo) throws Exception {
        // Replaces the dependency name everywhere, but the resource name only in resourceName
        // fields written with unescaped quotes, so other occurrences of the old name stay.
        String json = new String(Files.readAllBytes(archive.toPath()), StandardCharsets.UTF_8).replace(dependencyFrom, dependencyTo)
                .replace("\"resourceName\":\"" + from + "\"", "\"resourceName\":\"" + to + "\"");
        // Writes a new archive beside the original, which is kept, so a later bulk import sees
        // both.
        File copy = new File(archive.getParentFile(), "mi_logicalModel_" + to + ".smilm");
        Files.write(copy.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return copy;
    }
}
