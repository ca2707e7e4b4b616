package com.pb.spectrum.sgi.cli.dbresource.util;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-instance product and module values that each validate and template call writes before
 * use, so one instance should not be shared between threads.
 */
public class DatabaseCommandsUtil {

	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(DatabaseCommandsUtil.class);
	
	/**
	 * These fields start empty, so until a recognised code is set, any present non-empty "product"
	 * or "module" fails validation.
	 */
	private String productName = "";
	private String moduleName = "";
	private String productLabel = "";
	private String moduleLabel = "";
	private String type = "";
	private String identifier = "";
	/**
	 * Same value as SGICLIConstants.STR_MODULE_LABEL_VALUE; setProductAndModuleName reads the
	 * SGICLIConstants copy.
	 */
	public static final String STR_MODULE_LABEL_VALUE = "SGI";
	
	/**
	 * This method will set the productName, moduleName, productLabel,
	 * moduleLabel and type respectively when the param is GlobalGeocode.
	 * 
	 * @param name the product code
	 */
	
	public void setProductAndModuleName(String name){
		if(name != null)
		{
		// The code is matched case-insensitively. Any other code, null included, leaves the fields
		// as the previous call set them.
		if(name.equalsIgnoreCase(SGICLIConstants.STR_PRODUCT_SGI))
		{
			productName = SGICLIConstants.STR_PRODUCT_SGI;
			moduleName = SGICLIConstants.STR_MODULE_SGI;
			moduleLabel = SGICLIConstants.STR_MODULE_LABEL_VALUE;
			productLabel = SGICLIConstants.STR_PRODUCT_SGI;
			// Gives "DB Resource.SGI".
			type = "DB Resource"+"."+SGICLIConstants.STR_MODULE_LABEL_VALUE;
		}
		}
	}
	
	/**
	 * Dictionary content validation.
	 *
	 * @param msg the msg
	 * @param msgFlag the msg flag
	 * @param content the content
	 * @param productCode the product code
	 * @return true, if successful
	 */
	public boolean dictionaryContentValidation(StringBuffer msg, boolean msgFlag, String content, String productCode) {

		JSONArray jsonArray = null;
		// Anything of two characters or fewer, such as "[]", counts as an empty file.
		if (content != null && content.length() > 2) {
			try {
				JSONObject jsonObject = null;
				jsonArray = new JSONArray(content);
				for (int i = 0; i < jsonArray.length(); i++) {
					// Once an entry sets the flag, later entries are skipped, so only the first
					// failing entry's messages are reported. A true flag on entry skips every
					// entry.
					if (msgFlag == false) {
						jsonObject = jsonArray.getJSONObject(i);
						msgFlag = validateJsonObject(msg, jsonObject, msgFlag, productCode);
					}
				}
			} catch (JSONException e) {
				logger.debug("Error in JSON Content ", e);
				msg.append("Invalid JSON content in input file: " + e.getMessage() + "\n");
				msgFlag = true;
			}
		} else {
			msg.append("Empty input file: Unable to add db resources");
			msgFlag = true;
		}

		return msgFlag;
	}

