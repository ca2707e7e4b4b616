/*
 * Carries the outcome of one activity within a history item: the activity id, resulting flow
 * state, time, return code and comment, with the item id kept by HistoryEvent. Every value comes
 * from the constructor and can be replaced through a setter.
 */
package com.pb.spectrum.platform.server.transaction.api.history.event;

import com.pb.spectrum.platform.server.transaction.api.history.types.FlowState;

import java.util.Date;

public class CompleteActivityHistoryEvent extends HistoryEvent {

    private String activityId;
    private FlowState itemState;
    /**
     * The constructor always assigns its timestamp argument after this initializer runs, so
     * passing null leaves the field null rather than the current time.
     */
    private Date timestamp = new Date();
    /**
     * Boxed, so null is accepted as well as numeric codes.
     */
    private Long returnCode;
    private String comment;

    public CompleteActivityHistoryEvent(final String itemId, String activityId, FlowState itemState, Date timestamp, Long returnCode, String comment) {
        super(itemId);
        this.activityId = activityId;
        this.itemState = itemState;
        this.timestamp = timestamp;
        this.returnCode = returnCode;
        this.comment = comment;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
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

    public Long getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(Long returnCode) {
        this.returnCode = returnCode;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Replaces the single comment returned by getComment.
     */
    public void setComments(String comment) {
        this.comment = comment;
    }
}
