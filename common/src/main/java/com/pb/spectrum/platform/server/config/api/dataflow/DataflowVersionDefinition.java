/*
 * Empty class: no fields, no methods, only the implicit constructor.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

public class DataflowVersionDefinition {
}
