/*
 * Checks DataflowStatistics, StageStatistics and PortStatistics. It covers which stages and ports
 * feed the flow totals, how processing time comes from elapsed and blocking time, and what clone
 * and clear copy or keep. The port helper builds a port with given success and failure counts and
 * attaches it to a stage as an input or output.
 */
package com.pb.spectrum.platform.server.runtime.api.dataflow.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class DataflowStatisticsTest {

    /**
     * Calls incrementCount once per record, passing false for the first success calls and true for
     * the remaining failures. For example, 2 and 1 gives false, false, true. Only a port named
     * ERROR_PORT is an error port.
     */
    private static PortStatistics port(StageStatistics stage, String name, boolean input, int success, int failures) {
        PortStatistics port = new PortStatistics(name);
        port.setErrorPort(PortStatistics.ERROR_PORT.equals(name));
        for (int i = 0; i < success + failures; i++) {
            port.incrementCount(i >= success);
        }
        if (input) {
            stage.addInputPortStatistics(port);
        } else {
            stage.addOutputPortStatistics(port);
        }
        return port;
    }

    @Test
    public void totalsComeFromTheRightStagesAndPorts() {
        DataflowStatistics flow = new DataflowStatistics("flow");
        StageStatistics reader = flow.addStageStatistics(new StageStatistics("1", "Reader", "Read"));
        // Adding a stage whose id is already held returns the held stage, so the second "1" is
        // dropped.
        assertSame(reader, flow.addStageStatistics(new StageStatistics("1", "Other", "Other")));
        port(reader, "out", false, 10, 0);
        port(reader, PortStatistics.ERROR_PORT, false, 2, 1);
        port(reader, "in", true, 100, 100);
        StageStatistics writer = flow.addStageStatistics(new StageStatistics("2", "Writer", "Write"));
        writer.setTerminatingStage(true);
        port(writer, "in", true, 7, 3);
        port(writer, PortStatistics.ERROR_PORT, false, 4, 0);

        // Success 7 and failure 3 come only from the terminating writer's input port. Error 7 is
        // both error ports together: the reader's 2+1 plus the writer's 4.
        assertEquals(7, flow.successRecords());
        assertEquals(3, flow.failureRecords());
        assertEquals(7, flow.errorRecords());
        // The reader reads 100+100 on its input and writes 13: 10 on out plus 3 on its error port.
        assertEquals(200, reader.recordsRead());
        assertEquals(13, reader.recordsWritten());
    }

    @Test
    public void processingTimeLeavesOutAverageBlocking() throws Exception {
        StageStatistics stage = new StageStatistics("1", "Stage", "Stage");
        stage.start();
        Thread.sleep(20);
        stage.finish();
        long elapsed = stage.getElapsedTime();
        // Elapsed time is in nanoseconds, so a 20 ms sleep gives at least 20,000,000.
        assertTrue(elapsed >= 20_000_000L);
        stage.incrementRuntimeInstances();
        port(stage, "in", true, 0, 0).adjust(6_000);
        port(stage, "out", false, 0, 0).adjust(2_000);
        // Blocking is the sum of the port adjustments, 6,000 + 2,000; processing time then
        // subtracts 4,000, half of that total in this setup.
        assertEquals(8_000, stage.getBlockingTime());
        assertEquals(elapsed - 4_000, stage.getProcessingTime());
        // A second finish leaves the elapsed time unchanged.
        stage.finish();
        assertEquals(elapsed, stage.getElapsedTime());
    }

    @Test
    public void clonesAreIndependentAndClearKeepsStages() {
        DataflowStatistics flow = new DataflowStatistics("flow");
        // The CurrentUser entry becomes the user, "batch" the run mode, and true makes the flow
        // remote, as the checks below read them.
        flow.start(Collections.<String, Object>singletonMap("CurrentUser", "admin"), "batch", true);
        StageStatistics stage = flow.addStageStatistics(new StageStatistics("1", "Stage", "Stage"));
        stage.setTerminatingStage(true);
        PortStatistics in = port(stage, "in", true, 5, 0);
        port(stage, "b", true, 0, 0);
        port(stage, "a", true, 0, 0);
        flow.finish();
        flow.setFinalStatistics();

        // The clone copies stages and ports deeply. Counting on the original port afterwards
        // leaves the copy at 5 successes, and the ports stay in insertion order, with "b" before
        // "a".
        DataflowStatistics copy = (DataflowStatistics) flow.clone();
        in.incrementCount(false);
        assertEquals(5, copy.successRecords());
        assertEquals("admin", copy.getUser());
        assertNotSame(stage, copy.getStatistics("1"));
        assertEquals(Arrays.asList("in", "b", "a"), names(copy.getStatistics("1")));

        // clear resets the counts and the run mode but keeps the stage and its ports.
        flow.clear();
        assertEquals(0, flow.successRecords());
        assertEquals(null, flow.getRunMode());
        assertTrue(flow.containsStageStatistics("1"));
        assertEquals(Arrays.asList("in", "b", "a"), names(stage));
        // The copy keeps the final and remote flags that were set before cloning.
        assertTrue(copy.isFinalStatistics() && copy.isRemote());
    }

    /**
     * Lists only input port names, in the order the stage returns them.
     */
    private static java.util.List<String> names(StageStatistics stage) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (PortStatistics port : stage.getInputPortStatistics()) {
            names.add(port.getName());
        }
        return names;
    }
}
