/*
 * Spring Shell commands that manage one product's database resources on a server through REST
 * calls. Each command gets a RESTConnection from the injected CliContext, so setContext must have
 * run before any command is used. Most commands build their URL from RESOURCE_SERVICE_URL plus the
 * product and module segments, and optionally a database name. They then print the server's JSON
 * as text, write it to a file, or send a change. Import first validates a local JSON file, then
 * checks its dictionary path with the server, and posts only when no resource exists yet. Failures
 * are logged at SEVERE and the command returns null.
 */
package com.pb.spectrum.sgi.cli.dbresource;

import com.pb.spectrum.api.cli.ASCIITableGenerator;
import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.api.cli.RESTConnection;
import com.pb.spectrum.sgi.cli.dbresource.util.DatabaseCommandsUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.shell.support.util.FileUtils;
import org.springframework.stereotype.Component;

@Component
public class EGMSGIDatabaseCommands implements CommandMarker {
    /**
     * Named after the runtime class; every failure path writes its reason here rather than
     * returning it to the shell.
     */
    Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Base path: list, get, delete and poolsize append product, module and sometimes a database
     * name, while import posts straight to this base.
     */
    public static final String RESOURCE_SERVICE_URL = "/productapi/PlatformConfiguration/resource/dbresources";
    /**
     * Platform line separator used to join the lines that getResource builds.
     */
    static final String NEW_LINE = System.getProperty("line.separator");
    /**
     * PRODUCT_NAME also names the exported and sample files and the verify endpoint used by
     * import.
     */
    private static final String PRODUCT_NAME = "GlobalGeocode";
    private static final String MODULE_NAME = "GlobalGeocode";
    /**
     * Stays null until Spring calls setContext; a command run earlier fails inside its try block
     * and lands in the Throwable handler.
     */
    private CliContext context;

    @Autowired
    public void setContext(CliContext context) {
        this.context = context;
    }

    /**
     * Fetches the whole resource list and writes the response text unchanged; with directory "out"
     * the file is out/ followed by PRODUCT_NAME and "DbResource.txt".
     */
    @CliCommand(value = "globalgeocodedb export", help = "export GlobalGeocode database resources")
    public String exportResource(
            @CliOption(key = {"", "o", "directory"}, mandatory = false, help = "Output directory", unspecifiedDefaultValue = ".") String outputDirectory) {

        // Only used in the generic error message; the file actually written is built below from
        // the same parts.
        String resourceFileName = outputDirectory + "/" + PRODUCT_NAME + "DbResource.txt";
        try {
            RESTConnection connection = context.getConnection();
            String url = RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME + "/" + MODULE_NAME;
            String result = connection.get(url, MediaType.APPLICATION_JSON_TYPE);
            // A null or empty response writes no file and returns null.
            if (StringUtils.isEmpty(result)) {
                logger.severe("No results");
                return null;
            } else {
                File outputDir = new File(outputDirectory);
                // Creates the directory and any missing parents before the writer opens the file.
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                File resourceFile = new File(outputDirectory, PRODUCT_NAME + "DbResource.txt");
                // FileWriter truncates an existing file, and try-with-resources closes and flushes
                // the writer even if write throws.
                try (Writer writer = new BufferedWriter(new FileWriter(resourceFile))) {
                    writer.write(result);
                }

                return "Database resource exported to file [" + resourceFile + "]";
            }
        } catch (CliRESTException e) {
            logger.severe("Unable to export database resource: " + e.getServerMessage());
            return null;
        } catch (Throwable e) {
            logger.severe("Unable to export database resource to file [" + resourceFileName + "] " + e.getMessage());
            return null;
        }
    }

    /**
     * Parses the response as a JSON array and renders it as a table with two columns; an empty
     * array returns null, and a response that is not an array throws into the Throwable handler.
     */
    @CliCommand(value = "globalgeocodedb list", help = "list GlobalGeocode database resources")
    public String listResource() {

        try {
            RESTConnection connection = context.getConnection();
            String url = RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME + "/" + MODULE_NAME;
            String resourceJSONStr = connection.get(url, MediaType.APPLICATION_JSON_TYPE);
            JSONArray jsonArray = new JSONArray(resourceJSONStr);
            if (jsonArray.length() == 0) {
                logger.severe("No results");
                return null;
            } else {
                ASCIITableGenerator tableGenerator = new ASCIITableGenerator();
                // Each header pairs a column title with the JSON key name or maxActive.
                tableGenerator.addHeader("database name", "name");
                tableGenerator.addHeader("pool size", "maxActive");

                return tableGenerator.generateTable(jsonArray);
            }
        } catch (CliRESTException e) {
            logger.severe("Unable to list database resource: " + e.getServerMessage());
            return null;
        } catch (Throwable e) {
            logger.severe("Unable to list database resources" + e.getMessage());
            return null;
        }
    }

