/*
 * Holds the record of one execution: its record counters, timestamps, comments, and links to a
 * user, status, agent, type, reports, resource bundles, activity statuses and an optional parent
 * item of the same class. The annotations map each field to a stored property or relationship and
 * declare lookup indexes, including a combined one over status and agent. Callers fill it through
 * setters and the add methods. The add methods append to the item's own lists, and the getters
 * hand out those same lists, so changes made through them alter the item. Comments are
 * deduplicated under a lock; the other lists are not.
 */
package com.pb.spectrum.platform.server.transaction.api.history;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.Index;
import com.pb.spectrum.api.persistence.Indexes;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.api.persistence.Relationship;
import com.pb.spectrum.platform.server.transaction.api.bundle.ResourceBundle;
import com.pb.spectrum.platform.server.transaction.api.history.items.AgentItem;
import com.pb.spectrum.platform.server.transaction.api.history.items.StatusItem;
import com.pb.spectrum.platform.server.transaction.api.history.items.TypeItem;
import com.pb.spectrum.platform.server.transaction.api.history.items.UserItem;
import com.pb.spectrum.platform.server.transaction.api.processflow.ActivityStatus;
import com.pb.spectrum.platform.server.transaction.api.report.ReportDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Execution history item
 */
@NodeEntity(name="ExecutionHistoryItem")
@Indexes({@Index(fields={"itemID"}),
        @Index(fields={"name"}),
        @Index(fields={"type"}),
        @Index(fields={"started"}),
        @Index(fields={"finished"}),
        @Index(fields={"recordsProcessed"}),
        @Index(fields={"recordsSucceeded"}),
        @Index(fields={"recordsFailed"}),
        @Index(fields={"recordsMalformed"}),
        @Index(fields={"status", "agentRuntimeId"})
})
public class ExecutionHistoryItem implements Serializable {

    // Left null by the no-argument constructor; the other constructor sets it from its argument.
    @Id(autoGenerate = true)
    private String id;

    // Starts at -1 and keeps that value until setItemID is called.
    @Property(name = "itemID")
    private int itemID = -1;

    @Property(name = "name")
    private String name;

    @Property(name="started")
    private Date started;

    @Property(name="finished")
    private Date finished;

    // Kept as a Date rather than a count of milliseconds; it is set only through setDuration and
    // is left out of toString.
    @Property(name="duration")
    private Date duration;

    @Property(name = "recordsProcessed")
    private long recordsProcessed;

    @Property(name = "recordsSucceeded")
    private long recordsSucceeded;

    @Property(name = "recordsFailed")
    private long recordsFailed;

    @Property(name = "recordsMalformed")
    private long recordsMalformed;

    // Both constructors set this to a synchronized ArrayList; setComments can swap in any list,
    // and addComment then locks on that one instead.
    @Property(name = "comments")
    private List<String> comments;

    @Relationship(type = "username")
    private UserItem user;

    @Relationship(type = "status")
    private StatusItem status;

    @Relationship(type = "agentRuntimeId")
    private AgentItem agentRuntimeId;

    @Relationship(type = "type")
    private TypeItem type;

    // Starts empty; addReport still rebuilds it if the field is null.
    @Relationship(type = "reports")
    private List<ReportDescriptor> reports = new ArrayList<>();

    @Relationship(type = "resourceBundles")
    private List<ResourceBundle> resourceBundles = new ArrayList<>();

    // Points to another item of the same class, so items form a chain that ends at an item whose
    // parent is null.
    @Relationship(type = "parentExecutionHistoryItem")
    private ExecutionHistoryItem parentExecutionHistoryItem;

