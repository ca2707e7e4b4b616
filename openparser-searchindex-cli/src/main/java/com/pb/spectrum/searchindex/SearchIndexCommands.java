/*
 * Spring Shell commands that list and delete search indexes and manage their snapshots through
 * REST endpoints under one base path. As in the open parser commands, the connection comes from
 * the autowired context each time a command runs. Listing commands turn JSON replies into ASCII
 * tables. The other commands send DELETE or POST requests, with JSON bodies for the snapshot
 * calls, and return a confirmation once the call comes back without an exception. Snapshot create
 * and restore only report that the operation started; restore progress is read afterwards with the
 * restore list command. Failures are logged, using the server's message for REST errors, and the
 * command returns null.
 */
package com.pb.spectrum.searchindex;

import com.pb.spectrum.api.cli.ASCIITableGenerator;
import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.api.cli.RESTConnection;

import java.util.Set;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * Spring Shell finds these commands because the class is a Spring component that implements
 * CommandMarker.
 */
@Component
public class SearchIndexCommands implements CommandMarker {

    private Logger logger = Logger.getLogger(this.getClass().getName());
    private static final String SEARCHINDEX_SERVICE_URL = "/managers/CDQ/searchindex";
    private CliContext context;

    // The context is initialised.
    @Autowired
    public void setContext(CliContext context) {
        this.context = context;
    }

    @CliCommand(value = "index list", help = "List all Search Index")
    public String listIndex() {

        try {

            RESTConnection connection = context.getConnection();

            // A GET on the base path itself returns every index visible to the user as a JSON
            // array.
            String indexJSONstr = connection.get(SEARCHINDEX_SERVICE_URL, MediaType.APPLICATION_JSON_TYPE);

            JSONArray jsonArray = new JSONArray(indexJSONstr);

            // An empty array yields a message instead of a table with only headers.
            if (jsonArray.length() == 0) {
                return "No searchindex found for the user";
            }

            ASCIITableGenerator tableGenerator = new ASCIITableGenerator();
            tableGenerator.addHeader("index name", "indexName");
            tableGenerator.addHeader("index type", "indexType");

            return tableGenerator.generateTable(jsonArray);

        } catch (Throwable e) {
            logger.severe("Unable to list search index: " + e.getMessage());
        }
        return null;
    }

    @CliCommand(value = "index delete", help = "Delete the Search Index")
    public String deleteIndex(@CliOption(key = {"", "d", "indexName"}, mandatory = true, help = "Search Index name") String indexName) {

        try {

            RESTConnection connection = context.getConnection();
            // The index name is appended directly to the path, so "customers" becomes
            // /managers/CDQ/searchindex/customers.
            connection.delete(SEARCHINDEX_SERVICE_URL + "/" + indexName);
            return "Search Index deleted [" + indexName + "]";

        } catch (CliRESTException e) {
            // For an unauthorized status the whole exception is logged, not only its message.
            if (e.getStatus().equals(Response.Status.UNAUTHORIZED)) {

                logger.severe("User not authorized to delete index [" + indexName + "]: " + e);
            } else {
                logger.severe("Unable to delete search index [" + indexName + "]: " + e.getMessage());
            }
        } catch (Throwable e) {
            logger.severe("Unable to delete search index: " + indexName + ": " + e.getMessage());
        }
        return null;
    }

