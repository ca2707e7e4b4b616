/*
 * Stores a FlowState as a persisted node whose @Id is the state's lowercase text, so each distinct
 * state maps to one node keyed by that string. The enum is turned into text on the way in and
 * parsed back on the way out.
 */
package com.pb.spectrum.platform.server.transaction.api.history.items;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.transaction.api.history.types.FlowState;

import java.io.Serializable;

/**
 * Status item.
 */
@NodeEntity(name = "StatusItem")
public class StatusItem implements Serializable {

    @SuppressWarnings("unused")
    @Id private String state;

    public StatusItem() {
    }

    public StatusItem(final FlowState state) {
        this.state = state.toString();
    }

    /**
     * Parses the stored text case-insensitively through FlowState.getValueOf, which throws
     * IllegalArgumentException when nothing matches, including when the no-argument constructor
     * has left the text null.
     */
    public FlowState getState() {
        return FlowState.getValueOf(state);
    }

    public void setState(final FlowState state) {
        this.state = state.toString();
    }

    public String toString() {
        return "StatusItem{ state='" + state + '\'' + '}';
    }

}
