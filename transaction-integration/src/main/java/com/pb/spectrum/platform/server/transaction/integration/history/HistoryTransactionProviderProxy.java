/*
 * Forwards every history provider operation to one delegate held in a field. That covers handling
 * history events, linking items to parents, comments, resource bundles, reports, listing,
 * counting, snapshots, removal and cleanup. The setter must install the delegate before any other
 * method runs, because no method checks it for null. Arguments, return values and
 * HistoryTransactionException all pass through untouched, so callers see whatever the injected
 * provider does.
 */
package com.pb.spectrum.platform.server.transaction.integration.history;

import com.pb.spectrum.api.persistence.query.AggregateSelect;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.platform.server.transaction.api.bundle.ResourceBundle;
import com.pb.spectrum.platform.server.transaction.api.history.ExecutionHistoryItem;
import com.pb.spectrum.platform.server.transaction.api.history.HistoryTransactionException;
import com.pb.spectrum.platform.server.transaction.api.history.HistoryTransactionProvider;
import com.pb.spectrum.platform.server.transaction.api.history.event.HistoryEvent;
import com.pb.spectrum.platform.server.transaction.api.report.ReportDescriptor;

import java.util.Collection;
import java.util.List;

public class HistoryTransactionProviderProxy implements HistoryTransactionProvider {
	
	/**
	 * Single target of every forwarded call; the setter replaces it wholesale.
	 */
	private HistoryTransactionProvider historyTransactionProvider;
	
	
	/**
	 * Injection point for the delegate; calling it again sends all later calls to the new
	 * provider.
	 */
	public void setHistoryTransactionProvider(HistoryTransactionProvider historyTransactionProvider) {
		this.historyTransactionProvider = historyTransactionProvider;
	}
	
	
	/**
	 * The item returned is the same reference the delegate produced; nothing is wrapped here.
	 */
	@Override
	public ExecutionHistoryItem handleHistoryEvent(HistoryEvent historyEvent) throws HistoryTransactionException {
		return historyTransactionProvider.handleHistoryEvent(historyEvent);
	}
	
	
	@Override
	public void addParent(String itemId, String parentId) throws HistoryTransactionException {
		historyTransactionProvider.addParent(itemId, parentId);
	}
	
	
	@Override
	public void removeParent(String parentId) throws HistoryTransactionException {
		historyTransactionProvider.removeParent(parentId);
	}
	
	
	@Override
	public void addComment(String itemId, String comment) throws HistoryTransactionException {
		historyTransactionProvider.addComment(itemId, comment);
	}
	
	
	@Override
	public void addResourceBundles(String itemId, Collection<ResourceBundle> resourceBundles)
			throws HistoryTransactionException {
		historyTransactionProvider.addResourceBundles(itemId, resourceBundles);
	}
	
	
	@Override
	public void addHistoryItemReport(String itemId, ReportDescriptor descriptor) throws HistoryTransactionException {
		historyTransactionProvider.addHistoryItemReport(itemId, descriptor);
	}
	
	
	@Override
	public ExecutionHistoryItem getHistoryItem(String itemId) throws HistoryTransactionException {
		return historyTransactionProvider.getHistoryItem(itemId);
	}
	
	
	@Override
	public long getTotal(AggregateSelect aggregateSelect) throws HistoryTransactionException {
		return historyTransactionProvider.getTotal(aggregateSelect);
	}
	
	
	@Override
	public List<ExecutionHistoryItem> listHistoryItems(Select select) throws HistoryTransactionException {
		return historyTransactionProvider.listHistoryItems(select);
	}
	
	
	/**
	 * The byte array is returned exactly as the delegate gives it back.
	 */
	@Override
	public byte[] getSnapshot(String itemId) throws HistoryTransactionException {
		return historyTransactionProvider.getSnapshot(itemId);
	}
	
	
	@Override
	public void removeHistoryItem(String itemId) throws HistoryTransactionException {
		historyTransactionProvider.removeHistoryItem(itemId);
	}
	
	
	/**
	 * Returns the delegate's list unchanged; no filtering by item type or member happens in this
	 * proxy.
	 */
	@Override
	public List<String> cleanupUncompletedHistoryItem(String historyItemType, String member) throws HistoryTransactionException {
		return historyTransactionProvider.cleanupUncompletedHistoryItem(historyItemType, member);
	}
}
