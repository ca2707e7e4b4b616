/*
 * Spring Shell commands for the database resources of the Australian international geocoder
 * module, covering export, list, get, import, delete, pool-size update and sample-file creation.
 * Each server command gets a RESTConnection from the injected CliContext and builds a path under
 * RESOURCE_SERVICE_URL. Import posts to the bare base path, and the other server commands add the
 * product and module names and, where needed, a database name. Output is returned as the command's
 * string, while caught failures are logged at severe level and end in a null return. setContext
 * must run before any server command, because each one calls context.getConnection() first.
 */
package com.pb.spectrum.egm.cli.dbresource;

import com.pb.spectrum.api.cli.ASCIITableGenerator;
import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.api.cli.RESTConnection;
import com.pb.spectrum.egm.cli.dbresource.util.DatabaseCommandsUtil;
import com.pb.spectrum.egm.cli.dbresource.util.EgmCLIConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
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
public class EGMAusDatabaseCommands implements CommandMarker {

    /**
     * The logger is per instance and named from the runtime class, so all messages from these
     * commands appear under this class's name.
     */
    Logger logger = Logger.getLogger(this.getClass().getName()); 
    
    /**
     * This is the shared base path of the server's database-resource API. Import posts here
     * directly, and the other server commands append further path segments.
     */
    public static final String RESOURCE_SERVICE_URL = "/productapi/PlatformConfiguration/resource/dbresources";
    /**
     * Platform line separator, used only when building the multi-line text returned by
     * getResource.
     */
    static final String NEW_LINE = System.getProperty("line.separator");
    
    /**
     * PRODUCT_NAME and MODULE_NAME become two path segments in order. For example, the list URL is
     * "/productapi/PlatformConfiguration/resource/dbresources/InternationalGeocoder
     * Australia/igeocode-AUS", with the space left as is.
     */
    private static final String PRODUCT_NAME = "InternationalGeocoder Australia";
    private static final String MODULE_NAME = "igeocode-AUS";
    
    /**
     * The context is injected by setContext. It stays null until Spring calls that setter, so a
     * command run earlier fails on getConnection and takes its Throwable branch.
     */
    private CliContext context;

    
    @Autowired
    public void setContext(CliContext context) {
        this.context = context;
    }
    
    /**
     * Downloads the module's resource list as raw JSON and saves it unchanged, so the file can be
     * edited and passed back to import.
     */
    @CliCommand(value = "egmausdb export", help = "export australia database resources")
    public String exportResource(@CliOption(key = {"", "o", "directory"}, mandatory = false, help = "Output directory", unspecifiedDefaultValue = ".") String outputDirectory) {
        // This name is only used in the failure log. The file actually written is built on the
        // File(parent, child) line below.
        String resourceFileName = outputDirectory + "/egmAusDbResource.txt";
        try {
            RESTConnection connection = context.getConnection();
            
            String url = RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME+ "/" + MODULE_NAME;
            String result = connection.get(url, MediaType.APPLICATION_JSON_TYPE);
            
            
                // An empty or null response is treated as "nothing to export", and no directory or
                // file is created.
                if (StringUtils.isEmpty(result)) {
                    logger.severe("No results");
                    return null;
                }

                // Write out the .txt file
               
                File outputDir = new File(outputDirectory);
                // Missing parent directories are created so that FileWriter does not fail on a
                // fresh path. Any mkdirs failure is not checked here and shows up as an exception
                // from FileWriter.
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                File resourceFile = new File(outputDirectory, "egmAusDbResource.txt" );  
                
                // FileWriter truncates any existing file. try-with-resources closes and flushes
                // the BufferedWriter even if write throws.
                try (Writer writer = new BufferedWriter(new FileWriter(resourceFile))) {
                    writer.write(result);
                }
                
                return "Database resource exported to file [" + resourceFile + "]";            
            
        } catch (CliRESTException e) {
            // CliRESTException is caught before Throwable so the server's own message is logged.
            // Any other error, such as a file write failure, goes to the branch below.
            logger.severe("Unable to export database resource: " + e.getServerMessage());
        } catch (Throwable e) {
            logger.severe("Unable to export database resource to file [" + resourceFileName + "]" +  e.getMessage());
        }
        return null;
    }
    
    /**
     * Lists the module's resources as an ASCII table with one row per JSON array element.
     */
    @CliCommand(value = "egmausdb list", help = "list australia database resources")
    public String listResource() {
        
        try {
            RESTConnection connection = context.getConnection();

            String url = RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME+ "/" + MODULE_NAME;
           
            String resourceJSONStr = connection.get(url,MediaType.APPLICATION_JSON_TYPE);
            // The response must be a JSON array. A non-array or empty body makes this constructor
            // throw, which is handled by the Throwable branch.
            JSONArray jsonArray = new JSONArray(resourceJSONStr);
            if ( jsonArray.length() == 0)
            {
                logger.severe("No results");
                return null;
            }
           
            // Each header maps a column title to a JSON field. For example, an element
            // {"name":"db1","maxActive":4} becomes a row "db1 | 4".
            ASCIITableGenerator tableGenerator = new ASCIITableGenerator();
            tableGenerator.addHeader("database name", "name");
            tableGenerator.addHeader("pool size", "maxActive");
            
            return tableGenerator.generateTable(jsonArray);
            
        } catch (CliRESTException e) {
            logger.severe("Unable to list database resource: " + e.getServerMessage());
        } catch (Throwable e) {
            logger.severe("Unable to list database resources" + e.getMessage());
        }
        return null;
    }
    
