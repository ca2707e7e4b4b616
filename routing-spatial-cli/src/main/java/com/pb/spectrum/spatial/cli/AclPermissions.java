/*
 * Reads the repository's account names once, when constructed, and then builds a map for a
 * repository path from each of those accounts to the permission names found in a per-user query.
 * The constructor's REST call must succeed, or construction fails with an unchecked exception.
 * Every later lookup reuses that cached list, so accounts created afterwards are not queried. Each
 * permission lookup sends one request per cached user and closes that response stream before
 * moving to the next user.
 */
package com.pb.spectrum.spatial.cli;

import com.jayway.jsonpath.JsonPath;
import com.pb.spectrum.api.cli.RESTConnection;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.commons.io.IOUtils;

public class AclPermissions {

    private final RESTConnection connection;
    /**
     * Account names cached by the constructor; getRepositoryPermissions iterates this list, so its
     * contents fix the keys of the returned map.
     */
    private final ArrayList<String> users;

    public AclPermissions(RESTConnection httpConnection) {
        connection = httpConnection;
        try {
            users = getRepositoryUsers();
        } catch (Exception ex) {
            throw new AclPermissionsException("Unable to get a list of repository users", ex);
        }
    }

    public ArrayList<String> getRepositoryUsers() throws Exception {
        final String response = connection.get("/managers/PlatformConfiguration/security/accounts", MediaType.APPLICATION_JSON_TYPE);
        // The JsonPath expression collects the "name" field of every element in the top-level JSON
        // array returned by the accounts endpoint.
        return JsonPath.read(response, "$[*].name");
    }

    public Map<String, Object> getRepositoryPermissions(final String path) {
        try {
            Map<String, Object> repositoryPathMap = new HashMap<>();
            for (String user : users) {
                final String response = getPermissionForUser(path, user);
                final List<String> userPermissions = new ArrayList<>();
                // Matching is by case-sensitive substring over the raw response text, so a
                // response mentioning "Read" and "Modify" yields ["read", "modify"], always in the
                // order all, read, modify, add, remove.
                if (response.contains("All")) {
                    userPermissions.add("all");
                }
                if (response.contains("Read")) {
                    userPermissions.add("read");
                }
                if (response.contains("Modify")) {
                    userPermissions.add("modify");
                }
                if (response.contains("Add")) {
                    userPermissions.add("add");
                }
                if (response.contains("Remove")) {
                    userPermissions.add("remove");
                }
                // A user whose response matches none of the words still gets an entry, mapped to
                // an empty list.
                repositoryPathMap.put(user, userPermissions);
            }
            return repositoryPathMap;
        } catch (Exception ex) {
            // A failure for any user discards the partial map and reports the path instead.
            throw new AclPermissionsException("Unable to fetch permissions for " + path, ex);
        }
    }
    
    private String getPermissionForUser(final String path, final String user) throws Exception {
        // The querying admin is the connection's own user name; each value is form-encoded as
        // UTF-8, so a space in a path becomes "+".
        try (InputStream inputStream = connection.get("/RepositoryService/PBBIRepositoryManagement?action=getPermissions" +
            "&admin=" + URLEncoder.encode(connection.getUsername(), "UTF-8") + "&username=" + URLEncoder.encode(user, "UTF-8") +
            "&resourcePath=" + URLEncoder.encode(path, "UTF-8"))) {
            StringWriter writer = new StringWriter();
            // Reads the entire response as UTF-8 text; the try-with-resources closes the stream
            // even if copying fails.
            IOUtils.copy(inputStream, writer, "UTF-8");
            return writer.toString();
        }
    }

}
