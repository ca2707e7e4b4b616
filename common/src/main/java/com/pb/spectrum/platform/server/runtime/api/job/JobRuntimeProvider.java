package com.pb.spectrum.platform.server.runtime.api.job;

import com.pb.spectrum.platform.server.common.validation.ValidationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.util.List;

import org.springframework.integration.annotation.Header;

/**
 * The Interface JobRuntimeProvider.
 */
public interface JobRuntimeProvider {

    /**
     * Submit a job to the job server.
     *
     * @param jobDefinitionId the job definition id
     * @param options job options
     * @return information about the job which was submitted
     * @throws ValidationException the validation exception
     * @throws JobRuntimeException the job runtime exception
     */
    public JobSubmitInfo submitJob(@Header("jobDefinitionId") String jobDefinitionId, JobOptions options) throws ValidationException,
            JobRuntimeException;

    /**
     * Submit job dataflow.
     *
     * @param dataflowVersionDefinition the dataflow version definition
     * @return information about the job which was submitted
     * @throws ValidationException the validation exception
     */
    public JobSubmitInfo submitJobDataflow(DataflowVersionDefinition dataflowVersionDefinition) throws ValidationException;

    /**
     * Blocks until job successfully completes. Returns true if job finished processing successfully, false if there was a problem that occurred.
     * Returns immediately if job has already completed.
     *
     * @param jobId the job id
     * @param timeout the amount of time (in millis) to wait for the job to complete
     * @param jobPollInterval the amount of time (in millis) to attempt to poll for complete
     * @return true, if successful
     * @throws ValidationException the validation exception
     * @throws JobRuntimeException the job runtime exception
     */
    public boolean waitForJob(String jobId, long timeout, long jobPollInterval) throws ValidationException, JobRuntimeException;

    /**
     * Gets the job streams.
     *
     * @param jobId the job id
     * @return a list with the basic information for all streams (intermediate queues) for this job
     */
    public List<StageStreamLocation> getJobStreams(String jobId);

}
