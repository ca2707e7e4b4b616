/*
 * A serializable class that holds nothing but its fixed serialization version id.
 */
package com.pb.spectrum.platform.server.transaction.api.job;

import java.io.Serializable;

public class JobStatus implements Serializable {

	private static final long serialVersionUID = 1L;
}
