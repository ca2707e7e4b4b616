/*
 * Holds a report's raw bytes under the key reportId, as a node of its own that a Report points to
 * through its reportContents relationship.
 */
package com.pb.spectrum.platform.server.transaction.api.report;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.Arrays;

@NodeEntity(name = "JobReportContents")
public class ReportContents implements Serializable {

    /**
     * Not marked autoGenerate, unlike Report's id, and only the constructor sets it.
     */
    @Id
    private String reportId;

    @Property(name="reportBytes")
    private byte[] reportBytes;

    public ReportContents() {}

    public ReportContents(String reportId, byte[] reportBytes) {
        this.reportId = reportId;
        this.reportBytes = reportBytes;
    }

    public byte[] getReportBytes() {
        return reportBytes;
    }

    public void setReportBytes(byte[] reportBytes) {
        this.reportBytes = reportBytes;
    }

    /**
     * Prints every byte through Arrays.toString, so the output grows with the report's size.
     */
    public String toString () {
        return "ReportContents{" +
                "reportId='" + reportId + '\'' +
                ", reportBytes=" + Arrays.toString(reportBytes) +
                '}';
    }
}
