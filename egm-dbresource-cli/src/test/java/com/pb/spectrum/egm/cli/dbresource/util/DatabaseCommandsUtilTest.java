/*
 * Checks DatabaseCommandsUtil in three areas: validating JSON resource arrays against a product
 * code, the JSON templates built for product codes, and comparing option arrays with the service's
 * options. Every validation runs through validate, which also asserts that the returned flag
 * agrees with whether any message was written.
 */
package com.pb.spectrum.egm.cli.dbresource.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DatabaseCommandsUtilTest {

    /**
     * One resource that passes validation for product code aus; the blank variant below is built
     * from it by string replacement.
     */
    private static final String AUS = "{\"product\":\"InternationalGeocoder Australia\",\"module\":\"igeocode-AUS\",\"name\":\"A\","
            + "\"properties\":{\"COUNTRY_CODE1\":\"AUS\",\"AUS_DICTIONARY_PATH1\":\"/d\",\"AUS_DICTIONARY_PATH_NAME1\":\"d\"}}";

    private static String validate(String content, String productCode) {
        StringBuffer msg = new StringBuffer();
        boolean flagged = new DatabaseCommandsUtil().dictionaryContentValidation(msg, false, content, productCode);
        // The message is also the assertion text, so a mismatch between flag and message shows
        // what was written.
        assertEquals(msg.toString(), flagged, msg.length() > 0);
        return msg.toString();
    }

    @Test
    public void acceptsAValidResource() {
        // Product code aus is accepted for a resource whose country code is AUS.
        assertEquals("", validate("[" + AUS + "]", "aus"));
    }

    @Test
    public void namesEachInvalidFieldOfTheFirstFailingResource() {
        assertEquals("Invalid product name for InternationalGeocoder Great Britain database resource: InternationalGeocoder Australia\n"
                + "Invalid module for InternationalGeocoder Great Britain database resource: igeocode-AUS\n", validate("[" + AUS + "]", "gbr"));
        // Sets the name to a single space and empties the COUNTRY_CODE1 and
        // AUS_DICTIONARY_PATH_NAME1 values; the module is untouched because its -AUS is not
        // preceded by a quote.
        String blank = AUS.replace("\"name\":\"A\"", "\"name\":\" \"").replace("\"AUS\",", "\"\",").replace("\"d\"}", "\"\"}");
        String msg = validate("[" + blank + "," + blank.replace("igeocode-AUS", "x") + "]", "AUS");
        assertTrue(msg, msg.startsWith("Dictionary name is not provided in input file.\n"));
        assertTrue(msg, msg.contains("Country code is not provided in input file.\n") && msg.contains("Dictionary path name is not provided in input file.\n"));
        // The second resource's module x is never reported, so checking stops after the first
        // resource that fails.
        assertFalse(msg, msg.contains("Invalid module"));
        // An empty array gets this one message, with no trailing newline.
        assertEquals("Empty input file: Unable to add db resources", validate("[]", "aus"));
        // Braces around an object make the content invalid JSON.
        assertTrue(validate("{" + AUS + "}", "aus").startsWith("Invalid JSON content in input file: "));
    }

    @Test
    public void templatesCarryTheProductsOfTheirCodes() {
        DatabaseCommandsUtil util = new DatabaseCommandsUtil();
        JSONObject world = util.createSingleDictGlobalJSONFile("World").getJSONObject(0);
        assertEquals("InternationalGeocoder World", world.getString("product"));
        assertEquals("igeocode-XMW", world.getString("module"));
        // The single-dictionary global template for World has product InternationalGeocoder World,
        // module igeocode-XMW and a country count of one.
        assertEquals("1", world.getJSONObject("properties").getString("COUNTRY_COUNT"));
        JSONObject global = util.createDoubleDictGlobalJSONFile("global").getJSONObject(0);
        assertEquals("igeocode-global", global.getString("module"));
        JSONObject other = util.createDoubleDictJSONFile("xyz").getJSONObject(0);
        // An unrecognised code such as xyz still yields the Great Britain product.
        assertEquals("InternationalGeocoder Great Britain", other.getString("product"));
        assertEquals("2", other.getJSONObject("properties").getString("DICTIONARY_COUNT"));
        assertEquals(4, util.createSingleDictJSONFile("aus").getJSONObject(0).getInt("maxActive"));
    }

    @Test
    public void comparesOptionsWithTheService() {
        JSONArray input = new JSONArray("[{\"name\":\"Pool\",\"value\":\"4\"},{\"name\":\"path\",\"value\":\"/A\"},{\"name\":\"odd\",\"value\":\"1\"}]");
        JSONArray service = new JSONArray("[{\"name\":\"pool\",\"value\":\"8\"},{\"name\":\"PATH\",\"value\":\"/a\"}]");
        // Pool and pool differ only in case but have values 4 and 8, so the input entry is
        // returned as given; path and PATH, with /A and /a, compare equal ignoring case and are
        // dropped; odd has no service counterpart and becomes an InvalidOption entry.
        assertEquals("[{\"name\":\"Pool\",\"value\":\"4\"},{\"InvalidOption\":\"odd\"}]",
                new DatabaseCommandsUtil().compareJsonArray(input, service).toString());
    }
}
