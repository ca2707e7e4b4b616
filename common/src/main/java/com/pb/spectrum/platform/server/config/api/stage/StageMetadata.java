/*
 * Empty class with no fields or methods, only an implicit constructor.
 */
package com.pb.spectrum.platform.server.config.api.stage;

public class StageMetadata {
}
