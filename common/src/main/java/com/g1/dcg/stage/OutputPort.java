package com.g1.dcg.stage;

import com.g1.dcg.message.DataRow;

/**
 * OutputPort.java
 * 
 * This models an output port on a stage. Note that this class also contains all functions to access information about the port
 */
public interface OutputPort {
    /**
     * A port name that can be passed to StageContext.getOutputPort(String). isConnected tells
     * whether anything receives the rows written to a port.
     */
    public static final String SINK_ERROR_PORT = "sink_error_port";
    /**
     * Send a row of data to the JobEngine
     * 
     * @param row DataRow to be sent out 
     */
    public void writeRow(DataRow row);
    
    /**
     * Send a DataMap representing a row of data to the JobEngine
     * 
     * @param datamap to be sent out
     */
    public void write(DataMap datamap);
    
    /**
     * This indicates if there is connection to send data to
     * 
     * @return true if there is connection, false if there is not
     */
    public boolean isConnected();
}
