package com.pb.spectrum.metadata.cli;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

/**
 * Writes a metadata resource to an archive file as JSON, and reads it back.
 */
public class MetaDataResourceIO {

    /**
     * Writes outputDirectory/archiveFileName plus the archive extension of the resource's type,
     * creating the directory when needed.
     */
    public static void archiveResource(MetaDataResource resource, String outputDirectory, String archiveFileName) throws MetaDataCLIException {
        File directory = new File(outputDirectory);
        File archive = new File(directory, archiveFileName + MetaDataCLIUtil.getArchiveExtension(resource.getResource().getResourceType()));
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new MetaDataCLIException("Unable to create directory " + outputDirectory);
            }
            new ObjectMapper().writeValue(archive, resource);
        } catch (IOException e) {
            throw new MetaDataCLIException("Unable to write " + archive + ": " + e.getMessage());
        }
    }

    public static MetaDataResource unArchiveResource(String path) throws MetaDataCLIException {
        try {
            return new ObjectMapper().readValue(new File(path), MetaDataResource.class);
        } catch (IOException e) {
            throw new MetaDataCLIException("Unable to read " + path + ": " + e.getMessage());
        }
    }
}
