package com.pb.spectrum.metadata.cli.modelstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliHarness;
import com.pb.spectrum.metadata.cli.MetaDataCLIException;
import com.pb.spectrum.metadata.cli.physicalmodel.PhysicalModelInfoProvider;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

public class ModelStoreInfoProviderTest {

    private final ModelStoreInfoProvider stores = new ModelStoreInfoProvider(new CliContext());

    @Before
    public void startServer() throws Exception {
        CliHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        CliHarness.stopServer();
    }

    @Test
    public void deploysAndUndeploysModelStores() throws Exception {
        assertEquals(Collections.singletonList("SalesStore"), stores.listAllModelStore());
        stores.deployModelStore("SalesStore");
        assertRefused("Can not deploy Model Store SalesStore, since Model Store already deployed", () -> stores.deployModelStore("SalesStore"));
        stores.undeployModelStore("SalesStore");
        assertRefused("Can not undeploy Model Store: SalesStore, since Model Store SalesStore is not deployed", () -> stores.undeployModelStore("SalesStore"));
        assertRefused("Can not deploy Model Store Nope, since it does not exist", () -> stores.deployModelStore("Nope"));
        assertRefused("Can not undeploy Model Store Nope, since it does not exist", () -> stores.undeployModelStore("Nope"));
    }

    @Test
    public void listsPhysicalModels() throws Exception {
        PhysicalModelInfoProvider models = new PhysicalModelInfoProvider(new CliContext());
        assertEquals(Arrays.asList("OrdersPM", "ClicksPM"), models.listAllPhysicalModel());
        assertEquals(Collections.singletonList("ClicksPM"), models.listPhysicalModels("HDFS"));
        assertEquals(Collections.emptyList(), models.listPhysicalModels("FTP"));
    }

    private interface Call {
        void call() throws MetaDataCLIException;
    }

    private static void assertRefused(String message, Call call) {
        try {
            call.call();
            fail("expected " + message);
        } catch (MetaDataCLIException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
