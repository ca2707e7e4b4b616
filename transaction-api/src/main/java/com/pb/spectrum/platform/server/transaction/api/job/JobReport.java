/*
 * Pairs a report registration with its report configuration so both travel as one serializable
 * value, the form JobTransactionProvider.registerJobReport accepts when attaching a report to a
 * job's status. The object is a plain holder: fields are set through the two-argument constructor
 * or the setters, with no checks, and read back unchanged.
 */
package com.pb.spectrum.platform.server.transaction.api.job;

import com.pb.spectrum.platform.server.config.api.report.ReportConfiguration;
import com.pb.spectrum.platform.server.transaction.api.report.ReportRegistration;

import java.io.Serializable;

public class JobReport implements Serializable {

    private ReportRegistration reportRegistration;
    private ReportConfiguration reportConfiguration;

    /**
     * Leaves both fields null until the setters fill them.
     */
    public JobReport() {
    }

    public JobReport(ReportRegistration reportRegistration, ReportConfiguration reportConfiguration) {
        this.reportRegistration = reportRegistration;
        this.reportConfiguration = reportConfiguration;
    }

    public ReportRegistration getReportRegistration() {
        return reportRegistration;
    }

    public void setReportRegistration(ReportRegistration reportRegistration) {
        this.reportRegistration = reportRegistration;
    }

    public ReportConfiguration getReportConfiguration() {
        return reportConfiguration;
    }

    public void setReportConfiguration(ReportConfiguration reportConfiguration) {
        this.reportConfiguration = reportConfiguration;
    }

}
