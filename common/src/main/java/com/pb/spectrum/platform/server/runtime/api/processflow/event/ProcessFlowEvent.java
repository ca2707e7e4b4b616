/*
 * Empty class with no members besides the implicit constructor.
 */
package com.pb.spectrum.platform.server.runtime.api.processflow.event;

public class ProcessFlowEvent {
}
