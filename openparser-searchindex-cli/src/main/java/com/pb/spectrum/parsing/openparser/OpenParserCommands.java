/*
 * Spring Shell commands that list, export and import open parser domains and cultures by calling
 * REST endpoints under one base path. Each command fetches the connection from the injected
 * context when it runs, so setContext must have been called first, which Spring's autowiring does.
 * Listing renders the JSON reply as an ASCII table, exports write the plain-text reply to an XML
 * file, and imports read a local file and post its contents as plain text. Nearly every failure is
 * caught and logged at severe level, and the command then returns null instead of a message.
 */
package com.pb.spectrum.parsing.openparser;

import com.pb.spectrum.api.cli.ASCIITableGenerator;
import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.api.cli.RESTConnection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.shell.support.util.FileUtils;
import org.springframework.stereotype.Component;

/**
 * OpenParserCommands provides the Spring Shell commands for open parsing operations via RESTful API services.
 * 
 */
@Component
public class OpenParserCommands implements CommandMarker {

    Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Base path that every endpoint in this class is appended to, such as the domains and cultures
     * sub-paths.
     */
    private static final String OPENPARSER_SERVICE_URL = "/managers/CDQ/openparser";

    private CliContext context; // context object that holds the rest connection object

    // The context is initialised.
    @Autowired
    public void setContext(CliContext context) {
        this.context = context;
    }

    @CliCommand(value = "openparser domain list", help = "List all open parser domains")
    public String listDomains() {
        try {

            RESTConnection connection = context.getConnection();

            // The reply must parse as a JSON array; anything else makes the JSONArray constructor
            // throw, which the catch below logs.
            String domainJSONstr = connection.get(OPENPARSER_SERVICE_URL + "/domains", MediaType.APPLICATION_JSON_TYPE);

            JSONArray jsonArray = new JSONArray(domainJSONstr);

            // An empty array yields a plain message instead of a header-only table.
            if (jsonArray.length() == 0) {
                return "No domains found";
            }

            ASCIITableGenerator tableGenerator = new ASCIITableGenerator();

            // Each header pairs a column title with a JSON key, so the name column is filled from
            // each domain's id field.
            tableGenerator.addHeader("name", "id");
            tableGenerator.addHeader("description", "description");
            tableGenerator.addHeader("read only", "readOnly");
            return tableGenerator.generateTable(jsonArray);
        } catch (Throwable e) {
            logger.severe("Unable to list open parser domains: " + e.getMessage());
        }
        return null;
    }

    @CliCommand(value = "openparser domain export", help = "Export open parser domain")
    public String exportDomain(
            @CliOption(key = {"", "d", "domainname"}, mandatory = true, help = "Name of open parser domain to export") String domainName,
            @CliOption(key = {"o", "directory" }, mandatory = false, help = "Output directory", unspecifiedDefaultValue = ".") String outputDirectory) {
        try {

            RESTConnection connection = context.getConnection();

            // The domain name goes into the path exactly as typed, with no encoding.
            String serviceURL = OPENPARSER_SERVICE_URL + "/domains/" + domainName;

            // The domain definition is requested as plain text and is written to disk unchanged.
            String domainXML = connection.get(serviceURL, MediaType.TEXT_PLAIN_TYPE);

            File outputDir = new File(outputDirectory);
            // The mkdirs result is not checked; if the directory cannot be made, the FileWriter
            // below throws and the generic catch logs it.
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            // The file is named after the domain, so domain Names with the default directory "."
            // gives ./Names.xml, replacing any file already there.
            File domainFile = new File(outputDirectory, domainName + ".xml");

            // try-with-resources closes and flushes the writer even when the write throws.
            try (Writer writer = new BufferedWriter(new FileWriter(domainFile))) {
                writer.write(domainXML);
            }

            return "Open parser domain exported [" + domainName + "]";

        } catch (CliRESTException e) {
            // Comparing the numeric code with 404 lets a missing domain get its own log message.
            if (e.getStatus().getStatusCode() == Response.Status.NOT_FOUND.getStatusCode()) {
                logger.severe("Unable to find open parser domain [" + domainName + "]");
            } else {
                logger.severe("Unable to export open parser domain [" + domainName + "]: " + e.getMessage());
            }
        } catch (Throwable e) {
            logger.severe("Unable to export open parser domain [" + domainName + "]: " + e.getMessage());
        }
        return null;
    }
    
