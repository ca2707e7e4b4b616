package com.pb.spectrum.metadata.cli.physicalmodel;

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

/**
 * Provides PhysicalModel related information from the webservice.
 */
public class PhysicalModelInfoProvider {
    private CliContext cliContext;

    public PhysicalModelInfoProvider(CliContext cliContext) {
        this.cliContext = cliContext;
    }

    /**
     * Queries web service for physical models related to dataSourceType.
     *
     * @return list of physicalModel names.
     * @throws MetaDataCLIException, if can not get list of Physical Model's.
     */
    public List<String> listPhysicalModels(String dataSourceType) throws MetaDataCLIException {
        List<String> physicalModelNamesList;
        try {
            RESTConnection connection = cliContext.getConnection();
            // dataSourceType is appended right after "names/". For example, "" requests the same
            // path as listAllPhysicalModel.
            String physicalModelNames = connection.get(MetaDataConstants.PHYSICAL_MODEL_CONFIG_SERVICE_URL + "names/" + dataSourceType, MediaType.APPLICATION_JSON_TYPE);
            JSONArray physicalModelNamesArray = new JSONArray(physicalModelNames);
            // Each call returns a new list; an empty JSON array gives an empty list.
            physicalModelNamesList = new ArrayList<>();
            for (int i = 0; i < physicalModelNamesArray.length(); i++) {
                // A non-string element makes getString throw JSONException, which becomes a
                // MetaDataCLIException.
                physicalModelNamesList.add(physicalModelNamesArray.getString(i));
            }
        } catch (CliException | JSONException e) {
            // Only the message is passed on; the cause is dropped.
            throw new MetaDataCLIException(e.getMessage());
        }
        return physicalModelNamesList;
    }

    /**
     * Queries web service for all physical models.
     *
     * @return list of physicalModel names.
     * @throws MetaDataCLIException, if can not get list of Physical Model's.
     */
    public List<String> listAllPhysicalModel() throws MetaDataCLIException {
        List<String> physicalModelNamesList;
        try {
            RESTConnection connection = cliContext.getConnection();
            String physicalModelNames = connection.get(MetaDataConstants.PHYSICAL_MODEL_CONFIG_SERVICE_URL + "names/", MediaType.APPLICATION_JSON_TYPE);
            JSONArray physicalModelNamesArray = new JSONArray(physicalModelNames);
            physicalModelNamesList = new ArrayList<>();
            for (int i = 0; i < physicalModelNamesArray.length(); i++) {
                // The array order from the service is kept as is.
                physicalModelNamesList.add(physicalModelNamesArray.getString(i));
            }
        } catch (CliException | JSONException e) {
            throw new MetaDataCLIException(e.getMessage());
        }
        return physicalModelNamesList;
    }
}