    /**
     * Fetches one resource by name; for {"name":"db1","maxActive":4,"properties":{"A":"x"}} it
     * returns "DATABASE NAME = db1", "POOL SIZE = 4" and "A = x", joined by NEW_LINE.
     */
    @CliCommand(value = "globalgeocodedb get", help = "get detail info of a GlobalGeocode database resource")
    public String getResource(
            @CliOption(key ={"n", "name"}, mandatory = true, help = "Database name" ) String dbname ) {

        try {
            RESTConnection connection = context.getConnection();
            // The name is appended to the path as given, without URL encoding.
            String url =  RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME + "/" + MODULE_NAME + "/" + dbname;
            String resourceJSONStr = connection.get(url, MediaType.APPLICATION_JSON_TYPE);
            if (StringUtils.isEmpty(resourceJSONStr)) {
                logger.severe("No results");
                return null;
            }
            String ret = "";
            JSONObject jsonObject = new JSONObject(resourceJSONStr);

            // isNull is true for an absent key or JSON null, so each part is optional; without a
            // name the result starts with NEW_LINE before POOL SIZE.
            if( ! jsonObject.isNull( "name" ) ) {
                String name = jsonObject.getString( "name" );
                ret = ret + "DATABASE NAME = " + name;
            }

            if( ! jsonObject.isNull( "maxActive" ) ) {
                // Reads through get and toString so a numeric pool size such as 4 prints as text.
                String poolsize = jsonObject.get( "maxActive" ).toString();
                ret = ret + NEW_LINE + "POOL SIZE = " + poolsize ;
            }


            if( ! jsonObject.isNull( "properties" ) ) {
                String jsonStr = jsonObject.get("properties").toString();
                // Rebuilt from its string form; JSONObject key order is not guaranteed, so the
                // property lines may not follow the server's order.
                JSONObject properties = new JSONObject( jsonStr );
                Iterator<String> keys = properties.keys();
                while( keys.hasNext() ){
                    String key = keys.next();
                    String value = properties.getString(key);
                    ret = ret + NEW_LINE + key + " = " + value  ;
                }
            }

            return ret;
        } catch (CliRESTException e) {
            // A 404 gets a fixed "does not exist" message; other statuses log the server's
            // message.
            if (e.getStatus().equals(Response.Status.NOT_FOUND)) {
                logger.severe("Unable to get database resource: Resource does not exist");
                return null;
            } else {
                logger.severe("Unable to get database resource: " + e.getServerMessage());
                return null;
            }
        } catch (Throwable e) {
            logger.severe("Unable to get database resources" + e.getMessage());
            return null;
        }
    }
    /**
     * Import steps are: read the file, validate it locally, find the dictionary path, ask the
     * server to verify it, refuse if any resource already exists, then post the file contents.
     */
    @CliCommand(value = "globalgeocodedb import", help = "import database resources")
    public String createResource(
            @CliOption(key = {"", "f", "file"}, mandatory = true, help = "egm database property file") String file) {

        try {
            RESTConnection connection = context.getConnection();
            // A relative path resolves against the shell's working directory.
            File dbresourceFile = new File(file);
            if (!dbresourceFile.exists()) {
                logger.severe("Database resource file does not exist: " + dbresourceFile.getAbsoluteFile());
                return null;
            }
            String contents = FileUtils.read(dbresourceFile);
            StringBuffer msg = new StringBuffer();
            boolean msgFlag=false;
            DatabaseCommandsUtil util = new DatabaseCommandsUtil();
            // A true result means the content was rejected, with the reasons collected in msg.
            msgFlag = util.dictionaryContentValidation(msg, msgFlag, contents, PRODUCT_NAME);
            if (msgFlag) {
                logger.severe(msg.toString());
                return null;
            }
            //Getting dictionary path for validation
            String path = null;
            JSONObject jsonObj = null;
            // The contents are parsed again here, and only the first array element's properties
            // are examined.
            JSONArray jsonArray = new JSONArray(contents);
            if (jsonArray != null &&  jsonArray.length() > 0) {
                jsonObj = jsonArray.getJSONObject(0);
            }
            // The validation above refuses "[]"; an empty array written with white space still
            // leaves jsonObj null here, and the failure goes to the Throwable handler.
            jsonObj = jsonObj.getJSONObject("properties");
            // getNames returns null for an empty properties object, and the loop then throws into
            // the Throwable handler.
            String[] keys=JSONObject.getNames(jsonObj);
            for( String name:keys){
                // Takes the first key containing DICTIONARY_PATH but not DICTIONARY_PATH_:
                // "X_DICTIONARY_PATH" matches, "DICTIONARY_PATH_2" is skipped, and getNames order
                // decides between several matches.
                if(  name.contains("DICTIONARY_PATH") && ! name.contains("DICTIONARY_PATH_")){
                    path = jsonObj.getString(name);
                    break;
                }
            }
            //Validating the dictionary path
            if (path != null && path.trim().length() > 0) {
                // The path is URL-encoded as a query value, so "C:\dict" becomes "C%3A%5Cdict".
                String validationofFolderUrl = "/managers/"+PRODUCT_NAME+"/verify?rootFolder="+URLEncoder.encode(path, "UTF-8");
                String resourceJSONStr = connection.get(validationofFolderUrl, MediaType.APPLICATION_JSON_TYPE);
                JSONObject jsonObject = new JSONObject(resourceJSONStr);
                boolean isValidFolder = false;
                // A missing isValid leaves the folder invalid; parsing the string form accepts
                // both boolean true and the text "true".
                if (!jsonObject.isNull("isValid")) {
                    isValidFolder = Boolean.parseBoolean(jsonObject.get("isValid").toString());
                }
                 // The invalid folders are printed to standard output, one per comma-separated
                 // piece, whatever isValid says.
                 if (!jsonObject.isNull("invalidFolderList")) {
                    System.out.println("Invalid Folder locations found.");
                    String[] value = jsonObject.get("invalidFolderList").toString().split(",");
                    for (String string : value) {
                        System.out.println(string);
                    }
                 }
                 if (isValidFolder) {
                    String url = RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME + "/" + MODULE_NAME;
                    resourceJSONStr = connection.get(url, MediaType.APPLICATION_JSON_TYPE);
                    jsonArray = new JSONArray(resourceJSONStr);
                    // Only one resource is allowed, so any existing one stops the import before
                    // anything is posted.
                    if (jsonArray.length() > 0) {
                        logger.severe("Database already added. More than one database is not allowed.");
                        return null;
                    }
                    // The file text is posted unchanged to the base URL, not the product/module
                    // path, and the response body is discarded.
                    connection.post(RESOURCE_SERVICE_URL, contents,
                            MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);
                    return "Database resource imported [" + file + "]";
                } else {
                    logger.severe("unable to add the database resource due to invalid paths");
                    return null;
                }
            } else {
                logger.severe("unable to add the database resource due to invalid paths");
                return null;
            }
        } catch (CliRESTException e) {
            // A 409 from the server gets its own "already exists" message.
            if (e.getStatus().equals(Response.Status.CONFLICT)) {
                logger.severe("Unable to import file " + file + ": Database resource already exists");
                return null;
            }
            logger.severe("Unable to import file " + file + ": " + e.getServerMessage());
            return null;
        } catch (Throwable e) {
            logger.severe("Unable to import file " + file + e.getMessage());
            return null;
        }
    }