    /**
     * Fetches one resource and formats it as "key = value" lines.
     */
    @CliCommand(value = "egmausdb get", help = "get detail info of a australia database resource")
    public String getResource(@CliOption(key = { "n", "name" }, mandatory = true, help = "Database name") final String dbname) {
        
        try {
            RESTConnection connection = context.getConnection();

            String url = RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME+ "/" + MODULE_NAME + "/" + dbname;
           
            String resourceJSONStr = connection.get(url,MediaType.APPLICATION_JSON_TYPE);
            if  ( StringUtils.isEmpty(resourceJSONStr ))
            {
                logger.severe("No results");
                return null;
            }
            
            // The result is built from whichever of name, maxActive and properties are present.
            // For example, {"name":"db1","maxActive":4,"properties":{"k":"v"}} yields "DATABASE
            // NAME = db1", "POOL SIZE = 4", "k = v" joined by NEW_LINE. If name is missing, the
            // text starts with a line separator.
            String ret = "";
            
            JSONObject jsonObject = new JSONObject(resourceJSONStr);
                
            if ( !jsonObject.isNull("name") )
            {
                String name =  jsonObject.getString("name");
                ret +="DATABASE NAME = " + name;
            }
              
            if ( !jsonObject.isNull("maxActive") )
            {
                // get(...).toString() is used because maxActive may be a number and not a string.
                String poolsize =  jsonObject.get("maxActive").toString();
                ret += NEW_LINE + "POOL SIZE = " + poolsize;
            }
            
            if  ( !jsonObject.isNull("properties") )
            {   
                // The properties value is reparsed from its string form into a JSONObject. Its
                // keys are listed in whatever order that object's iterator yields them.
                String jsonStr = jsonObject.get("properties").toString();
                JSONObject properties = new JSONObject(jsonStr);
                Iterator<String> keys = properties.keys();
    
                while( keys.hasNext() ) {
                    String key = keys.next();
                    String value = properties.getString(key);
                    ret += NEW_LINE + key + " = " + value;
                }
            }
            return ret;
        } catch (CliRESTException e) {
            // A 404 is reported as a missing resource. Any other HTTP status shows the server's
            // message.
            if (e.getStatus().equals(Response.Status.NOT_FOUND)) {
                logger.severe("Unable to get database resource: Resource does not exist");
            }
            else
            {
                logger.severe("Unable to get database resource: " + e.getServerMessage());
            }
        } catch (Throwable e) {
            logger.severe("Unable to get database resources" + e.getMessage());
        }
        return null;
    }
    
    /**
     * Reads a JSON file, validates it locally and posts it unchanged to create resources.
     */
    @CliCommand(value = "egmausdb import", help = "import database resources")
    public String createResource(@CliOption(key = { "", "f", "file" }, mandatory = true, help = "egm database property file") final String file) {
        try {
            RESTConnection connection = context.getConnection();
            
            // The file's existence is checked first, so a wrong path gets a clear message instead
            // of a read exception.
            File dbresourceFile = new File(file);
            if ( dbresourceFile.exists() == false)
            {
                logger.severe("Database resource file does not exist: " + dbresourceFile.getAbsoluteFile());
                return null;
            }
            
            String contents = FileUtils.read(dbresourceFile);
            
            StringBuffer msg = new StringBuffer();
            boolean msgFlag = false;
            
            DatabaseCommandsUtil util  = new DatabaseCommandsUtil();
            
            // The shared utility checks the content against the Australian rules set by
            // EgmCLIConstants.STR_AUS. A true result means validation failed, and msg then holds
            // the text to log. msgFlag is passed in as false and then replaced by the result.
            msgFlag = util.dictionaryContentValidation(msg,msgFlag,contents,EgmCLIConstants.STR_AUS);
            
            if ( msgFlag == true )
            {
              logger.severe(msg.toString());
              return null;
            }
                      
            String url = RESOURCE_SERVICE_URL;
            
            // Nothing is sent to the server if validation fails. The body is posted as JSON, and
            // the response is requested as plain text.
            connection.post(url, contents,MediaType.APPLICATION_JSON_TYPE,MediaType.TEXT_PLAIN_TYPE);
                 
            return "Database resource imported [" + file + "]";
        } catch (CliRESTException e) {
            // A 409 CONFLICT from the server is reported as the resource already existing.
            if ( e.getStatus().equals(Response.Status.CONFLICT)){
                logger.severe("Unable to import file " + file + ": Database resource already exists");
            }else{
                logger.severe("Unable to import file " + file + ": " +e.getServerMessage());
            }
        } catch (Throwable e) {
            logger.severe("Unable to import file " + file + e.getMessage());
        }
        return null;
    }

