/*
 * Exports repository named resources to a local folder tree and imports such a tree back over the
 * REST connection, optionally carrying an acl.json file; it also uploads single MWS documents.
 * Export fetches a path's raw JSON and then either recreates a folder and recurses into its
 * children or writes the resource's XML to a file, with names coded by FileSystemNameCodec. Import
 * walks the folder, creating each repository folder before descending into it and uploading each
 * file. The setters configure shared flags that take effect for later export or import calls, and
 * continueOnError decides in many failure paths whether to report and skip or to throw.
 */
package com.pb.spectrum.spatial.cli;

import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.api.cli.RESTConnection;

import java.io.File;
import java.io.IOException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONStyle;
import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.UriUtils;

/**
 * A class to handle repository Named Resource files.
 */
public class Repository {
    /**
     * Media types with an explicit UTF-8 charset, used for the ACL fetch and for request bodies
     * sent by the import methods.
     */
    private static final MediaType JSON_UTF8 = new MediaType("application", "json", "UTF-8");
    private static final MediaType XML_UTF8 = new MediaType("application", "xml", "UTF-8");
    private static final Logger LOGGER = LoggerFactory.getLogger(Repository.class);
    private static final MessageExtractor EXTRACTOR = new MessageExtractor();
    /**
     * The byte order mark as a decoded character; importMws strips it from the start of an MWS
     * file before upload.
     */
    private static final String UNICODE_BOM = "\uFEFF";

    private final RESTConnection connection;
    private final CommandLine commandLine;

    private boolean fullPathsEnabled;
    private boolean recursive;
    /**
     * Overwrite starts enabled, so file imports add update=true unless it is turned off; every
     * other flag starts false.
     */
    private boolean overwrite = true;
    private boolean continueOnError;
    private boolean quiet;
    private boolean includeAcl;

    public Repository(RESTConnection connection, CommandLine commandLine) {
        this.connection = connection;
        this.commandLine = commandLine;
    }

