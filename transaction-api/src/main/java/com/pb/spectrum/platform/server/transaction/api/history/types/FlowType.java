/*
 * Names the two kinds of flow, each backed by a lowercase text value that toString returns and
 * getValueOf parses back, so the text round-trips through persisted items such as TypeItem.
 */
package com.pb.spectrum.platform.server.transaction.api.history.types;

/**
 * Process or job flow type.
 */
public enum FlowType {

    /**
     * Flow type "Job".
     */
    JOB("job"),

    /**
     * Flow type "Process Flow".
     */
    PROCESS_FLOW("processflow");

    private final String value;

    private FlowType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares ignoring case, so "JOB" or "Job" yields JOB; unmatched or null text throws
     * IllegalArgumentException without a message.
     */
    public static FlowType getValueOf(final String value) {
        for (FlowType flowType : FlowType.values()) {
            if (flowType.getValue().equalsIgnoreCase(value)) {
                return flowType;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public String toString() {
        return value;
    }

}
