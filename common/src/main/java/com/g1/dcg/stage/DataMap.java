/*
 * Empty class: no fields, no methods, only the implicit constructor.
 */
package com.g1.dcg.stage;

public class DataMap {
}
