/*
 * Declares report lookups: descriptors of a job's reports by job id, and one full Report by its
 * id.
 */
package com.pb.spectrum.platform.server.transaction.api.report;

import java.util.Collection;

public interface ReportTransactionProvider {

    Collection<ReportDescriptor> listReports(String jobId) throws ReportTransactionException;

    Report getReport (String reportId)  throws ReportTransactionException;

}
