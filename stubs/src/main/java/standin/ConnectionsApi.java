/*
 * Stand-in for the platform server: not the real server.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Resource connections: the seeded types and the stored connection definitions.
 */
class ConnectionsApi implements Api {

    private final JSONArray types;
    /** Key: type name, a newline, connection name. */
    private final Map<String, JSONObject> connections = new LinkedHashMap<>();

    ConnectionsApi(JSONObject seed) {
        types = seed.getJSONArray("connectionTypes");
    }

    @Override
    public Answer handle(Request r) throws HttpError {
        String first = r.segment(0);
        if (r.is("GET", 1) && "types".equals(first)) {
            JSONArray answer = new JSONArray();
            for (Object type : types) {
                answer.put(new JSONObject().put("name", type));
            }
            return Answer.json(answer);
        }
        if (r.is("POST", 1) && "connections".equals(first)) {
            add(new JSONObject(r.body));
            return Answer.ok("Connection stored");
        }
        if (r.is("GET", 3) && "connection".equals(first)) {
            JSONObject definition = connections.get(key(r.segment(2), r.segment(1)));
            return definition == null ? new Answer(204, "text/plain", "") : Answer.json(definition);
        }
        if (r.is("GET", 2) && "connections".equals(first)) {
            JSONArray answer = new JSONArray();
            for (JSONObject definition : connections.values()) {
                if (type(definition).equals(r.segment(1))) {
                    answer.put(definition);
                }
            }
            return Answer.json(answer);
        }
        if (r.is("POST", 1) && "connection".equals(first)) {
            JSONObject definition = new JSONObject(r.body);
            stored(type(definition), definition.getString("name")).put("options", definition.optJSONArray("options"));
            return Answer.ok("Connection updated");
        }
        if (r.is("DELETE", 3) && "connections".equals(first)) {
            stored(r.segment(2), r.segment(1));
            connections.remove(key(r.segment(2), r.segment(1)));
            return Answer.ok("Connection deleted");
        }
        if (r.is("POST", 1) && "test".equals(first)) {
            return test(new JSONObject(r.body));
        }
        if (r.is("POST", 2) && "test".equals(first)) {
            return test(stored(new JSONObject(r.body).getString("name"), r.segment(1)));
        }
        throw Request.notFound("Resource connection call " + r.method + " " + r.path());
    }

    void add(JSONObject definition) throws HttpError {
        String type = checkedType(definition);
        if (connections.containsKey(key(type, definition.getString("name")))) {
            throw new HttpError(409, "Connection " + definition.getString("name") + " already exists");
        }
        put(definition);
    }

    /** Stores the definition, less the dataSourceInfo a data source export adds, replacing one of its name and type. */
    void put(JSONObject definition) {
        definition.remove("dataSourceInfo");
        connections.put(key(type(definition), definition.getString("name")), definition);
    }

    JSONObject find(String name) {
        for (JSONObject definition : connections.values()) {
            if (definition.getString("name").equals(name)) {
                return definition;
            }
        }
        return null;
    }

    private JSONObject stored(String type, String name) throws HttpError {
        JSONObject definition = connections.get(key(type, name));
        if (definition == null) {
            throw Request.notFound("Connection " + name + " of type " + type);
        }
        return definition;
    }

    private Answer test(JSONObject definition) throws HttpError {
        checkedType(definition);
        JSONArray options = definition.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            if (option.optString("value").trim().isEmpty()) {
                throw new HttpError(400, "Option " + option.optString("name") + " has no value");
            }
        }
        return Answer.ok("Connection test succeeded");
    }

    /** The definition's type name, refused (400) when it is not one of the seeded types. */
    private String checkedType(JSONObject definition) throws HttpError {
        String type = type(definition);
        if (!types.toList().contains(type)) {
            throw new HttpError(400, "Unknown connection type " + type);
        }
        return type;
    }

    static String type(JSONObject definition) {
        return definition.getJSONObject("resourceConnectionType").getString("name");
    }

    private static String key(String type, String name) {
        return type + "\n" + name;
    }
}
