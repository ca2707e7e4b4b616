/*
 * Empty class: no members, only the implicit no-argument constructor.
 */
package com.pb.spectrum.api.security;

public class ProductSecurityRole {
}
