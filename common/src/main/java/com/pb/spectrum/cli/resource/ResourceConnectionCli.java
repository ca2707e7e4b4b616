/*
 * Manages resource connections on a remote server from the command line through the REST
 * connection held by the injected CliContext. Each public method turns the caller's type name into
 * a ResourceConnectionType using a cached map, converts definitions to JSON with Jackson, and
 * sends or reads them under RESOURCE_CONNECTION_URL. The cache is filled from the server's types
 * endpoint the first time a lookup misses, and again on every later miss. setContext must run
 * before any call that reaches the server. Apart from the test methods, errors are wrapped in
 * ResourceConnectionException unless they already are one.
 */
package com.pb.spectrum.cli.resource;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.api.cli.RESTConnection;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceConnectionCli {

	private static final Logger logger = LoggerFactory.getLogger(ResourceConnectionCli.class);

	/**
	 * Base path for every request; the methods append /connections, /connection, /test or /types
	 * to it.
	 */
	public static final String RESOURCE_CONNECTION_URL = "/managers/PlatformConfiguration/resourceconnections";

	private CliContext context;

	/**
	 * Holds types under upper-cased short keys; for example, a type whose name upper-cases to
	 * PB.FILESERVERS.FTP.NAME is stored under FTP. refreshTypeMap rebuilds it.
	 */
	private Map<String, ResourceConnectionType> resourceConnectionTypeMap = new HashMap<String, ResourceConnectionType>();

	@Autowired
	public void setContext(CliContext context) {
		this.context = context;
	}

	/**
	 * Refuses to create a connection that get can still find, then posts the new definition to
	 * /connections.
	 */
	public void add(String connectionName, String connectionTypeName, Map<String, String> options) throws ResourceConnectionException {
		try {
			
			// Also validates the type name, because get resolves it first and throws for an
			// unknown type before anything is posted.
			ResourceConnectionDefinition connectionDefinition = get(connectionName, connectionTypeName);
			
			if (connectionDefinition != null) {
				throw new ResourceConnectionException("Connection already exists");
			}

			RESTConnection connection = this.context.getConnection();

			ResourceConnectionType type = getTypeByName(connectionTypeName);
			connectionDefinition = new ResourceConnectionDefinition(connectionName, false, type, options);
			
			String contents = getResourceConnectionDefinitionJsonString(connectionDefinition);

			connection.post(RESOURCE_CONNECTION_URL + "/connections", contents, MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);
			
		} catch (ResourceConnectionException e) {
			throw e;
		} catch (Exception e) {
			throw new ResourceConnectionException(e);
		}
	}
	
	/**
	 * Replaces every stored option with the given map rather than merging. For example, stored
	 * {host, port} updated with {host} leaves only host. The result is posted to /connection,
	 * singular.
	 */
	public void update(String connectionName, String connectionTypeName, Map<String, String> options) throws ResourceConnectionException {
		try {
			RESTConnection connection = this.context.getConnection();
			ResourceConnectionDefinition connectionDefinition = get(connectionName, connectionTypeName);

			if (connectionDefinition == null) {
				throw new ResourceConnectionException("Connection does not exist");
			}
			// A definition read from the server may carry no option list, so one is created before
			// options are added.
			if (connectionDefinition.getOptions() == null) {
				connectionDefinition.setOptions(new ArrayList<ResourceConnectionDefinition.OptionValue>());
			}
			else {
				connectionDefinition.getOptions().clear();				
			}
			
			// A null options map fails here with NullPointerException, which the generic catch
			// wraps.
			for (Map.Entry<String, String> entry : options.entrySet() ) {
				connectionDefinition.getOptions().add(new ResourceConnectionDefinition.OptionValue(entry.getKey(), entry.getValue()));
			}

			String contents = getResourceConnectionDefinitionJsonString(connectionDefinition);

			connection.post(RESOURCE_CONNECTION_URL +  "/connection", contents, MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);

		} catch (ResourceConnectionException e) {
			throw e;
		} catch (Exception e) {
			throw new ResourceConnectionException(e);
		}
	}

	/**
	 * Sends the delete without first checking that the connection exists.
	 */
	public void delete(String connectionName, String connectionTypeName) throws ResourceConnectionException {
		try {
			RESTConnection connection = this.context.getConnection();

			ResourceConnectionType connectionType = getTypeByName(connectionTypeName);

			// Uses the server's own type name from the resolved type, not the short cache key.
			// Both path segments are URL-encoded as UTF-8.
			connection.delete(RESOURCE_CONNECTION_URL + "/connections/" + URLEncoder.encode(connectionName,"UTF-8") + "/" + URLEncoder.encode(connectionType.getName(), "UTF-8"));
		} catch (ResourceConnectionException e) {
			throw e;
		} catch (Exception e) {
			throw new ResourceConnectionException(e);
		}
	}
	

	/**
	 * Tests a definition that has not been saved. Returns true only if the post succeeds. Any
	 * failure other than ResourceConnectionException, such as one from an invalid type, is logged
	 * at debug level and turned into false.
	 */
	public boolean test(String connectionName, String connectionTypeName, Map<String, String> options) throws ResourceConnectionException {
		try {
			RESTConnection connection = this.context.getConnection();
			ResourceConnectionType type = getTypeByName(connectionTypeName);
			ResourceConnectionDefinition connectionDefinition = new ResourceConnectionDefinition(connectionName, false, type, options);
			String contents = getResourceConnectionDefinitionJsonString(connectionDefinition);
			connection.post(RESOURCE_CONNECTION_URL + "/test", contents, MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);
			return true;
		} catch (ResourceConnectionException e) {
			throw e;
		} catch (Exception e) {
			logger.debug("connection test failed ", e);
			return false;
		}
	}
	/**
	 * Tests a connection that is already saved; it must exist, or ResourceConnectionException is
	 * thrown instead of returning false.
	 */
	public boolean test(String connectionName, String connectionTypeName) throws ResourceConnectionException {
		boolean status = false;
		try {
			
			ResourceConnectionDefinition connectionDefinition = get(connectionName, connectionTypeName);
			
			if (connectionDefinition == null) {
				throw new ResourceConnectionException("Connection does not exist");
			}

			RESTConnection connection = this.context.getConnection();

			ResourceConnectionType type = getTypeByName(connectionTypeName);

			// Only the type is sent in the body; the connection is named in the path.
			String contents = getResourceConnectionTypeJsonString(type);

			connection.post(RESOURCE_CONNECTION_URL + "/test/" + URLEncoder.encode(connectionName,"UTF-8"), contents, MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);
			status = true;
		} catch (ResourceConnectionException e) {
			throw e;
		} catch (Exception e) {
			logger.debug("connection test failed ", e);
		}
		return status;
	}

	
	/**
	 * Returns null when the server answers NO_CONTENT. Any other CliRESTException is rethrown
	 * unwrapped, which is why it is declared.
	 */
	public ResourceConnectionDefinition get(String connectionName, String connectionTypeName) throws ResourceConnectionException, CliRESTException {
		try {
			ResourceConnectionType connectionType = getTypeByName(connectionTypeName);
			RESTConnection connection = context.getConnection();
			String connectionString = connection.get(RESOURCE_CONNECTION_URL + "/connection/" + URLEncoder.encode(connectionName,"UTF-8") + "/" +  URLEncoder.encode(connectionType.getName(), "UTF-8"), MediaType.APPLICATION_JSON_TYPE);
			return getResourceConnectionDefinition(connectionString);
		} catch (CliRESTException e) {
			if (e.getStatus().equals(Response.Status.NO_CONTENT)) {
				return null;
			}
			throw e;
		} catch (ResourceConnectionException e) {
			throw e;
		} catch (Exception e) {
			throw new ResourceConnectionException(e);
		}
	} 

	
	/**
	 * Lists every connection of one type from /connections/{type name}.
	 */
	public List<ResourceConnectionDefinition> get(String connectionTypeName) throws ResourceConnectionException {
		try {
			ResourceConnectionType connectionType = getTypeByName(connectionTypeName);
			RESTConnection connection = this.context.getConnection();
			String connectionStrings = connection.get(RESOURCE_CONNECTION_URL + "/connections/" + URLEncoder.encode(connectionType.getName(), "UTF-8"), MediaType.APPLICATION_JSON_TYPE);
			return getResourceConnectionDefinitions(connectionStrings);
		} catch (ResourceConnectionException e) {
			throw e;
		} catch (Exception e) {
			throw new ResourceConnectionException(e);
		}
	}

	/**
	 * Always fetches from the server again, so the result reflects the current type list. It
	 * returns the sorted cache keys, for example CLOUD, FTP, HDFS.
	 */
	public List<String> getTypes() throws ResourceConnectionException {
		try {
			return refreshTypeMap(); 
		} catch (Exception e) {
			throw new ResourceConnectionException(e);
		}
	}

	/**
	 * Each helper builds a fresh ObjectMapper, so no mapper configuration is shared between calls.
	 */
	private String getResourceConnectionDefinitionJsonString(ResourceConnectionDefinition resourceConnectionDefinition) throws JsonProcessingException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(resourceConnectionDefinition);
	}

	private String getResourceConnectionTypeJsonString(ResourceConnectionType resourceConnectionType) throws JsonProcessingException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(resourceConnectionType);
	}
	
	private List<ResourceConnectionDefinition> getResourceConnectionDefinitions(String connectionStrings) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		// A collection type is built because List.class alone would give Jackson no element type,
		// and the elements would come back as maps.
		return mapper.readValue(connectionStrings, TypeFactory.defaultInstance().constructCollectionType(List.class, ResourceConnectionDefinition.class));
	}

	private ResourceConnectionDefinition getResourceConnectionDefinition(String connectionString) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(connectionString, ResourceConnectionDefinition.class);
	}

	private List<ResourceConnectionType> getResourceConnectionTypes(String connectionTypeStrings) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(connectionTypeStrings, TypeFactory.defaultInstance().constructCollectionType(List.class, ResourceConnectionType.class));
	}
	 
	/**
	 * A null or empty list adds nothing. Known server names are stored under short aliases and all
	 * others under their upper-cased name. If two types map to the same key, the later one wins.
	 */
	private void setResourceConnectionTypeMap(List<ResourceConnectionType> resourceConnectionTypeList) {

		if (resourceConnectionTypeList != null && ! resourceConnectionTypeList.isEmpty()) {
			for (ResourceConnectionType item : resourceConnectionTypeList) {
				switch (item.getName().toUpperCase()) {
				case "PB.FILESERVERS.FTP.NAME": {
					this.resourceConnectionTypeMap.put("FTP", item);
					break;
				}
				case "PB.FILESERVERS.HDFS.NAME": {
					this.resourceConnectionTypeMap.put("HDFS", item);
					break;
				}
				case "PB.FILESERVERS.CLOUD.NAME": {
					this.resourceConnectionTypeMap.put("CLOUD", item);
					break;
				}
				default: {
					this.resourceConnectionTypeMap.put(item.getName().toUpperCase(), item);
				}
				}
			}
		}
	}

	/**
	 * Lookup ignores case, so "ftp" finds the FTP entry. A miss triggers one refresh and one retry
	 * before the method throws. A null name returns null, which the callers then dereference.
	 */
	private ResourceConnectionType getTypeByName(String resourceConnectionTypeName) throws JsonParseException, JsonMappingException, CliException, IOException, ResourceConnectionException {
		if (resourceConnectionTypeName == null) {
			return null;
		}
		
		ResourceConnectionType type = this.resourceConnectionTypeMap.get(resourceConnectionTypeName.toUpperCase());
		
		if (type == null) {
			refreshTypeMap();
		}
		
		type = this.resourceConnectionTypeMap.get(resourceConnectionTypeName.toUpperCase());

		if (type == null) {
			throw new ResourceConnectionException("Invalid connection type " + resourceConnectionTypeName);
		}
		
		return type;
	}

	/**
	 * The cache is cleared only after the fetch and parse succeed, so a failed request leaves the
	 * previous entries in place.
	 */
	private List<String> refreshTypeMap() throws CliException, JsonParseException, JsonMappingException, IOException  {
		RESTConnection connection = this.context.getConnection();
		String typeStrings = connection.get(RESOURCE_CONNECTION_URL + "/types", MediaType.APPLICATION_JSON_TYPE);
		List<ResourceConnectionType>  types = getResourceConnectionTypes(typeStrings);	
		this.resourceConnectionTypeMap.clear();
		setResourceConnectionTypeMap(types);
		return getTypeNames();
	}
	
	/**
	 * Keys are sorted as plain strings; an empty cache yields a new empty list.
	 */
	private List<String> getTypeNames() {
		if (resourceConnectionTypeMap != null && ! resourceConnectionTypeMap.isEmpty()) {
			List<String> names = new ArrayList<String>(resourceConnectionTypeMap.keySet());
			Collections.sort(names);
			return names;			
		}
		return new ArrayList<String>();
	}
}