    @CliCommand(value = "index snapshot repository", help = "Set the Search Index snapshot repository shared filesystem path")
    public String setIndexSnapshotRepositoryPath(@CliOption(key = {"p", "path"}, mandatory = true, help = "Snapshot repository path") String snapshotRepositorypath,
                                                 @CliOption(key = {"o", "overwrite"}, help = "Overwrite snapshot repository path", unspecifiedDefaultValue = "false") boolean overwrite) {
        // The body carries the path and the overwrite flag, which is false when the option is
        // omitted.
        try {
            RESTConnection connection = context.getConnection();
            JSONObject object = new JSONObject();
            object.put("repositoryPath", snapshotRepositorypath);
            object.put("overwrite", overwrite);
            // The JSON object is posted as the body with a JSON media type; the success text is
            // returned without reading the reply.
            connection.post(SEARCHINDEX_SERVICE_URL + "/snapshot/repository", object, MediaType.APPLICATION_JSON_TYPE);
            return String.format("Snapshot repository created at path %s", snapshotRepositorypath);
        } catch (CliRESTException e) {
            // REST errors log the server's own message, which is usually more specific than the
            // exception text.
            logger.severe("Unable to create snapshot repository : " + e.getServerMessage());
        } catch (Throwable e) {
            logger.severe("Unable to create snapshot repository : " + e.getMessage());
        }
        return null;
    }