    /**
     * Controls if input/output is reported in full or relative paths.
     *
     * @param fullPathsEnabled
     *            - Print full path to result files
     */
    public void setFullPathsEnabled(boolean fullPathsEnabled) {
        this.fullPathsEnabled = fullPathsEnabled;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setContinueOnError(boolean continueOnError) {
        this.continueOnError = continueOnError;
    }

    public void setIncludeAcl(boolean includeAcl) {
        this.includeAcl = includeAcl;
    }

    /**
     * Exports a Named Resource from Spectrum repository.
     *
     * @param path
     *            - Path in repository.
     * @param destination
     *            - Local path to save.
     * @param summary
     *            - Report of exported Named Resource.
     * @throws CliException
     *             if an invalid argument is detected.
     * @throws IOException
     *             if there's an error saving the data locally.
     */
    public void exportResources(String path, File destination, Summary summary) throws CliException, IOException {
        // A missing destination is accepted here; folders are created as the export writes them.
        if (destination.isFile()) {
            throw new CliException("The output parameter must point to a directory.");
        } else if (destination.isDirectory() && destination.list().length != 0) {
            // Exporting into a non-empty folder is refused, so an export never lands on top of
            // existing files.
            throw new CliException("The output folder is not empty. Please delete its contents and try again.");
        }

        // The top-level call passes recursed=false, so the requested path itself is expanded even
        // when recursion is off.
        exportResourcesInternal(path, destination, summary, false);

        if (includeAcl) {
            try {
                // The path is given a leading "/" and its segments are percent-encoded while its
                // slashes are kept; the server's ACL text is written unchanged to acl.json in the
                // output folder.
                String acl = connection.get("/rest/Spatial/NamedResourceService/internal/acl" + UriUtils.encodePath(path.startsWith("/") ? path : "/" + path, "UTF-8"), JSON_UTF8);
                FileUtils.writeStringToFile(new File(destination, "acl.json"), acl, "UTF-8");
            } catch (Exception x) {
                String message = "ACL export failed: " + EXTRACTOR.extract(x);
                // With continueOnError, the resources already exported are kept and only the ACL
                // failure is reported.
                if (!continueOnError) {
                    throw new CliException(message, x);
                }
                commandLine.error(message);
            }
        }
    }

    /**
     * Import a local MWS file into the repository.
     *
     * @param source
     *            - Local MWS source file.
     * @param repositoryPath
     *            - Path in repository.
     * @param connectionPath
     *            - Path of MWS connection file in the repo.
     * @param localPath
     *            - Local path to MWS file.
     * @throws CliException
     *             if an invalid argument is detected.
     */
    public void importMws(File source, String repositoryPath, String connectionPath, String localPath)
            throws CliException, IOException {
        if (!source.exists()) {
            throw new CliException(source.getPath() + " doesn't exist");
        }

        if (!repositoryPath.startsWith("/")) {
            repositoryPath = "/" + repositoryPath;
        }

        try {
            // The repository path keeps its slashes as URL path segments, while the connection and
            // local paths are fully encoded because they travel as query values, where "/" becomes
            // "%2F".
            String enRepositoryPath = UriUtils.encodePath(repositoryPath, "UTF-8");
            String enConnectionPath = UriUtils.encode(connectionPath, "UTF-8");
            String enLocalPath = ((localPath != null) ? UriUtils.encode(localPath, "UTF-8") : null);
            String url = "/rest/Spatial/NamedResourceService/internal/mws" + enRepositoryPath + "?connectionPath="
                    + enConnectionPath;

            // localPath is optional and is sent only when given.
            if (enLocalPath != null) {
                url += "&localPath=" + enLocalPath;
            }

            String mws = FileUtils.readFileToString(source, "UTF-8");
            // Reading as UTF-8 turns a leading byte order mark into the character U+FEFF, which is
            // dropped so the body sent does not begin with it.
            if (mws.startsWith(UNICODE_BOM)) {
                mws = mws.substring(1);
            }
            String jsonString = connection.put(url, mws, XML_UTF8, JSON_UTF8);
            JSONParser parser = new JSONParser(JSONParser.MODE_PERMISSIVE);
            JSONObject json = parser.parse(jsonString, JSONObject.class);
            // A missing or empty "error" field in the reply counts as success; otherwise its text
            // is shown as a warning.
            String errorMessage = json.getAsString("error");

            if (StringUtils.isNotEmpty(errorMessage)) {
                commandLine.warn(source.getAbsolutePath() + " imported with errors: " + errorMessage);
            } else {
                commandLine.info(source.getAbsolutePath() + " imported successfully.");
            }
        } catch (Exception exec) {
            // Every failure in the steps above, including a reply that fails to parse, is reported
            // and swallowed here whatever continueOnError is set to.
            commandLine.error(EXTRACTOR.extract(exec));
        }
    }

    /**
     * Exports a Named Resource from Spectrum repository.
     *
     * @param path
     *            - Path in repository.
     * @param destination
     *            - Local path to save.
     * @param summary
     *            - Report of exported Named Resource.
     * @param recursed
     *            - Specifies if this call descends into a child of the requested path.
     * @throws CliException
     *             if and invalid argument is detected.
     * @throws IOException
     *             if there's an error saving the data locally.
     */
    private void exportResourcesInternal(String path, File destination, Summary summary, boolean recursed)
            throws CliException, IOException {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        JSONObject json;
        try {
            String jsonString = connection.get("/rest/Spatial/NamedResourceService/internal/raw" +
                    UriUtils.encodePath(path, "UTF-8"), MediaType.APPLICATION_JSON_TYPE);
            JSONParser parser = new JSONParser(JSONParser.MODE_PERMISSIVE);
            json = parser.parse(jsonString, JSONObject.class);
        } catch (Exception x) {
            CliException clix;
            // A 404 gets a dedicated message; any other failure is prefixed with the path by wrap.
            if (x instanceof CliRESTException &&
                    ((CliRESTException) x).getStatus() == Response.Status.NOT_FOUND) {
                clix = new CliException("Repository path not found: " + path, x);
            } else {
                clix = wrap(x, path);
            }

            // Returning here skips this path and everything below it.
            if (continueOnError) {
                printAndLog(clix);
                return;
            } else {
                throw clix;
            }
        }

        // The presence of a "children" key marks a folder; otherwise the reply's "xml" field holds
        // the resource content.
        if (json.containsKey("children")) {
            // A subfolder reached by recursion is dropped whole when recursive is off: a
            // non-recursive export of "/a" writes the resources directly in "/a", and "/a/b" is
            // fetched but neither created nor descended into.
            if (!recursive && recursed) {
                return;
            }

            JSONArray children = (JSONArray) json.get("children");
            File target = resolveTarget(destination, path);
            if (target == null) {
                return;
            }
            // Only newly created folders print a success line; existing ones are reused silently.
            if (!target.exists()) {
                FileUtils.forceMkdir(target);
                printExportSuccess(path, target);
            }

            for (Object child : children) {
                // Each child entry is used as a repository path and resolved against the same
                // export root, not against this folder's target.
                String childPath = child.toString();
                exportResourcesInternal(childPath, destination, summary, true);
            }
        } else {
            File target = resolveTarget(destination, path);
            if (target == null) {
                return;
            }
            saveChild(path, json.getAsString("xml"), target, summary);
        }
    }

    /**
     * Guards against repository names that resolve outside the export root. For path "/.." the
     * coded name is "..", whose canonical form is the root's parent, so it is rejected. The
     * separator-terminated prefix keeps a sibling such as "/out2" from passing as inside "/out".
     * Returns null only when continueOnError is set, and callers then skip the path.
     */
    private File resolveTarget(File destination, String path) throws CliException, IOException {
        File target = new File(destination, FileSystemNameCodec.encodeRepositoryPath(path));
        // Canonical paths resolve ".." segments before the comparison.
        String base = destination.getCanonicalPath();
        String resolved = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!resolved.equals(base) && !resolved.startsWith(prefix)) {
            CliException clix = new CliException(path + ": resolves outside of the output folder");
            if (continueOnError) {
                printAndLog(clix);
                return null;
            }
            throw clix;
        }
        return target;
    }

