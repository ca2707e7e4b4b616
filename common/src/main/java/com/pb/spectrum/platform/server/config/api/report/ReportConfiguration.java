/*
 * Serializable class with no state beyond its fixed serialVersionUID.
 */
package com.pb.spectrum.platform.server.config.api.report;

import java.io.Serializable;

public class ReportConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;
}
