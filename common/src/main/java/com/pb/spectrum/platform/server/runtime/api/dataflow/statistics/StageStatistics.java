package com.pb.spectrum.platform.server.runtime.api.dataflow.statistics;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Object used to update statistics for a Stage
 */
public class StageStatistics implements Serializable, Cloneable {

    /**
     * stage Id
     */
    private String stageId;
    
    /**
     * stage name
     */
    private String stageName;

    /**
     * stage label
     */
    private String stageLabel;
    
    /**
     * tags (annotations) for the stage
     */
    private Map<String, String> options;
    
    /**
     * statistics for the stage inputs
     */
    private ListOrderedMap<String, PortStatistics> inputPortStatistics = new ListOrderedMap<String, PortStatistics>();

    /**
     * statistics for the stage outputs
     */
    private ListOrderedMap<String, PortStatistics> outputPortStatistics = new ListOrderedMap<String, PortStatistics>();

    /**
     * count of the number of runtimes for this stage
     */
    private AtomicInteger runtimeInstances = new AtomicInteger(1);
    
    /**
     * start time (nanos) of the current processing pass, 0 when not started
     */
    private long started;

    /**
     * accumulated time from starting/finishing
     */
    private AtomicLong elapsed = new AtomicLong();
    
    /**
     * flag to indicate that this is a "terminating" stage in a stream
     */
    private boolean terminatingStage;
    
    /**
     * @param id stage id
     * @param name stage name
     * @param label stage label
     */
    public StageStatistics(String id, String name, String label) {
        this.stageId = id;
        this.stageName = name;
        this.stageLabel = label;
    }
    
    /**
     * increments runtime count
     * used to divide the blocking time across the runtimes
     */
    public void incrementRuntimeInstances() {
        // The count starts at 1, so the first extra runtime makes it 2. It is never decremented,
        // not even by clear.
        runtimeInstances.incrementAndGet();        
    }
    
    /**
     * @return the stageId
     */
    public String getStageId() {
        return stageId;
    }

    /**
     * @return the stageName
     */
    public String getStageName() {
        return stageName;
    }

    /**
     * @return the stageLabel
     */
    public String getStageLabel() {
        return stageLabel;
    }

    /**
     * @return the inputPortStatistics
     */
    public List<PortStatistics> getInputPortStatistics() {
        return inputPortStatistics.orderedValues();
    }

    /**
     * Returns statistics for an input port
     * @param name port name
     * @return statistics for the port
     */
    public PortStatistics getInputPortStatistics(String name) {        
        return inputPortStatistics.get(name);
    }
    
    /**
     * @return the outputPortStatistics
     */
    public List<PortStatistics> getOutputPortStatistics() {
        return outputPortStatistics.orderedValues();
    }

    /**
     * Returns statistics for an output port
     * @param name port name
     * @return statistics for the port
     */
    public PortStatistics getOutputPortStatistics(String name) {
        return outputPortStatistics.get(name);
    }
    
    /**
     * @return the total time spent on the runtime (including processing, blocking, threading overhead)
     */
    public long getElapsedTime() {
        return elapsed.get();
    }
    
    /**
     * @return total time (computed) spent processing records (not including blocking)
     */
    public long getProcessingTime() {
        // Blocking time is summed over all runtimes, so it is averaged per runtime before being
        // subtracted. For example, elapsed 10_000 with 6_000 blocking over 2 runtimes gives 10_000
        // - 3_000 = 7_000. Integer division truncates. The divisor starts at 1 and only grows, so
        // it is never zero.
        return getElapsedTime() - (getBlockingTime() / runtimeInstances.get());
    }
    
    /**
     * @return time spent blocking on iteration or writing
     */
    public long getBlockingTime() {
        long time = 0;

        for(PortStatistics port : getInputPortStatistics()) {
            time += port.getBlockingTime();
        }
        
        for(PortStatistics port : getOutputPortStatistics()) {
            time += port.getBlockingTime();
        }
        
        return time;
    }
    
    /**
     * Adds input port statistics 
     * @param stats port statistics
     */
    public void addInputPortStatistics(PortStatistics stats) {
        inputPortStatistics.putIfAbsent(stats.getName(), stats);
    }

    /**
     * Adds output port statistics 
     * @param stats port statistics
     */
    public void addOutputPortStatistics(PortStatistics stats) {
        outputPortStatistics.putIfAbsent(stats.getName(), stats);
    }
    
