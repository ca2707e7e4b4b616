/*
 * Wraps one agent runtime id in a serializable value whose only field carries the @Id annotation,
 * in a class tagged as the NodeEntity AgentItem.
 */
package com.pb.spectrum.platform.server.transaction.api.history.items;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;

/**
 * Item holding the agent runtime id of an execution.
 */
@NodeEntity(name = "AgentItem")
public class AgentItem implements Serializable {

    @Id private String agentRuntimeId;

    /**
     * Leaves the id null, which toString prints as agentRuntimeId='null'.
     */
    public AgentItem() {
    }

    public AgentItem(final String agentRuntimeId) {
        this.agentRuntimeId = agentRuntimeId;
    }

    public String getAgentRuntimeId() {
        return agentRuntimeId;
    }

    public String toString() {
        return "AgentItem{ agentRuntimeId='" + agentRuntimeId + '\'' + '}';
    }

}
