/*
 * Reports that a history item ended, with its final flow state, comments and time. The
 * three-argument constructor keeps the time set by the field initializer when the object is built,
 * while the four-argument one overwrites it with the given timestamp, even if that is null.
 */
package com.pb.spectrum.platform.server.transaction.api.history.event;

import com.pb.spectrum.platform.server.transaction.api.history.types.FlowState;

import java.util.Date;
import java.util.List;

public class FinishHistoryEvent extends HistoryEvent {

    private FlowState itemState;
    /**
     * Stores the caller's own list, not a copy, so later changes by the caller show through
     * getComments.
     */
    private List<String> comments;
    private Date timestamp = new Date();

    public FinishHistoryEvent(final String itemId, FlowState itemState, List<String> comments) {
        super(itemId);
        this.itemState = itemState;
        this.comments = comments;
    }

    public FinishHistoryEvent(final String itemId, FlowState itemState, List<String> comments, Date timestamp) {
        super(itemId);
        this.itemState = itemState;
        this.comments = comments;
        this.timestamp = timestamp;
    }

    public FlowState getItemState() {
        return itemState;
    }

    public void setItemState(FlowState itemState) {
        this.itemState = itemState;
    }

    public List<String> getComments() {
        return comments;
    }

    public void setComments(List<String> comments) {
        this.comments = comments;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
