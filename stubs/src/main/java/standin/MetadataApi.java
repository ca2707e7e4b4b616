/*
 * Stand-in for the platform server: not the real server.
 */
package standin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Metadata resources (physical models, logical models, model stores; data sources are the resource
 * connections), their export and import with dependencies, and model store deployment.
 */
class MetadataApi implements Api {

    /** Lower-case resource type to name to {info, dependencies}. */
    private final Map<String, Map<String, JSONObject>> resources = new LinkedHashMap<>();
    private final Set<String> deployed = new HashSet<>();
    private final ConnectionsApi connections;

    MetadataApi(JSONObject seed, ConnectionsApi connections) {
        this.connections = connections;
        String[][] seeded = {{"physicalModels", "PhysicalModel"}, {"logicalModels", "LogicalModel"}, {"modelStores", "ModelStore"}};
        for (String[] kind : seeded) {
            for (Object o : seed.getJSONArray(kind[0])) {
                JSONObject entry = (JSONObject) o;
                JSONObject info = new JSONObject().put("resourceType", kind[1]).put("resourceName", entry.getString("name"))
                        .put("resourceContentAsJSON", entry.toString());
                store(info, entry.optJSONArray("dependencies"));
            }
        }
    }

    @Override
    public Answer handle(Request r) throws HttpError {
        String path = r.path() + "/";
        if (r.method.equals("GET") && path.equals("/configuration/model/logical/names/")) {
            return Answer.json(new JSONArray(of("logicalmodel").keySet()));
        }
        if (r.method.equals("GET") && path.startsWith("/configuration/baseview/names/")) {
            String type = r.segments.size() > 3 ? r.segment(3) : "";
            JSONArray names = new JSONArray();
            for (JSONObject resource : of("physicalmodel").values()) {
                JSONObject content = new JSONObject(resource.getJSONObject("info").getString("resourceContentAsJSON"));
                if (type.isEmpty() || type.equalsIgnoreCase(content.optString("dataSourceType"))) {
                    names.put(resource.getJSONObject("info").getString("resourceName"));
                }
            }
            return Answer.json(names);
        }
        if (r.method.equals("GET") && path.equals("/configuration/virtualdatastore/names/")) {
            return Answer.json(new JSONArray(of("modelstore").keySet()));
        }
        if (r.is("GET", 3) && path.startsWith("/configuration/virtualdatastore/")) {
            return Answer.json(new JSONObject(modelStore(r.segment(2)).getString("resourceContentAsJSON")));
        }
        if (r.segments.size() == 4 && path.startsWith("/runtime/virtualdatastore/deploy/")) {
            return deployment(r, r.segment(3));
        }
        if (r.is("GET", 6) && path.startsWith("/configuration/resource/export/")) {
            JSONObject info = find(r.segment(3), r.segment(4));
            if (info == null) {
                throw Request.notFound("Resource " + r.segment(3) + " " + r.segment(4));
            }
            JSONArray dependencies = new JSONArray();
            if (Boolean.parseBoolean(r.segment(5))) {
                for (Object o : dependencyRefs(r.segment(3), r.segment(4))) {
                    JSONObject ref = (JSONObject) o;
                    JSONObject dependency = find(ref.getString("resourceType"), ref.getString("resourceName"));
                    if (dependency != null) {
                        dependencies.put(dependency);
                    }
                }
            }
            return Answer.json(new JSONObject().put("resource", info).put("dependencies", dependencies));
        }
        if (r.is("PUT", 5) && path.startsWith("/configuration/resource/import/")) {
            return importResource(new JSONObject(r.body), Boolean.parseBoolean(r.segment(3)), Boolean.parseBoolean(r.segment(4)));
        }
        throw Request.notFound("Metadata call " + r.method + " " + r.path());
    }

    private Answer importResource(JSONObject body, boolean importDependency, boolean updateIfExists) {
        JSONObject info = body.getJSONObject("resource");
        String name = info.getString("resourceName");
        if (find(info.getString("resourceType"), name) != null && !updateIfExists) {
            return response("ERROR", info.getString("resourceType") + " " + name + " already exists");
        }
        JSONArray dependencies = body.optJSONArray("dependencies");
        JSONArray refs = new JSONArray();
        StringBuilder missing = new StringBuilder();
        for (int i = 0; dependencies != null && i < dependencies.length(); i++) {
            JSONObject dependency = dependencies.getJSONObject(i);
            String type = dependency.getString("resourceType");
            String dependencyName = dependency.getString("resourceName");
            refs.put(new JSONObject().put("resourceType", type).put("resourceName", dependencyName));
            if (importDependency && (updateIfExists || find(type, dependencyName) == null)) {
                store(dependency, null);
            } else if (find(type, dependencyName) == null) {
                missing.append(missing.length() == 0 ? "" : ", ").append(type).append(' ').append(dependencyName);
            }
        }
        store(info, refs);
        return missing.length() == 0 ? response("OK", name + " imported")
                : response("WARNING", "Missing dependencies of " + name + ": " + missing);
    }

    private Answer deployment(Request r, String name) throws HttpError {
        modelStore(name);
        boolean isDeployed = deployed.contains(name);
        if (r.method.equals("GET")) {
            return Answer.json(new JSONObject().put("status", isDeployed ? "Deployed" : "NotDeployed")
                    .put("statusDescription", "Model Store " + name + (isDeployed ? " is deployed" : " is not deployed")));
        }
        if (r.method.equals("POST") == isDeployed) {
            throw new HttpError(409, "Model Store " + name + (isDeployed ? " is already deployed" : " is not deployed"));
        }
        if (isDeployed) {
            deployed.remove(name);
        } else {
            deployed.add(name);
        }
        return Answer.json(new JSONObject().put("status", isDeployed ? "NotDeployed" : "Deployed"));
    }

    private JSONObject modelStore(String name) throws HttpError {
        JSONObject info = find("ModelStore", name);
        if (info == null) {
            throw Request.notFound("Model Store " + name);
        }
        return info;
    }

    /**
     * The resource's info; data sources are read from the resource connections, their content being
     * the connection definition with its dataSourceInfo (the connection's name and type name).
     */
    private JSONObject find(String type, String name) {
        if (type.equalsIgnoreCase("datasource")) {
            JSONObject connection = connections.find(name);
            return connection == null ? null : new JSONObject().put("resourceType", "DataSource").put("resourceName", name)
                    .put("resourceContentAsJSON", new JSONObject(connection.toString()).put("dataSourceInfo", new JSONObject()
                            .put("dataSourceName", name).put("dataSourceType", ConnectionsApi.type(connection))).toString());
        }
        JSONObject resource = of(type).get(name);
        return resource == null ? null : resource.getJSONObject("info");
    }

    private JSONArray dependencyRefs(String type, String name) {
        JSONObject resource = of(type).get(name);
        return resource == null ? new JSONArray() : resource.getJSONArray("dependencies");
    }

    private void store(JSONObject info, JSONArray dependencies) {
        String type = info.getString("resourceType");
        if (type.equalsIgnoreCase("datasource")) {
            connections.put(new JSONObject(info.getString("resourceContentAsJSON")));
        } else {
            of(type).put(info.getString("resourceName"), new JSONObject().put("info", info)
                    .put("dependencies", dependencies == null ? new JSONArray() : dependencies));
        }
    }

    private Map<String, JSONObject> of(String type) {
        return resources.computeIfAbsent(type.toLowerCase(), key -> new LinkedHashMap<>());
    }

    private static Answer response(String type, String message) {
        return Answer.json(new JSONObject().put("responseType", type).put("message", message));
    }
}
