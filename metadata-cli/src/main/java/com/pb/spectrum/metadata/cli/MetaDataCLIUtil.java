/*
 * Maps metadata resource types to file extensions and back, builds unique names for resources, and
 * wraps the REST calls that import and export resources. Generic import and export go to the
 * metadata resource endpoint: boolean options become path segments, and Jackson turns the bodies
 * into objects or JSON text. A data source is imported through the connection configuration
 * service instead, and it is optionally deleted first. All methods are static and share no state,
 * and each REST call takes its connection from the given CliContext. Connection and I/O failures
 * are rethrown as MetaDataCLIException, keeping only the original message.
 */
package com.pb.spectrum.metadata.cli;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.api.cli.RESTConnection;

import java.io.IOException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataCLIUtil {

    /**
     * Joins the type's detail string and the resource name with a single hyphen, so a
     * PhysicalModel named "orders" gives "physicalModel-orders".
     */
    public static String getResourceUniqueName(MetaDataResource.MetadataResourceInfo resourceInfo) {
        return resourceInfo.getResourceType().getDetail() + "-" + resourceInfo.getResourceName();
    }

    /**
     * The four cases cover every current ResourceType constant, so the default branch is reached
     * only if a constant is added to the enum without a case here.
     */
    public static String getExtension(ResourceType type) throws MetaDataCLIException {
        switch (type) {
            case DataSource:
                return MetaDataConstants.DATA_SOURCE_EXTENSION;
            case PhysicalModel:
                return MetaDataConstants.PHYSICAL_MODEL_EXTENSION;
            case LogicalModel:
                return MetaDataConstants.LOGICAL_MODEL_EXTENSION;
            case ModelStore:
                return MetaDataConstants.MODEL_STORE_EXTENSION;
            default:
                throw new MetaDataCLIException("Unknown resource type");
        }
    }

    /**
     * Same mapping as getExtension but to the archive variants, e.g. DataSource gives ".smids"
     * instead of ".mids".
     */
    public static String getArchiveExtension(ResourceType type) throws MetaDataCLIException {
        switch (type) {
            case DataSource:
                return MetaDataConstants.DATA_SOURCE_ARCHIVE_EXTENSION;
            case PhysicalModel:
                return MetaDataConstants.PHYSICAL_MODEL_ARCHIVE_EXTENSION;
            case LogicalModel:
                return MetaDataConstants.LOGICAL_MODEL_ARCHIVE_EXTENSION;
            case ModelStore:
                return MetaDataConstants.MODEL_STORE_ARCHIVE_EXTENSION;
            default:
                throw new MetaDataCLIException("Unknown resource type");
        }
    }

    /**
     * Inverse of getExtension: the string must match a constant exactly, including the leading dot
     * and its case, so "mids" or ".MIDS" throws.
     */
    public static ResourceType getResourceType(String fileExtension) throws MetaDataCLIException {
        switch (fileExtension) {
            case MetaDataConstants.DATA_SOURCE_EXTENSION:
                return ResourceType.DataSource;
            case MetaDataConstants.PHYSICAL_MODEL_EXTENSION:
                return ResourceType.PhysicalModel;
            case MetaDataConstants.LOGICAL_MODEL_EXTENSION:
                return ResourceType.LogicalModel;
            case MetaDataConstants.MODEL_STORE_EXTENSION:
                return ResourceType.ModelStore;
            default:
                throw new MetaDataCLIException("Unknown file extension");
        }
    }


    /**
     * Sends a PUT to the import path with the two flags as segments, e.g. importDependency true
     * and updateIfExists false gives ".../resource/import/true/false/". The server's JSON reply is
     * read back as the response object.
     */
    public static ResourceImportExportResponse importResource(MetaDataResource dataVirtualizationResource, boolean importDependency, boolean updateIfExists, boolean secured, CliContext cliContext) throws MetaDataCLIException {
        try {
            RESTConnection connection = cliContext.getConnection();
            ObjectMapper mapper = new ObjectMapper();
            String jsonString = mapper.writeValueAsString(dataVirtualizationResource);
            String response =
                connection.put(MetaDataConstants.METADATA_RESOURCE_IMPORT_URL + "import/" + importDependency + "/" + updateIfExists + "/", jsonString,
                    MediaType.APPLICATION_JSON_TYPE, MediaType.APPLICATION_JSON_TYPE);
            return mapper.readValue(response, ResourceImportExportResponse.class);
        } catch (CliException | IOException e) {
            throw new MetaDataCLIException(e.getMessage());
        }
    }

    /**
     * Posts the resource's own content JSON to the connection service rather than to the metadata
     * import endpoint. The result is built locally as OK, because the post's reply body is not
     * read.
     */
    public static ResourceImportExportResponse importDatasource(MetaDataResource dataVirtualizationResource, boolean importDependency, boolean updateIfExists, boolean secured, CliContext cliContext) throws MetaDataCLIException {
        try {
            RESTConnection connection = cliContext.getConnection();
            if (updateIfExists) {
                // remove the existing connection first so the post below recreates it
                JSONObject jsonobject = new JSONObject(dataVirtualizationResource.getResource().getResourceContentAsJSON());
                // The content must have a top-level "name" and a "resourceConnectionType" object
                // with its own "name". For "sales" and "JDBC" the path is
                // ".../resourceconnections/connections/sales/JDBC/".
                connection.delete(MetaDataConstants.DATA_SOURCE_CONFIG_SERVICE_URL + "connections/" + jsonobject.getString("name") + "/" +
                        ((JSONObject)jsonobject.get("resourceConnectionType")).getString("name") + "/");
            }
            connection.post(MetaDataConstants.DATA_SOURCE_CONFIG_SERVICE_URL + "connections/", dataVirtualizationResource.getResource().getResourceContentAsJSON(),
                    MediaType.APPLICATION_JSON_TYPE, MediaType.APPLICATION_JSON_TYPE);
            ResourceImportExportResponse resourceImportExportResponse = new ResourceImportExportResponse();
            resourceImportExportResponse.setResponseType(ResponseType.OK);
            return resourceImportExportResponse;
        } catch (CliException e) {
            throw new MetaDataCLIException(e.getMessage());
        }
    }
    /**
     * Issues a GET such as ".../resource/export/logicalModel/customers/true/" for a LogicalModel
     * named "customers" with dependencies, then parses the reply into a MetaDataResource. The name
     * is appended to the path unchanged.
     */
    public static MetaDataResource exportResource(ResourceType type, String resourceName, boolean exportDependency, boolean secured, CliContext cliContext) throws MetaDataCLIException {
        try {
            RESTConnection connection = cliContext.getConnection();
            ObjectMapper mapper = new ObjectMapper();
            String response =
                connection.get(MetaDataConstants.METADATA_RESOURCE_IMPORT_URL + "export/" + type.getDetail() + "/" + resourceName + "/" + exportDependency + "/",
                    MediaType.APPLICATION_JSON_TYPE);
            return mapper.readValue(response, MetaDataResource.class);
        } catch (CliException e) {
            // Only a REST error with status 404 has its message replaced by this fixed fragment,
            // and all other connection errors keep their own message.
            boolean missing = e instanceof CliRESTException && ((CliRESTException) e).getStatus() == Response.Status.NOT_FOUND;
            throw new MetaDataCLIException(missing ? "as it does not exist" : e.getMessage());
        } catch (IOException e) {
            throw new MetaDataCLIException(e.getMessage());
        }
    }

    /**
     * The type is checked before any parsing, so only DataSource content is read. The name comes
     * from the nested "dataSourceInfo" object, e.g. name "sales" and type "JDBC" give
     * "sales--JDBC", with a double hyphen unlike getResourceUniqueName.
     */
    public static String getDataSourceResourceUniqueName(MetaDataResource.MetadataResourceInfo resourceInfo) throws MetaDataCLIException{
        if (resourceInfo.getResourceType() != ResourceType.DataSource) {
            throw new MetaDataCLIException("Bad type");
        }

        try {
            String dataSourceConfigAsJSON = resourceInfo.getResourceContentAsJSON();
            JSONObject dataSourceConfigObject = new JSONObject(dataSourceConfigAsJSON);
            JSONObject dataSourceInfoObject = (JSONObject) dataSourceConfigObject.get("dataSourceInfo");
            return dataSourceInfoObject.getString("dataSourceName") + "--" + dataSourceInfoObject.getString("dataSourceType");
        } catch (JSONException e) {
            throw new MetaDataCLIException(e.getMessage());
        }
    }
}