    private void saveChild(String path, String xml, File destination, Summary summary)
            throws CliException, IOException {
        try {
            // Parent folders are created here because a resource exported directly, not through
            // its folder, has had no folder created for it by the walk.
            FileUtils.forceMkdir(destination.getParentFile());
            FileUtils.write(destination, xml, "UTF-8");
            printExportSuccess(path, destination);
            // Only written resource files are counted, not folders.
            summary.inc();
        } catch (Exception x) {
            CliException clix = wrap(x, path);

            if (continueOnError) {
                printAndLog(clix);
            } else {
                throw clix;
            }
        }
    }

    public void importResources(File rootDir, Summary summary) throws CliException, IOException {
        if (!rootDir.exists()) {
            throw new CliException(rootDir + " doesn't exist");
        }
        if (!rootDir.isDirectory()) {
            throw new CliException(rootDir + " is not a directory");
        }

        // Because resources are imported first, any acl.json entries that importFile removed for
        // skipped configurations are already gone when the file is uploaded.
        importResourcesInternal(rootDir, rootDir, summary);
        if (includeAcl) {
            File aclFile = new File(rootDir, "acl.json");
            String response;
            try {
                // The whole acl.json is uploaded as it is on disk; a missing file raises an
                // exception that goes through the continueOnError check below.
                response = connection.put("/rest/Spatial/NamedResourceService/internal/acl",
                        FileUtils.readFileToString(aclFile, "UTF-8"), JSON_UTF8, JSON_UTF8);
            } catch (Exception x) {
                String message = "ACL import failed: " + EXTRACTOR.extract(x);
                if (continueOnError) {
                    commandLine.error(message);
                    return;
                }
                throw new CliException(message, x);
            }

            JSONParser parser = new JSONParser(JSONParser.MODE_PERMISSIVE);
            JSONObject json;
            try {
                json = parser.parse(response, JSONObject.class);
            } catch (ParseException e) {
                // A reply that is not JSON fails the import even when continueOnError is set.
                throw new CliException("Failed to parse JSON response", e);
            }

            // Report any warnings
            JSONArray users = (JSONArray) json.get("missingUsers");
            // Each listed user or role is only warned about; the import itself still completes.
            if (users != null) {
                for (Object user : users) {
                    commandLine.warn("Ignored ACL entries for missing user '" + user + "'");
                }
            }
            JSONArray roles = (JSONArray) json.get("missingRoles");
            if (roles != null) {
                for (Object role : roles) {
                    commandLine.warn("Ignored ACL entries for missing role '" + role + "'");
                }
            }
            // Maps a repository path to the entries that could not be merged; each entry's
            // principal flag tells a user from a role, and its allow and deny masks are rendered
            // by PermissionParser.
            JSONObject conflicting = (JSONObject) json.get("conflictingEntries");
            if (conflicting != null) {
                for (String key : conflicting.keySet()) {
                    JSONArray entries = (JSONArray) conflicting.get(key);
                    for (Object o : entries) {
                        JSONObject entry = (JSONObject) o;
                        commandLine.warn("Ignored conflicting ACL entry for path '" + key + "', "
                                + ((Boolean) entry.get("principal") ? "user" : "role")
                                + " '" + entry.get("sidName") + "', with "
                                + PermissionParser.toString(entry.getAsNumber("allow").intValue(),
                                        entry.getAsNumber("deny").intValue())
                                + " cannot be merged with existing permissions");
                    }
                }
            }
        }
    }

