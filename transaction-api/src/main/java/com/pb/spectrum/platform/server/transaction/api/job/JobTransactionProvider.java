/*
 * Defines the operations for creating, updating, querying and removing persisted job status
 * records, together with their comments, progress counters, process flows, reports and resource
 * bundles. Parameters tagged with @Header are bound by Spring Integration from message headers of
 * the same name, while the one untagged argument of such a method comes from the message payload,
 * for example the job definition in createJob or the comment list in updateJobStatus. Every method
 * reports failures as JobTransactionException; the list and count queries may also throw
 * IOException.
 */
package com.pb.spectrum.platform.server.transaction.api.job;

import com.pb.spectrum.api.persistence.query.AggregateSelect;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.platform.server.common.cluster.AgentRuntimeIdentifier;
import com.pb.spectrum.platform.server.transaction.api.bundle.ResourceBundle;
import com.pb.spectrum.platform.server.transaction.api.processflow.ProcessFlowStatus;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.integration.annotation.Header;

@SuppressWarnings({"UnusedDeclaration"})
public interface JobTransactionProvider {

    // Passed to removeJobWithoutLock to choose between deleting everything about a job (ALL) or
    // only its snapshot (SNAPSHOT).
    public enum DeleteOperation {
        ALL,
        SNAPSHOT
    }

    public static final String JOB_STATUS_ACL_TYPE = "Platform.Job Status";

    public int createJob(@Header("jobId") String jobId, @Header("jobName") String jobName, @Header("agentRuntimeId") String agentRuntimeId, String jobDefinition) throws JobTransactionException;
    public byte[] getJobSnapshot(String id) throws JobTransactionException;

    /**
     * Get Job Status Document
     */
    public JobStatus getJob(String id) throws JobTransactionException;

    /**
     * Registers Job Report with Job Status
     */
    public void registerJobReport(@Header("jobId") String id, JobReport jobReport) throws JobTransactionException;

    // The new state arrives as plain text in the jobState header rather than as a FlowState value.
    public void updateJobStatus(@Header("jobId") String id, @Header("jobState") String state, List<String> comments) throws JobTransactionException;
    public void updateJobProgress(@Header("jobId") String id, @Header("recordsSucceeded") long recordsSucceeded, @Header("recordsFailed") long recordsFailed, @Header("recordsMalformed") long recordsMalformed) throws JobTransactionException;
	public void addComment(@Header("jobId") String id, String comment) throws JobTransactionException;

    public void addProcessFlow(@Header("jobId") String id, ProcessFlowStatus processFlowStatus) throws JobTransactionException;
    public void removeProcessFlow(@Header("jobId") String id) throws JobTransactionException;

    public URL getResourceBundleLocation(@Header("resourceBundleId") String resourceBundleId, @Header("locationName") String locationName) throws JobTransactionException;
    public void registerResourceBundles(@Header("jobId") String id, Set<ResourceBundle> resourceBundles) throws JobTransactionException;

    public List<JobStatus> listJobs(Select select) throws IOException, JobTransactionException;

	// Paged form of listJobs: start and limit select the slice returned, and getTotal with an
	// AggregateSelect supplies the overall count a caller needs to page.
	public List<JobStatus> getJobsByPage(Select select, long start, long limit) throws IOException, JobTransactionException;

    public long getTotal(AggregateSelect select) throws IOException, JobTransactionException;

    public Collection<String> listJobsWithBundleType(String... resourceBundleType) throws JobTransactionException;

    public void removeJob(String id) throws JobTransactionException;

    // Unlike removeJob, which looks a job up by id, this takes an already loaded JobStatus plus a
    // DeleteOperation.
    public void removeJobWithoutLock(JobStatus jobStatus, DeleteOperation deleteOperation) throws JobTransactionException;

	public List<String> cleanupJobs(AgentRuntimeIdentifier agentRuntimeIdentifier) throws JobTransactionException;

}