    /**
     * Sends DELETE for the named resource and reports success whenever no exception is thrown; a
     * 404 gets a fixed message.
     */
    @CliCommand(value = "globalgeocodedb delete", help = "delete a GlobalGeocode database resource")
    public String deleteResource(
            @CliOption(key ={"n", "name"}, mandatory = true, help = "Database name" ) String dbname ) {

        try {
            RESTConnection connection = context.getConnection();
            connection.delete(RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME + "/" + MODULE_NAME + "/" +dbname);
            return "Database resource deleted";
        } catch (CliRESTException e) {
            if (e.getStatus().equals(Response.Status.NOT_FOUND)) {
                logger.severe("Unable to delete database resource: Resource does not exist");
                return null;
            } else {
                logger.severe("Unable to delete database resource: " + e.getServerMessage());
                return null;
            }
        } catch (Throwable e) {
            logger.severe("Unable to delete database resource" + e.getMessage());
            return null;
        }
    }

    /**
     * Sends the pool size as a plain-text PUT to the resource's poolsize path: name db1 with -s 10
     * sends body "10" to .../db1/poolsize, and leaving out -s sends 4.
     */
    @CliCommand(value = "globalgeocodedb poolsize set", help = "set pool size of a GlobalGeocode database resource")
    public String updateResource(
            @CliOption(key ={"n", "name"}, mandatory = true, help = "Database name" ) String dbname ,
            @CliOption(key ={"s", "poolsize"}, mandatory = false, help = "Database pool size", unspecifiedDefaultValue = "4" ) int maxactive ) {

        try {
            RESTConnection connection = context.getConnection();
            connection.put( RESOURCE_SERVICE_URL  + "/" + PRODUCT_NAME + "/" + MODULE_NAME + "/" +dbname  + "/poolsize" , String.valueOf(maxactive), MediaType.TEXT_PLAIN_TYPE, MediaType.TEXT_PLAIN_TYPE);
            return "Database " + dbname + "'s pool size set to " + String.valueOf(maxactive) ;
        } catch (CliRESTException e) {
            if (e.getStatus().equals(Response.Status.NOT_FOUND)) {
                logger.severe("Unable to update database resource: Resource does not exist");
                return null;
            } else {
                logger.severe("Unable to update database resource: " + e.getServerMessage());
                return null;
            }
        } catch (Throwable e) {
            logger.severe("Unable to update database resource" + e.getMessage());
            return null;
        }
    }

