/*
 * Signals that a history item started, carrying its flow state and start time.
 */
package com.pb.spectrum.platform.server.transaction.api.history.event;

import com.pb.spectrum.platform.server.transaction.api.history.types.FlowState;

import java.util.Date;

public class StartHistoryEvent extends HistoryEvent {

    private FlowState itemState;
    /**
     * The constructor always replaces this default with its timestamp argument, so a null argument
     * leaves the field null.
     */
    private Date timestamp = new Date();

    public StartHistoryEvent(final String itemId, FlowState itemState, Date timestamp) {
        super(itemId);
        this.itemState = itemState;
        this.timestamp = timestamp;
    }

    public FlowState getItemState() {
        return itemState;
    }

    public void setItemState(FlowState itemState) {
        this.itemState = itemState;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
