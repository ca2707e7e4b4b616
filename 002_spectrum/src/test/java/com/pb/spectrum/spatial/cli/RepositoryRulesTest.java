package com.pb.spectrum.spatial.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.api.cli.CliRESTException;

import java.io.File;

import javax.ws.rs.core.Response;

import org.junit.Test;

public class RepositoryRulesTest {

    @Test
    public void fileNamesRoundTripTheCharactersTheyEscape() {
        String name = "a\\b/c:d*e?f\"g<h>i|j%3Ak";
        String encoded = FileSystemNameCodec.encode(name);
        assertEquals("a%5Cb%2Fc%3Ad%2Ae%3Ff%22g%3Ch%3Ei%7Cj%253Ak", encoded);
        assertEquals(name, FileSystemNameCodec.decode(encoded));
        String path = "/Samples/x:y/z?.xml";
        String file = FileSystemNameCodec.encodeRepositoryPath(path);
        assertEquals("Samples" + File.separator + "x%3Ay" + File.separator + "z%3F.xml", file);
        assertEquals(path, FileSystemNameCodec.decodeFileSystemPath(File.separator + file));
    }

    @Test
    public void permissionsAreNamedFromTheirMasks() {
        assertEquals("allow all, deny none", PermissionParser.toString(15, 0));
        assertEquals("allow read add, deny modify remove", PermissionParser.toString(5, 10));
    }

    @Test
    public void onlyWellFormedConfigurationsAreUploaded() {
        assertEquals("<a><b/></a>", ConfigurationTransformer.transform("<a><b/></a>"));
        assertNull(ConfigurationTransformer.transform("<a>"));
        assertNull(ConfigurationTransformer.transform("plain text"));
    }

    @Test
    public void messagesComeFromTheServerTheExceptionOrItsCause() {
        MessageExtractor extractor = new MessageExtractor();
        assertEquals("Folder /x not found", extractor.extract(new CliRESTException(Response.Status.NOT_FOUND, "Folder /x not found")));
        assertEquals("Server answered Conflict: ", extractor.extract(new CliRESTException(Response.Status.CONFLICT, "")));
        assertEquals("disk full", extractor.extract(new CliException("disk full", new RuntimeException("io"))));
        assertEquals("io", extractor.extract(new RuntimeException(new IllegalStateException("io")) {
            @Override
            public String getMessage() {
                return null;
            }
        }));
    }
}
