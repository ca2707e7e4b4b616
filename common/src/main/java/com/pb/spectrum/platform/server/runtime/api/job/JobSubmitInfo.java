/*
 * Empty class with no members beyond the implicit constructor.
 */
package com.pb.spectrum.platform.server.runtime.api.job;

public class JobSubmitInfo {
}
