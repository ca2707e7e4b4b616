/*
 * Unit tests for the execution history records: how ExecutionHistoryItem collects and prints what
 * it holds, how FlowState and FlowType survive a trip through StatusItem and TypeItem, what
 * progress and finish events compute, and the JSON that Jackson writes for ProcessFlowStatus. Each
 * test builds its own objects and shares no state with the others.
 */
package com.pb.spectrum.platform.server.transaction.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.platform.server.transaction.api.bundle.ResourceBundle;
import com.pb.spectrum.platform.server.transaction.api.history.ExecutionHistoryItem;
import com.pb.spectrum.platform.server.transaction.api.history.event.FinishHistoryEvent;
import com.pb.spectrum.platform.server.transaction.api.history.event.ProgressHistoryEvent;
import com.pb.spectrum.platform.server.transaction.api.history.items.StatusItem;
import com.pb.spectrum.platform.server.transaction.api.history.items.TypeItem;
import com.pb.spectrum.platform.server.transaction.api.history.items.UserItem;
import com.pb.spectrum.platform.server.transaction.api.history.types.FlowState;
import com.pb.spectrum.platform.server.transaction.api.history.types.FlowType;
import com.pb.spectrum.platform.server.transaction.api.processflow.ActivityStatus;
import com.pb.spectrum.platform.server.transaction.api.processflow.ProcessFlowStatus;
import com.pb.spectrum.platform.server.transaction.api.report.ReportDescriptor;

import java.util.Arrays;

import org.junit.Test;

public class HistoryRecordsTest {

    @Test
    public void historyItemsCollectTheirExecution() {
        ExecutionHistoryItem parent = new ExecutionHistoryItem("p-1");
        ExecutionHistoryItem item = new ExecutionHistoryItem();
        // The list holds a null and a repeated "started", and one more "started" follows; the
        // expected ["started", "halfway"] shows that comments drop nulls and repeats and keep
        // first-seen order.
        item.addComments(Arrays.asList("started", null, "started", "halfway"));
        item.addComment("started");
        assertEquals(Arrays.asList("started", "halfway"), item.getComments());

        ReportDescriptor report = new ReportDescriptor();
        // Unlike comments, reports keep repeats: one instance added twice counts as 2, and the
        // same bundle given twice below also counts as 2.
        item.addReport(report);
        item.addReport(report);
        assertEquals(2, item.getReports().size());
        ResourceBundle bundle = new ResourceBundle();
        item.addResourceBundles(Arrays.asList(bundle, bundle));
        assertEquals(2, item.getResourceBundles().size());
        item.addActivityStatus(new ActivityStatus());
        assertEquals(1, item.getActivitiesStatus().size());

        item.setParentExecutionHistoryItem(parent);
        item.setUser(new UserItem("admin"));
        item.setStatus(new StatusItem(FlowState.RUNNING));
        item.setType(new TypeItem(FlowType.PROCESS_FLOW));
        // The item built without an id reports -1.
        assertEquals(-1, item.getItemID());
        // toString nests the toString of each linked item, with the enums printed as their
        // lower-case text processflow and running.
        String text = item.toString();
        assertTrue(text, text.contains("type='TypeItem{ type='processflow'}'") && text.contains("user='UserItem{ user='admin'}'"));
        assertTrue(text, text.contains("status='StatusItem{ state='running'}'") && text.contains("parentHistoryItem=HistoryItem{id='p-1'"));
    }

    @Test
    public void statesAndTypesRoundTripTheirStoredText() {
        for (FlowState state : FlowState.values()) {
            assertSame(state, new StatusItem(state).getState());
        }
        for (FlowType type : FlowType.values()) {
            assertSame(type, new TypeItem(type).getType());
        }
        // The capitalised text "Cancelled" still maps to CANCELLED.
        assertSame(FlowState.CANCELLED, FlowState.getValueOf("Cancelled"));
        // Both calls must throw IllegalArgumentException; fail() raises an AssertionError, which
        // this catch does not take, so a call that returns normally fails the test.
        for (Runnable invalid : new Runnable[] {() -> new StatusItem().getState(), () -> FlowType.getValueOf("batch")}) {
            try {
                invalid.run();
                fail();
            } catch (IllegalArgumentException expected) {
                // the stored text names no constant
            }
        }
    }

    @Test
    public void eventsCarryTheirItemAndTotals() {
        ProgressHistoryEvent progress = new ProgressHistoryEvent("j-1", 5, 2, 1);
        // getRecordsProcessed gives the sum of the three counts: 5 + 2 + 1 = 8.
        assertEquals(8, progress.getRecordsProcessed());
        FinishHistoryEvent finish = new FinishHistoryEvent("j-1", FlowState.SUCCEEDED, null, null);
        // The four-argument constructor given nulls leaves the timestamp null, while the
        // three-argument one on the next line sets one itself.
        assertEquals(null, finish.getTimestamp());
        assertFalse(new FinishHistoryEvent("j-1", FlowState.FAILED, null).getTimestamp() == null);
    }

    @Test
    public void processFlowStatusIsWrittenWithItsProcessId() throws Exception {
        ProcessFlowStatus status = new ProcessFlowStatus("pf-7");
        status.addComment("one");
        status.addComment("one");
        status.addComment(null);
        String json = new ObjectMapper().writeValueAsString(status);
        // The quoted "id" cannot match inside "processId" (capital I, no quote before it), so this
        // check fails only on a key spelled exactly id.
        assertTrue(json, json.contains("\"processId\":\"pf-7\"") && !json.contains("\"id\""));
        assertTrue(json, json.contains("\"comments\":[\"one\"]"));
    }
}
