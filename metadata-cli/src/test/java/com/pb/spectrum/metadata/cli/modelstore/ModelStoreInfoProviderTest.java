/*
 * Checks the deploy and undeploy rules of ModelStoreInfoProvider and the listing of
 * PhysicalModelInfoProvider. The tests expect one model store SalesStore and physical models
 * OrdersPM and ClicksPM to exist beforehand.
 */
package com.pb.spectrum.metadata.cli.modelstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliHarness;
import com.pb.spectrum.metadata.cli.MetaDataCLIException;
import com.pb.spectrum.metadata.cli.physicalmodel.PhysicalModelInfoProvider;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.ExternalResource;

public class ModelStoreInfoProviderTest {

    private final ModelStoreInfoProvider stores = new ModelStoreInfoProvider(new CliContext());

    @Rule
    public final ExternalResource standIn = CliHarness.standIn();

    @Test
    public void deploysAndUndeploysModelStores() throws Exception {
        assertEquals(Collections.singletonList("SalesStore"), stores.listAllModelStore());
        stores.deployModelStore("SalesStore");
        // A store deploys once; a second deploy of the same store is refused.
        assertRefused("Can not deploy Model Store SalesStore, since Model Store already deployed", () -> stores.deployModelStore("SalesStore"));
        stores.undeployModelStore("SalesStore");
        // After an undeploy, undeploying again is refused, with the store named twice in the
        // message.
        assertRefused("Can not undeploy Model Store: SalesStore, since Model Store SalesStore is not deployed", () -> stores.undeployModelStore("SalesStore"));
        // Unknown stores are refused for both deploy and undeploy.
        assertRefused("Can not deploy Model Store Nope, since it does not exist", () -> stores.deployModelStore("Nope"));
        assertRefused("Can not undeploy Model Store Nope, since it does not exist", () -> stores.undeployModelStore("Nope"));
    }

    @Test
    public void listsPhysicalModels() throws Exception {
        PhysicalModelInfoProvider models = new PhysicalModelInfoProvider(new CliContext());
        assertEquals(Arrays.asList("OrdersPM", "ClicksPM"), models.listAllPhysicalModel());
        // Filtering by connection type HDFS keeps only ClicksPM; a type with no models gives an
        // empty list.
        assertEquals(Collections.singletonList("ClicksPM"), models.listPhysicalModels("HDFS"));
        assertEquals(Collections.emptyList(), models.listPhysicalModels("FTP"));
    }

    /**
     * Asserts that the call throws MetaDataCLIException with exactly this message.
     */
    private static void assertRefused(String message, ThrowingRunnable call) {
        assertEquals(message, assertThrows(MetaDataCLIException.class, call).getMessage());
    }
}
