/*
 * Holds the metadata of one stored job report, while the report's raw bytes sit in a separate
 * ReportContents object linked through the reportContents relationship. The persistence
 * annotations name the stored node and each property, and declare an index over jobId, owner and
 * outputFormat together. XmlType names the type for XML binding. The no-argument constructor
 * leaves every field null. The full constructor sets all seven fields, and id has a getter but no
 * setter.
 */
package com.pb.spectrum.platform.server.transaction.api.report;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.Index;
import com.pb.spectrum.api.persistence.Indexes;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.api.persistence.Relationship;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlType;

@NodeEntity(name="JobReport")
@Indexes(@Index(fields = {"jobId", "owner", "outputFormat"}))
@XmlType (name="Report")
public class Report implements Serializable {

    @Id(autoGenerate = true)
    private String id;

    @Property(name="jobId")
    private String jobId;

    @Property(name="name")
    private String name;

    @Property(name="outputFormat")
    private String outputFormat;

    @Property(name="owner")
    private String owner;

    @Property(name="completed")
    private Date completed;

    @Relationship (type="reportContents")
    private ReportContents reportContents;

    public Report() {}

    // The createTime argument becomes the completed date. No argument is checked, so nulls are
    // stored as given.
    public Report (String id, String jobId, String name, String outputFormat, String owner, Date createTime, ReportContents reportContents) {
        this.id = id;
        this.jobId = jobId;
        this.name = name;
        this.outputFormat = outputFormat;
        this.owner = owner;
        this.completed = createTime;
        this.reportContents = reportContents;
    }

    public String getId() {
        return id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public Date getCompleted() {
        return completed;
    }

    public void setCompleted(Date completed) {
        this.completed = completed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public ReportContents getReportContents() {
        return reportContents;
    }

    public void setReportContents(ReportContents reportContents) {
        this.reportContents = reportContents;
    }

    // Leaves out jobId and reportContents, so printing a report never prints its bytes.
    public String toString () {
        return "Name/ID: " + name + "/" + id + "  Format: " + outputFormat + "  Completed: " + completed + "  Owner: " + owner;
    }

}
