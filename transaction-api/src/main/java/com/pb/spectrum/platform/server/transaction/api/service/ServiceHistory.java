/*
 * A serializable class with no fields besides its serialization version id.
 */
package com.pb.spectrum.platform.server.transaction.api.service;

import java.io.Serializable;

public class ServiceHistory implements Serializable {

    private static final long serialVersionUID = 1L;
}
