package com.pb.spectrum.platform.server.runtime.api.dataflow.statistics;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Mutable object used to gather statistics for a Dataflow
 * 
 */
public class DataflowStatistics implements Serializable, Cloneable {
    
    /**
     * id for the dataflow
     */
    private String                  dataflowId;
    
    /**
     * runtime operation mode
     */
    private String                  runMode;
    
    /**
     * flag to indicate the dataflow was submitted in remote mode
     */
    private boolean                 remote;
    
    /**
     * value (nanos) for when the dataflow started processing
     */
    private long                    start;
    
    /**
     * total time (nanos) spent "running"
     */
    private long                    elapsed;
    
    /**
     * stage statistics
     */
    private ConcurrentMap<String, StageStatistics> stageStatistics;
    
    /**
     * flag to indicate this is the final (vs interim) statistics
     */
    private boolean finalStatistics;
    
    /**
     * context info about the dataflow statistics (e.g. the current user)
     */
    private Map<String, Object> contextValues;
    
    /**
     * Constructs an instance for a Dataflow
     * 
     * @param dataflowId id for the dataflow
     */
    public DataflowStatistics(String dataflowId) {
        this.dataflowId = dataflowId;
        // A concurrent map makes putIfAbsent in addStageStatistics atomic, so stages registering
        // at the same time share one entry. ConcurrentHashMap rejects null keys, so a stage with a
        // null id cannot be added.
        this.stageStatistics = new ConcurrentHashMap<String, StageStatistics>();
    }

    /**
     * @return the dataflowId
     */
    public String getDataflowId() {
        return dataflowId;
    }

    /**
     * Returns a context tag value
     * @param key tag name
     * @return the tag value
     */
    public Object getContextValue(String key) {
        return contextValues != null ? contextValues.get(key) : null;
    }

    /**
     * @return the user
     */
    public String getUser() {
        // Returns null when there is no context or no "CurrentUser" entry. A non-String value
        // under that key throws ClassCastException.
        return contextValues != null ? (String)contextValues.get("CurrentUser") : null;
    }

    /**
     * @return the runMode
     */
    public String getRunMode() {
        return runMode;
    }

    /**
     * Sets the state back to starting
     * 
     * @param contextValues details for this execution pass of the dataflow
     * @param runMode runtime operation mode
     * @param remote flag to indicate this is a remote submission
     */
    public void start(Map<String, Object> contextValues, String runMode, boolean remote) {
        // clear runs first because it resets runMode and remote, which would otherwise undo the
        // assignments below. Registered stages stay in the map, with their counters zeroed.
        clear();
        this.contextValues = contextValues;
        this.start = System.nanoTime();
        this.runMode = runMode;
        this.remote = remote;
    }

    /**
     * Sets the elapsed time to be consumed
     */
    public void finish() {
        // nanoTime is only meaningful as a difference. For example, start at 1_000 and finish at
        // 5_000 gives 4_000. Without a prior start, start is 0 and the result is raw clock time. A
        // second call measures again from the same start.
        this.elapsed = System.nanoTime() - start;
    }

    /**
     * @return the elapsed
     */
    public long getElapsed() {
        return elapsed;
    }
    
    /**
     * Returns statistics for a stage 
     * @param stageId id for the stage
     * @return statistics for the stage
     */
    public StageStatistics getStatistics(String stageId) {
        return stageStatistics.get(stageId);
    }
    
    /**
     * Returns statistics for all of the stages
     * @return map of statistics for the stages
     */
    public Map<String, StageStatistics> getStatistics() {
        // This is the live map, not a copy, so changes made by callers show up here.
        return stageStatistics;
    }
    
    /**
     * Updates the statistics to indicate they represent the final values for a dataflow run
     */
    public void setFinalStatistics() {
        this.finalStatistics = true;
    }

    /**
     * @return flag to indicate this was a remote job submission
     */
    public boolean isRemote() {
        return remote;
    }

    /**
     * @return whether this is the final statistics
     */
    public boolean isFinalStatistics() {
        return finalStatistics;
    }

    /**
     * @return error records
     */
    public long errorRecords() {
        long count = 0;
        for (StageStatistics stats : stageStatistics.values()) {
            count += stats.errorRecords();
        }
        return count;
    }

    /**
     * @return success records
     */
    public long successRecords() {
        long count = 0;
        for (StageStatistics stats : stageStatistics.values()) {
            // Success and failure counts come only from terminating stages, while errorRecords
            // sums error ports across every stage.
            if (stats.isTerminatingStage()) {
                count += stats.successRecords();
            }
        }
        return count;
    }

    /**
     * @return failure records
     */
    public long failureRecords() {
        long count = 0;
        for (StageStatistics stats : stageStatistics.values()) {
            if (stats.isTerminatingStage()) {
                count += stats.failureRecords();
            }
        }
        return count;
    }
    
    /**
     * Resets the stage statistics
     */
    public void clear() {
        // dataflowId, contextValues and the stage entries are kept; only values are reset.
        finalStatistics = false;
        start = 0;
        elapsed = 0;
        runMode = null;
        remote = false;
        
        for (StageStatistics stats : stageStatistics.values()) {
            stats.clear();
        }
    }
    
    /**
     * Returns whether a particular stage is already present
     * 
     * @param id stage id
     * @return whether the stage is already registered
     */
    public boolean containsStageStatistics(String id) {
        return stageStatistics.containsKey(id);
    }
    
    /**
     * Adds statistics for a stage
     * If a set of stats already exists, those are returned 
     * otherwise the stats are added/returned
     * 
     * @param stageStats statistics
     * @return new or pre-existing stage statistics
     */
    public StageStatistics addStageStatistics(StageStatistics stageStats) {
        // The first registration for an id wins. Callers must keep using the returned instance, or
        // their updates go to an object that is not in the map.
        StageStatistics existing = stageStatistics.putIfAbsent(stageStats.getStageId(), stageStats);
        return existing != null ? existing : stageStats;
    }
    
    @Override
    public Object clone() {
        DataflowStatistics clone = new DataflowStatistics(dataflowId);
        clone.runMode = runMode;
        // contextValues is shared by reference with the clone, while stage statistics are cloned
        // one by one.
        clone.contextValues = contextValues;
        clone.elapsed = elapsed;
        clone.start = start;
        clone.finalStatistics = finalStatistics;
        clone.remote = remote;
        for (StageStatistics stats : stageStatistics.values()) {
            clone.addStageStatistics((StageStatistics)stats.clone());
        }
        return clone;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Dataflow [").
            append("dataflowId=").append(dataflowId).
            append(", user=").append(getUser()).
            append(", runMode=").append(runMode).
            append(", remote=").append(remote).
            append(", elapsed=").append(elapsed).
            append(", finalStats").append(finalStatistics).
            append(", stageStatistics=").append(stageStatistics).
            append("]");
        return sb.toString();
    }
    
}
