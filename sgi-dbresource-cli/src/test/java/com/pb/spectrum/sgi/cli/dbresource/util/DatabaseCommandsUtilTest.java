/*
 * Calls DatabaseCommandsUtil directly, without the CLI. It checks resource validation, where a
 * true result means problems were found and each problem adds one line to the given StringBuffer.
 * It also covers the placeholder templates, the comparison of option arrays, and reading an entry
 * from a country jar that is located from a database's data folder.
 */
package com.pb.spectrum.sgi.cli.dbresource.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseCommandsUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void validatesResourcesForGlobalGeocode() {
        DatabaseCommandsUtil util = new DatabaseCommandsUtil();
        JSONObject resource = util.createSingleDictJSONFile("GlobalGeocode").getJSONObject(0);
        StringBuffer msg = new StringBuffer();
        // The unchanged template passes even with the product given in lower case, and nothing is
        // added to the buffer.
        assertFalse(util.dictionaryContentValidation(msg, false, "[" + resource + "]", "globalgeocode"));
        assertEquals("", msg.toString());

        // Three faults at once (a wrong module, an empty name and a path of one space) give three
        // lines in that order; a blank path counts as not provided.
        resource.put("module", "SGI").put("name", "").getJSONObject("properties").put("DICTIONARY_PATH_NAME1", " ");
        assertTrue(util.dictionaryContentValidation(msg, false, "[" + resource + "]", "GlobalGeocode"));
        assertEquals("Invalid module for GlobalGeocode database resource: SGI\nDictionary name is not provided in input file.\n"
                + "Dictionary path name is not provided in input file.\n", msg.toString());

        StringBuffer unknown = new StringBuffer();
        // With an unknown product argument and an empty country code, both problems are reported.
        assertTrue(new DatabaseCommandsUtil().dictionaryContentValidation(unknown, false, "[{\"product\":\"GlobalGeocode\",\"properties\":{\"COUNTRY_CODE1\":\"\"}}]", "other"));
        assertEquals("Invalid product name for  database resource: GlobalGeocode\nCountry code is not provided in input file.\n", unknown.toString());

        StringBuffer malformed = new StringBuffer();
        // Braces around the object make the text invalid JSON, which is reported after a fixed
        // prefix.
        assertTrue(util.dictionaryContentValidation(malformed, false, "{" + resource + "}", "GlobalGeocode"));
        assertTrue(malformed.toString().startsWith("Invalid JSON content in input file: "));
    }

    @Test
    public void buildsTemplatesAndComparesOptions() {
        DatabaseCommandsUtil util = new DatabaseCommandsUtil();
        JSONObject single = util.createSingleDictGlobalJSONFile("GlobalGeocode").getJSONObject(0);
        assertEquals("GlobalGeocode", single.getString("product"));
        // In the global template the country code placeholder sits inside the property key, so a
        // text replacement over the whole file fills keys as well as values.
        assertEquals("$$DICTIONARY_PATH1$$", single.getJSONObject("properties").getString("$$COUNTRY_CODE1$$_DICTIONARY_PATH1"));
        assertEquals(6, util.createDoubleDictGlobalJSONFile("GlobalGeocode").getJSONObject(0).getJSONObject("properties").length());
        assertEquals("$$DICTIONARY_PATH1$$;$$DICTIONARY_PATH2$$",
                util.createDoubleDictJSONFile("GlobalGeocode").getJSONObject(0).getJSONObject("properties").getString("BASE_DB_PATH"));
        JSONArray input = new JSONArray("[{\"name\":\"a\",\"value\":\"1\"},{\"name\":\"B\",\"value\":\"X\"},{\"name\":\"c\",\"value\":\"3\"}]");
        // By this expectation, a matches A apart from case and keeps its own value 1. B is left
        // out, since its value equals x apart from case. c, which is absent from the second array,
        // becomes an InvalidOption entry.
        assertEquals("[{\"name\":\"a\",\"value\":\"1\"},{\"InvalidOption\":\"c\"}]",
                util.compareJsonArray(input, new JSONArray("[{\"name\":\"A\",\"value\":\"2\"},{\"name\":\"b\",\"value\":\"x\"}]")).toString());
    }

    @Test
    public void readsAnEntryOfTheCountryJarBesideTheDatabase() throws Exception {
        // Given db/data, the jar is looked for in db/lib/lib, and the result is null before any
        // jar exists there, or when the path is the temporary root.
        File lib = tmp.newFolder("db", "lib", "lib");
        File data = tmp.newFolder("db", "data");
        assertNull(new DatabaseCommandsUtil().readFileFromJar(data.getPath(), "meta/info.txt"));
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "spectrum-usa.jar")))) {
            jar.putNextEntry(new JarEntry("meta/info.txt"));
            jar.write("USA dictionary".getBytes(StandardCharsets.UTF_8));
        }
        // An empty file with another name lies beside the jar, and the read is still expected to
        // return the entry from spectrum-usa.jar.
        new File(lib, "other.jar").createNewFile();
        try (InputStream in = new DatabaseCommandsUtil().readFileFromJar(data.getPath(), "meta/info.txt")) {
            assertEquals("USA dictionary", IOUtils.toString(in, StandardCharsets.UTF_8));
        }
        // An entry that is not in the jar also gives null.
        assertNull(new DatabaseCommandsUtil().readFileFromJar(data.getPath(), "meta/none.txt"));
        assertNull(new DatabaseCommandsUtil().readFileFromJar(tmp.getRoot().getPath(), "meta/info.txt"));
    }
}
