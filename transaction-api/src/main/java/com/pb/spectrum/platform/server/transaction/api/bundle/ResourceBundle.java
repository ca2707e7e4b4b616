/*
 * A serializable class with no state beyond its fixed serialization version id.
 */
package com.pb.spectrum.platform.server.transaction.api.bundle;

import java.io.Serializable;

public class ResourceBundle implements Serializable {

    private static final long serialVersionUID = 1L;
}
