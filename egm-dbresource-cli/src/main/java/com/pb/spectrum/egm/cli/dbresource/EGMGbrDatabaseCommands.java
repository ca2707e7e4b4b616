/*
 * Spring Shell commands for the database resources of the Great Britain international geocoder
 * module, covering export, list, get, import, delete, pool-size update and sample-file creation.
 * Each server command takes a RESTConnection from the injected CliContext and builds its path
 * under RESOURCE_SERVICE_URL. Import posts to that base path alone, and the others add the product
 * name, the module name and, for single-resource commands, the database name. Output is returned
 * as the command's string, while caught failures are logged at severe level and return null.
 * setContext must run first, since every server command begins with context.getConnection().
 */
package com.pb.spectrum.egm.cli.dbresource;

import com.pb.spectrum.api.cli.ASCIITableGenerator;
import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.api.cli.RESTConnection;
import com.pb.spectrum.egm.cli.dbresource.util.DatabaseCommandsUtil;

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
public class EGMGbrDatabaseCommands implements CommandMarker {

    /**
     * The logger is per instance and named after the runtime class.
     */
    Logger logger = Logger.getLogger(this.getClass().getName());  
   
    /**
     * This is the base path of the database-resource API, used as is by import and extended by the
     * other server commands.
     */
    public static final String RESOURCE_SERVICE_URL = "/productapi/PlatformConfiguration/resource/dbresources";
    /**
     * Line separator placed between the lines of getResource output.
     */
    static final String NEW_LINE = System.getProperty("line.separator");
    
    /**
     * These two names form consecutive path segments. For example, get for db1 requests
     * "/productapi/PlatformConfiguration/resource/dbresources/InternationalGeocoder Great
     * Britain/igeocode-GBR/db1".
     */
    private static final String PRODUCT_NAME = "InternationalGeocoder Great Britain";
    private static final String MODULE_NAME = "igeocode-GBR";
    
    /**
     * The context stays null until setContext is called. A command run before then throws on
     * getConnection and ends in the Throwable handler.
     */
    private CliContext context;

    
    @Autowired
    public void setContext(CliContext context) {
        this.context = context;
    }
    
    /**
     * Saves the raw JSON list of this module's resources to egmGbrDbResource.txt in the chosen
     * directory.
     */
    @CliCommand(value = "egmgbrdb export", help = "export gbr database resources")
    public String exportResource(@CliOption(key = {"", "o", "directory"}, mandatory = false, help = "Output directory", unspecifiedDefaultValue = ".") String outputDirectory) {
        // This string appears only in the failure log. The written file's path comes from
        // File(parent, child) below.
        String resourceFileName = outputDirectory + "/egmGbrDbResource.txt";
        try {
            RESTConnection connection = context.getConnection();
            
            String url = RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME+ "/" + MODULE_NAME;
            String result = connection.get(url, MediaType.APPLICATION_JSON_TYPE);
            
     
                // An empty or null body ends the command before any directory or file is created.
                if (StringUtils.isEmpty(result)) {
                    logger.severe("No results");
                    return null;
                }

                // Write out the .txt file
               
                File outputDir = new File(outputDirectory);
                // Missing directories are created first so that FileWriter has a parent to write
                // into.
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                File resourceFile = new File(outputDirectory, "egmGbrDbResource.txt" );  
                
                // The existing file is overwritten. The writer is closed even when write throws.
                try (Writer writer = new BufferedWriter(new FileWriter(resourceFile))) {
                    writer.write(result);
                }
                
                return "Database resource exported to file [" + resourceFile + "]";            
            
        } catch (CliRESTException e) {
            // REST failures log the server's message. All other errors are caught by the Throwable
            // branch.
            logger.severe("Unable to export database resource: " + e.getServerMessage());
        } catch (Throwable e) {
            logger.severe("Unable to export database resource to file [" + resourceFileName + "]" +  e.getMessage());
        }
        return null;
    }
    