    @CliCommand(value = "openparser culture export", help = "Export open parser cultures")
    public String exportCultures(
            @CliOption(key = {"", "f", "filename"}, mandatory = false, help = "Output file path", unspecifiedDefaultValue = "cultures.xml") String filePath
            ) {
        try {

            RESTConnection connection = context.getConnection();

            String serviceURL = OPENPARSER_SERVICE_URL + "/cultures" ;

            String culturesXML = connection.get(serviceURL, MediaType.TEXT_PLAIN_TYPE);
            
            // lastIndexOf returns -1 when there is no dot, so the whole name counts as the
            // extension: "cultures" becomes "cultures.xml", "out.txt" becomes "out.txt.xml", and
            // "a.XML" stays as it is.
            String extension =  filePath.substring(filePath.lastIndexOf(".")+1, filePath.length() );
            
            if(!"xml".equalsIgnoreCase(extension)){
               filePath = filePath+".xml";
            }

            // No directories are created here, so the parent directory must already exist or
            // FileWriter throws.
            File culturesFile = new File(filePath);

            try (Writer writer = new BufferedWriter(new FileWriter(culturesFile))) {
                writer.write(culturesXML);
            }

            return "Open parser cultures exported [" + filePath + "]";

        } catch (CliRESTException e) {
            logger.severe("Unable to export open parser cultures [" + filePath + "]: " + e.getMessage());
        } catch (Throwable e) {
            logger.severe("Unable to export open parser cultures [" + filePath + "]: " + e.getMessage());
        }
        return null;
    }

    @CliCommand(value = "openparser domain import", help = "Import open parser domain")
    public String importDomain(@CliOption(key = {"", "f", "file"}, mandatory = true, help = "Domain file") String file) {

        try {

            RESTConnection connection = context.getConnection();

            File domainFile = new File(file);
            // A missing file is reported in the command's return text rather than logged.
            if (!domainFile.exists()) {
                return "Domain file does not exist: " + domainFile.getAbsoluteFile();
            }

            String contents = FileUtils.read(domainFile);

            // The file contents are sent as a plain-text body, and a plain-text reply is expected.
            connection.post(OPENPARSER_SERVICE_URL + "/domains", contents, MediaType.TEXT_PLAIN_TYPE,
                    MediaType.TEXT_PLAIN_TYPE);

            return "Domain imported [" + file + "]";

        } catch (CliRESTException e) {
            // A conflict status is logged as a domain that already exists; all other REST errors
            // get the generic message.
            if (e.getStatus().equals(Response.Status.CONFLICT)) {
                logger.severe("Domain already exists: " + file);
            } else {
                logger.severe("Unable to import domain: " + file + ": " + e.getMessage());
            }
        } catch (Throwable e) {
            logger.severe("Unable to import domain: " + file + ": " + e.getMessage());
        }
        return null;
    }
    
    @CliCommand(value = "openparser culture import", help = "Import open parser cultures")
    public String importCultures(@CliOption(key = {"", "f", "file"}, mandatory = true, help = "Domain file") String file) {

        try {

            RESTConnection connection = context.getConnection();

            File culturesFile = new File(file);
            // Unlike domain import, a missing culture file is logged and the command returns null.
            if (!culturesFile.exists()) {
                logger.severe("Culture file does not exist: " + culturesFile.getAbsoluteFile());
                return null;
            }

            String contents = FileUtils.read(culturesFile);

            connection.post(OPENPARSER_SERVICE_URL + "/cultures", contents, MediaType.TEXT_PLAIN_TYPE,
                    MediaType.TEXT_PLAIN_TYPE);

            return "Cultures imported [" + file + "]";

        } catch (Throwable e) {
            logger.severe("Unable to import culture: " + file + ": " + e.getMessage());
        }
        return null;
    }
}
