/*
 * Lists the names of all logical models by reading a JSON array from the logical model service and
 * copying its entries into a list. Connection and JSON errors are rethrown as MetaDataCLIException
 * with the original message.
 */
package com.pb.spectrum.metadata.cli.logicalmodel;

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

public class LogicalModelInfoProvider {
    /**
     * The context is kept for the provider's lifetime, and a connection is fetched from it on each
     * call.
     */
    private CliContext cliContext;

    public LogicalModelInfoProvider(CliContext cliContext){
        this.cliContext = cliContext;
    }

    /**
     * The reply to ".../model/logical/names/" must be a JSON array. Entries are copied in order,
     * so ["a","b"] gives [a, b], and an empty array gives an empty list.
     */
    public List<String> listAllLogicalModel() throws MetaDataCLIException {
        try {
            RESTConnection connection = cliContext.getConnection();
            String metaViewNames = connection.get(MetaDataConstants.LOGICAL_MODEL_SERVICE_URL + "names/", MediaType.APPLICATION_JSON_TYPE);
            JSONArray baseViewNamesArray = new JSONArray(metaViewNames);
            List<String> metaViewNamesList = new ArrayList<String>();
            for(int i=0; i<baseViewNamesArray.length(); i++) {
                metaViewNamesList.add(baseViewNamesArray.getString(i));
            }
            return metaViewNamesList;
        } catch (CliException|JSONException e) {
            throw new MetaDataCLIException(e.getMessage());
        }
    }
}