    /**
     * Mark the start of stage processing
     */
    public void start() {
        // started == 0 means not started. A repeated start keeps the first timestamp. The check
        // and set are not atomic, and started is a plain field.
        if (started == 0) {
            started = System.nanoTime();
        }
    }
    
    /**
     * Mark the end of stage processing
     */
    public void finish() {
        if (started != 0) {
            // Each start/finish pair adds to elapsed, so separate passes accumulate. For example,
            // 100→400 and then 500→700 gives 500. A finish without a start adds nothing.
            elapsed.addAndGet(System.nanoTime() - started);
            started = 0;
        }
    }
    
    /**
     * @return total records read across all inputs
     */
    public long recordsRead() {
        long count = 0;
        for (PortStatistics port : inputPortStatistics.values()) {
            count += port.getCount();
        }
        return count;
    }
    
    /**
     * @return total records written across all outputs
     */
    public long recordsWritten() {
        long count = 0;
        for (PortStatistics port : outputPortStatistics.values()) {
            count += port.getCount();
        }
        return count;
    }

    /**
     * @return records processed by the error port
     */
    public long errorRecords() {
        // Error records are the full count (success plus failure) of output ports flagged as error
        // ports.
        long count = 0;
        for (PortStatistics port : outputPortStatistics.values()) {
            if (port.isErrorPort()) {
                count += port.getCount();
            }
        }
        return count;
    }
    
    /**
     * @return success records
     */
    public long successRecords() {
        long count = 0;
        // Success and failure records are taken from input ports only.
        for (PortStatistics port : inputPortStatistics.values()) {
            count += port.successCount();
        }
        return count;
    }
    
    /**
     * @return failure records
     */
    public long failureRecords() {
        long count = 0;
        for (PortStatistics port : inputPortStatistics.values()) {
            count += port.failureCount();
        }
        return count;
    }
    
    /**
     * Clears all of the statistics
     */
    public void clear() {
        // Port entries, options, runtimeInstances and terminatingStage are kept; only timing and
        // port counters are reset.
        started = 0;
        elapsed.set(0);

        for(PortStatistics port : inputPortStatistics.orderedValues()) {
            port.clearStatistics();
        }

        for(PortStatistics port : outputPortStatistics.orderedValues()) {
            port.clearStatistics();
        }
    }
    
    /**
     * @param tags options for the stage
     */
    public void setOptions(Map<String, String> tags) {
        // The map is copied, so later changes to the caller's map do not show here. Null becomes
        // an empty map.
        this.options = tags != null ? new HashMap<String, String>(tags) : new HashMap<String, String>();
    }
    
    /**
     * @return stage options
     */
    public Map<String, String> getOptions() {
        return options != null ? options : Collections.<String, String>emptyMap();
    }
    
    /**
     * @return whether or not the stage is a terminating stage
     */
    public boolean isTerminatingStage() {
        return terminatingStage;
    }
    
    /**
     * @param terminatingStage whether or not the stage is a terminating stage
     */
    public void setTerminatingStage(boolean terminatingStage) {
        this.terminatingStage = terminatingStage;
    }
    
    @Override
    public Object clone() {
        StageStatistics clone = new StageStatistics(stageId, stageName, stageLabel);
        // Through setOptions the clone gets its own copy of options, and null options become an
        // empty map.
        clone.setOptions(options);
        // started is copied, so a clone taken mid-pass can still be finished. The new atomics keep
        // the clone's counters independent of this object.
        clone.started = this.started;
        clone.elapsed = new AtomicLong(this.elapsed.get());
        clone.runtimeInstances = new AtomicInteger(this.runtimeInstances.get()); 
        clone.terminatingStage = terminatingStage;
        
        for(PortStatistics port : inputPortStatistics.orderedValues()) {
            clone.addInputPortStatistics((PortStatistics)port.clone());
        }

        for(PortStatistics port : outputPortStatistics.orderedValues()) {
            clone.addOutputPortStatistics((PortStatistics)port.clone());
        }

        return clone;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Stage [").
                append("stageId=").append(stageId).
                append(", stageName=").append(stageName).
                append(", stageLabel=").append(stageLabel).
                append(", terminatingStage=").append(terminatingStage).
                append(", started=").append(started).
                append(", elapsed=").append(elapsed.get()).
                append(", inputPortStatistics=").append(inputPortStatistics).
                append(", outputPortStatistics=").append(outputPortStatistics).
                append(", options=").append(options);

        sb.append("]");
        return sb.toString();
    }

}
