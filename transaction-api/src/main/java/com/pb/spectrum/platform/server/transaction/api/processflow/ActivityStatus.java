/*
 * Holds the status of one activity within a process flow as a persisted node and an XML type:
 * identifiers tying it to its activity and process, a label and type, start and finish times, a
 * return code, a text state and a comment. Each field is a @Property with a plain getter and
 * setter that do no validation, so every value stays null until set. ProcessFlowStatus gathers
 * these records in its activity list.
 */
package com.pb.spectrum.platform.server.transaction.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlType;

@NodeEntity
@XmlType(name = "ActivityStatus")
public class ActivityStatus implements Serializable {

    @Property
    private String activityId;

    @Property
    private String processId;

    @Property
    private String label;

    /**
     * Both Date fields are returned and stored by reference, so changing a Date obtained from a
     * getter changes this record too.
     */
    @Property
    private Date started;

    @Property
    private Date finished;

    /**
     * Boxed Long, so an activity with no return code yet stays null rather than reading as 0.
     */
    @Property
    private Long returnCode;

    /**
     * Free text rather than a FlowState, so no parsing or case check happens here.
     */
    @Property
    private String state;

    @Property
    private String comment;

    @Property
    private String activityType;

    @Property
    private String activityStatusId;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getProcessId() {
        return processId;
    }

    public Date getFinished() {
        return finished;
    }

    public void setFinished(Date finished) {
        this.finished = finished;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(Long returnCode) {
        this.returnCode = returnCode;
    }

    public Date getStarted() {
        return started;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityStatusId(String activityStatusId) {
        this.activityStatusId = activityStatusId;
    }
    public String getActivityStatusId() {
        return activityStatusId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The first append is followed directly by a comma, so the output begins "ActivityStatus{,
        // activityId='...'", and null fields print as the word null.
        sb.append("ActivityStatus{").append(", activityId='").append(activityId).append('\'').
                append(", processId='").append(processId).append('\'').
                append(", label='").append(label).append('\'').
                append(", started=").append(started).
                append(", finished=").append(finished).
                append(", returnCode=").append(returnCode).
                append(", state='").append(state).append('\'').
                append(", comment='").append(comment).append('\'').
                append(", activityType='").append(activityType).append('\'').
                append(", activityStatusId='").append(activityStatusId).append('\'').
                append('}');
        return sb.toString();
    }

}
