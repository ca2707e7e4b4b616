package com.pb.spectrum.api.product.job;

import java.util.Map;

/**
 * Starts model jobs and then polls, cancels or deletes them through the job id that startJob
 * returns.
 */
public interface ProductJobExecutor {

	/**
	 * Name under which the implementation is registered as a bean.
	 */
	String BEAN_NAME = "Platform.JobExecutor";
	/**
	 * This will start the model with the specified job properties
	 * 
	 * @param properties
	 *            - The properties for the model that is to be executed
	 * @param status
	 *            - The product status parameters for runs executed by properties parameter
	 * @return - returns the jobId
	 * @throws ProductJobExecutorException
	 */
	public String startJob(String serviceName, Map<String, String> properties, Map<String, String> status, Map<String, String> context)
			throws ProductJobExecutorException;

	/**
	 * Get the state of the job execution as described by the ProductJobExecutionStatus
	 * 
	 * @param jobId
	 * @return
	 * @throws ProductJobExecutorException
	 */
	ProductJobExecutionStatus getExecutionState(String jobId) throws ProductJobExecutorException;

	/**
	 * Cancels the job associated with the specific jobId
	 * 
	 * @param jobId
	 * @param message
	 * @throws ProductJobExecutorException
	 */
	void cancelJob(String jobId, String message) throws ProductJobExecutorException;

	/**
	 * Attempts to determine if the job is complete
	 * 
	 * @param jobId
	 * @return true if is complete (either by error or processed), false if running
	 * @throws ProductJobExecutorException
	 */
	boolean isComplete(String jobId) throws ProductJobExecutorException;

	/**
	 * If Job Execution information gets stored in a persisted store, you must be able to delete that state. Not supported by
	 * default.
	 * 
	 * @param jobId
	 * @throws ProductJobExecutorException
	 */
	default void deleteExecutionState(String jobId) throws ProductJobExecutorException {
		// Executors that keep no persisted state need not override this. Callers then get the
		// unchecked UnsupportedOperationException, not ProductJobExecutorException.
		throw new UnsupportedOperationException();
	}
}