    private void importResourcesInternal(File dir, File rootDir, Summary summary) throws CliException, IOException {
        // listFiles returns null when the directory cannot be listed.
        File[] children = dir.listFiles();
        if (children == null) {
            String message = "Can't access " + dir.getCanonicalPath();
            if (continueOnError) {
                LOGGER.debug(message);
                commandLine.error(message);
                return;
            }

            throw new CliException(message);
        }

        for (File child : children) {
            // acl.json is matched by name alone, so it is skipped in every folder, not only the
            // root.
            if (child.getName().equals("acl.json")) {
                continue;
            }
            if (child.isDirectory()) {
                // The +1 drops the separator after the root, so for root "/out" and child
                // "/out/a%3Ab" the relative path "a%3Ab" decodes to repository folder "/a:b".
                String relativePath = child.getCanonicalPath().substring(rootDir.getCanonicalPath().length() + 1);
                String childPath = FileSystemNameCodec.decodeFileSystemPath(relativePath);
                createRepoFolder(childPath, child);
                importResourcesInternal(child, rootDir, summary);
            } else {
                importFile(child, rootDir, summary);
            }
        }
    }

    private void createRepoFolder(String path, File dir) throws CliException, IOException {
        try {
            connection.put("/rest/Spatial/NamedResourceService/internal/resources" +
                    UriUtils.encodePath(path, "UTF-8"),
                    "{\"namedResourceType\": \"Folder\"}",
                    MediaType.APPLICATION_JSON_TYPE, MediaType.APPLICATION_JSON_TYPE);
            printImportSuccess(dir, path);
        } catch (Exception x) {
            if (x instanceof CliRESTException && ((CliRESTException) x).getStatus().getStatusCode() == Response.Status.CONFLICT.getStatusCode()) {
                // 409 means already exists.  Nothing to do here!
                return;
            }
            CliException clix = wrap(x, path);

            if (continueOnError) {
                printAndLog(clix);
            } else {
                throw clix;
            }
        }
    }

