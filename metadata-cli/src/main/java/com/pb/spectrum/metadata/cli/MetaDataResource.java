/*
 * Pairs one resource with the resources it depends on, each given by type, name and JSON content;
 * MetaDataResourceIO serialises the whole structure with Jackson through these getters and
 * setters.
 */
package com.pb.spectrum.metadata.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * A metadata resource as exported and imported: the resource itself and the resources it depends
 * on, carried when the export or import asks for dependencies.
 */
public class MetaDataResource {

    private MetadataResourceInfo resource;
    /**
     * Starts empty, so an export without dependencies yields an empty list rather than null;
     * setDependencies keeps the given list itself.
     */
    private List<MetadataResourceInfo> dependencies = new ArrayList<MetadataResourceInfo>();

    public MetadataResourceInfo getResource() {
        return resource;
    }

    public void setResource(MetadataResourceInfo resource) {
        this.resource = resource;
    }

    public List<MetadataResourceInfo> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<MetadataResourceInfo> dependencies) {
        this.dependencies = dependencies;
    }

    /**
     * Static, with an implicit no-argument constructor, so Jackson can create it when reading an
     * archive back.
     */
    public static class MetadataResourceInfo {

        private ResourceType resourceType;
        private String resourceName;
        private String resourceContentAsJSON;

        public ResourceType getResourceType() {
            return resourceType;
        }

        public void setResourceType(ResourceType resourceType) {
            this.resourceType = resourceType;
        }

        public String getResourceName() {
            return resourceName;
        }

        public void setResourceName(String resourceName) {
            this.resourceName = resourceName;
        }

        public String getResourceContentAsJSON() {
            return resourceContentAsJSON;
        }

        public void setResourceContentAsJSON(String resourceContentAsJSON) {
            this.resourceContentAsJSON = resourceContentAsJSON;
        }
    }
}