    /**
     * Shows the module's resources as a two-column ASCII table.
     */
    @CliCommand(value = "egmgbrdb list", help = "list gbr database resources")
    public String listResource() {
        
        try {
            RESTConnection connection = context.getConnection();

            String url = RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME+ "/" + MODULE_NAME;
           
            String resourceJSONStr = connection.get(url,MediaType.APPLICATION_JSON_TYPE);
            // Parsing throws if the body is not a JSON array, and that is handled by the Throwable
            // branch. An empty array returns null after logging.
            JSONArray jsonArray = new JSONArray(resourceJSONStr);
            if ( jsonArray.length() == 0)
            {
                logger.severe("No results");
                return null;
            }
           
            // Column titles are mapped to the JSON fields "name" and "maxActive" for each array
            // element.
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
     * Fetches one named resource and renders it as text lines.
     */
    @CliCommand(value = "egmgbrdb get", help = "get detail info of a gbr database resource")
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
            
            // Each present field adds a line. For example, {"name":"db1","maxActive":4} becomes
            // "DATABASE NAME = db1" followed by NEW_LINE and "POOL SIZE = 4". A missing name
            // leaves a leading separator.
            String ret = "";
            
            JSONObject jsonObject = new JSONObject(resourceJSONStr);
                
            if ( !jsonObject.isNull("name") )
            {
                String name =  jsonObject.getString("name");
                ret +="DATABASE NAME = " + name;
            }
              
            if ( !jsonObject.isNull("maxActive") )
            {
                // toString() accepts a numeric maxActive as well as a string.
                String poolsize =  jsonObject.get("maxActive").toString();
                ret += NEW_LINE + "POOL SIZE = " + poolsize;
            }
            
            if  ( !jsonObject.isNull("properties") )
            {   
                // The properties value is reparsed into its own JSONObject so that each key can be
                // printed as "key = value", in its iterator's order.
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
            // NOT_FOUND is reported as the resource not existing. Other statuses show the server's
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
     * Validates a local JSON file and posts its full contents to create resources.
     */
    @CliCommand(value = "egmgbrdb import", help = "import database resources")
    public String createResource(@CliOption(key = { "", "f", "file" }, mandatory = true, help = "egm database property file") final String file) {
        try {
            RESTConnection connection = context.getConnection();
            
            File dbresourceFile = new File(file);
            // The path is checked before reading, and a missing file is logged with its absolute
            // path.
            if ( dbresourceFile.exists() == false)
            {
                logger.severe("Database resource file does not exist: " + dbresourceFile.getAbsoluteFile());
                return null;
            }
            
            String contents = FileUtils.read(dbresourceFile);
            
            StringBuffer msg = new StringBuffer();
            boolean msgFlag = false;
            
            DatabaseCommandsUtil util  = new DatabaseCommandsUtil();
            // A true result from the utility marks the content as invalid, and msg then holds the
            // message to log. The initial false is overwritten.
            msgFlag = util.dictionaryContentValidation(msg,msgFlag,contents,"");
            
            if ( msgFlag == true )
            {
              logger.severe(msg.toString());
              return null;
            }
           
          String url = RESOURCE_SERVICE_URL;
            
          // This is only reached after validation passes. The file text is sent unchanged as JSON.
          connection.post(url, contents,MediaType.APPLICATION_JSON_TYPE,MediaType.TEXT_PLAIN_TYPE);
                 
            return "Database resource imported [" + file + "]";
        } catch (CliRESTException e) {
            // A 409 CONFLICT is shown as the resource already existing.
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

    @CliCommand(value = "egmgbrdb delete", help = "delete a gbr database resource")
    public String deleteResource(@CliOption(key = { "n", "name" }, mandatory = true, help = "Database name") final String dbname) {
        try {
            RESTConnection connection = context.getConnection();
            
            String url = RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME+ "/" + MODULE_NAME + "/" + dbname;
            // Sends a DELETE to the resource path that ends in the database name.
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
     * Sets a resource's pool size. If --poolsize is omitted, the value is 4.
     */
    @CliCommand(value = "egmgbrdb poolsize set", help = "set pool size of a gbr database resource")
    public String updateResource(@CliOption(key = { "n", "name" }, mandatory = true, help = "Database name") final String dbname, 
            @CliOption(key = { "s", "poolsize" }, mandatory = false, help = "Database pool size", unspecifiedDefaultValue = "4") final int maxactive ){
        try {
            RESTConnection connection = context.getConnection();
            
            String url = RESOURCE_SERVICE_URL + "/" + PRODUCT_NAME+ "/" + MODULE_NAME + "/" + dbname + "/poolsize";
            // The size goes in as a plain-text body. For example, size 8 for db1 PUTs "8" to
            // ".../igeocode-GBR/db1/poolsize".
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
     * Writes one local template file for a single-dictionary resource, without contacting the
     * server.
     */
    @CliCommand(value = "egmgbrdb create_sample_file", help = "create sample json files of gbr DB resources")
    public String createSampleFiles(@CliOption(key = {"", "o", "directory"}, mandatory = false, help = "Output directory", unspecifiedDefaultValue = ".") String outputDirectory ){
      
    String resourceFileName = outputDirectory + "/egmGbrSingleDictDbResource.txt";
    JSONArray jsonArray = null;
    StringBuffer message = new StringBuffer();
    DatabaseCommandsUtil util  = new DatabaseCommandsUtil();
    
        // The template is built before the try block, so an exception from it escapes this
        // method's handler.
        jsonArray = util.createSingleDictJSONFile("");
        File outputFile = new File(resourceFileName);
            
        try {
                try (Writer writer = new BufferedWriter(new FileWriter(outputFile))) {
                    // A newline follows every comma, including commas inside string values. The
                    // output directory must already exist.
                    writer.write(jsonArray.toString().replaceAll(",", ",\n"));
                }
                message.append("Created Database sample file [ " + resourceFileName + " ]" + "\n");
            
        } catch (Throwable e) {
            logger.severe("Unable to create Database sample file [ " + resourceFileName + " ]" + e.getMessage());
            message.append("Unable to create Database sample file [ " + resourceFileName + " ] " + "\n");
            // A write failure returns null after logging.
            return null;
        }

       // On success, the result is the single "Created Database sample file" line.
       return message.toString();
  }
}