    @CliCommand(value = "egmausdb delete", help = "delete a australia database resource")
    public String deleteResource(@CliOption(key = { "n", "name" }, mandatory = true, help = "Database name") final String dbname) {
        try {
            RESTConnection connection = context.getConnection();
            
            String url = RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME+ "/" + MODULE_NAME + "/" + dbname;
            // The database name is appended as the last path segment.
            connection.delete(url);
            return "Database resource deleted";
        } catch (CliRESTException e) {
            if ( e.getStatus().equals(Response.Status.NOT_FOUND) ) {
                logger.severe("Unable to delete database resource: Resource does not exist");
            } else {
                logger.severe("Unable to delete database resource: " +e.getServerMessage());
            }
        } catch (Throwable e) {
            logger.severe("Unable to delete database resource" + e.getMessage());
        }
        return null;
    }
    

    /**
     * Replaces a resource's pool size. If --poolsize is omitted, Spring Shell supplies "4", which
     * becomes the int 4.
     */
    @CliCommand(value = "egmausdb poolsize set", help = "set pool size of a australia database resource")
    public String updateResource(@CliOption(key = { "n", "name" }, mandatory = true, help = "Database name") final String dbname, 
            @CliOption(key = { "s", "poolsize" }, mandatory = false, help = "Database pool size", unspecifiedDefaultValue = "4") final int maxactive ){
        try {
            RESTConnection connection = context.getConnection();
            
            String url = RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME+ "/" + MODULE_NAME + "/" + dbname + "/poolsize";
            // The new size is sent as a plain-text body. For example, "egmausdb poolsize set
            // --name db1 --poolsize 8" PUTs "8" to ".../igeocode-AUS/db1/poolsize".
            connection.put( url, String.valueOf(maxactive),MediaType.TEXT_PLAIN_TYPE,MediaType.TEXT_PLAIN_TYPE);
            return "Database " + dbname + "'s pool size set to " + String.valueOf(maxactive);
        } catch (CliRESTException e) {
            if ( e.getStatus().equals(Response.Status.NOT_FOUND) ) {
                logger.severe("Unable to update database resource: Resource does not exist");
            } else {
                logger.severe("Unable to update database resource: " +e.getServerMessage());
            }
        } catch (Throwable e) {
            logger.severe("Unable to update database resource" + e.getMessage());
        }
        return null;
    }
    
    /**
     * Writes two local template files, one for a single dictionary and one for a double
     * dictionary. The REST connection is not used.
     */
    @CliCommand(value = "egmausdb create_sample_file", help = "create sample json files of australia DB resources")
    public String createSampleFiles(@CliOption(key = {"", "o", "directory"}, mandatory = false, help = "Output directory", unspecifiedDefaultValue = ".") String outputDirectory ){
      
    String resourceFileName = outputDirectory + "/egmAusSingleDictDbResource.txt";
    JSONArray jsonArray = null;
    StringBuffer message = new StringBuffer();
    DatabaseCommandsUtil util  = new DatabaseCommandsUtil();
    
        // This call runs outside the try block, so an exception here is not caught by this
        // method's handlers.
        jsonArray = util.createSingleDictJSONFile(EgmCLIConstants.STR_AUS);
        File outputFile = new File(resourceFileName);
            
        try {
                try (Writer writer = new BufferedWriter(new FileWriter(outputFile))) {
                    // Every comma, including one inside a string value, gets a newline after it.
                    // This spreads the JSON over several lines for editing. The output directory
                    // is not created here, so it must already exist.
                    writer.write(jsonArray.toString().replaceAll(",", ",\n"));
                }
                message.append("Created Database sample file [ " + resourceFileName + " ]" + "\n");
            
        } catch (Throwable e) {
            logger.severe("Unable to create Database sample file [ " + resourceFileName + " ]" + e);
            message.append("Unable to create Database sample file [ " + resourceFileName + " ]" +  e.getMessage() + "\n");
            // If the first file fails, the method returns null without attempting the second file.
            return null;
        }

     // The same write-and-report steps are repeated for the double-dictionary template.
     resourceFileName = outputDirectory + "/egmAusDoubleDictDbResource.txt";
     jsonArray = util.createDoubleDictJSONFile(EgmCLIConstants.STR_AUS);
     outputFile = new File(resourceFileName);
        
        try {
            try (Writer writer = new BufferedWriter(new FileWriter(outputFile))) {
                writer.write(jsonArray.toString().replaceAll(",", ",\n"));
            }
            message.append("Created Database sample file [ " + resourceFileName + " ]" + "\n");
        
    } catch (Throwable e) {
        logger.severe("Unable to create Database sample file [ " + resourceFileName + " ]" +  e.getMessage());
        message.append("Unable to create Database sample file [ " + resourceFileName + " ]" +  e.getMessage() + "\n");
        return null;
    }   
    // On success, the result holds one "Created Database sample file" line for each of the two
    // files.
    return message.toString();
  }
}
