/*
 * Forwards each process flow provider operation to a single delegate injected through a setter.
 * That covers activity and process flow state events, comments, job activity status entries,
 * creation, listing with and without paging, counting, snapshots, removal and cleanup by cluster.
 * Unlike the job proxy, no parameter here carries a @Header annotation. The setter must run first,
 * and every return value and ProcessFlowTransactionException comes straight from the delegate.
 */
package com.pb.spectrum.platform.server.transaction.integration.processflow;

import com.pb.spectrum.api.persistence.query.AggregateSelect;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.platform.server.runtime.api.processflow.event.ActivityEvent;
import com.pb.spectrum.platform.server.runtime.api.processflow.event.ProcessFlowEvent;
import com.pb.spectrum.platform.server.transaction.api.processflow.ProcessFlowStatus;
import com.pb.spectrum.platform.server.transaction.api.processflow.ProcessFlowTransactionException;
import com.pb.spectrum.platform.server.transaction.api.processflow.ProcessFlowTransactionProvider;

import java.util.List;

public class ProcessFlowTransactionProviderProxy implements ProcessFlowTransactionProvider {
	
	/**
	 * Delegate shared by all methods. It is null until the setter is called, so any earlier call
	 * fails with NullPointerException.
	 */
	private ProcessFlowTransactionProvider processFlowTransactionProvider;
	
	
	public void setProcessFlowTransactionProvider(ProcessFlowTransactionProvider processFlowTransactionProvider) {
		this.processFlowTransactionProvider = processFlowTransactionProvider;
	}
	
	
	/**
	 * Events are passed on without inspection; the delegate decides which state changes get
	 * recorded.
	 */
	@Override
	public void activityStateChanged(ActivityEvent event) throws ProcessFlowTransactionException {
		processFlowTransactionProvider.activityStateChanged(event);
	}
	
	
	@Override
	public void processFlowStateChanged(ProcessFlowEvent event) throws ProcessFlowTransactionException {
		processFlowTransactionProvider.processFlowStateChanged(event);
	}
	

	@Override
	public void addComment(String processId, String description) throws ProcessFlowTransactionException {
		processFlowTransactionProvider.addComment(processId, description);
	}
	
	
	@Override
	public void addJobActivityStatus(String processFlowId, String activityId, String status) throws ProcessFlowTransactionException {
		processFlowTransactionProvider.addJobActivityStatus(processFlowId, activityId, status);
	}


	@Override
	public void removeJobActivityStatus(String processFlowId, String activityId) throws ProcessFlowTransactionException {
		processFlowTransactionProvider.removeJobActivityStatus(processFlowId, activityId);
	}


	/**
	 * The int result is whatever the delegate returns for the new process flow.
	 */
	@Override
	public int createProcessFlow(String processFlowId, String processFlowName, String clusterId, String processFlowDefinitionXML)
																			throws ProcessFlowTransactionException {
		return processFlowTransactionProvider.createProcessFlow(processFlowId, processFlowName, clusterId, processFlowDefinitionXML);
	}
	
	
	@Override
	public List<ProcessFlowStatus> listProcessFlowStatus(Select select) throws ProcessFlowTransactionException {
		return processFlowTransactionProvider.listProcessFlowStatus(select);
	}
	
	
	/**
	 * Paging arguments pass through unchanged; for example, start 20 and limit 10 reach the
	 * delegate as exactly those values.
	 */
	@Override
	public List<ProcessFlowStatus> listProcessFlowStatusByPage(Select select, long start, long limit) throws ProcessFlowTransactionException {
		return processFlowTransactionProvider.listProcessFlowStatusByPage(select, start, limit);
	}
	
	
	@Override
	public long getProcessFlowStatusCount(AggregateSelect totalSelect) throws ProcessFlowTransactionException {
		return processFlowTransactionProvider.getProcessFlowStatusCount(totalSelect);
	}
	

	@Override
	public ProcessFlowStatus getProcessFlowStatus(String processFlowId) throws ProcessFlowTransactionException {
		return processFlowTransactionProvider.getProcessFlowStatus(processFlowId);
	}
	
	
	@Override
	public void removeProcessFlowStatus(String processFlowId) throws ProcessFlowTransactionException {
		processFlowTransactionProvider.removeProcessFlowStatus(processFlowId);
	}
	
	
	/**
	 * The snapshot bytes are the same array the delegate returns.
	 */
	@Override
	public byte[] getSnapshot(String processFlowId) throws ProcessFlowTransactionException {
		return processFlowTransactionProvider.getSnapshot(processFlowId);
	}


	/**
	 * This cleanup returns nothing, unlike the job and history cleanups, which return lists.
	 */
	@Override
	public void cleanupProcessFlows(String clusterId) throws ProcessFlowTransactionException {
		processFlowTransactionProvider.cleanupProcessFlows(clusterId);
	}

}
