package com.pb.spectrum.platform.server.transaction.api.history.event;

import java.io.Serializable;

/**
 * An event in the life of the execution history item it names.
 */
public class HistoryEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String itemId;

    public HistoryEvent(final String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
