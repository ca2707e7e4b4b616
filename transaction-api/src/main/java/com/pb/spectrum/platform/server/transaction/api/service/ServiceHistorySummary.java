/*
 * Holds no state; only the serialization version id is declared here.
 */
package com.pb.spectrum.platform.server.transaction.api.service;

import java.io.Serializable;

public class ServiceHistorySummary implements Serializable {

    private static final long serialVersionUID = 1L;
}
