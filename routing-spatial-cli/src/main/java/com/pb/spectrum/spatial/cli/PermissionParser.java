package com.pb.spectrum.spatial.cli;

/**
 * Names the permissions set in ACL masks: read 1, modify 2, add 4, remove 8.
 */
public class PermissionParser {

    private static final String[] NAMES = {"read", "modify", "add", "remove"};

    /**
     * For example 15 and 8 give "allow all, deny remove".
     */
    public static String toString(int allow, int deny) {
        return "allow " + names(allow) + ", deny " + names(deny);
    }

    private static String names(int mask) {
        if ((mask & 15) == 15) {
            return "all";
        }
        StringBuilder sb = new StringBuilder();
        for (int bit = 0; bit < NAMES.length; bit++) {
            if ((mask & (1 << bit)) != 0) {
                sb.append(sb.length() == 0 ? "" : " ").append(NAMES[bit]);
            }
        }
        return sb.length() == 0 ? "none" : sb.toString();
    }
}