    /**
     * Writes two sample files built by DatabaseCommandsUtil, one for a single dictionary and one
     * for two, into the output directory.
     */
    @CliCommand(value = "globalgeocodedb create_sample_file", help = "create sample json files of GlobalGeocode DB resources")
    public String createSampleFiles(
            @CliOption(key = {"", "o", "directory"}, mandatory = false, help = "Output directory" ,unspecifiedDefaultValue = ".") String outputDirectory) {

        // The single-dictionary file name is fixed text, while the double-dictionary name below is
        // built from PRODUCT_NAME.
        String resourceFileName = outputDirectory + "/GeocodeGlobalSingleDictDbResource.txt";
        JSONArray jsonArray = null ;
        StringBuffer message= new StringBuffer();
        DatabaseCommandsUtil util = new DatabaseCommandsUtil();
        jsonArray = util.createSingleDictJSONFile(PRODUCT_NAME);
        File outputDir = new File(outputDirectory);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        File outputFile = new File(resourceFileName);
        try {
            try (Writer writer = new BufferedWriter(new FileWriter(outputFile))) {
                // Adds a newline after every comma, including commas inside string values, so
                // {"a":1,"b":2} is written as {"a":1, newline, "b":2}.
                writer.write(jsonArray.toString().replaceAll(",", ",\n"));
            }
            message.append("Created Database sample file [ "+resourceFileName+" ]\n");
        } catch (Throwable e) {
            logger.severe("Unable to create Database sample file [ "+resourceFileName+" ]" + e.getMessage());
            message.append("Unable to create Database sample file [ "+resourceFileName+" ]" + e.getMessage()+"\n");
            // If the first file fails, the method returns null and does not try the second file.
            return null;
        }

        resourceFileName = outputDirectory + "/" + PRODUCT_NAME + "DoubleDictDbResource.txt";
        jsonArray = util.createDoubleDictJSONFile(PRODUCT_NAME);
        outputFile = new File(resourceFileName);
        try {
            try (Writer writer = new BufferedWriter(new FileWriter(outputFile))) {
                writer.write(jsonArray.toString().replaceAll(",", ",\n"));
            }
            message.append("Created Database sample file [ "+resourceFileName+" ]\n");
        } catch (Throwable e) {
            logger.severe("Unable to create Database sample file [ "+resourceFileName+" ]" + e.getMessage());
            message.append("Unable to create Database sample file [ "+resourceFileName+" ]" + e.getMessage()+"\n");
            return null;
        }
        // On success, returns both "Created" lines, each ending in a newline.
        return message.toString() ;
    }

}
