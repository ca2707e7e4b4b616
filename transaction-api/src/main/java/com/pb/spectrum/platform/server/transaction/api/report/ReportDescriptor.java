/*
 * Serializable and stateless apart from its version id, so any two instances carry the same
 * content.
 */
package com.pb.spectrum.platform.server.transaction.api.report;

import java.io.Serializable;

public class ReportDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;
}
