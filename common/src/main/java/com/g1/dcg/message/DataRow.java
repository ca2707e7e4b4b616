/*
 * Empty class with no fields or methods, only an implicit constructor.
 */
package com.g1.dcg.message;

public class DataRow {
}
