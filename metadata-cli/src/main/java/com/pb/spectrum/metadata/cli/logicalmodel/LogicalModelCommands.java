/*
 * Spring Shell commands that list, export and import logical models, one at a time or in bulk.
 * Export asks MetaDataCLIUtil.exportResource for the model and hands the result to
 * MetaDataResourceIO.archiveResource under a name built from a directory identifier, the type
 * detail and the model name. Import unarchives a file, sends it through
 * MetaDataCLIUtil.importResource and turns the returned ResponseType into text. The commands catch
 * the checked exceptions of their calls and return a status string to the shell instead of
 * throwing. The bulk commands gather success and failure lines in two builders and join them once
 * at the end.
 */
package com.pb.spectrum.metadata.cli.logicalmodel;

import com.pb.spectrum.api.cli.ASCIITableGenerator;
import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.metadata.cli.MetaDataCLIException;
import com.pb.spectrum.metadata.cli.MetaDataCLIUtil;
import com.pb.spectrum.metadata.cli.MetaDataConstants;
import com.pb.spectrum.metadata.cli.MetaDataResource;
import com.pb.spectrum.metadata.cli.MetaDataResourceIO;
import com.pb.spectrum.metadata.cli.ResourceImportExportResponse;
import com.pb.spectrum.metadata.cli.ResourceType;
import com.pb.spectrum.metadata.cli.ResponseType;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class LogicalModelCommands implements CommandMarker {
    /**
     * Injected by Spring. The same context is handed to the info provider and to every
     * MetaDataCLIUtil call, which take their REST connection from it.
     */
    @Autowired
    private CliContext cliContext;

    /**
     * Used only at debug level, so the user sees failures through the returned string, not through
     * the log.
     */
    private static final Logger logger = LoggerFactory.getLogger(LogicalModelCommands.class);

    /**
     * An empty server list gives a message instead of an empty table.
     */
    @CliCommand(value = "logicalmodel list", help = "List all Logical Model")
    public String listLogicalModel() {
        // A fresh provider is built on each call, on the shared context.
        LogicalModelInfoProvider logicalModelInfoProvider = new LogicalModelInfoProvider(cliContext);
        try {
            List<String> logicalModelNameList = logicalModelInfoProvider.listAllLogicalModel();
            // A size of zero or less is the same as an empty list here.
            if (logicalModelNameList.size() <= 0)
                return "Logical Model does not exists";
            ASCIITableGenerator tableGenerator = new ASCIITableGenerator();
            return tableGenerator.generateTable("Logical Model names", logicalModelNameList);
        } catch (MetaDataCLIException | CliException e) {
            logger.debug(e.getMessage());
            return e.getMessage();
        }
    }

    @CliCommand(value = "logicalmodel export", help = "Exports a Logical Model")
    public String exportLogicalModel(
            @CliOption(key = {"", "n", "logicalModelName"}, mandatory = true, help = "Specifies a Logical Model name to be exported") String logicalModelName,
            @CliOption(key = {"o", "outputDirectory"}, mandatory = false, help = "Output directory", unspecifiedDefaultValue = ".") String outputDirectory,
            @CliOption(key = {"d", "exportDependency"}, mandatory = false, help = "Exports the Logical Model along with its dependencies", unspecifiedDefaultValue = "false") boolean exportDependencies) {
        // Exactly one of the two branches sets this value, and it is the only return.
        String commandStatus;
        try {
            // Always asks for the logical model type, whatever the name refers to.
            MetaDataResource mdResource = MetaDataCLIUtil.exportResource(ResourceType.LogicalModel, logicalModelName, exportDependencies, true, cliContext);
            // Gives e.g. "mi_logicalModel_Sales" for a model named Sales.
            String archiveFileName = MetaDataConstants.MD_RESOURCE_DIRECTORY_IDENTIFIER + "_" + mdResource.getResource().getResourceType().getDetail() + "_" + logicalModelName;
            // The default output directory "." resolves against the shell's working directory.
            MetaDataResourceIO.archiveResource(mdResource, outputDirectory, archiveFileName);
            commandStatus = "Logical Model " + logicalModelName + " exported successfully";
        } catch (MetaDataCLIException e) {
            // For a model the server reports as NOT_FOUND, this gives "Unable to export Logical
            // Model as it does not exist", because exportResource replaces that error's message.
            commandStatus = "Unable to export Logical Model " + e.getMessage();
            logger.debug(commandStatus);
        }
        return commandStatus;
    }

    /**
     * Exports every listed model independently, so one failure does not stop the rest.
     */
    @CliCommand(value = "logicalmodel bulkExport", help = "Exports all Logical Model")
    public String exportAllLogicalModel(
            @CliOption(key = {"", "o", "outputDirectory"}, mandatory = false, help = "Specify a o/p directory where Logical Model has to be exported", unspecifiedDefaultValue = ".") String outputDirectory,
            @CliOption(key = {"d", "exportDependency"}, mandatory = false, help = "Exports the Logical Model along with its dependencies", unspecifiedDefaultValue = "false") boolean exportDependency) {

        // Kept in separate builders so that all successes are reported before any failure,
        // whatever order the models are exported in.
        StringBuilder successfulOperation = new StringBuilder();
        StringBuilder failedOperation = new StringBuilder();
        LogicalModelInfoProvider logicalModelInfoProvider = new LogicalModelInfoProvider(cliContext);
        try {
            // If listing fails, no model is exported and the outer catch records a single line.
            List<String> logicalModelNamesList = logicalModelInfoProvider.listAllLogicalModel();
            for (String logicalModelName : logicalModelNamesList) {
                try {
                    MetaDataResource mdResource = MetaDataCLIUtil.exportResource(ResourceType.LogicalModel, logicalModelName, exportDependency, true, cliContext);
                    // The archive is named the same way as in the single export, so both commands
                    // write the same file for a given model.
                    String archiveFileName = MetaDataConstants.MD_RESOURCE_DIRECTORY_IDENTIFIER + "_" + mdResource.getResource().getResourceType().getDetail() + "_" + logicalModelName;
                    MetaDataResourceIO.archiveResource(mdResource, outputDirectory, archiveFileName);
                    String commandStatus;
                    // A newline goes only between entries, so neither report starts or ends with a
                    // blank line.
                    if (successfulOperation.toString().isEmpty()) {
                        commandStatus = "Logical Model " + logicalModelName + " exported successfully";
                    } else {
                        commandStatus = "\nLogical Model " + logicalModelName + " exported successfully";
                    }
                    successfulOperation.append(commandStatus);
                } catch (MetaDataCLIException e) {
                    String commandStatus;
                    if (failedOperation.toString().isEmpty()) {
                        // The failure line holds only the model name and drops the exception's
                        // message, unlike the single export.
                        commandStatus = "Unable to export Logical Model " + logicalModelName;
                    } else {
                        commandStatus = "\nUnable to export Logical Model " + logicalModelName;
                    }
                    failedOperation.append(commandStatus);
                }
            }
        } catch (MetaDataCLIException e) {
            // Reached only when listing failed, before the loop ran, so both builders are still
            // empty and no newline is needed.
            failedOperation.append("Unable to export any Logical Model");
        }
        // Logged even when empty, i.e. when every export succeeded.
        logger.debug(failedOperation.toString());
        String commandStatus;
        // Successes come first, then failures on a new line. With no success, only the failure
        // text is returned, which is empty when the list was empty.
        if(successfulOperation.toString().isEmpty()) {
            commandStatus = failedOperation.toString();
        } else {
            commandStatus = successfulOperation.toString();
            if (!failedOperation.toString().isEmpty()) {
                commandStatus  += "\n" + failedOperation.toString();
            }
        }
        return commandStatus;
    }

    /**
     * An ERROR response is reported as text, not thrown. A WARNING still counts as imported, with
     * the warning on an extra line.
     */
    @CliCommand(value = "logicalmodel import", help = "Imports a Logical Model")
    public String importLogicalModel(
            @CliOption(key = {"", "i", "logicalModelInputFile"}, mandatory = true, help = "Input File") String inputFile,
            @CliOption(key = {"u", "updateIfExists"}, mandatory = false, help = "Update if exists", unspecifiedDefaultValue = "false") boolean updateIfExists,
            @CliOption(key = {"d", "importDependency"}, mandatory = false, help = "Import dependency or not", unspecifiedDefaultValue = "false") boolean importDependency) {
        String commandStatus;
        try {
            MetaDataResource mdResource = MetaDataResourceIO.unArchiveResource(inputFile);
            // The success text below depends on ResponseType alone, so any type other than ERROR
            // or WARNING counts as a plain success.
            ResourceImportExportResponse response = MetaDataCLIUtil.importResource(mdResource, importDependency, updateIfExists, true, cliContext);
            if (response.getResponseType() == ResponseType.ERROR) {
                commandStatus = "Error: " + response.getMessage();
                logger.debug(commandStatus);
            } else {
                // The name comes from the archive's content, not from the file name, so a file
                // with any name holding model Sales reports "Logical Model Sales imported
                // successfully".
                commandStatus = "Logical Model " + mdResource.getResource().getResourceName() + " imported successfully";
                if (response.getResponseType() == ResponseType.WARNING) {
                    commandStatus += "\nWarning: " + response.getMessage();
                }
            }
        } catch (MetaDataCLIException e) {
            // The exception message follows the file path after " - ".
            commandStatus = "Unable to import Metaview: " + inputFile + " - " + e.getMessage();
            logger.debug(commandStatus);
        }
        return commandStatus;
    }

    /**
     * Imports every ".smilm" file in the directory. File.listFiles gives no order, so import order
     * is not fixed.
     */
    @CliCommand(value = "logicalmodel bulkImport", help = "Imports all Logical Model")
    public String importAllLogicalModel(
            @CliOption(key = {"", "i", "inputDirectory"}, mandatory = false, help = "Input Directory from where Logical Model need to be imported", unspecifiedDefaultValue = ".") String inputDirectory,
            @CliOption(key = {"u", "updateIfExists"}, mandatory = false, help = "Update if exists", unspecifiedDefaultValue = "false") boolean updateIfExists,
            @CliOption(key = {"d", "importDependency"}, mandatory = false, help = "Import dependency or not", unspecifiedDefaultValue = "false") boolean importDependency) {
        // Success lines and warnings go into this builder, ERROR responses and fatal errors into
        // the other.
        StringBuilder successfulOperation = new StringBuilder();
        StringBuilder failedOperation = new StringBuilder();

        try {
            File dir = new File(inputDirectory);
            // A missing path throws nothing; it records one failure line and the method returns
            // just that line.
            if(dir.exists()) {
                // The filter matches only the archive extension, so plain ".milm" files are
                // ignored.
                File[] archives = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(MetaDataConstants.LOGICAL_MODEL_ARCHIVE_EXTENSION);
                    }
                });
                // listFiles gives null for a regular file or an unreadable directory.
                if (archives == null) {
                    // Thrown inside the try, so the catch at the end replaces this text with
                    // "Unable to import any Logical Model".
                    throw new MetaDataCLIException("input directory: " + inputDirectory + " can not be read");
                }
                // Wraps the array as a fixed-size list, in the order listFiles returned.
                List<File> logicalModelFiles = Arrays.asList(archives);

                // Unlike bulk export, any thrown exception here ends the whole loop. "Unable to
                // import any Logical Model" is then appended after whatever already succeeded.
                for (File logicalModelFile : logicalModelFiles) {
                    // The absolute path makes the unarchive call independent of how the relative
                    // input directory was written.
                    MetaDataResource mdResource = MetaDataResourceIO.unArchiveResource(logicalModelFile.getAbsolutePath());
                    ResourceImportExportResponse importResponse = MetaDataCLIUtil.importResource(mdResource, importDependency, updateIfExists, true, cliContext);
                    // An ERROR response is recorded without the file name, only the server
                    // message.
                    if (importResponse.getResponseType() == ResponseType.ERROR) {
                        String commandStatus ;
                        // The newline goes only between entries, as in the success builder.
                        if(failedOperation.toString().isEmpty()) {
                            commandStatus = "Error: " + importResponse.getMessage();
                        } else {
                            commandStatus = "\nError: " + importResponse.getMessage();
                        }
                        failedOperation.append(commandStatus);
                    } else {
                        String commandStatus;
                        if (successfulOperation.toString().isEmpty()) {
                            commandStatus = "Logical Model " + mdResource.getResource().getResourceName() + " imported successfully";
                        } else {
                            commandStatus = "\nLogical Model " + mdResource.getResource().getResourceName() + " imported successfully";
                        }
                        successfulOperation.append(commandStatus);
                        // A warning is appended to the success text right after its model's line.
                        if (importResponse.getResponseType() == ResponseType.WARNING) {
                            commandStatus = "\nWarning: " + importResponse.getMessage();
                            successfulOperation.append(commandStatus);
                        }
                    }
                }
            } else {
                // With no archives processed there are no success lines, so this line is the whole
                // result.
                failedOperation.append("input directory: " + inputDirectory + " does not exists");
            }
        } catch (MetaDataCLIException e) {
            // Also reached when a single file fails to unarchive or import, after the earlier
            // files in the loop have already been imported.
            failedOperation.append("Unable to import any Logical Model");
        }
        // Logged even when empty, that is, when every file imported without an ERROR response.
        logger.debug(failedOperation.toString());
        String commandStatus;
        // Successes come first, then failures on a new line, as in bulk export.
        if(successfulOperation.toString().isEmpty()) {
            commandStatus = failedOperation.toString();
        } else {
            commandStatus = successfulOperation.toString();
            if (!failedOperation.toString().isEmpty()) {
                commandStatus  += "\n" + failedOperation.toString();
            }
        }
        // Empty only when the directory exists but holds no matching archives.
        return commandStatus;
    }
}
