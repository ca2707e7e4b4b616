/*
 * Empty class with no fields or methods, only the implicit constructor.
 */
package com.pb.spectrum.platform.server.common.remote;

public class ServerDefinition {
}
