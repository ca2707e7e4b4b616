/*
 * Forwards report listing and report lookup to a delegate ReportTransactionProvider that is
 * supplied through the setter rather than the constructor. The setter must be called before either
 * method, since each method dereferences the delegate field directly. A ReportTransactionException
 * thrown by the delegate reaches the caller unchanged.
 */
package com.pb.spectrum.platform.server.transaction.integration.report;

import com.pb.spectrum.platform.server.transaction.api.report.Report;
import com.pb.spectrum.platform.server.transaction.api.report.ReportDescriptor;
import com.pb.spectrum.platform.server.transaction.api.report.ReportTransactionException;
import com.pb.spectrum.platform.server.transaction.api.report.ReportTransactionProvider;

import java.util.Collection;

public class ReportTransactionProviderProxy implements ReportTransactionProvider {
    //object used to call the report transaction provider
    private ReportTransactionProvider reportTransactionProvider;
    /**
     * @param reportTransactionProvider the reportTransactionProvider to set
     */
    public void setReportTransactionProvider(
            ReportTransactionProvider reportTransactionProvider) {
        this.reportTransactionProvider = reportTransactionProvider;
    }
    /**
     * Leaves the delegate null, so an instance is only usable once setReportTransactionProvider
     * has been called.
     */
    public ReportTransactionProviderProxy() {
        
    }
    
    @Override
    public Collection<ReportDescriptor> listReports(String jobId)
            throws ReportTransactionException {
        return reportTransactionProvider.listReports(jobId);
    }
    
    @Override
    public Report getReport(String id) throws ReportTransactionException {
        return reportTransactionProvider.getReport(id);
    }
}
