package com.pb.spectrum.platform.server.transaction.api.history;

import com.pb.spectrum.api.persistence.query.AggregateSelect;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.platform.server.transaction.api.bundle.ResourceBundle;
import com.pb.spectrum.platform.server.transaction.api.history.event.HistoryEvent;
import com.pb.spectrum.platform.server.transaction.api.report.ReportDescriptor;

import java.util.Collection;
import java.util.List;

/**
 * Reads and updates execution history items, which are addressed by their string id. Every
 * operation reports failure as HistoryTransactionException.
 */
public interface HistoryTransactionProvider {

    /**
     * Handles a history event.
     *
     * @param historyEvent the history event
     * @return the corresponding history item
     */
    ExecutionHistoryItem handleHistoryEvent(HistoryEvent historyEvent) throws HistoryTransactionException;

    /**
     * Explicitly links a History Item to a parent History Item
     *
     * @param historyItemId the history item id
     * @param parentHistoryItemId the parent history item id
     */
    void addParent(String historyItemId, String parentHistoryItemId) throws HistoryTransactionException;

    /**
     * Explicitly unlinks a History Item from its parent History Item
     *
     * @param historyItemId the history item id to be unlinked
     */
    void removeParent(String historyItemId) throws HistoryTransactionException;

    /**
     * Adds a comment to the HistoryItem
     *
     * @param comment  the comment
     * @param historyItemId the history item
     */
    void addComment(String historyItemId, final String comment) throws HistoryTransactionException;


    /**
     * Attaches the given bundles to the history item with this id.
     */
    void addResourceBundles(String historyItemId,Collection<ResourceBundle> resourceBundles) throws HistoryTransactionException;

    /**
     * Attaches one report descriptor to the history item with this id.
     */
    void addHistoryItemReport(String historyItemId, ReportDescriptor reportDescriptor) throws HistoryTransactionException;

    ExecutionHistoryItem getHistoryItem(String id) throws HistoryTransactionException;

    /**
     * Counts the items matched by the aggregate query, returned as a long.
     */
    long getTotal(AggregateSelect aggSelect) throws HistoryTransactionException;

    /**
     * Returns the items matched by the select query.
     */
    List<ExecutionHistoryItem> listHistoryItems(Select select) throws HistoryTransactionException;

    /**
     * Returns the stored snapshot of the item as raw bytes.
     */
    byte[] getSnapshot(String historyItemId) throws HistoryTransactionException;

    void removeHistoryItem(String id) throws HistoryTransactionException;

    /**
     * Cleans up an uncompleted ExecutionHistoryItem
     * @param itemId the id of the ExecutionHistoryItem
     * @param updateItemTime the update item time
     * @return a list of ids
     */
    List<String> cleanupUncompletedHistoryItem(final String itemId,final String updateItemTime) throws HistoryTransactionException;

}
