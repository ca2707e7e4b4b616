/*
 * Stand-in for the platform server: not the real server.
 */
package standin;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search indexes, the snapshot repository, snapshots of indexes and their restores.
 */
class SearchIndexApi implements Api {

    /** Index name to {indexName, indexType}. */
    private final Map<String, JSONObject> indexes = new LinkedHashMap<>();
    /** Lower-case snapshot name to its record. */
    private final Map<String, JSONObject> snapshots = new LinkedHashMap<>();
    /** Lower-case snapshot name to the indexes it holds. */
    private final Map<String, Map<String, JSONObject>> snapshotContents = new LinkedHashMap<>();
    private final JSONObject restores = new JSONObject();
    private String repositoryPath;

    SearchIndexApi(JSONObject seed) {
        for (Object index : seed.getJSONArray("searchIndexes")) {
            indexes.put(((JSONObject) index).getString("indexName"), (JSONObject) index);
        }
    }

    @Override
    public Answer handle(Request r) throws HttpError {
        String first = r.segment(0);
        if (r.is("GET", 0)) {
            return Answer.json(new JSONArray(indexes.values()));
        }
        if (r.is("GET", 1) && "snapshot".equals(first)) {
            return Answer.json(new JSONArray(snapshots.values()));
        }
        if (r.is("GET", 2) && "snapshot".equals(first) && "restore".equals(r.segment(1))) {
            return Answer.json(restores);
        }
        if (r.is("POST", 2) && "snapshot".equals(first) && "repository".equals(r.segment(1))) {
            JSONObject body = new JSONObject(r.body);
            if (repositoryPath != null && !body.optBoolean("overwrite")) {
                throw new HttpError(409, "A snapshot repository is already set at " + repositoryPath);
            }
            repositoryPath = body.getString("repositoryPath");
            return Answer.ok("Snapshot repository set");
        }
        if (r.is("DELETE", 1)) {
            if (indexes.remove(first) == null) {
                throw Request.notFound("Search index " + first);
            }
            return Answer.ok("Search index " + first + " deleted");
        }
        if (r.segments.size() >= 3 && "snapshot".equals(r.segment(1))) {
            return snapshot(r, first, r.segment(2).toLowerCase());
        }
        throw Request.notFound("Search index call " + r.method + " " + r.path());
    }

    private Answer snapshot(Request r, String index, String name) throws HttpError {
        Map<String, JSONObject> contents = snapshotContents.get(name);
        if (r.is("POST", 3)) {
            if (repositoryPath == null) {
                throw new HttpError(400, "No snapshot repository is set");
            }
            if (!indexes.containsKey(index)) {
                throw Request.notFound("Search index " + index);
            }
            if (contents != null) {
                throw new HttpError(409, "Snapshot " + name + " already exists");
            }
            long start = System.currentTimeMillis();
            contents = new LinkedHashMap<>();
            contents.put(index, new JSONObject(indexes.get(index).toMap()));
            snapshotContents.put(name, contents);
            long end = System.currentTimeMillis();
            snapshots.put(name, new JSONObject().put("snapshotName", name).put("indices", new JSONArray().put(index))
                    .put("state", "SUCCESS").put("reason", "").put("startTime", Instant.ofEpochMilli(start).toString())
                    .put("endTime", Instant.ofEpochMilli(end).toString()).put("duration", (end - start) + "ms")
                    .put("totalShards", 1).put("successfulShards", 1).put("failedShards", 0));
            return Answer.ok("Snapshot " + name + " created");
        }
        if (contents == null || !contents.containsKey(index)) {
            throw Request.notFound("Snapshot " + name + " of search index " + index);
        }
        if (r.is("DELETE", 3)) {
            snapshots.remove(name);
            snapshotContents.remove(name);
            return Answer.ok("Snapshot " + name + " deleted");
        }
        if (r.is("POST", 4) && "restore".equals(r.segment(3))) {
            long start = System.currentTimeMillis();
            indexes.put(index, new JSONObject(contents.get(index).toMap()));
            long end = System.currentTimeMillis();
            JSONObject shard = new JSONObject().put("shardId", 0).put("startTime", Instant.ofEpochMilli(start).toString())
                    .put("endTime", Instant.ofEpochMilli(end).toString()).put("totalTime", (end - start) + "ms")
                    .put("state", "DONE").put("details", "restored from snapshot " + name);
            restores.put(index, new JSONObject().put("indexName", index).put("restoreStatus", "DONE")
                    .put("shardsStatus", new JSONArray().put(shard)));
            return Answer.ok("Snapshot " + name + " restored");
        }
        throw Request.notFound("Search index call " + r.method + " " + r.path());
    }
}
