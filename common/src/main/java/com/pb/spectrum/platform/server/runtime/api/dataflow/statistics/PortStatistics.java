package com.pb.spectrum.platform.server.runtime.api.dataflow.statistics;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Object used to gather statistics for a Stage Port 
 */
public class PortStatistics implements Serializable, Cloneable {
    
    public static final String ERROR_PORT = "error_port";

    /**
     * name of the port
     */
    private String name;    
    
    /**
     * time spent blocked on reading or writing to a port
     */
    private AtomicLong adjustment = new AtomicLong();
    
    /**
     * count of the records successfully read or written
     */
    private AtomicLong success = new AtomicLong();

    /**
     * count of the records failed to be read or written
     */
    private AtomicLong failures = new AtomicLong();
    
    /**
     * indication if this is the error port for a stage
     */
    private boolean errorPort;
    
    /**
     * @param name name of the port
     */
    public PortStatistics(String name) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Resets statistics
     */
    public void clearStatistics() {
        // The name and errorPort flag are kept; only the counters return to zero.
        adjustment.set(0);
        success.set(0);
        failures.set(0);
    }
    
    /**
     * Marks the beginning of port processing
     */
    public void start() {
        //nothing to do
    }
    
    /**
     * Marks the end of port processing
     */
    public void finish() {
      //nothing to do
    }
    
    /**
     * @return the blocking time
     */
    public long getBlockingTime() {
        return adjustment.get();
    }
    
    /**
     * Records time spent blocked while reading or writing to the port
     * 
     * @param time times spent on read
     */
    public void adjust(long time) {
        // The time is added as given, so callers must use the same unit. It accumulates across
        // every writer or reader that shares this port.
        adjustment.addAndGet(time);
    }
    
    /**
     * Increments the count
     * 
     * @param error indicates if the count should be an error
     */
    public void incrementCount(boolean error) {
        if (error) {
            failures.incrementAndGet();
        } else {
            success.incrementAndGet();
        }
    }

    /**
     * @return the count
     */
    public long getCount() {
        // The count includes failures, so it equals successCount plus failureCount.
        return success.get() + failures.get();
    }
    
    /**
     * @return success records
     */
    public long successCount() {
        return success.get();
    }
    
    /**
     * @return failure records
     */
    public long failureCount() {
        return failures.get();
    }
    
    /**
     * @return whether these statistics are for an error port
     */
    public boolean isErrorPort() {
        return errorPort;
    }
    
    /**
     * Marks whether these statistics are for an error port
     * @param errorPort the value to set
     */
    public void setErrorPort(boolean errorPort) {
        this.errorPort = errorPort;
    }
    
    @Override
    public Object clone() {
        PortStatistics clone = new PortStatistics(name);
        clone.errorPort = errorPort;
        // Merging into fresh zeroed counters copies the values. Each counter is read separately,
        // so a source being updated concurrently can give a mixed snapshot.
        clone.merge(this);
        return clone;
    }
    
    /**
     * Merges port statistics
     * @param stats whose values to merge
     */
    public synchronized void merge(PortStatistics stats) {
        // Only this target's lock is held. The source is read without its lock, and adjust and
        // incrementCount do not synchronize, so neither is excluded here.
        adjustment.addAndGet(stats.adjustment.get());
        success.addAndGet(stats.success.get());
        failures.addAndGet(stats.failures.get());
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Port [").
        		append("name=").append(getName()).
        		append(", errorPort=").append(isErrorPort()).
        		append(", blockingTime=").append(getBlockingTime()).
        		append(", count=").append(getCount()).
                append(", success=").append(successCount()).
                append(", failures=").append(failureCount()).
                append("]");
        return sb.toString();
    }


}
