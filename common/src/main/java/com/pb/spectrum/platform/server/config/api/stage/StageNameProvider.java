/*
 * Interface that declares no methods, so implementing it requires nothing.
 */
package com.pb.spectrum.platform.server.config.api.stage;

public interface StageNameProvider {
}