	/**
	 * Validate json object.
	 *
	 * @param msg the msg
	 * @param jsonObject the json object
	 * @param msgFlag the msg flag
	 * @param productCode the product code
	 * @return true, if successful
	 */
	private boolean validateJsonObject(StringBuffer msg, JSONObject jsonObject, boolean msgFlag, String productCode) {
		try {
			// Must run before the comparisons below, since they read productName and moduleName.
			setProductAndModuleName(productCode);
			// Product Validation
			if (jsonObject.isNull(SGICLIConstants.STR_PRODUCT) == false) {
				String product = jsonObject.getString(SGICLIConstants.STR_PRODUCT);
				if (product != null && product.equals(productName) == false) {
					msg.append("Invalid product name for " + productName + " database resource: " + product + "\n");
					msgFlag = true;
				}
			}
			
			// Module Validation
			if (jsonObject.isNull(SGICLIConstants.STR_MODULE) == false) {
				String module = jsonObject.getString(SGICLIConstants.STR_MODULE);
				if (module != null && module.equals(moduleName) == false) {
					msg.append("Invalid module for " + productName + " database resource: " + module + "\n");
					msgFlag = true;
				}
			}
			
			// Dictionary Name Validation
			if (jsonObject.isNull(SGICLIConstants.STR_NAME) == false) {
				String dictName = jsonObject.getString(SGICLIConstants.STR_NAME);
				// Only a present but blank name is flagged; a missing name passes.
				if (dictName != null && dictName.trim().length() == 0) {
					msg.append("Dictionary name is not provided in input file.\n");
					msgFlag = true;
				}
			}

			// Properties validation
			jsonObject = jsonObject.getJSONObject(SGICLIConstants.STR_PROPERTIES);
			// getNames returns null for an empty object. The loop then throws
			// NullPointerException, which the Throwable catch reports.
			String[] keys = JSONObject.getNames(jsonObject);
			for (String name : keys) {
				logger.debug("Names are-->" + name);
				// This is a substring match. "$$COUNTRY_CODE1$$_DICTIONARY_PATH1" is checked here
				// as well as "COUNTRY_CODE1", but "COUNTRY_COUNT" is not.
				if (name.contains("COUNTRY_CODE")) {
					String countryCode = jsonObject.getString(name);
					if (countryCode != null && countryCode.trim().length() == 0) {
						msg.append("Country code is not provided in input file.\n");
						msgFlag = true;
					}
				}
				if (name.contains("DICTIONARY_PATH") && name.contains("DICTIONARY_PATH_") == false) {
					jsonObject.getString(name);
					logger.debug("Path-->" + name);
				}
				// Also matches keys with a country prefix, such as
				// "$$COUNTRY_CODE1$$_DICTIONARY_PATH_NAME1".
				if (name.contains("DICTIONARY_PATH_NAME")) {
					String dictPathName = jsonObject.getString(name);
					if (dictPathName != null && dictPathName.trim().length() == 0) {
						msg.append("Dictionary path name is not provided in input file.\n");
						msgFlag = true;
					}
				}
			}
		} catch (JSONException e) {
			logger.debug("Error in JSON Content ", e);
			msg.append("Invalid database resource in input file: " + e.getMessage() + "\n");
			msgFlag = true;
		} catch (Throwable e) {
			logger.debug("Error in validating dictionary JSON file", e);
			msg.append("Unable to validate database resource properties in input file.\n");
			msgFlag = true;
		}

		return msgFlag;
	}

	/**
	 * Reads a file from the spectrum-&lt;countrycode&gt;.jar found in the lib
	 * folder of the database path and returns it as an input stream.
	 * 
	 * @param databasePath
	 *            The database path whose lib folder holds the jar file
	 * @param relativeFilePath
	 *            selected file inside the jar and child of jar file.
	 * @return the input stream of the entry, or null if it can't be read
	 */
	public InputStream readFileFromJar(String databasePath, String relativeFilePath) {

		InputStream inputStream = null;
		String libPath = getLibPath(databasePath);
		if (libPath == null) {
			return null;
		}
		File path = new File(libPath);
		if (path.exists()) {
			// Locate the spectrum-<countrycode>.jar file
			SGIFileFilter egmFileFilter = new SGIFileFilter();
			String[] metadataJar = path.list(egmFileFilter);
			JarFile jarFile = null;
			// File.list gives no order, so with several matches any one of them may be used. A
			// listed name must end in "jar".
			if (metadataJar == null || metadataJar.length == 0 || !metadataJar[0].endsWith("jar")) {
				logger.debug("Invalid database path. " + path.getAbsoluteFile()
						+ " doesn't contain spectrum-<countrycode>.jar file.");
				return null;
			}
			try {
				jarFile = new JarFile(path + "/" + metadataJar[0]);
				JarEntry entry = jarFile.getJarEntry(relativeFilePath);
				// The JarFile stays open while the entry is read, because closing it would also
				// close the returned stream; closing that stream closes the JarFile too.
				final JarFile jar = jarFile;
				if (entry != null)
					inputStream = new FilterInputStream(jarFile.getInputStream(entry)) {
						@Override
						public void close() throws IOException {
							try {
								super.close();
							} finally {
								jar.close();
							}
						}
					};

				else {
					try {
						jarFile.close();
					} catch (IOException e) {
						// Ignore
					}
					inputStream = null;
				}

			} catch (IOException e) {
				logger.debug("Not able to read the spectrum-<countrycode>.jar file from: " + path.getAbsolutePath(),
						e);
			}
		}

		return inputStream;
	}

	/**
	 * This method return the lib path of database path provided by the user.
	 * 
	 * @param databasePath the database path
	 * @return the lib path, or null if no lib folder is found
	 */
	private String getLibPath(String databasePath) {

		String libraryPath = null;
		// The nearer folder wins. For "/a/b/db", "/a/b/lib/lib" is tried before "/a/lib/lib".
		File libPath = new File(databasePath + "/../lib/lib");
		if (libPath.exists() == true) {
			libraryPath = databasePath + "/../lib/lib";
		} else if (new File(databasePath + "/../../lib/lib").exists()) {
			libraryPath = databasePath + "/../../lib/lib";
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("No Library folder found for database path : " + databasePath
						+ "It might be a User Dictionary or invalid path.");
			}
		}

