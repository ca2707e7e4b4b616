package com.pb.spectrum.platform.server.transaction.api.history.types;

/**
 * Process or job flow state.
 */
public enum FlowState {

    /**
     * Flow state "Ready".
     */
    READY("ready"),

    /**
     * Flow state "Running".
     */
    RUNNING("running"),

    /**
     * Flow state "Paused".
     */
    PAUSED("paused"),

    /**
     * Flow state "Cancelled".
     */
    CANCELLED("cancelled"),

    /**
     * Flow state "Failed".
     */
    FAILED("failed"),

    /**
     * Flow state "Succeeded".
     */
    SUCCEEDED("succeeded"),

    /**
     * Flow state "Reporting".
     */
    REPORTING("reporting"),

    /**
     * Flow state "Completed".
     */
    COMPLETED("completed");

    private final String value;

    private FlowState(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches the lower-case value, not the constant name, ignoring case. "Running" gives RUNNING.
     * Null or unknown text throws IllegalArgumentException, because equalsIgnoreCase(null) is
     * false.
     */
    public static FlowState getValueOf(final String value) {
        for (FlowState flowState : FlowState.values()) {
            if (flowState.getValue().equalsIgnoreCase(value)) {
                return flowState;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Returns the value, not the name, so toString and getValueOf round-trip. The history items
     * depend on this.
     */
    @Override
    public String toString() {
        return value;
    }

}
