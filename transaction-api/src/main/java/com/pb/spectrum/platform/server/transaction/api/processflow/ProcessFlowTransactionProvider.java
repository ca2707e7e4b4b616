/*
 * Defines the operations that keep process flow status records current and queryable: callbacks
 * for activity and flow state change events, creation, comments, linking job activities, listing
 * with paging and counts, lookup, removal, snapshots and cleanup per agent runtime. Where @Header
 * appears, those arguments come from message headers and the remaining one from the payload, as
 * with the definition in createProcessFlow. All methods report failures as
 * ProcessFlowTransactionException.
 */
package com.pb.spectrum.platform.server.transaction.api.processflow;

import com.pb.spectrum.api.persistence.query.AggregateSelect;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.platform.server.runtime.api.processflow.event.ActivityEvent;
import com.pb.spectrum.platform.server.runtime.api.processflow.event.ProcessFlowEvent;

import java.util.List;

import org.springframework.integration.annotation.Header;

public interface ProcessFlowTransactionProvider {

    public static final String PROCESSFLOW_STATUS_ACL_TYPE = "Platform.ProcessFlow Status";

    void activityStateChanged(ActivityEvent event) throws ProcessFlowTransactionException;
    void processFlowStateChanged(ProcessFlowEvent event) throws ProcessFlowTransactionException;

    void addComment(@Header("processId") String processId, String comment) throws ProcessFlowTransactionException;

    void addJobActivityStatus(String jobId, String processId, String processFlowId) throws ProcessFlowTransactionException;
    void removeJobActivityStatus(String jobId, String processId) throws ProcessFlowTransactionException;

    int createProcessFlow(@Header("processId") String processId, @Header("processFlowName") String processFlowName, @Header("agentRuntimeId") String agentRuntimeId, String processFlowDefinition) throws ProcessFlowTransactionException;
    List<ProcessFlowStatus> listProcessFlowStatus(Select querySpecifics) throws ProcessFlowTransactionException;
    /**
     * Paged form of listProcessFlowStatus; getProcessFlowStatusCount gives the total for an
     * AggregateSelect so callers can page.
     */
    public List<ProcessFlowStatus> listProcessFlowStatusByPage(Select querySpecifics, long start, long limit) throws ProcessFlowTransactionException;
    public long getProcessFlowStatusCount(AggregateSelect aggregateSelect) throws ProcessFlowTransactionException;
    ProcessFlowStatus getProcessFlowStatus(String processFlowId) throws ProcessFlowTransactionException;
    void removeProcessFlowStatus(String processFlowNum) throws ProcessFlowTransactionException;
    byte[] getSnapshot(String processId) throws ProcessFlowTransactionException;

    void cleanupProcessFlows(String agentRuntimeId) throws ProcessFlowTransactionException;
}