		return libraryPath;
	}

	/**
	 * Builds a one-entry template for a single country dictionary, with maxActive 4. Returns null
	 * if building fails. An unrecognised code leaves product and module empty or as the previous
	 * call set them.
	 */
	public JSONArray createSingleDictGlobalJSONFile(String productCode) {

		JSONArray jsonArray = null;
		try {
			setProductAndModuleName(productCode); 
			logger.debug(productName);
			logger.debug(moduleName);
			Map<String, Object> jsonOrderedMap = new LinkedHashMap<String, Object>();
			jsonOrderedMap.put(SGICLIConstants.STR_PRODUCT, productName);
			jsonOrderedMap.put(SGICLIConstants.STR_MODULE, moduleName);
			jsonOrderedMap.put(SGICLIConstants.STR_NAME, "$$DATABASE_NAME$$");
			jsonOrderedMap.put(SGICLIConstants.STR_MAX_ACTIVE, 4);

			JSONObject orderedJson = new JSONObject(jsonOrderedMap);
			Map<String, Object> properties = new LinkedHashMap<String, Object>();
			properties.put("COUNTRY_CODE1", "$$COUNTRY_CODE1$$");
			properties.put("$$COUNTRY_CODE1$$_DICTIONARY_PATH1", "$$DICTIONARY_PATH1$$");
			properties.put("COUNTRY_COUNT", "1");
			properties.put("$$COUNTRY_CODE1$$_DICTIONARY_PATH_NAME1", "$$DICTIONARY_PATH_NAME1$$");
			orderedJson.put(SGICLIConstants.STR_PROPERTIES, properties);

			jsonArray = new JSONArray(Arrays.asList(orderedJson));
		} catch (Exception e) {
			logger.debug("Error in creating createSingleDictGlobalJSONFile ", e);
		}
		return jsonArray;
	}

	/**
	 * Two dictionary paths under one country code, so COUNTRY_COUNT stays "1".
	 */
	public JSONArray createDoubleDictGlobalJSONFile(String productCode) {

		JSONArray jsonArray = null;
		try {
			setProductAndModuleName(productCode);
			Map<String, Object> jsonOrderedMap = new LinkedHashMap<String, Object>();
			jsonOrderedMap.put(SGICLIConstants.STR_PRODUCT, productName);
			jsonOrderedMap.put(SGICLIConstants.STR_MODULE, moduleName);
			jsonOrderedMap.put(SGICLIConstants.STR_NAME, "$$DATABASE_NAME$$");
			jsonOrderedMap.put(SGICLIConstants.STR_MAX_ACTIVE, 4);

			JSONObject orderedJson = new JSONObject(jsonOrderedMap);
			Map<String, Object> properties = new LinkedHashMap<String, Object>();
			properties.put("COUNTRY_CODE1", "$$COUNTRY_CODE$$");
			properties.put("$$COUNTRY_CODE$$_DICTIONARY_PATH1", "$$DICTIONARY_PATH1$$");
			properties.put("$$COUNTRY_CODE$$_DICTIONARY_PATH2", "$$DICTIONARY_PATH2$$");
			properties.put("COUNTRY_COUNT", "1");
			properties.put("$$COUNTRY_CODE$$_DICTIONARY_PATH_NAME1", "$$DICTIONARY_PATH_NAME1$$");
			properties.put("$$COUNTRY_CODE$$_DICTIONARY_PATH_NAME2", "$$DICTIONARY_PATH_NAME2$$");
			orderedJson.put(SGICLIConstants.STR_PROPERTIES, properties);
			jsonArray = new JSONArray(Arrays.asList(orderedJson));
		} catch (Exception e) {
			logger.debug("Error in creating createDoubleDictGlobalJSONFile ", e);
		}

		return jsonArray;
	}
	
	public JSONArray createSingleDictJSONFile( String productCode )
	{
		JSONArray jsonArray = null;
		try 
		{
			setProductAndModuleName(productCode);
			Map<String, Object> jsonOrderedMap = new LinkedHashMap<String, Object>();
			jsonOrderedMap.put(SGICLIConstants.STR_PRODUCT, productName);
			jsonOrderedMap.put(SGICLIConstants.STR_MODULE, moduleName);
			jsonOrderedMap.put(SGICLIConstants.STR_NAME, "$$DATABASE_NAME$$");
			jsonOrderedMap.put(SGICLIConstants.STR_MAX_ACTIVE, 4);
			
			JSONObject orderedJson = new JSONObject(jsonOrderedMap);
				Map<String, Object> properties = new LinkedHashMap<String, Object>();
				properties.put("DICTIONARY_PATH1", "$$DICTIONARY_PATH1$$");
				// BASE_DB_PATH repeats the single dictionary path.
				properties.put("BASE_DB_PATH", "$$DICTIONARY_PATH1$$");
				properties.put("DICTIONARY_COUNT", "1");
				properties.put("DICTIONARY_PATH_NAME1", "$$DICTIONARY_NAME1$$");
			orderedJson.put(SGICLIConstants.STR_PROPERTIES, properties);
			
			jsonArray = new JSONArray(Arrays.asList(orderedJson));
		} 
		catch ( Exception e ) {
			logger.debug( "Error in creating createSingleDictJSONFile ", e );
		} 
		return jsonArray;
	}

	public JSONArray createDoubleDictJSONFile( String productCode )
	{
		JSONArray jsonArray = null;
		try 
		{
			setProductAndModuleName(productCode);			
			Map<String, Object> jsonOrderedMap = new LinkedHashMap<String, Object>();
			jsonOrderedMap.put(SGICLIConstants.STR_PRODUCT, productName);
			jsonOrderedMap.put(SGICLIConstants.STR_MODULE, moduleName);
			jsonOrderedMap.put(SGICLIConstants.STR_NAME, "$$DATABASE_NAME$$");
			jsonOrderedMap.put(SGICLIConstants.STR_MAX_ACTIVE, 4);
			
			JSONObject orderedJson = new JSONObject(jsonOrderedMap);
				Map<String, Object> properties = new LinkedHashMap<String, Object>();
				properties.put("DICTIONARY_PATH1", "$$DICTIONARY_PATH1$$");
				// Paths are joined with ";". DICTIONARY_COUNT must match the number of
				// DICTIONARY_PATHn keys.
				properties.put("BASE_DB_PATH", "$$DICTIONARY_PATH1$$;$$DICTIONARY_PATH2$$");
				properties.put("DICTIONARY_PATH2", "$$DICTIONARY_PATH2$$");
				properties.put("DICTIONARY_COUNT", "2");
				properties.put("DICTIONARY_PATH_NAME1", "$$DICTIONARY_NAME1$$");
				properties.put("DICTIONARY_PATH_NAME2", "$$DICTIONARY_NAME2$$");
			orderedJson.put(SGICLIConstants.STR_PROPERTIES, properties);	
			
			jsonArray = new JSONArray(Arrays.asList(orderedJson));
		} catch ( Exception e ) {
			logger.debug( "Error in creating createDoubleDictJSONFile ",e );
		} 
		return jsonArray;
	}
	
	/**
	 * Collects the input options whose value differs from the service options,
	 * and marks input options unknown to the service as invalid.
	 * 
	 * @param inputJsonArray the input options
	 * @param serviceJsonArray the service options
	 * @return the differing and invalid options
	 */
	public JSONArray compareJsonArray( JSONArray inputJsonArray, JSONArray serviceJsonArray )
	{
		// Names and values are compared case-insensitively as strings. An input that matches
		// several service options with other values is added once per match.
		JSONArray finalJsonArray = new JSONArray();
		try 
		{
			for ( int i = 0; i < inputJsonArray.length(); i++ ) {

				JSONObject input = inputJsonArray.getJSONObject( i );

				boolean optionsMatched = false;
				for ( int j = 0; j < serviceJsonArray.length(); j++ ) {

					JSONObject service = serviceJsonArray.getJSONObject( j );

					if ( input.isNull( SGICLIConstants.STR_NAME ) == false && service.isNull( SGICLIConstants.STR_NAME ) == false ) {
						if ( input.get( SGICLIConstants.STR_NAME ).toString().equalsIgnoreCase( service.get( SGICLIConstants.STR_NAME ).toString() ) ) {
							// A missing "value" compares as empty text.
							if( input.optString( "value" ).equalsIgnoreCase(service.optString( "value" ))==false )
								finalJsonArray.put( input );
							optionsMatched = true;
						}
					}

				}
				// Unmatched inputs are changed in place, so the caller's input array sees the
				// rename to "InvalidOption". An input with no name also lands here, with an empty
				// name.
				if ( !optionsMatched ) {
					String optionName = input.optString( SGICLIConstants.STR_NAME );
					input.remove( SGICLIConstants.STR_NAME );
					input.remove( "value" );
					input.put( "InvalidOption", optionName );
					finalJsonArray.put( input );
				}
			}
		} 
		catch ( JSONException e ) {
			logger.debug( "Error in compareJsonArray ", e );
		}

		return finalJsonArray;
	}
}
