/*
 * Describes a newly created history item: its flow type, item name, agent runtime id and flow
 * definition XML, alongside the item id held by HistoryEvent. The constructor stores the values
 * without checks, and a setter can replace each one.
 */
package com.pb.spectrum.platform.server.transaction.api.history.event;

import com.pb.spectrum.platform.server.transaction.api.history.types.FlowType;

public class CreateHistoryEvent extends HistoryEvent {

    private FlowType type;
    private String itemName;
    /**
     * Kept as a plain String here, while ExecutionHistoryItem links to an AgentItem under the same
     * name.
     */
    private String agentRuntimeId;
    /**
     * Holds the definition as raw XML text; nothing here parses or validates it.
     */
    private String flowDefinitionXML;

    public CreateHistoryEvent(final String itemId, FlowType type, String itemName, String agentRuntimeId, String flowDefinitionXML) {
        super(itemId);
        this.type = type;
        this.itemName = itemName;
        this.agentRuntimeId = agentRuntimeId;
        this.flowDefinitionXML = flowDefinitionXML;
    }

    public FlowType getType() {
        return type;
    }

    public void setType(FlowType type) {
        this.type = type;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getAgentRuntimeId() {
        return agentRuntimeId;
    }

    public void setAgentRuntimeId(String agentRuntimeId) {
        this.agentRuntimeId = agentRuntimeId;
    }

    public String getFlowDefinitionXML() {
        return flowDefinitionXML;
    }

    public void setFlowDefinitionXML(String flowDefinitionXML) {
        this.flowDefinitionXML = flowDefinitionXML;
    }
}
