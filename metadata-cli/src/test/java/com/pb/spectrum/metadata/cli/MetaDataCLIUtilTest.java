/*
 * Exercises MetaDataCLIUtil and MetaDataResourceIO with one shared CliContext. It covers exporting
 * with dependencies, writing and reading archives, importing with and without the leading flags,
 * importing data sources as connections, and mapping between types, extensions and unique names.
 * The tests expect model store SalesStore, its logical model Sales and physical model OrdersPM to
 * exist beforehand.
 */
package com.pb.spectrum.metadata.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliHarness;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

public class MetaDataCLIUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final CliContext context = new CliContext();

    @Rule
    public final ExternalResource standIn = CliHarness.standIn();

    @Test
    public void exportsArchivesAndImportsResources() throws Exception {
        MetaDataResource store = MetaDataCLIUtil.exportResource(ResourceType.ModelStore, "SalesStore", true, true, context);
        // The unique name is a type prefix, a hyphen and the resource name.
        assertEquals("modelStore-SalesStore", MetaDataCLIUtil.getResourceUniqueName(store.getResource()));
        assertEquals("Sales", store.getDependencies().get(0).getResourceName());

        MetaDataResourceIO.archiveResource(store, new File(tmp.getRoot(), "out").getPath(), "store");
        // archiveResource created the missing out directory and appended the model store archive
        // extension .smims.
        MetaDataResource read = MetaDataResourceIO.unArchiveResource(new File(tmp.getRoot(), "out/store.smims").getPath());
        ObjectMapper mapper = new ObjectMapper();
        // Compared by serialising both again, since MetaDataResource defines no equals.
        assertEquals(mapper.writeValueAsString(store), mapper.writeValueAsString(read));

        // SalesStore already exists, so the import with both leading flags false fails.
        assertEquals(ResponseType.ERROR, MetaDataCLIUtil.importResource(read, false, false, true, context).getResponseType());
        read.getResource().setResourceName("OtherStore");
        // Renaming the resource and its dependency to names that do not exist turns the result
        // into a warning about the dependency.
        read.getDependencies().get(0).setResourceName("OtherModel");
        ResourceImportExportResponse warning = MetaDataCLIUtil.importResource(read, false, false, true, context);
        assertEquals(ResponseType.WARNING, warning.getResponseType());
        assertEquals("Missing dependencies of OtherStore: LogicalModel OtherModel", warning.getMessage());
        // With both leading flags true the same import succeeds, and the next line shows that the
        // dependency OtherModel was created too.
        assertEquals(ResponseType.OK, MetaDataCLIUtil.importResource(read, true, true, true, context).getResponseType());
        assertEquals("OtherModel", MetaDataCLIUtil.exportResource(ResourceType.LogicalModel, "OtherModel", false, true, context).getResource().getResourceName());

        MetaDataResource physical = MetaDataCLIUtil.exportResource(ResourceType.PhysicalModel, "OrdersPM", false, true, context);
        // A physical model exported with the dependency flag false carries an empty dependency
        // list.
        assertTrue(physical.getDependencies().isEmpty());
        MetaDataCLIException e = assertThrows(MetaDataCLIException.class, () -> MetaDataCLIUtil.exportResource(ResourceType.LogicalModel, "Nothing", false, true, context));
        // Only the tail of the sentence is in the exception; the logical model command puts Unable
        // to export Logical Model in front of it.
        assertEquals("as it does not exist", e.getMessage());
    }

    @Test
    public void importsDataSourcesAsResourceConnections() throws Exception {
        MetaDataResource.MetadataResourceInfo info = new MetaDataResource.MetadataResourceInfo();
        info.setResourceType(ResourceType.DataSource);
        info.setResourceName("OrdersDB");
        // The content names the connection type and options; no dependencies are set, so the
        // default empty list stays.
        info.setResourceContentAsJSON("{\"name\":\"OrdersDB\",\"resourceConnectionType\":{\"name\":\"JDBC\"},\"options\":[{\"name\":\"url\",\"value\":\"jdbc:a\"}]}");
        MetaDataResource source = new MetaDataResource();
        source.setResource(info);
        assertEquals(ResponseType.OK, MetaDataCLIUtil.importDatasource(source, false, false, true, context).getResponseType());
        // The identical second import, with the second flag still false, is refused.
        MetaDataCLIException e = assertThrows(MetaDataCLIException.class, () -> MetaDataCLIUtil.importDatasource(source, false, false, true, context));
        assertTrue(e.getMessage(), e.getMessage().contains("Connection OrdersDB already exists"));
        info.setResourceContentAsJSON(info.getResourceContentAsJSON().replace("jdbc:a", "jdbc:b"));
        // With the second flag true the changed url overwrites the existing connection, as the
        // export below confirms.
        MetaDataCLIUtil.importDatasource(source, false, true, true, context);
        MetaDataResource exported = MetaDataCLIUtil.exportResource(ResourceType.DataSource, "OrdersDB", false, true, context);
        assertEquals("jdbc:b", new JSONObject(exported.getResource().getResourceContentAsJSON()).getJSONArray("options").getJSONObject(0).getString("value"));
        // A data source's unique name is its name, two hyphens and the connection type name.
        assertEquals("OrdersDB--JDBC", MetaDataCLIUtil.getDataSourceResourceUniqueName(exported.getResource()));
        assertEquals(ResponseType.OK, MetaDataCLIUtil.importDatasource(exported, false, true, true, context).getResponseType());
    }

    @Test
    public void mapsTypesToExtensionsAndNames() throws Exception {
        for (ResourceType type : ResourceType.values()) {
            String extension = MetaDataCLIUtil.getExtension(type);
            assertEquals(type, MetaDataCLIUtil.getResourceType(extension));
            // The archive extension puts an s after the dot, so for example .milm becomes .smilm.
            assertEquals(extension.replace(".", ".s"), MetaDataCLIUtil.getArchiveExtension(type));
        }
        for (String extension : new String[] {"milm", ".smilm"}) {
            // An extension needs its leading dot, and archive extensions are not accepted here.
            assertEquals("Unknown file extension", assertThrows(MetaDataCLIException.class, () -> MetaDataCLIUtil.getResourceType(extension)).getMessage());
        }
        MetaDataResource.MetadataResourceInfo info = new MetaDataResource.MetadataResourceInfo();
        info.setResourceType(ResourceType.LogicalModel);
        assertEquals("Bad type", assertThrows(MetaDataCLIException.class, () -> MetaDataCLIUtil.getDataSourceResourceUniqueName(info)).getMessage());
    }
}
