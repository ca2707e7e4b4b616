/*
 * Carries the status of one process flow run: its id, number, definition id, starting user, times,
 * text state, agent runtime, comments and per-activity ActivityStatus records. Both lists are
 * created empty by the constructors and handed out directly by their getters, so callers read and
 * change the live lists. JAXB builds XML from the annotated getters, and the id goes out under the
 * name processId in both JSON and XML.
 */
package com.pb.spectrum.platform.server.transaction.api.processflow;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ProcessFlowStatus")
public class ProcessFlowStatus implements Serializable {

    private String id;
    private int processNum;
    private String processFlowId;
    private String startedBy;
    private Date started;
    private Date finished;
    private String state;
    private String agentRuntimeId;
    private List<String> comments;
    private List<ActivityStatus> activitiesStatus;

    public ProcessFlowStatus() {
        comments = new ArrayList<String>();
        activitiesStatus = new ArrayList<ActivityStatus>();
    }

    /**
     * Calls the no-argument constructor first so both lists exist, then sets the id; no setId
     * exists, so this constructor is the only way to assign it.
     */
    public ProcessFlowStatus(String guid) {
        this();
        id = guid;
    }

    /**
     * Jackson and JAXB both name this property processId instead of id.
     */
    @JsonProperty("processId")
    @XmlElement(name="processId")
    public String getId() {
        return id;
    }

    @XmlElement
    public int getProcessNum() {
        return processNum;
    }

    public void setProcessNum(int processNum) {
        this.processNum = processNum;
    }

    public String getProcessFlowId() {
        return processFlowId;
    }

    public void setProcessFlowId(String id) {
        processFlowId = id;
    }

    @XmlElement
    public String getStartedBy() {
        return startedBy;
    }

    public void setStartedBy(String user) {
        startedBy = user;
    }

    @XmlElement
    public Date getFinished() {
        return finished;
    }

    public void setFinished(Date finished) {
        this.finished = finished;
    }

    @XmlElement
    public Date getStarted() {
        return started;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    @XmlElement
    public String getState() {
        return state;
    }

    public void setState(String status) {
        this.state = status;
    }

    public String getAgentRuntimeId() {
        return agentRuntimeId;
    }

    public void setAgentRuntimeId(String agentRuntimeId) {
        this.agentRuntimeId = agentRuntimeId;
    }

    /**
     * Null is ignored and text already present is not added again, so adding "done" twice leaves
     * one entry. The contains check and the add run under the list's own lock so two threads
     * cannot both insert the same text.
     */
    public void addComment(String comment) {
        if (comment != null) {
            synchronized (comments) {
                if (!comments.contains(comment)) {
                    comments.add(comment);
                }
            }
        }
    }

    @XmlElementWrapper
    @XmlElement(name = "comment")
    public List<String> getComments() {
        return comments;
    }

    /**
     * Unlike addComment, this adds with no null check, no duplicate check and no lock.
     */
    public void addActivityStatus(ActivityStatus activityStatus) {
        activitiesStatus.add(activityStatus);
    }

    @XmlElementWrapper
    @XmlElement(name = "activityStatus")
    public List<ActivityStatus> getActivitiesStatus() {
        return activitiesStatus;
    }

    /**
     * Leaves out processNum, agentRuntimeId and the activity list.
     */
    public String toString()
    {
        return "id=" + id + "  processFlowId="  + processFlowId + "  state=" + state +
            "  started="  + started + "  startedBy=" + startedBy +
            "  finished=" + finished + "  comments=" + comments;
    }
}
