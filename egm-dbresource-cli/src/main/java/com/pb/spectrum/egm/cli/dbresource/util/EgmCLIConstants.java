/*
 * Holds the string constants used by the CLI utility: JSON key names for a resource definition,
 * and for each region the code accepted on the command line together with its product and module
 * names. Great Britain has no code, because any unmatched code selects it.
 */
package com.pb.spectrum.egm.cli.dbresource.util;

public class EgmCLIConstants {
	
	public static final String STR_NAME ="name";
	public static final String STR_PROPERTIES ="properties";
	public static final String STR_MAX_ACTIVE ="maxActive";
	public static final String STR_PRODUCT ="product";
	public static final String STR_MODULE ="module";
	
	public static final String STR_GLOBAL ="global";
	public static final String STR_PRODUCT_GLOBAL ="InternationalGeocoder GLOBAL";
	public static final String STR_MODULE_GLOBAL ="igeocode-global";
	
	

	public static final String STR_WORLD ="world";
	public static final String STR_PRODUCT_WORLD ="InternationalGeocoder World";
	public static final String STR_MODULE_WORLD ="igeocode-XMW";
	
	public static final String STR_AUS ="aus";
	public static final String STR_PRODUCT_AUS ="InternationalGeocoder Australia";
	public static final String STR_MODULE_AUS ="igeocode-AUS";
	
	public static final String STR_PRODUCT_GBR ="InternationalGeocoder Great Britain";
	public static final String STR_MODULE_GBR ="igeocode-GBR";
	
}
