package com.g1.dcg.stage;

import java.util.List;
import java.util.Map;

/**
 * StageContext.java
 * 
 * This models a stage behavior in a dataflow. It exposes a set of functions
 * that allow the stage to access the functions to send data to an output port
 * and get its configuration parameters.
 */
public interface StageContext {
	
	/**
	 * Attribute names as exact strings. A literal lookup must match the value, not the constant
	 * name, for example "CurrentUser" for USER_NAME.
	 */
	public static final String JOB_ID = "JobID";
	public static final String JOB_NUM = "JobNum";
	public static final String DATAFLOW_NAME = "DataflowName";
	public static final String USER_NAME = "CurrentUser";
	public static final String STAGE_LABEL = "StageLabel";
	
	/**
	 * Takes an attribute name; the keys above are strings of this kind.
	 */
	public String get(String attr);
    
    /**
     * Functions to get properties and names of input ports
     */
    public int getNumberInputPorts();
    /**
     * Ports can be reached by index or by name. getInputPortName(i) gives a name for the port at
     * index i.
     */
    public List<InputPort> getInputPorts();
    public InputPort getInputPort(int i);
    /**
     * The name overload addresses the same ports as the index overload.
     */
    public InputPort getInputPort(String portName); //Versions that take the port name or index
    public String getInputPortName(int i);
    
    /**
     * Get the field names by port index or name
     * 
     * @param i - Port index
     * @param portName - Port name
     * @return List of the field names in the port
     */
    public List<String> getInputPortFieldNames(int i);
    /**
     * Same field list as the index overload, with the port chosen by name.
     */
    public List<String> getInputPortFieldNames(String portName);
    
    /**
     * Functions to get properties and names of output ports
     */
    public int getNumberOutputPorts();
    /**
     * Output ports follow the same index and name scheme as input ports.
     */
    public List<OutputPort> getOutputPorts();
    public OutputPort getOutputPort(int i);   
    /**
     * OutputPort.SINK_ERROR_PORT is a name this lookup can be given.
     */
    public OutputPort getOutputPort(String portName); //Versions that take the port name or index
    public String getOutputPortName(int i);
    
    /**
     * Function to get properties. Properties are typically used to setup various
     * configuration options such as DB connection information, input source, etc.
     * 
     * @return Map keyed by the property name with value being the string value for the property
     */
    public Map getOptions();
    
    /**
     * Function to get the settings associated with the stage.
     * These can be accessed even in prepare.
     * 
     * @return the settings from the context.
     */
    public Settings getSettings();
    
    /**
     * Get a custom interface supported by the context.
     * 
     * @param type of the interface.
     * @return if supported or null.
     */
    public Object getInterface(Class type);

    /**
     * Is this a preview of the flow or the real run of the flow?
     * 
     * @return true if in preview.
     */
    public boolean isPreview();
    
    /**
     * Has the flow been cancelled?.
     * 
     * @return true if it is cancelled.
     */
    public boolean isCancelled();
    
    /**
     * Get the context of the multi-instance execution. 
     * The returned object is keyed by short name describe uniquely the multi-instance node. For example
     * {k:valueK, i:valueI} is keyed by the names k and i. The value of k will be unique to within the
     * dataflow. 
     * 
     * @return null if single instance execution.
     */
    public Map getMultiInstanceContext();
}
