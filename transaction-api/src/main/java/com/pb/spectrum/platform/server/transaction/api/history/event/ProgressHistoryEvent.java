/*
 * Records success, failure and malformed counts for a history item, together with the time the
 * event was built. The processed count is not stored; it is derived from the three counts each
 * time it is asked for.
 */
package com.pb.spectrum.platform.server.transaction.api.history.event;

import java.util.Date;

public class ProgressHistoryEvent extends HistoryEvent {

    private long recordsSucceeded;
    private long recordsFailed;
    private long recordsMalformed;
    /**
     * Set to the construction time, since the constructor takes no timestamp; setTimestamp can
     * change it.
     */
    private Date timestamp = new Date();

    public ProgressHistoryEvent(final String itemId, final long recordsSucceeded, final long recordsFailed, final long recordsMalformed) {
        super(itemId);
        this.recordsSucceeded = recordsSucceeded;
        this.recordsFailed = recordsFailed;
        this.recordsMalformed = recordsMalformed;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public long getRecordsSucceeded() {
        return recordsSucceeded;
    }

    public void setRecordsSucceeded(long recordsSucceeded) {
        this.recordsSucceeded = recordsSucceeded;
    }

    public long getRecordsFailed() {
        return recordsFailed;
    }

    public void setRecordsFailed(long recordsFailed) {
        this.recordsFailed = recordsFailed;
    }

    public long getRecordsMalformed() {
        return recordsMalformed;
    }

    public void setRecordsMalformed(long recordsMalformed) {
        this.recordsMalformed = recordsMalformed;
    }

    /**
     * Sums the three counts on each call; for example, 90 succeeded, 7 failed and 3 malformed give
     * 100, and a setter changes the result at once.
     */
    public long getRecordsProcessed() {
        return recordsSucceeded + recordsMalformed + recordsFailed;
    }
}
