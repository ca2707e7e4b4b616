/*
 * Stand-in for the platform server: not the real server.
 */
package standin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routing persistent updates of the seeded datasources: point, segment and road type updates, each
 * an exclusion, a speed change and, for segments, a road type.
 */
class RoutingApi implements Api {

    private static final List<String> SPEED = Arrays.asList("velocity", "velocityAdjustment", "velocityPercentage");
    private static final String[] KINDS = {"points", "segments", "roadTypes"};
    private static final String[] ID_KEYS = {"point", "id", "roadType"};

    /** Datasource to kind (points, segments, roadTypes) to key to update. */
    private final Map<String, Map<String, Map<String, JSONObject>>> datasources = new LinkedHashMap<>();

    RoutingApi(JSONObject seed) {
        for (Object name : seed.getJSONArray("routingDatasources")) {
            Map<String, Map<String, JSONObject>> kinds = new LinkedHashMap<>();
            for (String kind : KINDS) {
                kinds.put(kind, new LinkedHashMap<>());
            }
            datasources.put(name.toString(), kinds);
        }
    }

    @Override
    public Answer handle(Request r) throws HttpError {
        Map<String, Map<String, JSONObject>> kinds = datasources.get(r.segment(0));
        if (kinds == null) {
            throw Request.notFound("Routing datasource " + r.segment(0));
        }
        List<String> rest = r.segments.subList(1, r.segments.size());
        String first = rest.isEmpty() ? "" : rest.get(0);
        if (r.method.equals("POST") && first.equals("persistentUpdates.json")) {
            return store(kinds.get("points"), r.param("point"), r, false);
        }
        if (r.method.equals("POST") && rest.size() == 3 && rest.get(1).equals("segments")) {
            return store(kinds.get("segments"), strip(rest.get(2)), r, true);
        }
        if (r.method.equals("POST") && rest.size() == 3 && rest.get(1).equals("roadTypes")) {
            return store(kinds.get("roadTypes"), strip(rest.get(2)), r, false);
        }
        if (r.method.equals("DELETE") && first.equals("persistentUpdates.json")) {
            return reset(kinds.get("points"), r.param("point"), r.param("resetType"), false);
        }
        if (r.method.equals("DELETE") && rest.size() == 2 && rest.get(1).equals("segments")) {
            return reset(kinds.get("segments"), r.param("segmentID"), r.param("resetType"), true);
        }
        if (r.method.equals("DELETE") && rest.size() == 3 && rest.get(1).equals("roadTypes")) {
            if (kinds.get("roadTypes").remove(rest.get(2)) == null) {
                throw Request.notFound("Road type update " + rest.get(2));
            }
            return Answer.ok("Road type update " + rest.get(2) + " reset");
        }
        if (r.method.equals("DELETE") && rest.size() == 1 && first.equals("persistentUpdates")) {
            int count = 0;
            for (Map<String, JSONObject> updates : kinds.values()) {
                count += updates.size();
                updates.clear();
            }
            if (count == 0) {
                throw Request.notFound("Persistent update of " + r.segment(0));
            }
            return Answer.ok(count + " persistent updates reset");
        }
        if (r.method.equals("GET")) {
            return list(kinds, first.equals("persistentUpdates.json") ? null : strip(rest.get(rest.size() - 1)), r);
        }
        throw Request.notFound("Persistent update call " + r.method + " " + r.path());
    }

    private static Answer store(Map<String, JSONObject> updates, String key, Request r, boolean roadTypeAllowed) {
        JSONObject update = updates.getOrDefault(key, new JSONObject());
        if (r.query.containsKey("exclude")) {
            update.put("exclude", r.query.get("exclude"));
        }
        if (roadTypeAllowed && r.query.containsKey("roadType")) {
            update.put("roadType", r.query.get("roadType"));
        }
        JSONObject speed = new JSONObject();
        for (String name : SPEED) {
            if (r.query.containsKey(name)) {
                speed.put(name, r.query.get(name));
            }
        }
        if (!speed.isEmpty()) {
            update.put("speed", speed.put("velocityUnit", r.query.getOrDefault("velocityUnit", "mph")));
        }
        updates.put(key, update);
        return Answer.json(new JSONObject().put("value", "Persistent update stored for " + key + ": " + update));
    }

    private static Answer reset(Map<String, JSONObject> updates, String key, String resetType, boolean roadTypeAllowed) throws HttpError {
        JSONObject update = updates.get(key);
        String part = resetType.equalsIgnoreCase("roadType") && roadTypeAllowed ? "roadType"
                : resetType.equalsIgnoreCase("speed") || resetType.equalsIgnoreCase("exclude") ? resetType.toLowerCase() : null;
        if (part == null) {
            throw new HttpError(400, "Unknown reset type " + resetType);
        }
        if (update == null || update.remove(part) == null) {
            throw Request.notFound("Persistent " + part + " update of " + key);
        }
        if (update.isEmpty()) {
            updates.remove(key);
        }
        return Answer.ok("Persistent " + part + " update of " + key + " reset");
    }

    /** kind: "segments.json", "roadTypes.json", or null for all kinds. */
    private static Answer list(Map<String, Map<String, JSONObject>> kinds, String kind, Request r) throws HttpError {
        JSONObject answer = new JSONObject();
        for (int k = 0; k < KINDS.length; k++) {
            if (kind != null && !kind.equals(KINDS[k])) {
                continue;
            }
            String filter = kind == null ? "" : r.query.getOrDefault(kind, "");
            List<String> wanted = Arrays.asList(filter.split(","));
            for (Map.Entry<String, JSONObject> update : kinds.get(KINDS[k]).entrySet()) {
                if (filter.isEmpty() || wanted.contains(update.getKey())) {
                    answer.append(KINDS[k], new JSONObject(update.getValue().toMap()).put(ID_KEYS[k], update.getKey()));
                }
            }
        }
        if (answer.isEmpty()) {
            throw new HttpError(404, "");
        }
        return Answer.json(answer);
    }

    private static String strip(String name) {
        return name.endsWith(".json") ? name.substring(0, name.length() - 5) : name;
    }
}
