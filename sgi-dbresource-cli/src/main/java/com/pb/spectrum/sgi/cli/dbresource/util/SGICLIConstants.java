/*
 * Holds the JSON key names and the product, module and label strings used to build and validate
 * database resource definitions.
 */
package com.pb.spectrum.sgi.cli.dbresource.util;

public class SGICLIConstants {

	public static final String STR_NAME = "name";
	public static final String STR_PROPERTIES = "properties";
	public static final String STR_MAX_ACTIVE = "maxActive";
	public static final String STR_PRODUCT = "product";
	public static final String STR_MODULE = "module";
	public static final String STR_GLOBAL = "global";
	/**
	 * Product and module share one value, but validation checks each field against its own
	 * constant.
	 */
	public static final String STR_PRODUCT_SGI = "GlobalGeocode";
	public static final String STR_MODULE_SGI = "GlobalGeocode";
	public static final String STR_MODULE_LABEL_VALUE = "SGI";
}
