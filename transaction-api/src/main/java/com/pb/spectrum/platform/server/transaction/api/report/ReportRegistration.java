/*
 * Carries what is needed to register a new report: name, format, owner, source, source stage, job
 * number and bytes, plus a completion time. Fields are filled through setters after the default
 * constructor. It has no id, unlike Report.
 */
package com.pb.spectrum.platform.server.transaction.api.report;

import java.io.Serializable;
import java.util.Date;

public class ReportRegistration implements Serializable {

    private String name;
    private String outputFormat;
    private String owner;
    private String source;
    private String sourceStage;
    /**
     * Set to the moment the object is built. There is no setter, so every registration keeps its
     * construction time.
     */
    private Date completed = new Date();
    private byte[] reportBytes;
    private String jobNumber;

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public byte[] getReportBytes() {
        return reportBytes;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public Date getCompleted() {
        return completed;
    }

    public String getSource() {
        return source;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReportBytes(byte[] reportBytes) {
        this.reportBytes = reportBytes;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceStage() {
        return sourceStage;
    }

    public void setSourceStage(String sourceStage) {
        this.sourceStage = sourceStage;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    /**
     * Stage and JobNumber are added only when non-null. For example, with source "x", sourceStage
     * null and jobNumber "7", the text ends in "Source: x JobNumber: 7". The bytes are never
     * printed.
     */
    public String toString () {
        return "Name: " + name + "  Format: " + outputFormat + "  Completed: " + completed + "  Owner: " + owner +
                "  Source: " + source + (sourceStage !=null ? " Stage: " + sourceStage : "") + (jobNumber!=null ? " JobNumber: " + jobNumber : "");
    }

}
