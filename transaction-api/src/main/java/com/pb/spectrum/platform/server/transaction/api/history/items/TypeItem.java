/*
 * Stores a FlowType as a persisted node whose @Id is the type's lowercase text ("job" or
 * "processflow"), so each type maps to one node. The enum is converted to text when set and parsed
 * back when read.
 */
package com.pb.spectrum.platform.server.transaction.api.history.items;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.transaction.api.history.types.FlowType;

import java.io.Serializable;

/**
 * Type item.
 */
@NodeEntity(name = "TypeItem")
public class TypeItem implements Serializable {

    @SuppressWarnings("unused")
    @Id private String type;

    public TypeItem() {
    }

    public TypeItem(final FlowType type) {
        this.type = type.toString();
    }

    /**
     * FlowType.getValueOf ignores case and throws IllegalArgumentException for unknown or null
     * text, as after the no-argument constructor.
     */
    public FlowType getType() {
        return FlowType.getValueOf(type);
    }

    public void setType(final FlowType type) {
        this.type = type.toString();
    }

    public String toString() {
        return "TypeItem{ type='" + type + '\'' + '}';
    }

}
