package com.pb.spectrum.spatial.cli;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Makes a named resource file's content ready for upload to the repository.
 */
public class ConfigurationTransformer {

    /**
     * The content as given when it is well-formed XML, else null.
     */
    public static String transform(String content) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Reports a malformed document by its exception alone, not also on standard error.
            builder.setErrorHandler(new DefaultHandler());
            builder.parse(new InputSource(new StringReader(content)));
            return content;
        } catch (Exception e) {
            return null;
        }
    }
}
