/*
 * Checks that FileSystemNameCodec percent-escapes characters that are not allowed in file names,
 * and that it maps repository paths to file paths and back.
 */
package com.pb.spectrum.spatial.cli;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class RepositoryRulesTest {

    @Test
    public void fileNamesRoundTripTheCharactersTheyEscape() {
        String name = "a\\b/c:d*e?f\"g<h>i|j%3Ak";
        String encoded = FileSystemNameCodec.encode(name);
        // A percent sign is itself escaped, so the literal "%3A" becomes "%253A" and decodes back
        // to "%3A", not to a colon.
        assertEquals("a%5Cb%2Fc%3Ad%2Ae%3Ff%22g%3Ch%3Ei%7Cj%253Ak", encoded);
        assertEquals(name, FileSystemNameCodec.decode(encoded));
        String path = "/Samples/x:y/z?.xml";
        String file = FileSystemNameCodec.encodeRepositoryPath(path);
        assertEquals("Samples" + File.separator + "x%3Ay" + File.separator + "z%3F.xml", file);
        // Encoding drops the leading slash, and decoding a separator-prefixed path restores it.
        assertEquals(path, FileSystemNameCodec.decodeFileSystemPath(File.separator + file));
    }
}
