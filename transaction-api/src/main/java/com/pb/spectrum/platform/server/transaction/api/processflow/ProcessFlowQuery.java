/*
 * Empty serializable class with no fields or methods.
 */
package com.pb.spectrum.platform.server.transaction.api.processflow;

import java.io.Serializable;

public class ProcessFlowQuery implements Serializable {

}
