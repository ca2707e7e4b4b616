/*
 * Drives the index commands through CliHarness.run: listing and deleting search indexes, setting a
 * snapshot repository, and creating, listing, restoring and deleting snapshots. Failing commands
 * return null and leave the reason in CliHarness.log. The tests expect an index named customers to
 * exist beforehand.
 */
package com.pb.spectrum.searchindex;

import static com.pb.spectrum.api.cli.CliHarness.log;
import static com.pb.spectrum.api.cli.CliHarness.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.api.cli.CliHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class SearchIndexCommandsTest {

    @Rule
    public final ExternalResource standIn = CliHarness.standIn();

    @Test
    public void listsAndDeletesIndexes() throws Exception {
        assertTrue(run("index list").contains("| customers  | Standard   |"));
        assertEquals("Search Index deleted [customers]", run("index delete customers"));
        assertFalse(run("index list").contains("customers"));
        // Deleting an index that is already gone fails, so run returns null.
        assertNull(run("index delete customers"));
        assertTrue(log(), log().contains("Unable to delete search index [customers]: "));
    }

    @Test
    public void snapshotsAndRestoresAnIndex() throws Exception {
        assertEquals("Snapshot repository created at path /backups", run("index snapshot repository --path /backups"));
        assertEquals("Snapshot [Nightly] started successfully for Search Index [customers].",
                run("index snapshot create --indexName customers --snapshotName Nightly"));
        String snapshots = run("index snapshot list");
        // The snapshot created as Nightly is listed as nightly, with its indexes and its state.
        assertTrue(snapshots, snapshots.contains("| nightly       | [\"customers\"] | SUCCESS |"));
        run("index delete customers");
        // Restore works after the index was deleted and brings it back; the lower-case snapshot
        // name is used.
        assertEquals("Started restoring snapshot [nightly] for Search Index [customers].",
                run("index snapshot restore --indexName customers --snapshotName nightly"));
        assertTrue(run("index list").contains("customers"));
        String restores = run("index restore list");
        assertTrue(restores, restores.contains("| customers  | DONE           |"));
        assertEquals("Deleted snapshot [nightly] for Search Index [customers].",
                run("index snapshot delete --indexName customers --snapshotName nightly"));
        // Once the only snapshot is deleted, the listing prints this line instead of a table.
        assertEquals("No snapshots found.", run("index snapshot list"));
    }

    @Test
    public void reportsSnapshotRefusals() throws Exception {
        assertNull(run("index snapshot create --indexName customers --snapshotName s1"));
        // Creating a snapshot needs a repository first.
        assertTrue(log(), log().contains("Unable to create snapshot for search index: customers: No snapshot repository is set"));
        run("index snapshot repository --path /backups");
        assertNull(run("index snapshot repository --path /other"));
        assertTrue(log(), log().contains("Unable to create snapshot repository : A snapshot repository is already set at /backups"));
        // A second repository path is refused unless --overwrite true is given.
        assertEquals("Snapshot repository created at path /other", run("index snapshot repository --path /other --overwrite true"));
        assertNull(run("index snapshot restore --indexName customers --snapshotName missing"));
        // Restoring an unknown snapshot is refused.
        assertTrue(log(), log().contains("Snapshot missing of search index customers not found"));
        // With no restores started, the listing prints this line.
        assertEquals("No snapshot restores found", run("index restore list"));
    }
}
