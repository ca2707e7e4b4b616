/*
 * Empty class with no members beyond the implicit no-argument constructor.
 */
package com.g1.dcg.server.security.web.token;

public class TokenProfile {
}
