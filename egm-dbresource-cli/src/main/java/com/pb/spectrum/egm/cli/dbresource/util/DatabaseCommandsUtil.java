/*
 * Checks JSON database-resource definitions from an input file, builds template resource arrays
 * with $$…$$ placeholders, and compares input options against service options. A product code is
 * first turned into product and module names by setProductAndModuleName, which stores them in two
 * instance fields that the validation and template methods then read. Because of this shared
 * state, each of those methods calls it before use, and the fields keep the names from the last
 * code passed. Validation appends error text to a caller's StringBuffer and carries a boolean flag
 * that turns true on the first problem. Template building and comparison log JSON errors and
 * return what they have instead of throwing.
 */
package com.pb.spectrum.egm.cli.dbresource.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseCommandsUtil {

	private static final Logger logger = LoggerFactory.getLogger( DatabaseCommandsUtil.class );
	
	/**
	 * Both names start empty and are overwritten only by setProductAndModuleName; a null code
	 * leaves the previous values in place.
	 */
	private String productName = "";
	private String moduleName = "";

	public DatabaseCommandsUtil() {
		super();
	}
	
	/**
	 * Matches the code ignoring case, so "GLOBAL" and "global" give the same names. Any other
	 * non-null code, such as "gbr" or "xyz", falls through to the Great Britain names.
	 */
	public void setProductAndModuleName(String name){
		if ( name != null ) {
			if ( name.equalsIgnoreCase(EgmCLIConstants.STR_GLOBAL) ) {
				productName = EgmCLIConstants.STR_PRODUCT_GLOBAL;
				moduleName = EgmCLIConstants.STR_MODULE_GLOBAL;
			}  else if ( name.equalsIgnoreCase(EgmCLIConstants.STR_WORLD) ) {
				productName = EgmCLIConstants.STR_PRODUCT_WORLD;
				moduleName = EgmCLIConstants.STR_MODULE_WORLD;
			} else if ( name.equalsIgnoreCase(EgmCLIConstants.STR_AUS) ) {
				productName = EgmCLIConstants.STR_PRODUCT_AUS;
				moduleName = EgmCLIConstants.STR_MODULE_AUS;
			}  else {
				productName = EgmCLIConstants.STR_PRODUCT_GBR;
				moduleName = EgmCLIConstants.STR_MODULE_GBR;
			}
		}	
	}
	
	/**
	 * This method is used to validate the input file
	 * @param msg
	 * @param msgFlag
	 * @param content
	 * @param productCode
	 * @return
	 */
	public boolean dictionaryContentValidation(StringBuffer msg,boolean msgFlag, String content, String productCode){
		
		// Content of two characters or fewer, such as "[]", counts as empty: the message is
		// appended and the flag set.
		if ( content != null && content.length() > 2 ) {
			try {
				JSONObject jsonObject = null;
				// The content must be a top-level JSON array; a single object such as {"name":"x"}
				// throws and is reported as invalid JSON.
				JSONArray jsonArray = new JSONArray( content );

				for ( int i = 0; i < jsonArray.length(); i++ ) {
					// Once an element has failed, or the caller passed true, the remaining
					// elements are skipped, so only the first failing object's messages are
					// collected.
					if ( !msgFlag ) {
						// An element that is not a JSON object throws and ends the whole check
						// through the catch below.
						jsonObject = jsonArray.getJSONObject( i );
						msgFlag = validateJsonObject( msg,jsonObject, msgFlag, productCode);
					} 
				}
			} catch ( JSONException e ) {
				logger.debug( "Error in JSON Content ",e );
				msg.append( "Invalid JSON content in input file: " + e.getMessage() + "\n" );
				msgFlag = true;
	        }
		}else{
			msg.append( "Empty input file: Unable to add db resources" );
			msgFlag = true;
		}
		return msgFlag;
	}

	/**
	 * This method is used to validate the json object for GBR, Australia, Global and World
	 * @param msg
	 * @param jsonObject
	 * @param msgFlag
	 * @param productCode
	 * @return
	 */
	private boolean validateJsonObject(StringBuffer msg, JSONObject jsonObject, boolean msgFlag, String productCode){
		try {
			
			// The names are rebuilt from productCode for every object, so the checks below compare
			// against the product the caller asked for.
			setProductAndModuleName(productCode);
			
			// A missing or JSON-null product, module or name key skips its check; only a present
			// value that differs is reported.
			if ( !jsonObject.isNull( EgmCLIConstants.STR_PRODUCT ) ) {
				String product = jsonObject.getString( EgmCLIConstants.STR_PRODUCT );
				// Unlike the code lookup, this comparison is case-sensitive, so
				// "internationalgeocoder global" fails against the global product name.
				if ( product != null && !product.equals( productName ) ) {
					msg.append( "Invalid product name for " + productName + " database resource: "
					              + product + "\n" );
					msgFlag = true;
				}
			}
			if ( !jsonObject.isNull( EgmCLIConstants.STR_MODULE ) ) {
				String module = jsonObject.getString( EgmCLIConstants.STR_MODULE );
				if ( module != null && !module.equals( moduleName ) ) {
					msg.append( "Invalid module for " + productName + " database resource: " + module
					              + "\n" );
					msgFlag = true;
				}
			}

			if( !jsonObject.isNull( EgmCLIConstants.STR_NAME )){
				String dictName = jsonObject.getString( EgmCLIConstants.STR_NAME );
				// A name of only whitespace counts as not provided.
				if(dictName != null && dictName.trim().length() == 0 ){
					msg.append( "Dictionary name is not provided in input file.\n" );
					msgFlag = true;
				}
			}
			
			// A missing properties object throws here. An empty one makes getNames return null,
			// and the loop below then throws. Both are caught below and reported.
			jsonObject =jsonObject.getJSONObject( EgmCLIConstants.STR_PROPERTIES );
			String[] keys =  JSONObject.getNames( jsonObject );
			// Keys are matched by substring, so one key can meet several checks. For
			// "$$COUNTRY_CODE1$$_DICTIONARY_PATH_NAME1" both the country-code check and the
			// path-name check apply, so its value must be non-blank for both.
			for ( String name : keys ) {
				logger.debug( "Names are-->" + name );
				if ( name.contains( "COUNTRY_CODE" ) ) {
					String countryCode = jsonObject.getString( name );
					if ( countryCode != null && countryCode.trim().length() == 0 ) {
						msg.append( "Country code is not provided in input file.\n" );
						msgFlag = true;
					}
				}
  
				// Rejecting "DICTIONARY_PATH_" keeps path-name keys out of this branch. The value
				// is read but not tested for blankness, so only a failing read reaches the catch
				// below.
				if ( name.contains( "DICTIONARY_PATH" ) && !name.contains( "DICTIONARY_PATH_" ) ) {
					jsonObject.getString( name );
					logger.debug( "Path-->" + name );
				}

				if ( name.contains( "DICTIONARY_PATH_NAME" ) ) {
					String dictPathName = jsonObject.getString( name );
					if ( dictPathName != null && dictPathName.trim().length() == 0 ) {
						msg.append( "Dictionary path name is not provided in input file.\n" );
						msgFlag = true;
					}
				}
			}
			
		}catch ( JSONException e ) {
			logger.debug( "Error in JSON Content ", e );
			msg.append( "Invalid database resource in input file: " + e.getMessage() + "\n" );
			msgFlag = true;
		}catch (Throwable e) {
			logger.debug( "Error in validating dictionary JSON file", e );
			msg.append( "Unable to validate database resource properties in input file.\n" );
			msgFlag = true;
		}
		return msgFlag;
	}
	
	/**
	 * This method is used to create the single dictionary JSON file (GLOBAL)
	 * @param productCode
	 * @return
	 */
	public JSONArray createSingleDictGlobalJSONFile(String productCode){
		
		// Stays null when building fails, since the catch only logs.
		JSONArray jsonArray = null;
		try {
			setProductAndModuleName(productCode);
			logger.debug(productName);
			logger.debug(moduleName);
			
			// keeping content in ordered map
			Map<String, Object> jsonOrderedMap = new LinkedHashMap<String, Object>();
			jsonOrderedMap.put( EgmCLIConstants.STR_PRODUCT, productName );
			jsonOrderedMap.put( EgmCLIConstants.STR_MODULE, moduleName );
			jsonOrderedMap.put( EgmCLIConstants.STR_NAME, "$$DATABASE_NAME$$" );
			jsonOrderedMap.put( EgmCLIConstants.STR_MAX_ACTIVE, 4 );
			JSONObject orderedJson = new JSONObject(jsonOrderedMap);
			
			Map<String, Object> properties= new LinkedHashMap<String, Object>();
			properties.put("COUNTRY_CODE1","$$COUNTRY_CODE1$$");
			// In the global templates the dictionary keys are prefixed with the country-code
			// placeholder, linking each path to its country.
			properties.put("$$COUNTRY_CODE1$$_DICTIONARY_PATH1","$$DICTIONARY_PATH1$$");
			properties.put( "COUNTRY_COUNT", "1" );
			properties.put("$$COUNTRY_CODE1$$_DICTIONARY_PATH_NAME1","$$DICTIONARY_PATH_NAME1$$");
			orderedJson.put( EgmCLIConstants.STR_PROPERTIES, properties );
			jsonArray = new JSONArray( Arrays.asList( orderedJson ) );
			
		}catch (Exception e) {
			logger.debug( "Error in creating createSingleDictGlobalJSONFile ", e );
		}
		return jsonArray;
	}
	
	/**
	 * This method is used to create the double dictionary JSON file (GLOBAL)
	 * @param productCode
	 * @return
	 */
	public JSONArray createDoubleDictGlobalJSONFile(String productCode){
		JSONArray jsonArray = null;
		try {
			setProductAndModuleName(productCode);
			// keeping content in ordered map
			Map<String, Object> jsonOrderedMap = new LinkedHashMap<String, Object>();
			jsonOrderedMap.put(EgmCLIConstants.STR_PRODUCT,productName); 
			jsonOrderedMap.put(EgmCLIConstants.STR_MODULE,moduleName);
			jsonOrderedMap.put(EgmCLIConstants.STR_NAME,"$$DATABASE_NAME$$");
			jsonOrderedMap.put(EgmCLIConstants.STR_MAX_ACTIVE,4);
			JSONObject orderedJson = new JSONObject(jsonOrderedMap);
			
			Map<String, Object> properties= new LinkedHashMap<String, Object>();
			properties.put("COUNTRY_CODE1","$$COUNTRY_CODE$$");
			properties.put("$$COUNTRY_CODE$$_DICTIONARY_PATH1","$$DICTIONARY_PATH1$$");
			properties.put("$$COUNTRY_CODE$$_DICTIONARY_PATH2","$$DICTIONARY_PATH2$$");
			// The count stays "1" because both dictionaries belong to the one country code.
			properties.put("COUNTRY_COUNT", "1");
			properties.put("$$COUNTRY_CODE$$_DICTIONARY_PATH_NAME1","$$DICTIONARY_PATH_NAME1$$");
			properties.put("$$COUNTRY_CODE$$_DICTIONARY_PATH_NAME2","$$DICTIONARY_PATH_NAME2$$");
			orderedJson.put(EgmCLIConstants.STR_PROPERTIES,properties);
			jsonArray = new JSONArray(Arrays.asList(orderedJson));
			
		}catch (Exception e) {
			logger.debug( "Error in creating createDoubleDictGlobalJSONFile ", e );
		}
		return jsonArray;
	}
	
	/**
	 * This method is used to create the single Dictionary file.
	 * @param productCode
	 * @return
	 */
	public JSONArray createSingleDictJSONFile(String productCode){
		JSONArray jsonArray = null;
		try {
			setProductAndModuleName(productCode);
			
			// keeping content in ordered map
			
			Map<String, Object> jsonOrderedMap = new LinkedHashMap<String, Object>();
			jsonOrderedMap.put(EgmCLIConstants.STR_PRODUCT,productName); 
			jsonOrderedMap.put(EgmCLIConstants.STR_MODULE,moduleName);
			jsonOrderedMap.put(EgmCLIConstants.STR_NAME,"$$DATABASE_NAME$$");
			jsonOrderedMap.put(EgmCLIConstants.STR_MAX_ACTIVE,4);
			JSONObject orderedJson = new JSONObject(jsonOrderedMap);
			
			Map<String, Object> properties= new LinkedHashMap<String, Object>();
			properties.put("DICTIONARY_PATH1","$$DICTIONARY_PATH1$$");
			properties.put("BASE_DB_PATH","$$DICTIONARY_PATH1$$");
			properties.put("DICTIONARY_COUNT", "1");
			properties.put("DICTIONARY_PATH_NAME1","$$DICTIONARY_NAME1$$");
			orderedJson.put(EgmCLIConstants.STR_PROPERTIES,properties);
			jsonArray = new JSONArray(Arrays.asList(orderedJson));
			
		}catch (Exception e) {
			logger.debug( "Error in creating createSingleDictJSONFile ", e );
		}
		
		return jsonArray;
	}
	
	/**
	 * This method is used to create the double dictionary JSON array
	 * @param productCode
	 * @return
	 */
	public JSONArray createDoubleDictJSONFile(String productCode){
		JSONArray jsonArray = null;
		try {
			setProductAndModuleName(productCode);
			
			// keeping content in ordered map
			Map<String, Object> jsonOrderedMap = new LinkedHashMap<String, Object>();
			jsonOrderedMap.put(EgmCLIConstants.STR_PRODUCT,productName); 
			jsonOrderedMap.put(EgmCLIConstants.STR_MODULE,moduleName);
			jsonOrderedMap.put(EgmCLIConstants.STR_NAME,"$$DATABASE_NAME$$");
			jsonOrderedMap.put(EgmCLIConstants.STR_MAX_ACTIVE,4);
			JSONObject orderedJson = new JSONObject(jsonOrderedMap);
			
			Map<String, Object> properties= new LinkedHashMap<String, Object>();
			properties.put("DICTIONARY_PATH1","$$DICTIONARY_PATH1$$");
			// BASE_DB_PATH joins both path placeholders with a semicolon, matching
			// DICTIONARY_COUNT "2".
			properties.put("BASE_DB_PATH","$$DICTIONARY_PATH1$$;$$DICTIONARY_PATH2$$");
			properties.put("DICTIONARY_PATH2","$$DICTIONARY_PATH2$$");
			properties.put("DICTIONARY_COUNT", "2");
			properties.put("DICTIONARY_PATH_NAME1","$$DICTIONARY_NAME1$$");
			properties.put("DICTIONARY_PATH_NAME2","$$DICTIONARY_NAME2$$");
			orderedJson.put(EgmCLIConstants.STR_PROPERTIES,properties);
			jsonArray = new JSONArray(Arrays.asList(orderedJson));
			
		}catch (Exception e) {
			logger.debug( "Error in creating createDoubleDictJSONFile ", e );
		}
		return jsonArray;
	}
	
	/**
	 * This method is used to compare json arrays
	 * @param inputJsonArray
	 * @param serviceJsonArray
	 * @return
	 */
	public JSONArray compareJsonArray( JSONArray inputJsonArray, JSONArray serviceJsonArray ) {
		JSONArray finalJsonArray = new JSONArray();
		try {

			for ( int i = 0; i < inputJsonArray.length(); i++ ) {
				boolean optionsMatched = false;
				JSONObject input = inputJsonArray.getJSONObject( i );
				for ( int j = 0; j < serviceJsonArray.length(); j++ ) {
					JSONObject service = serviceJsonArray.getJSONObject( j );
					if ( !input.isNull( EgmCLIConstants.STR_NAME )
					        && !service.isNull( EgmCLIConstants.STR_NAME )
					        && input.get( EgmCLIConstants.STR_NAME ).toString().equalsIgnoreCase(
					                service.get( EgmCLIConstants.STR_NAME ).toString() ) ) {
						// A missing "value" compares as empty text.
						if ( !input.optString( "value" ).equalsIgnoreCase(
						        service.optString( "value" ) ) ) {
							finalJsonArray.put( input );
						}
						optionsMatched = true;
					}
				}
				if ( !optionsMatched ) {
					// An input without a name is never matched and is reported with an empty name.
					String optionName = input.optString( EgmCLIConstants.STR_NAME );
					// The caller's input object is changed in place, and that same instance goes
					// into the result.
					input.remove( EgmCLIConstants.STR_NAME );
					input.remove( "value" );
					input.put( "InvalidOption", optionName );
					finalJsonArray.put( input );
				}
			}
		} catch ( JSONException e ) {
			// On a JSON error, the entries collected so far are returned.
			logger.debug( "Error in compareJsonArray ", e );
		}
		return finalJsonArray;
	}

}
