/*
 * Stand-in for the platform server: not the real server.
 */
package standin;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Database resources by product and module, and the check of a database root folder.
 */
class DbResourceApi implements Api {

    /** Product, a newline and module, to resource name to resource: GlobalGeocode keeps at most one database. */
    private final Map<String, Map<String, JSONObject>> resources = new LinkedHashMap<>();

    @Override
    public Answer handle(Request r) throws HttpError {
        if (r.is("POST", 0)) {
            JSONArray posted = new JSONArray(r.body);
            Set<String> added = new HashSet<>();
            for (Object o : posted) {
                JSONObject resource = (JSONObject) o;
                if (resource.optString("product").isEmpty() || resource.optString("module").isEmpty() || resource.optString("name").isEmpty()) {
                    throw new HttpError(400, "Each database resource needs a product, a module and a name");
                }
                Map<String, JSONObject> module = module(resource.getString("product"), resource.getString("module"));
                if (module.containsKey(resource.getString("name"))) {
                    throw new HttpError(409, "Database resource " + resource.getString("name") + " already exists");
                }
                if ("GlobalGeocode".equals(resource.getString("product"))
                        && (!module.isEmpty() || !added.add(key(resource.getString("product"), resource.getString("module"))))) {
                    throw new HttpError(409, "Only one database is allowed for " + resource.getString("product") + " " + resource.getString("module"));
                }
            }
            for (Object o : posted) {
                JSONObject resource = (JSONObject) o;
                module(resource.getString("product"), resource.getString("module")).put(resource.getString("name"), resource);
            }
            return Answer.ok(posted.length() + " database resources imported");
        }
        if (r.segments.size() < 2) {
            throw Request.notFound("Database resource call " + r.method + " " + r.path());
        }
        Map<String, JSONObject> module = module(r.segment(0), r.segment(1));
        if (r.is("GET", 2)) {
            return Answer.json(new JSONArray(module.values()));
        }
        JSONObject resource = module.get(r.segment(2));
        if (resource == null) {
            throw Request.notFound("Database resource " + r.segment(2));
        }
        if (r.is("GET", 3)) {
            return Answer.json(resource);
        }
        if (r.is("DELETE", 3)) {
            module.remove(r.segment(2));
            return Answer.ok("Database resource " + r.segment(2) + " deleted");
        }
        if (r.is("PUT", 4) && "poolsize".equals(r.segment(3))) {
            if (!r.body.trim().matches("0*[1-9][0-9]{0,8}")) {
                throw new HttpError(400, "The pool size must be a positive whole number: " + r.body);
            }
            resource.put("maxActive", Integer.parseInt(r.body.trim()));
            return Answer.ok("Pool size set");
        }
        throw Request.notFound("Database resource call " + r.method + " " + r.path());
    }

    /** Valid when the root folder exists here and is a directory. */
    Answer verify(Request r) throws HttpError {
        String folder = r.param("rootFolder");
        boolean valid = new File(folder).isDirectory();
        return Answer.json(new JSONObject().put("isValid", valid).put("invalidFolderList", valid ? null : folder));
    }

    private Map<String, JSONObject> module(String product, String module) {
        return resources.computeIfAbsent(key(product, module), key -> new LinkedHashMap<>());
    }

    private static String key(String product, String module) {
        return product + "\n" + module;
    }
}
