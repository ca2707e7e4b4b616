/*
 * Shared string constants: the file and archive extensions for each resource type, and the base
 * paths of the server's configuration and runtime REST services. Every path ends with a slash, so
 * callers append further segments directly.
 */
package com.pb.spectrum.metadata.cli;

public class MetaDataConstants {
    /**
     * Each extension includes its leading dot, because getResourceType compares whole strings
     * against these values.
     */
    public static final String DATA_SOURCE_EXTENSION = ".mids";
    public static final String PHYSICAL_MODEL_EXTENSION = ".mipm";
    public static final String LOGICAL_MODEL_EXTENSION = ".milm";
    public static final String MODEL_STORE_EXTENSION = ".mims";
    public static final String DATA_SOURCE_CONFIG_SERVICE_URL = "/managers/PlatformConfiguration/resourceconnections/";
    public static final String PHYSICAL_MODEL_CONFIG_SERVICE_URL = "/managers/metadatainsights/configuration/baseview/";
    public static final String METADATA_RESOURCE_IMPORT_URL = "/managers/metadatainsights/configuration/resource/";
    public static final String LOGICAL_MODEL_SERVICE_URL = "/managers/metadatainsights/configuration/model/logical/";
    public static final String MODEL_STORE_CONFIG_SERVICE_URL = "/managers/metadatainsights/configuration/virtualdatastore/";
    public static final String MODEL_STORE_RUNTIME_SERVICE_URL = "/managers/metadatainsights/runtime/virtualdatastore/";
    public static final String MD_RESOURCE_DIRECTORY_IDENTIFIER = "mi";
    /**
     * Each archive extension is its plain extension with an "s" inserted after the dot.
     */
    public static final String DATA_SOURCE_ARCHIVE_EXTENSION = ".smids";
    public static final String PHYSICAL_MODEL_ARCHIVE_EXTENSION = ".smipm";
    public static final String LOGICAL_MODEL_ARCHIVE_EXTENSION = ".smilm";
    public static final String MODEL_STORE_ARCHIVE_EXTENSION = ".smims";

}
