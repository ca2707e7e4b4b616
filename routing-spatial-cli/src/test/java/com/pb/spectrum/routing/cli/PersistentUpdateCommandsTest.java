/*
 * Runs the erm persistent-update commands through the CLI harness against the US_RoutingDB
 * datasource and checks their text output. The tests create point, segment and road type updates,
 * list all or selected ones, reset them by kind, and report an unknown datasource. run returns a
 * command's output, or null when there is nothing to show, and log() holds the messages that
 * explain a null. Within each test, later commands depend on the updates that earlier commands
 * stored.
 */
package com.pb.spectrum.routing.cli;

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

public class PersistentUpdateCommandsTest {

    /**
     * The leading space keeps this from running into the option before it when it is appended to a
     * command.
     */
    private static final String DS = " --datasource US_RoutingDB";

    @Rule
    public final ExternalResource standIn = CliHarness.standIn();

    @Test
    public void createsUpdates() throws Exception {
        assertTrue(run("erm createpointupdate --point -73.9,40.7 --exclude true" + DS).startsWith("Persistent update stored for -73.9,40.7"));
        assertTrue(run("erm createsegmentupdate --segmentid 7 --velocity 20 --velocityunit kph --roadtype ferry" + DS).contains("\"roadType\":\"ferry\""));
        assertTrue(run("erm createroadtypeupdate --roadtype motorway --velocitypercentage 10" + DS).contains("\"velocityPercentage\":\"10\""));
        String all = run("erm getallupdates" + DS);
        assertTrue(all, all.contains("points : ") && all.contains("point : -73.9,40.7") && all.contains("exclude : true"));
        assertTrue(all, all.contains("id : 7") && all.contains("velocity : 20") && all.contains("velocityUnit : kph"));
        // The motorway update was created without a unit, yet the listing is expected to show mph
        // for it.
        assertTrue(all, all.contains("roadType : motorway") && all.contains("velocityUnit : mph"));
        String roadTypes = run("erm getroadtypeupdates --roadtypes motorway" + DS);
        // Filtering by road type must drop segment entries, so the listing must not contain "id :
        // 7".
        assertTrue(roadTypes, roadTypes.startsWith("roadTypes : ") && roadTypes.contains("velocityPercentage : 10") && !roadTypes.contains("id : 7"));
    }

    @Test
    public void showsSelectedUpdates() throws Exception {
        run("erm createsegmentupdate --segmentid 7 --exclude true" + DS);
        run("erm createsegmentupdate --segmentid 8 --exclude true" + DS);
        String segments = run("erm getsegmentupdates --segmentids 8" + DS);
        assertTrue(segments, segments.contains("id : 8") && !segments.contains("id : 7"));
        assertTrue(run("erm getsegmentupdates" + DS).contains("id : 7"));
        // A query with no matches returns null, and the reason appears only in the log.
        assertNull(run("erm getroadtypeupdates --roadtypes motorway" + DS));
        assertTrue(log(), log().contains("No Persistent Updates Found"));
    }

    @Test
    public void resetsUpdates() throws Exception {
        run("erm createsegmentupdate --segmentid 7 --exclude true --velocity 30" + DS);
        assertEquals("Persistent exclude update of 7 reset", run("erm resetsegmentupdate --segmentid 7 --resettype exclude" + DS));
        // Resetting only the exclude part keeps the speed part, so the segment is still listed.
        assertFalse(run("erm getsegmentupdates" + DS).contains("exclude"));
        assertEquals("Persistent speed update of 7 reset", run("erm resetsegmentupdate --segmentid 7 --resettype speed" + DS));
        // Once the speed part is also reset, the segment has nothing left and the listing is null.
        assertNull(run("erm getsegmentupdates" + DS));

        run("erm createpointupdate --point 1,2 --velocity 5" + DS);
        assertEquals("Persistent speed update of 1,2 reset", run("erm resetpointupdate --point 1,2 --resettype speed" + DS));
        run("erm createroadtypeupdate --roadtype ferry --velocity 5" + DS);
        assertEquals("Road type update ferry reset", run("erm resetroadtypeupdate --roadtype ferry" + DS));
        run("erm createpointupdate --point 1,2 --exclude true" + DS);
        // The count is 1 because the earlier resets already removed every other update.
        assertEquals("1 persistent updates reset", run("erm resetallupdates" + DS));
        assertNull(run("erm resetallupdates" + DS));
        assertTrue(log(), log().contains("Persistent update of US_RoutingDB not found"));
    }

    @Test
    public void reportsAnUnknownDatasource() throws Exception {
        // This command is not given DS, so only the unknown datasource name is passed.
        assertNull(run("erm createpointupdate --point 1,2 --exclude true --datasource Nowhere"));
        assertTrue(log(), log().contains("Routing datasource Nowhere not found"));
    }
}