    // Declared with an embedded lifecycle instead of a named relationship type like the other
    // links.
    @Relationship(lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<ActivityStatus> activitiesStatus = new ArrayList<>();

    public ExecutionHistoryItem() {
        comments = Collections.synchronizedList(new ArrayList<String>());
    }

    public ExecutionHistoryItem(String guid) {
        comments = Collections.synchronizedList(new ArrayList<String>());
        this.id = guid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getItemID() {
        return itemID;
    }

    public void setItemID(int itemID) {
        this.itemID = itemID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StatusItem getStatus() {
        return status;
    }

    public void setStatus(StatusItem status) {
        this.status = status;
    }

    public Date getStarted() {
        return started;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public Date getFinished() {
        return finished;
    }

    public void setFinished(Date finished) {
        this.finished = finished;
    }

    public UserItem getUser() {
        return user;
    }

    public void setUser(UserItem user) {
        this.user = user;
    }

    public List<String> getComments() {
        return comments;
    }

    // Stores the given list as it is, without wrapping it, so later addComment calls lock on and
    // deduplicate against the new list.
    public void setComments(List<String> comments) {
        this.comments = comments;
    }

    // Applies addComment to each entry in order, so null entries and ones already present are
    // skipped; a null list throws NullPointerException from the loop.
    public void addComments(List<String> comments) {
        for (String comment : comments) {
            addComment(comment);
        }
    }

    // Adds only non-null comments not yet present; for example, adding 'a', 'b', 'a' leaves [a,
    // b].
    public void addComment(String comment) {
        if ( comment != null ) {
            // Holding the list's lock makes the contains check and the add one step, so two
            // threads adding the same comment cannot both insert it; a synchronized list uses
            // itself as its lock, so its own methods wait too.
            synchronized (comments) {
                if (!comments.contains(comment)) {
                    this.comments.add(comment);
                }
            }
        }
    }

    public long getRecordsProcessed() {
        return recordsProcessed;
    }

    public void setRecordsProcessed(long recordsProcessed) {
        this.recordsProcessed = recordsProcessed;
    }

    public long getRecordsSucceeded() {
        return recordsSucceeded;
    }

    public void setRecordsSucceeded(long recordsSucceeded) {
        this.recordsSucceeded = recordsSucceeded;
    }

    public long getRecordsFailed() {
        return recordsFailed;
    }

    public void setRecordsFailed(long recordsFailed) {
        this.recordsFailed = recordsFailed;
    }

    public long getRecordsMalformed() {
        return recordsMalformed;
    }

    public void setRecordsMalformed(long recordsMalformed) {
        this.recordsMalformed = recordsMalformed;
    }

    public AgentItem getAgentRuntimeId() {
        return agentRuntimeId;
    }

    public void setAgentRuntimeId(AgentItem agentRuntimeId) {
        this.agentRuntimeId = agentRuntimeId;
    }

    // Appends without checking for duplicates or null, and recreates the list first if the field
    // is null.
    public void addReport(ReportDescriptor reportDescriptor) {
        if (reports == null) {
            reports = new ArrayList<ReportDescriptor>();
        }
        reports.add(reportDescriptor);
    }

    public List<ReportDescriptor> getReports() {
        return reports;
    }

    // Appends every bundle in order and keeps duplicates; a null collection throws
    // NullPointerException from addAll.
    public void addResourceBundles(Collection<ResourceBundle> bundles){
        if(resourceBundles == null){
            resourceBundles = new ArrayList<>();
        }
        resourceBundles.addAll(bundles);
    }

    public List<ResourceBundle> getResourceBundles() {
        return resourceBundles;
    }

    public void setParentExecutionHistoryItem(ExecutionHistoryItem parentExecutionHistoryItem){
        this.parentExecutionHistoryItem = parentExecutionHistoryItem;
    }

    public ExecutionHistoryItem getParentExecutionHistoryItem() {
        return this.parentExecutionHistoryItem;
    }

    public Date getDuration() {
        return duration;
    }

    public void setDuration(Date duration) {
        this.duration = duration;
    }

    // Appends to the list created by the field initializer and allows duplicates.
    public void addActivityStatus(ActivityStatus activityStatus) {
        this.activitiesStatus.add(activityStatus);
    }

    // Returns the live list, so changes made by callers alter this item.
    public List<ActivityStatus> getActivitiesStatus() {
        return this.activitiesStatus;
    }

    public TypeItem getType() {
        return type;
    }

    public void setType(TypeItem type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Renders the parent with its own toString, so each ancestor prints nested inside its
        // child; duration and activity statuses are not included.
        return "HistoryItem{" +
                "id='" + id + '\'' +
                ", itemID=" + itemID +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", started=" + started +
                ", finished=" + finished +
                ", user='" + user + '\'' +
                ", status='" + status + '\'' +
                ", comments=" + comments +
                ", recordsProcessed=" + recordsProcessed +
                ", recordsSucceeded=" + recordsSucceeded +
                ", recordsFailed=" + recordsFailed +
                ", recordsMalformed=" + recordsMalformed +
                ", agentRuntimeId='" + agentRuntimeId + '\'' +
                ", reports=" + reports +
                ", resourceBundles=" + resourceBundles +
                ", parentHistoryItem=" + parentExecutionHistoryItem +
                '}';
    }
}
