/*
 * Empty class with no members; it carries no state or behaviour.
 */
package com.pb.spectrum.api.security;

public class IdRetrievalStrategy {
}
