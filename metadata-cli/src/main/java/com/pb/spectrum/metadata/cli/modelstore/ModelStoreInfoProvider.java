package com.pb.spectrum.metadata.cli.modelstore;

import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.api.cli.RESTConnection;
import com.pb.spectrum.metadata.cli.MetaDataCLIException;
import com.pb.spectrum.metadata.cli.MetaDataConstants;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides ModelStore related information from the webservice.
 */
public class ModelStoreInfoProvider {
    private CliContext cliContext;

    public ModelStoreInfoProvider(CliContext cliContext) {
        this.cliContext = cliContext;
    }

    /**
     * Queries web service for list of all available Model Store's.
     *
     * @return list of modelStore names available.
     * @throws MetaDataCLIException, if can not get list of Model Store's.
     */
    public List<String> listAllModelStore() throws MetaDataCLIException {
        // Each call builds a new list, so callers may change it freely. An empty JSON array gives
        // an empty list.
        List<String> msNamesList;
        try {
            RESTConnection connection = cliContext.getConnection();
            String msNames = connection.get(MetaDataConstants.MODEL_STORE_CONFIG_SERVICE_URL + "names/", MediaType.APPLICATION_JSON_TYPE);
            JSONArray msNamesArray = new JSONArray(msNames);
            msNamesList = new ArrayList<>();
            for (int i = 0; i < msNamesArray.length(); i++) {
                // An element that is not a string makes getString throw JSONException, which is
                // rethrown below.
                msNamesList.add(msNamesArray.getString(i));
            }
        } catch (CliException | JSONException e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new MetaDataCLIException(e.getMessage());
        }
        return msNamesList;
    }

    /**
     * Sends request to the web service to deploy Model Store.
     *
     * @param msName is Model Store name that needs to be deployed.
     * @throws MetaDataCLIException, if can not deploy Model Store
     */
    public void deployModelStore(String msName) throws MetaDataCLIException {
        try {
            RESTConnection connection = cliContext.getConnection();
            // The existence check runs first, so a missing store gets its own message instead of
            // failing on the status request.
            if(!checkIfModelStoreExist(msName, connection)) {
                throw new MetaDataCLIException(String.format("Can not deploy Model Store %s, since it does not exist", msName));
            }
            // A GET on the deploy path returns a JSON object whose "status" field holds the
            // current deployment state.
            String status = connection.get(MetaDataConstants.MODEL_STORE_RUNTIME_SERVICE_URL + "deploy/" + msName, MediaType.APPLICATION_JSON_TYPE);
            // Only "Deployed" (in any case) stops the deploy; every other status goes on to the
            // POST.
            if (getDeploymentStatus(status).equalsIgnoreCase("Deployed")) {
                throw new MetaDataCLIException(String.format("Can not deploy Model Store %s, since Model Store already deployed", msName));
            }
            // The deploy is triggered by a POST with an empty body to the same path with a
            // trailing slash.
            connection.post(MetaDataConstants.MODEL_STORE_RUNTIME_SERVICE_URL + "deploy/" + msName + "/", "", MediaType.APPLICATION_JSON_TYPE, MediaType.APPLICATION_JSON_TYPE);
        } catch (CliException e) {
            throw new MetaDataCLIException(e.getMessage());
        }
    }
    /**
     * Sends request to the web service to undeploy Model Store.
     *
     * @param msName is Model Store name that needs to be undeployed.
     * @throws MetaDataCLIException, if can not undeploy Model Store.
     */
    public void undeployModelStore(String msName) throws MetaDataCLIException {
        try {
            RESTConnection connection = cliContext.getConnection();
            if(!checkIfModelStoreExist(msName, connection)) {
                throw new MetaDataCLIException(String.format("Can not undeploy Model Store %s, since it does not exist", msName));
            }
            String errorStatus = "";
            String status = connection.get(MetaDataConstants.MODEL_STORE_RUNTIME_SERVICE_URL + "deploy/" + msName, MediaType.APPLICATION_JSON_TYPE);
            // This is the default reason for the error below; a non-empty statusDescription from
            // the server replaces it.
            if (getDeploymentStatus(status).equalsIgnoreCase("NotDeployed")) {
                errorStatus = "Model Store already undeployed";
            }
            // This match is case-sensitive, so only an exact "Deployed" leads to the DELETE; any
            // other status ends in an exception.
            if (getDeploymentStatus(status).equals("Deployed")) {
                connection.delete(MetaDataConstants.MODEL_STORE_RUNTIME_SERVICE_URL + "deploy/" + msName + "/");
            } else {
                // The status text is parsed again here to read the server's own description of the
                // state.
                JSONObject jsonobject = new JSONObject(status);
                if(jsonobject.optString("statusDescription") != null
                        && !jsonobject.optString("statusDescription").isEmpty()) {
                    errorStatus = jsonobject.getString("statusDescription");
                }
                throw new MetaDataCLIException(String.format("Can not undeploy Model Store: %s, since %s", msName, errorStatus));
            }
        } catch (CliException | JSONException e) {
            throw new MetaDataCLIException(e.getMessage());
        }
    }
    /**
     * Gets deployment status string from the JSON object.
     *
     * @param status is a JSON object with deployment status information.
     * @return extracted status value from JSON.
     */
    private String getDeploymentStatus(String status) {
        JSONObject statusObject = new JSONObject(status);
        return statusObject.getString("status");
    }

    /**
     * Checks whether the Model Store exists by requesting its configuration.
     */
    private boolean checkIfModelStoreExist(String msName, RESTConnection connection) {
        // The response body is ignored. Any CliException, whatever its cause, counts as "does not
        // exist".
        try {
            connection.get(MetaDataConstants.MODEL_STORE_CONFIG_SERVICE_URL + msName +"/", MediaType.APPLICATION_JSON_TYPE);
        } catch (CliException e) {
            return false;
        }
        return true;
    }
}
