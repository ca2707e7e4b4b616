/*
 * The four kinds of metadata resource, each carrying the string used for it in REST paths and
 * unique names.
 */
package com.pb.spectrum.metadata.cli;

public enum ResourceType {
    DataSource("datasource"),
    PhysicalModel("physicalModel"),
    LogicalModel("logicalModel"),
    ModelStore("modelStore");

    private String detail;

    ResourceType(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
