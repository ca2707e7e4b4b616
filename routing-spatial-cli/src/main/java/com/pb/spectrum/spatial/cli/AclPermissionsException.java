/*
 * Unchecked exception that AclPermissions uses to wrap failures, with an optional underlying
 * cause.
 */
package com.pb.spectrum.spatial.cli;

public class AclPermissionsException extends RuntimeException {

    public AclPermissionsException(final String messageKey) {
        super(messageKey);
    }

    public AclPermissionsException(final String messageKey, final Throwable cause) {
        super(messageKey, cause);
    }

}
