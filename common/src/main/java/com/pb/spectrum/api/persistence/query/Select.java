/*
 * Empty class: no state and no behaviour beyond the implicit constructor.
 */
package com.pb.spectrum.api.persistence.query;

public class Select {
}