    @CliCommand(value = "index snapshot create", help = "Create a snapshot of a Search Index")
    public String createIndexSnapshot(@CliOption(key = {"", "i", "indexName"}, mandatory = true, help = "Search Index name") String indexName,
                                      @CliOption(key = {"s", "snapshotName"}, mandatory = true, help = "Snapshot name (will be converted to lowercase)") String snapshotName) {
        try {

            RESTConnection connection = context.getConnection();
            // All parameters travel in the URL, so the body is an empty JSON object: index
            // customers and snapshot nightly post to
            // /managers/CDQ/searchindex/customers/snapshot/nightly.
            JSONObject object = new JSONObject("{}");
            connection.post(SEARCHINDEX_SERVICE_URL + String.format("/%s/snapshot/%s", indexName, snapshotName), object, MediaType.APPLICATION_JSON_TYPE);
            return String.format("Snapshot [%s] started successfully for Search Index [%s].", snapshotName, indexName);

        } catch (CliRESTException e) {
            logger.severe("Unable to create snapshot for search index: " + indexName + ": " + e.getServerMessage());
        } catch (Throwable e) {
            // When another exception is wrapped, its cause's message is logged instead of the
            // outer one.
            logger.severe("Unable to create snapshot for search index: " + indexName + ": "
                    + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
        }
        return null;
    }

    @CliCommand(value = "index snapshot restore", help = "Restore a Search Index snapshot")
    public String restoreIndexSnapshot(@CliOption(key = {"", "i", "indexName"}, mandatory = true, help = "Search Index name") String indexName,
                                       @CliOption(key = {"s", "snapshotName"}, mandatory = true, help = "Snapshot name (will be converted to lowercase)") String snapshotName) {
        try {

            RESTConnection connection = context.getConnection();
            JSONObject object = new JSONObject("{}");
            // This uses the same path as snapshot creation with /restore added; the command
            // returns once the server accepts the request, not when the restore finishes.
            connection.post(SEARCHINDEX_SERVICE_URL + String.format("/%s/snapshot/%s/restore", indexName, snapshotName), object, MediaType.APPLICATION_JSON_TYPE);
            return String.format("Started restoring snapshot [%s] for Search Index [%s].", snapshotName, indexName);
        } catch (CliRESTException e) {
            logger.severe("Unable to restore snapshot for search index: " + indexName + ": " + e.getServerMessage());
        } catch (Throwable e) {
            logger.severe("Unable to restore snapshot for search index: " + indexName + ": " + e.getMessage());
        }
        return null;
    }

    @CliCommand(value = "index snapshot delete", help = "Delete a Search Index snapshot")
    public String deleteIndexSnapshot(@CliOption(key = {"", "i", "indexName"}, mandatory = true, help = "Search Index name") String indexName,
                                      @CliOption(key = {"s", "snapshotName"}, mandatory = true, help = "Snapshot name (will be converted to lowercase)") String snapshotName) {
        try {

            RESTConnection connection = context.getConnection();
            // The DELETE targets the same index and snapshot path that creation posts to.
            connection.delete(SEARCHINDEX_SERVICE_URL + String.format("/%s/snapshot/%s", indexName, snapshotName));
            return String.format("Deleted snapshot [%s] for Search Index [%s].", snapshotName, indexName);

        } catch (CliRESTException e) {
            logger.severe("Unable to delete snapshot for search index: " + indexName + ": " + e.getServerMessage());
        } catch (Throwable e) {
            logger.severe("Unable to delete snapshot for search index: " + indexName + ": " + e.getMessage());
        }
        return null;
    }

    @CliCommand(value = "index snapshot list", help = "List the Search Index snapshots in the snapshot repository")
    public String listSnapshots() {

        try {

            RESTConnection connection = context.getConnection();
            // The snapshot endpoint returns an array with one element per snapshot, each shown as
            // a row with the ten columns below.
            String response = connection.get(SEARCHINDEX_SERVICE_URL + "/snapshot", MediaType.APPLICATION_JSON_TYPE);
            JSONArray snapshots = new JSONArray(response);
            // An empty array yields a message instead of a table.
            if (snapshots.length() <= 0) {
                return "No snapshots found.";
            }
            ASCIITableGenerator tableGenerator = new ASCIITableGenerator();
            tableGenerator.addHeader("snapshot name", "snapshotName");
            tableGenerator.addHeader("indices", "indices");
            tableGenerator.addHeader("state", "state");
            tableGenerator.addHeader("reason", "reason");
            tableGenerator.addHeader("start time", "startTime");
            tableGenerator.addHeader("end time", "endTime");
            tableGenerator.addHeader("duration", "duration");
            tableGenerator.addHeader("total shards", "totalShards");
            tableGenerator.addHeader("successful shards", "successfulShards");
            tableGenerator.addHeader("failed shards", "failedShards");

            return tableGenerator.generateTable(snapshots);

        } catch (Throwable e) {
            logger.severe("Unable to fetch snapshot details: " + e.getMessage());
        }
        return null;
    }

    @CliCommand(value = "index restore list", help = "List the progress of snapshot restores")
    public String snapshotRestoreStatus() {
        try {

            RESTConnection connection = context.getConnection();
            String response = connection.get(SEARCHINDEX_SERVICE_URL + "/snapshot/restore", MediaType.APPLICATION_JSON_TYPE);
            // The reply is an object keyed by index name; each value holds that index's restore
            // status plus a shardsStatus array.
            JSONObject recoveries = new JSONObject(response);
            // Both tables are set up once and reused for every index in the loop.
            ASCIITableGenerator indexTable = new ASCIITableGenerator();
            indexTable.addHeader("index name", "indexName");
            indexTable.addHeader("restore status", "restoreStatus");
            ASCIITableGenerator shardTable = new ASCIITableGenerator();
            shardTable.addHeader("shard id", "shardId");
            shardTable.addHeader("start time", "startTime");
            shardTable.addHeader("end time", "endTime");
            shardTable.addHeader("totalTime", "totalTime");
            shardTable.addHeader("state", "state");
            shardTable.addHeader("details", "details");

            StringBuilder stringBuilder = new StringBuilder();
            Set<String> keys = recoveries.keySet();
            // No keys means no restores are in progress or recorded, so a message is returned.
            if (keys.size() <= 0) {
                return "No snapshot restores found";
            }
            for (String key : keys) {
                // generateTable takes an array, so each index's status object is wrapped in a
                // one-element array to make a single-row table.
                JSONArray index = new JSONArray();
                // If the value is not a JSON object, the cast throws and the catch below discards
                // all output built so far.
                JSONObject indexStatus = (JSONObject) recoveries.get(key);
                index.put(indexStatus);
                stringBuilder.append(indexTable.generateTable(index));
                stringBuilder.append("\n");
                // A missing shardsStatus array makes getJSONArray throw, so the whole command logs
                // the error and returns null.
                stringBuilder.append(shardTable.generateTable(indexStatus.getJSONArray("shardsStatus")));
                stringBuilder.append("\n\n");
            }
            return stringBuilder.toString();
        } catch (Throwable e) {
            logger.severe("Unable to fetch snapshot restore details: " + e.getMessage());
        }
        return null;
    }

}