    private void importFile(File sourceFile, File rootDir, Summary summary) throws CliException, IOException {
        // Unlike the folder case, the leading separator is kept here and decodeFileSystemPath
        // absorbs it, so "/out/a/b.xml" under root "/out" becomes "/a/b.xml".
        final String relativePath = sourceFile.getCanonicalPath().substring(rootDir.getCanonicalPath().length());
        final String resourcePath = FileSystemNameCodec.decodeFileSystemPath(relativePath);
        String request = "/rest/Spatial/NamedResourceService/internal/raw" + UriUtils.encodePath(resourcePath, "UTF-8");
        // With overwrite off, update=true is not added, and a 409 reply is skipped below.
        if (overwrite) {
            request += "?update=true";
        }

        try {
            JSONObject json = new JSONObject();
            String fileContent = FileUtils.readFileToString(sourceFile, "UTF-8");
            // Prepare file contents for upload to server.
            fileContent = ConfigurationTransformer.transform(fileContent);

            // Examine content
            if (fileContent == null || "UNSUPPORTED_CONFIGURATION".equals(fileContent)) {
                // For a null result or the unsupported marker alike, the resource's entry is first
                // removed from acl.json, so the ACL upload that follows carries no entry for a
                // resource that was not imported.
                if (includeAcl) {
                    updateAclFile(rootDir, resourcePath);
                }
                if ("UNSUPPORTED_CONFIGURATION".equals(fileContent)) {
                    String configPath = (fullPathsEnabled) ? sourceFile.getCanonicalPath() : resourcePath;
                    quietInfo(configPath
                            + ": Configuration not imported as it is no longer required by service");
                    // An unsupported configuration is reported and skipped without raising an
                    // error or being counted.
                    return;
                }

                // A null transform result is thrown here and caught below, so it goes through the
                // same wrap and continueOnError handling as a failed upload.
                throw new CliException("Invalid Configuration");
            }
            // fileContent is good.  Continue processing.

            json.put("xml", fileContent);
            // The reply is not read; escaped "\/" sequences in the serialized JSON are turned back
            // into plain slashes before sending.
            connection.put(request, json.toJSONString().replace("\\/", "/"), JSON_UTF8, JSON_UTF8);
            printImportSuccess(sourceFile, resourcePath);
            summary.inc();
        } catch (Exception x) {
            if (x instanceof CliRESTException) {
                CliRESTException clirx = (CliRESTException) x;
                // The skipped resource is not counted in the summary.
                if (clirx.getStatus().equals(Response.Status.CONFLICT) && !overwrite) {
                    // Ignore overwrite failure
                    return;
                }
            }
            CliException clix = wrap(x, resourcePath);

            if (continueOnError) {
                printAndLog(clix);
            } else {
                throw clix;
            }
        }
    }

    /**
     * Rewrites acl.json in the import folder itself, in compact form, without the top-level key
     * equal to the resource path. Its failures propagate into importFile's catch and are handled
     * like any other import failure.
     */
    private void updateAclFile(File rootDir, String resourcePath) throws CliException, IOException {
        File aclFile = new File(rootDir, "acl.json");
        String fileContent = FileUtils.readFileToString(aclFile, "UTF-8");
        JSONParser parser = new JSONParser(JSONParser.MODE_PERMISSIVE);
        JSONObject json;
        try {
            json = parser.parse(fileContent, JSONObject.class);
        } catch (ParseException e) {
            throw new CliException("Failed to parse acl.json file", e);
        }
        json.remove(resourcePath);
        FileUtils.writeStringToFile(aclFile, json.toJSONString(JSONStyle.LT_COMPRESS),
                "UTF-8");
    }

    private CliException wrap(Exception x, String path) {
        // Messages start with the repository path, such as "/a/b: " followed by the extracted
        // text.
        String message = path + ": " + EXTRACTOR.extract(x);
        return new CliException(message, x);
    }

    /**
     * The full exception goes only to the debug log; the console gets the extracted message.
     */
    private void printAndLog(Exception x) throws IOException {
        String message = EXTRACTOR.extract(x);
        LOGGER.debug(message, x);
        commandLine.error(message);
    }

    /**
     * Without full paths, only the repository path is printed.
     */
    private void printExportSuccess(String path, File destination) throws IOException {
        if (fullPathsEnabled) {
            quietInfo("Exported " + path + " to " + destination.getCanonicalPath());
        } else {
            quietInfo(path);
        }
    }

    private void printImportSuccess(File source, String destination) throws IOException {
        if (fullPathsEnabled) {
            quietInfo("Imported " + source.getCanonicalPath() + " to " + destination);
        } else {
            quietInfo(destination);
        }
    }

    /**
     * quiet suppresses only messages routed through here; errors, warnings and importMws's success
     * line call commandLine directly and still appear.
     */
    private void quietInfo(String message) throws IOException {
        if (!quiet) {
            commandLine.info(message);
        }
    }
}
