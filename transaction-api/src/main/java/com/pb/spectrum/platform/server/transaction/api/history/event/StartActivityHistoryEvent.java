/*
 * Marks the start of an activity inside a history item by wrapping one ActivityStatus, given
 * through the constructor or setter, together with the item id from HistoryEvent.
 */
package com.pb.spectrum.platform.server.transaction.api.history.event;

import com.pb.spectrum.platform.server.transaction.api.processflow.ActivityStatus;

public class StartActivityHistoryEvent extends HistoryEvent {

    private ActivityStatus activityStatus;


    public StartActivityHistoryEvent(final String itemId, ActivityStatus activityStatus) {
        super(itemId);
        this.activityStatus = activityStatus;
    }

    public ActivityStatus getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(ActivityStatus activityStatus) {
        this.activityStatus = activityStatus;
    }
}
