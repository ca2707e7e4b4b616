/*
 * Stand-in for the platform server: not the real server.
 */
package standin;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Named resources in a tree of folders, their ACL entries, and permissions read from them.
 */
class RepositoryApi implements Api {

    private static final String[] WORDS = {"Read", "Modify", "Add", "Remove"};

    /** Path to the resource's XML, or to null for a folder. */
    private final Map<String, String> tree = new TreeMap<>();
    /** Path to its ACL entries: principal (true for a user), sidName, allow, deny. */
    private final Map<String, JSONArray> acl = new TreeMap<>();
    private final StandInServer server;

    RepositoryApi(JSONObject seed, StandInServer server) {
        this.server = server;
        tree.put("/", null);
        JSONObject resources = seed.getJSONObject("namedResources");
        for (String path : resources.keySet()) {
            tree.put(path, resources.isNull(path) ? null : resources.getString(path));
        }
        JSONObject entries = seed.getJSONObject("acl");
        for (String path : entries.keySet()) {
            acl.put(path, entries.getJSONArray(path));
        }
    }

    @Override
    public Answer handle(Request r) throws HttpError {
        String area = r.segment(0);
        String path = r.path().substring(area == null ? 1 : area.length() + 1);
        path = path.isEmpty() ? "/" : path;
        if ("raw".equals(area) && r.method.equals("GET")) {
            if (!tree.containsKey(path)) {
                throw Request.notFound("Named resource " + path);
            }
            return Answer.json(tree.get(path) == null ? new JSONObject().put("children", children(path))
                    : new JSONObject().put("xml", tree.get(path)));
        }
        if ("raw".equals(area) && r.method.equals("PUT")) {
            checkParent(path);
            if (tree.containsKey(path) && (tree.get(path) == null || !"true".equals(r.query.get("update")))) {
                throw new HttpError(409, "Named resource " + path + " already exists");
            }
            tree.put(path, new JSONObject(r.body).getString("xml"));
            return Answer.json(new JSONObject());
        }
        if ("resources".equals(area) && r.method.equals("PUT")) {
            checkParent(path);
            if (tree.containsKey(path)) {
                throw new HttpError(409, path + " already exists");
            }
            tree.put(path, null);
            return Answer.json(new JSONObject());
        }
        if ("acl".equals(area) && r.method.equals("GET")) {
            JSONObject answer = new JSONObject();
            for (Map.Entry<String, JSONArray> entry : acl.entrySet()) {
                if (within(entry.getKey(), path)) {
                    answer.put(entry.getKey(), entry.getValue());
                }
            }
            return Answer.json(answer);
        }
        if ("acl".equals(area) && r.method.equals("PUT")) {
            return Answer.json(putAcl(new JSONObject(r.body)));
        }
        if ("mws".equals(area) && r.method.equals("PUT")) {
            if (!wellFormed(r.body)) {
                throw new HttpError(400, "The MWS document is not well-formed XML");
            }
            checkParent(path);
            tree.put(path, r.body);
            String connection = r.param("connectionPath");
            return Answer.json(new JSONObject().put("error", tree.containsKey(connection) ? "" : "Connection " + connection + " not found"));
        }
        throw Request.notFound("Named resource call " + r.method + " " + r.path());
    }

    /** The permission words of a user on a path, from the nearest ACL entries on it or above it. */
    Answer permissions(Request r) throws HttpError {
        String user = r.param("username");
        List<Object> roles = server.accounts.containsKey(user) ? server.accounts.get(user).getJSONArray("roles").toList() : new ArrayList<>();
        for (String path = r.param("resourcePath"); path != null; path = parent(path)) {
            int allow = 0;
            int deny = 0;
            boolean found = false;
            for (Object o : acl.getOrDefault(path, new JSONArray())) {
                JSONObject entry = (JSONObject) o;
                String sid = entry.getString("sidName");
                if (entry.getBoolean("principal") ? sid.equals(user) : roles.contains(sid)) {
                    found = true;
                    allow |= entry.getInt("allow");
                    deny |= entry.getInt("deny");
                }
            }
            if (found) {
                return Answer.ok(words(allow & ~deny));
            }
        }
        return Answer.ok("");
    }

    private JSONObject putAcl(JSONObject request) {
        JSONArray missingUsers = new JSONArray();
        JSONArray missingRoles = new JSONArray();
        JSONObject conflicting = new JSONObject();
        for (String path : request.keySet()) {
            JSONArray stored = acl.computeIfAbsent(path, p -> new JSONArray());
            for (Object o : request.getJSONArray(path)) {
                JSONObject entry = (JSONObject) o;
                boolean user = entry.getBoolean("principal");
                String sid = entry.getString("sidName");
                if (!(user ? server.isUser(sid) : server.isRole(sid))) {
                    JSONArray missing = user ? missingUsers : missingRoles;
                    if (!missing.toList().contains(sid)) {
                        missing.put(sid);
                    }
                    continue;
                }
                JSONObject held = held(stored, user, sid);
                if (held == null) {
                    stored.put(entry);
                } else if (held.getInt("allow") != entry.getInt("allow") || held.getInt("deny") != entry.getInt("deny")) {
                    conflicting.append(path, entry);
                }
            }
            if (stored.isEmpty()) {
                acl.remove(path);
            }
        }
        return new JSONObject().put("missingUsers", missingUsers).put("missingRoles", missingRoles).put("conflictingEntries", conflicting);
    }

    private static JSONObject held(JSONArray stored, boolean user, String sid) {
        for (Object o : stored) {
            JSONObject entry = (JSONObject) o;
            if (entry.getBoolean("principal") == user && entry.getString("sidName").equals(sid)) {
                return entry;
            }
        }
        return null;
    }

    private JSONArray children(String folder) {
        JSONArray children = new JSONArray();
        for (String path : tree.keySet()) {
            if (!path.equals("/") && folder.equals(parent(path))) {
                children.put(path);
            }
        }
        return children;
    }

    private void checkParent(String path) throws HttpError {
        String parent = parent(path);
        if (parent == null || !tree.containsKey(parent) || tree.get(parent) != null) {
            throw Request.notFound("Folder " + parent);
        }
    }

    private static boolean within(String path, String folder) {
        return path.equals(folder) || folder.equals("/") || path.startsWith(folder + "/");
    }

    static String parent(String path) {
        if (path.equals("/")) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String words(int mask) {
        if ((mask & 15) == 15) {
            return "All";
        }
        List<String> words = new ArrayList<>();
        for (int bit = 0; bit < WORDS.length; bit++) {
            if ((mask & (1 << bit)) != 0) {
                words.add(WORDS[bit]);
            }
        }
        return String.join(", ", words);
    }

    static boolean wellFormed(String xml) {
        return root(xml) != null;
    }

    /** The document's root element, or null when the text is not well-formed XML. */
    static Element root(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }
}
