/*
 * Stand-in for the platform server: not the real server.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Open parser domains and cultures. A domain document is the stand-in's own plain format: a root
 * element whose name and description attributes give the domain's, e.g.
 * {@code <domain name="Names" description="Person names">...</domain>}.
 */
class OpenParserApi implements Api {

    /** Domain name to {id, description, readOnly, xml}. */
    private final Map<String, JSONObject> domains = new LinkedHashMap<>();
    private String cultures;

    OpenParserApi(JSONObject seed) {
        cultures = seed.getString("cultures");
        for (Object xml : seed.getJSONArray("openParserDomains")) {
            JSONObject domain = parse(xml.toString());
            domains.put(domain.getString("id"), domain.put("readOnly", true));
        }
    }

    @Override
    public Answer handle(Request r) throws HttpError {
        String first = r.segment(0);
        if (r.is("GET", 1) && "domains".equals(first)) {
            JSONArray answer = new JSONArray();
            for (JSONObject domain : domains.values()) {
                answer.put(new JSONObject().put("id", domain.get("id")).put("description", domain.get("description")).put("readOnly", domain.get("readOnly")));
            }
            return Answer.json(answer);
        }
        if (r.is("GET", 2) && "domains".equals(first)) {
            JSONObject domain = domains.get(r.segment(1));
            if (domain == null) {
                throw Request.notFound("Open parser domain " + r.segment(1));
            }
            return Answer.ok(domain.getString("xml"));
        }
        if (r.is("POST", 1) && "domains".equals(first)) {
            JSONObject domain = parse(r.body);
            if (domain == null) {
                throw new HttpError(400, "Not a domain document: a well-formed root element with a name is needed");
            }
            if (domains.containsKey(domain.getString("id"))) {
                throw new HttpError(409, "Domain " + domain.getString("id") + " already exists");
            }
            domains.put(domain.getString("id"), domain.put("readOnly", false));
            return Answer.ok("Domain " + domain.getString("id") + " imported");
        }
        if (r.is("GET", 1) && "cultures".equals(first)) {
            return Answer.ok(cultures);
        }
        if (r.is("POST", 1) && "cultures".equals(first)) {
            if (!RepositoryApi.wellFormed(r.body)) {
                throw new HttpError(400, "The cultures document is not well-formed XML");
            }
            cultures = r.body;
            return Answer.ok("Cultures imported");
        }
        throw Request.notFound("Open parser call " + r.method + " " + r.path());
    }

    /** The domain a document describes, or null when it is not well-formed or has no name. */
    private static JSONObject parse(String xml) {
        Element root = RepositoryApi.root(xml);
        String name = root == null ? "" : root.getAttribute("name").trim();
        return name.isEmpty() ? null : new JSONObject().put("id", name).put("description", root.getAttribute("description")).put("xml", xml);
    }
}
