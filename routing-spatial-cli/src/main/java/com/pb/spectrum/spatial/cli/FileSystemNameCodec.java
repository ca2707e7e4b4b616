/*
 * Converts repository names to names usable as file names, and back again. encode first turns
 * every "%" into "%25" and then turns each of nine reserved characters into its percent code.
 * decode reverses those codes before restoring "%25" last, so "a%2F" encodes to "a%252F" and
 * decodes back to "a%2F". The path helpers split on "/" or on the platform separator, code each
 * segment and rejoin with the other separator, which lets Repository map repository paths to
 * folders under an export root and back.
 */
package com.pb.spectrum.spatial.cli;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.web.util.UriUtils;

public class FileSystemNameCodec {

    static final String percent = "%";
    static final String encodedPercent = "%25";
    /**
     * Maps each reserved character to its uppercase percent code; encode iterates the keys and
     * decode the values. No replacement text is itself a key, so the order in which the HashMap
     * yields keys does not change what encode produces.
     */
    static Map<String, String> illegalCharsMap = new HashMap<>();
    static {
        illegalCharsMap.put("\\", "%5C");
        illegalCharsMap.put("/", "%2F");
        illegalCharsMap.put(":", "%3A");
        illegalCharsMap.put("*", "%2A");
        illegalCharsMap.put("?", "%3F");
        illegalCharsMap.put("\"", "%22");
        illegalCharsMap.put("<", "%3C");
        illegalCharsMap.put(">", "%3E");
        illegalCharsMap.put("|", "%7C");
    }

    public static String encode(String toEncode) {
        try {
            // "%" must be escaped before the other characters, because their replacements
            // introduce "%" signs that a later pass would otherwise turn into "%25".
            String encoded = toEncode.replaceAll(percent, UriUtils.encode(percent, "UTF-8"));
            for (String illegalCharacter : illegalCharsMap.keySet()) {
                // The identity comparison matches because the map keys and these literals are the
                // same interned strings; the four characters tested here are regex metacharacters
                // and need a backslash before replaceAll.
                if ("\\" == illegalCharacter) {
                    encoded = encoded.replaceAll("\\\\", UriUtils.encode(illegalCharacter, "UTF-8"));
                } else if ("*" == illegalCharacter) {
                    encoded = encoded.replaceAll("\\" + "*", UriUtils.encode(illegalCharacter, "UTF-8"));
                } else if ("?" == illegalCharacter) {
                    encoded = encoded.replaceAll("\\" + "?", UriUtils.encode(illegalCharacter, "UTF-8"));
                } else if ("|" == illegalCharacter) {
                    encoded = encoded.replaceAll("\\" + "|", UriUtils.encode(illegalCharacter, "UTF-8"));
                } else {
                    // The remaining keys, such as ":" or "<", have no special regex meaning and
                    // are matched literally.
                    encoded = encoded.replaceAll(illegalCharacter, UriUtils.encode(illegalCharacter, "UTF-8"));
                }
            }
            return encoded;
        } catch (UnsupportedEncodingException x) {
            throw new Error(x);   // impossible
        }
    }

    public static String decode(String toDecode) {
        try {
            for (String chars : illegalCharsMap.values()) {
                if ("%5C" == chars) {
                    String escaped = UriUtils.decode(chars, "UTF-8");
                    // In a replaceAll replacement a lone backslash is an escape character, so the
                    // decoded "\" is prefixed with another backslash to be inserted literally.
                    toDecode = toDecode.replaceAll(chars, "\\" + escaped);
                } else {
                    toDecode = toDecode.replaceAll(chars, UriUtils.decode(chars, "UTF-8"));
                }
            }
            // "%25" is restored last so that an encoded percent followed by a code, as in "%253A",
            // decodes to "%3A" and not to ":".
            return toDecode.replaceAll(encodedPercent, UriUtils.decode(encodedPercent, "UTF-8"));
        } catch (UnsupportedEncodingException x) {
            throw new Error(x);   // impossible
        }
    }

    public static String encodeRepositoryPath(String absolutePath) {
        // Leading empty segments add nothing, so "/a/b:c" becomes "a" + separator + "b%3Ac", a
        // path relative to the export folder.
        return Arrays.asList(absolutePath.split("/")).stream().reduce("",
                                                                      (joined, segment) -> joined + (joined.isEmpty() ? "" : File.separator) + encode(segment));
    }

    public static String decodeFileSystemPath(String relativePath) {
        // The reduction starts from "/" and skips the first separator, so on Unix both "a/b" and
        // "/a/b" produce the repository path "/a/b".
        return Arrays.asList(relativePath.split(Pattern.quote(File.separator))).stream().reduce("/",
                                                                                                (joined, segment) -> joined + (joined.equals("/") ? "" : "/") + decode(segment));
    }

}
