/*
 * Passes every job provider operation through to one delegate set by a setter. That covers job
 * creation, status and progress updates, comments, process flow and resource bundle links,
 * listing, paging, counting, removal and cleanup. Many parameters carry Spring Integration @Header
 * annotations, so when a messaging endpoint invokes this bean each annotated argument is taken
 * from the named message header and an unannotated one from the message payload. Direct Java
 * callers pass arguments normally. The delegate must be set before use, and results and exceptions
 * flow back unchanged.
 */
package com.pb.spectrum.platform.server.transaction.integration.job;

import com.pb.spectrum.api.persistence.query.AggregateSelect;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.platform.server.common.cluster.AgentRuntimeIdentifier;
import com.pb.spectrum.platform.server.transaction.api.bundle.ResourceBundle;
import com.pb.spectrum.platform.server.transaction.api.job.JobReport;
import com.pb.spectrum.platform.server.transaction.api.job.JobStatus;
import com.pb.spectrum.platform.server.transaction.api.job.JobTransactionException;
import com.pb.spectrum.platform.server.transaction.api.job.JobTransactionProvider;
import com.pb.spectrum.platform.server.transaction.api.processflow.ProcessFlowStatus;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.integration.annotation.Header;

public class JobTransactionProviderProxy implements JobTransactionProvider {
	
	/**
	 * Target of every call below; it is null until the setter runs.
	 */
	private JobTransactionProvider jobTransactionProvider;
	
	
	public void setJobTransactionProvider(JobTransactionProvider jobTransactionProvider) {
		this.jobTransactionProvider = jobTransactionProvider;
	}
	
	
	/**
	 * Through messaging, the jobId, jobName and agentRuntimeId headers fill the first three
	 * parameters, with agentRuntimeId landing in clusterId despite the different name. The job
	 * definition XML comes from the payload, and the int result is the delegate's.
	 */
	@Override
	public int createJob(@Header("jobId") String jobId, @Header("jobName") String jobName, @Header("agentRuntimeId") String clusterId,
							String jobDefinitionXML) throws JobTransactionException {
		return jobTransactionProvider.createJob(jobId, jobName, clusterId, jobDefinitionXML);
	}
	
	
	@Override
	public byte[] getJobSnapshot(String jobId) throws JobTransactionException {
		return jobTransactionProvider.getJobSnapshot(jobId);
	}
	
	
	@Override
	public JobStatus getJob(String jobId) throws JobTransactionException {
		return jobTransactionProvider.getJob(jobId);
	}
	
	
	@Override
	public void registerJobReport(@Header("jobId") String jobId, JobReport jobReport) throws JobTransactionException {
		jobTransactionProvider.registerJobReport(jobId, jobReport);
	}
	
	
	@Override
	public void updateJobStatus(@Header("jobId") String jobId, @Header("jobState") String jobState, List<String> comments)
																						throws JobTransactionException {
		jobTransactionProvider.updateJobStatus(jobId, jobState, comments);
	}
	
	
	/**
	 * All four arguments come from headers and none from the payload. A message driving this call
	 * therefore needs jobId, recordsSucceeded, recordsFailed and recordsMalformed headers.
	 */
	@Override
	public void updateJobProgress(@Header("jobId") String jobId,
									@Header("recordsSucceeded") long recordsSucceeded,
									@Header("recordsFailed") long recordsFailed,
									@Header("recordsMalformed") long recordsMalformed)
																	throws JobTransactionException {
		jobTransactionProvider.updateJobProgress(jobId, recordsSucceeded, recordsFailed, recordsMalformed);
	}


	@Override
	public void addComment(@Header("jobId") String jobId, String comment) throws JobTransactionException {
		jobTransactionProvider.addComment(jobId, comment);
	}
	
	
	@Override
	public void addProcessFlow(@Header("jobId") String jobId, ProcessFlowStatus processFlow) throws JobTransactionException {
		jobTransactionProvider.addProcessFlow(jobId, processFlow);
	}


	@Override
	public void removeProcessFlow(@Header("jobId") String jobId) throws JobTransactionException {
		jobTransactionProvider.removeProcessFlow(jobId);
	}
	
	
	/**
	 * The bundle id is bound from the resourceBundleId header, not from one named bundleId.
	 */
	@Override
	public URL getResourceBundleLocation(@Header("resourceBundleId") String bundleId, @Header("locationName") String locationName)
			throws JobTransactionException {
		return jobTransactionProvider.getResourceBundleLocation(bundleId, locationName);
	}


    @Override
    public void registerResourceBundles(@Header("jobId") String jobId, Set<ResourceBundle> resourceBundles)
            throws JobTransactionException {
        jobTransactionProvider.registerResourceBundles(jobId, resourceBundles);
    }


	@Override
	public List<JobStatus> listJobs(Select select) throws IOException, JobTransactionException {
		return jobTransactionProvider.listJobs(select);
	}


	/**
	 * start and limit are handed over unchanged; the delegate decides how they map to rows.
	 */
	@Override
	public List<JobStatus> getJobsByPage(Select select, long start, long limit) throws IOException, JobTransactionException {
		return jobTransactionProvider.getJobsByPage(select, start, limit);
	}


	@Override
	public long getTotal(AggregateSelect select) throws IOException, JobTransactionException {
		return jobTransactionProvider.getTotal(select);
	}


	@Override
	public void removeJob(String jobId) throws JobTransactionException {
		jobTransactionProvider.removeJob(jobId);
	}


	@Override
	public void removeJobWithoutLock(JobStatus job, DeleteOperation operation) throws JobTransactionException {
		jobTransactionProvider.removeJobWithoutLock(job, operation);
	}


	@Override
	public List<String> cleanupJobs(AgentRuntimeIdentifier cid) throws JobTransactionException {
		return jobTransactionProvider.cleanupJobs(cid);
	}
	
	
	/**
	 * The varargs array is forwarded as a single array, so a call with zero types reaches the
	 * delegate as an empty array.
	 */
	@Override
	public Collection<String> listJobsWithBundleType(String... type) throws JobTransactionException {
		return jobTransactionProvider.listJobsWithBundleType(type);
	}
}
