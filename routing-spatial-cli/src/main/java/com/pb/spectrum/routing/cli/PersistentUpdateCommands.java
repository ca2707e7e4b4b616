/*
 * Spring Shell commands that create, reset and list persistent updates for a routing datasource by
 * building REST URLs from command options and sending them over the connection held by the
 * injected CliContext. Create commands send a POST with an empty text/plain body and the options
 * as query parameters. Reset commands send a DELETE, and the three get commands share one GET
 * helper that turns the JSON reply into indented text. Every command obtains its connection
 * through getConnection, so setContext must have run first. Failures are logged, using the JSON
 * "value" field when one can be extracted, and the command then returns null.
 */
package com.pb.spectrum.routing.cli;

import com.pb.spectrum.api.cli.CliContext;
import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.api.cli.RESTConnection;

import java.text.MessageFormat;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public final class PersistentUpdateCommands implements CommandMarker {

	private static final Logger LOGGER = LoggerFactory.getLogger(PersistentUpdateCommands.class);
	/**
	 * Sent as the POST body of every create command, and used as both option defaults for the
	 * segment and road-type lists.
	 */
	private static final String EMPTY_STRING = "";
    /**
     * MessageFormat templates where {0} is the datasource and {1} the segment or road type; the
     * create templates end in "?" so that query parameters can be appended straight after them.
     */
    private static final String POINT_UPDATE_URL = "/rest/Spatial/erm/databases/{0}/persistentUpdates.json?";
    private static final String SEGMENT_UPDATE_URL = "/rest/Spatial/erm/databases/{0}/persistentUpdates/segments/{1}.json?";
    private static final String ROAD_TYPE_UPDATE_URL = "/rest/Spatial/erm/databases/{0}/persistentUpdates/roadTypes/{1}.json?";

    /**
     * Same text as POINT_UPDATE_URL; the two differ only in the HTTP method used with them (DELETE
     * here, POST for create).
     */
    private static final String RESET_POINT_UPDATE_URL = "/rest/Spatial/erm/databases/{0}/persistentUpdates.json?";
    private static final String RESET_SEGMENT_UPDATE_URL = "/rest/Spatial/erm/databases/{0}/persistentUpdates/segments?";
    /**
     * No query string here: the road type to reset is identified by the path alone.
     */
    private static final String RESET_ROAD_TYPE_UPDATE_URL = "/rest/Spatial/erm/databases/{0}/persistentUpdates/roadTypes/{1}";

    private static final String RESET_ALL_UPDATES_URL = "/rest/Spatial/erm/databases/{0}/persistentUpdates";

	/**
	 * The list argument is put into the query after "=" as typed by the user, e.g. datasource "US"
	 * with segmentids "12,34" gives
	 * "/rest/Spatial/erm/databases/US/persistentUpdates/segments.json?segments=12,34".
	 */
	private static final String GET_SEGMENT_UPDATES_URL = "/rest/Spatial/erm/databases/{0}/persistentUpdates/segments.json?segments={1}";
	private static final String GET_ROADTYPE_UPDATES_URL = "/rest/Spatial/erm/databases/{0}/persistentUpdates/roadTypes.json?roadTypes={1}";
	private static final String GET_ALL_UPDATES_URL = "/rest/Spatial/erm/databases/{0}/persistentUpdates.json";

	/**
	 * Represents the context encapsulating the data needed by this CLI.
	 */
	private CliContext context;

	/**
	 * The context to use.
	 * 
	 * @param theContext
	 *            The context containing common data for the server such as
	 *            connection information.
	 */
	@Autowired
	public void setContext(CliContext theContext) {
		// Only the context is kept here; getConnection asks it for the connection again on every
		// command instead of storing the connection.
		this.context = theContext;
	}

	/**
	 * The point is the only required parameter; each optional parameter is appended only when
	 * non-blank, always in the order exclude, velocity, velocityAdjustment, velocityPercentage,
	 * velocityUnit. Example: datasource "US", point "-73,40" and velocity "50" give
	 * ".../US/persistentUpdates.json?point=-73,40&velocity=50&velocityUnit=mph".
	 */
	@CliCommand(value = "erm createpointupdate", help = "Creates a Point based Persistent Update.")
	public String createPointUpdate(
			@CliOption(key = "datasource", mandatory = true, help = "Name of Routing datasource") final String dataSourceName,
			@CliOption(key = "point", mandatory = true, help = "Point on which update will be applied") final String point,
			@CliOption(key = "exclude", help = "Exclude the point") final String exclude,
			@CliOption(key = "velocity", help = "Updates the velocity of point to given value") final String velocity,
            @CliOption(key = "velocityunit", unspecifiedDefaultValue = "mph", help = "Velocity unit. Default is mph") final String velocityUnit,
            @CliOption(key = "velocityadjustment", help = "Adjusts the velocity of point by specified value.") final String velocityAdjustment,
			@CliOption(key = "velocitypercentage", help = "Adjusts the velocity of point by specified percentage value.") final String velocityPercentage
	) {
        RESTConnection connection = getConnection();
        StringBuilder url = new StringBuilder(MessageFormat.format(POINT_UPDATE_URL, dataSourceName) + "point=" + point);

        if (StringUtils.isNotBlank(exclude)) {
            url.append("&exclude=").append(exclude);
        }
        if(StringUtils.isNotBlank(velocity)){
            url.append("&velocity=").append(velocity);
        }
        if(StringUtils.isNotBlank(velocityAdjustment)){
            url.append("&velocityAdjustment=").append(velocityAdjustment);
        }
        if(StringUtils.isNotBlank(velocityPercentage)){
            url.append("&velocityPercentage=").append(velocityPercentage);
        }
        // velocityUnit defaults to "mph", so it is appended on every call unless the user passes a
        // blank value, even when no velocity option is given.
        if(StringUtils.isNotBlank(velocityUnit)){
            url.append("&velocityUnit=").append(velocityUnit);
        }
        // The guard skips building the concatenated message when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Service URL : " + url);
        }

        try {
            // Everything is carried in the URL; the body is empty, sent as text/plain, and a JSON
            // reply is requested.
            final String result = connection.post(url.toString(), EMPTY_STRING, MediaType.TEXT_PLAIN_TYPE, MediaType.APPLICATION_JSON_TYPE);
            // parseResponse returns the reply's "value" string, or the raw reply when it is not a
            // JSON object with that key.
            return parseResponse(result);
        } catch (final CliRESTException e) {
            // For REST errors the server's message is preferred over the exception message; either
            // way it is only logged and control falls through to return null.
            LOGGER.error(parseResponse(e.getServerMessage()));
        } catch (final CliException e) {
            LOGGER.error(parseResponse(e.getMessage()));
        }
        return null;
	}

	/**
	 * Unlike createPointUpdate, the success reply is read with no raw-text fallback: it must be a
	 * JSON object whose "value" is a string. Besides the point options it also accepts a roadType
	 * to assign to the segment.
	 */
	@CliCommand(value = "erm createsegmentupdate", help = "Creates a Segment based Persistent Update.")
	public String createSegmentUpdate(@CliOption(key = "datasource", mandatory = true, help = "Name of Routing datasource") final String dataSourceName,
									  @CliOption(key = "segmentid", mandatory = true, help = "Segment on which update will be applied") final String segmentID,
									  @CliOption(key = "exclude", help = "Exclude the Segment") final String exclude,
									  @CliOption(key = "velocity", help = "Updates the velocity of segment to given value") final String velocity,
									  @CliOption(key = "velocityunit", unspecifiedDefaultValue = "mph", help = "Velocity unit. Default is mph") final String velocityUnit,
									  @CliOption(key = "velocityadjustment", help = "Adjusts the velocity of segment by specified value.") final String velocityAdjustment,
									  @CliOption(key = "velocitypercentage", help = "Adjusts the velocity of segment by specified percentage value.") final String velocityPercentage,
									  @CliOption(key = "roadtype", help = "Sets the specified road type for the segment.") final String roadType) {
		RESTConnection connection = getConnection();
		// The segment id is put into the path; the template already ends in "?", so the first
		// appended parameter directly follows it together with its "&".
		StringBuilder url = new StringBuilder(MessageFormat.format(SEGMENT_UPDATE_URL, dataSourceName, segmentID));

        if (StringUtils.isNotBlank(exclude)) {
            url.append("&exclude=").append(exclude);
        }
        if(StringUtils.isNotBlank(velocity)){
            url.append("&velocity=").append(velocity);
        }
        if(StringUtils.isNotBlank(velocityAdjustment)){
            url.append("&velocityAdjustment=").append(velocityAdjustment);
        }
        if(StringUtils.isNotBlank(velocityPercentage)){
            url.append("&velocityPercentage=").append(velocityPercentage);
        }
        if(StringUtils.isNotBlank(velocityUnit)){
            url.append("&velocityUnit=").append(velocityUnit);
        }
        if(StringUtils.isNotBlank(roadType)){
            url.append("&roadType=").append(roadType);
        }
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Service URL : " + url);
		}

		try {
			final String result = connection.post(url.toString(), EMPTY_STRING, MediaType.TEXT_PLAIN_TYPE, MediaType.APPLICATION_JSON_TYPE);
			JSONObject jsonObj = new JSONObject(result);
			return (String) jsonObj.get("value");
		} catch (final CliRESTException e) {
			LOGGER.error(parseResponse(e.getServerMessage()));
		} catch (final CliException e) {
			LOGGER.error(parseResponse(e.getMessage()));
		}

		return null;
	}

	/**
	 * Same flow as createSegmentUpdate, but the road type goes into the path and there is no
	 * exclude or roadType option.
	 */
	@CliCommand(value = "erm createroadtypeupdate", help = "Creates a RoadType based Persistent Update.")
	public String createRoadTypeUpdate(@CliOption(key = "datasource", mandatory = true, help = "Name of Routing datasource") final String dataSourceName,
									   @CliOption(key = "roadtype", mandatory = true, help = "RoadType on which update will be applied") final String roadType,
									   @CliOption(key = "velocity", help = "Updates the velocity of roadType to given value") final String velocity,
									   @CliOption(key = "velocityunit", unspecifiedDefaultValue = "mph", help = "Velocity unit. Default is mph") final String velocityUnit,
									   @CliOption(key = "velocityadjustment", help = "Adjusts the velocity of roadType by specified value.") final String velocityAdjustment,
									   @CliOption(key = "velocitypercentage", help = "Adjusts the velocity of roadType by specified percentage value.") final String velocityPercentage) {
		RESTConnection connection = getConnection();
		StringBuilder url = new StringBuilder(MessageFormat.format(ROAD_TYPE_UPDATE_URL, dataSourceName, roadType));

		if(StringUtils.isNotBlank(velocity)){
			url.append("&velocity=").append(velocity);
		}
		if(StringUtils.isNotBlank(velocityAdjustment)){
			url.append("&velocityAdjustment=").append(velocityAdjustment);
		}
		if(StringUtils.isNotBlank(velocityPercentage)){
			url.append("&velocityPercentage=").append(velocityPercentage);
		}
		if(StringUtils.isNotBlank(velocityUnit)){
			url.append("&velocityUnit=").append(velocityUnit);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Service URL : " + url);
		}

		try {
			final String result = connection.post(url.toString(), EMPTY_STRING, MediaType.TEXT_PLAIN_TYPE, MediaType.APPLICATION_JSON_TYPE);
			JSONObject jsonObj = new JSONObject(result);
			return (String) jsonObj.get("value");
		} catch (final CliRESTException e) {
			LOGGER.error(parseResponse(e.getServerMessage()));
		} catch (final CliException e) {
			LOGGER.error(parseResponse(e.getMessage()));
		}

		return null;
	}

	/**
	 * Sends a DELETE to the same path the point create command posts to, with the point and
	 * resetType as the query string.
	 */
	@CliCommand(value = "erm resetpointupdate", help = "Reset Point Update.")
	public String resetPointUpdate(@CliOption(key = "point", mandatory = true, help = "point for which update will be reset") final String point,
								   @CliOption(key = "resettype", mandatory = true, help = "Type of reset. Can be exclude or Speed") final String resetType,
								   @CliOption(key = "datasource", mandatory = true, help = "Name of Routing datasource") final String dataSourceName) {
		RESTConnection connection = getConnection();
		StringBuilder url = new StringBuilder(MessageFormat.format(RESET_POINT_UPDATE_URL, dataSourceName));

		url.append("point=").append(point);
		url.append("&resetType=").append(resetType);

		try {
			// The server's reply body is returned as-is, without the "value" extraction used by
			// the create commands.
			return connection.delete(url.toString());
		} catch (final CliRESTException e) {
			LOGGER.error(parseResponse(e.getServerMessage()));
		} catch (final CliException e) {
			LOGGER.error(parseResponse(e.getMessage()));
		}
		return null;
	}

	@CliCommand(value = "erm resetsegmentupdate", help = "Reset Segment Update.")
	public String resetSegmentUpdate(@CliOption(key = "segmentid", mandatory = true, help = "segment for which update will be reset") final String segmentID,
									 @CliOption(key = "resettype", mandatory = true, help = "Type of reset. Can be exclude, speed or roadType.") final String resetType,
									 @CliOption(key = "datasource", mandatory = true, help = "Name of Routing datasource") final String dataSourceName) {
		RESTConnection connection = getConnection();
		StringBuilder url = new StringBuilder(MessageFormat.format(RESET_SEGMENT_UPDATE_URL, dataSourceName));

		// The query parameter is spelled "segmentID" here, whereas the create command puts the
		// segment in the path.
		url.append("segmentID=").append(segmentID);
		url.append("&resetType=").append(resetType);

		try {
			return connection.delete(url.toString());
		} catch (final CliRESTException e) {
			LOGGER.error(parseResponse(e.getServerMessage()));
		} catch (final CliException e) {
			LOGGER.error(parseResponse(e.getMessage()));
		}
		return null;
	}

	@CliCommand(value = "erm resetroadtypeupdate", help = "Reset RoadType Update.")
	public String resetRoadTypeUpdate(@CliOption(key = "roadtype", mandatory = true, help = "RoadType for which update will be reset") final String roadType,
									@CliOption(key = "datasource", mandatory = true, help = "Name of Routing datasource") final String dataSourceName) {
		RESTConnection connection = getConnection();
		// The road type is inserted into the path, so the DELETE carries no query parameters.
		StringBuilder url = new StringBuilder(MessageFormat.format(RESET_ROAD_TYPE_UPDATE_URL, dataSourceName, roadType));

		try {
			return connection.delete(url.toString());
		} catch (final CliRESTException e) {
			LOGGER.error(parseResponse(e.getServerMessage()));
		} catch (final CliException e) {
			LOGGER.error(parseResponse(e.getMessage()));
		}
		return null;
	}

	/**
	 * Deletes every persistent update of the datasource with a single DELETE on the collection
	 * path.
	 */
	@CliCommand(value = "erm resetallupdates", help = "Reset all updates")
	public String resetAllUpdates(@CliOption(key = "datasource", mandatory = true, help = "Name of Routing datasource") final String dataSourceName) {
		RESTConnection connection = getConnection();
		StringBuilder url = new StringBuilder(MessageFormat.format(RESET_ALL_UPDATES_URL, dataSourceName));

		try {
			return connection.delete(url.toString());
		} catch (final CliRESTException e) {
			LOGGER.error(parseResponse(e.getServerMessage()));
		} catch (final CliException e) {
			LOGGER.error(parseResponse(e.getMessage()));
		}

		return null;
	}

	/**
	 * Both defaults are empty, so omitting segmentids or giving it with no value both produce a
	 * URL ending in "segments=", leaving the server to decide what an empty list means.
	 */
	@CliCommand(value = "erm getsegmentupdates", help = "Persistent updates information for Segments")
	public String getSegmentUpdates(@CliOption(key = "segmentids",  unspecifiedDefaultValue = EMPTY_STRING, specifiedDefaultValue = EMPTY_STRING, help = "comma separated list of segments for which persistent update information will be fetched") final String segmentIDs,
									@CliOption(key = "datasource", mandatory = true, help = "Name of Routing datasource") final String dataSourceName) {
		return getPersistentUpdates(MessageFormat.format(GET_SEGMENT_UPDATES_URL, dataSourceName, segmentIDs));
	}

	/**
	 * Same as getSegmentUpdates, with the list passed as the roadTypes query parameter.
	 */
	@CliCommand(value = "erm getroadtypeupdates", help = "Persistent updates information for Road Types")
	public String getRoadTypeUpdates(@CliOption(key = "roadtypes",  unspecifiedDefaultValue = EMPTY_STRING, specifiedDefaultValue = EMPTY_STRING, help = "comma separated list of road types for which persistent update information will be fetched") final String roadTypes,
									@CliOption(key = "datasource", mandatory = true, help = "Name of Routing datasource") final String dataSourceName) {
		return getPersistentUpdates(MessageFormat.format(GET_ROADTYPE_UPDATES_URL, dataSourceName, roadTypes));
	}

	@CliCommand(value = "erm getallupdates", help = "All Persistent updates information")
	public String getAllUpdates(@CliOption(key = "datasource", mandatory = true, help = "Name of Routing datasource") final String dataSourceName) {
		return getPersistentUpdates(MessageFormat.format(GET_ALL_UPDATES_URL, dataSourceName));
	}

	/**
	 * Shared by the three get commands: GETs the fully formatted URL as JSON and turns the reply
	 * into text with parseGetPUResponseJSON.
	 */
	private String getPersistentUpdates(String url) {
		RESTConnection connection = getConnection();

		try {
			final String result = connection.get(url, MediaType.APPLICATION_JSON_TYPE);
			return parseGetPUResponseJSON(result);
		} catch (final CliRESTException e) {
			// StringUtils.isEmpty is true for both null and "", so a REST error without a server
			// message is reported as no updates found.
			if (StringUtils.isEmpty(e.getServerMessage())) {
				LOGGER.error("No Persistent Updates Found");
			} else {
				LOGGER.error(parseResponse(e.getServerMessage()));
			}
		} catch (final CliException e) {
			LOGGER.error(parseResponse(e.getMessage()));
		}

		return null;
	}


	/**
	 * Retrieves the connection to be used for communicating with the server.
	 * 
	 * @return The connection to the server.
	 * @throws IllegalStateException
	 *             If the context or its connection is not available.
	 */
	private RESTConnection getConnection() {
		// Fails fast with IllegalStateException, after logging, rather than letting a null context
		// or connection reach a command's REST call.
		if (context == null) {
			final String errorMsg = "No Context was available.";
			LOGGER.error(errorMsg);
			throw new IllegalStateException(errorMsg);
		}
		final RESTConnection connection = context.getConnection();
		if (connection == null) {
			final String errorMsg = "Service connection was not available.";
			LOGGER.error(errorMsg);
			throw new IllegalStateException(errorMsg);
		}

		return connection;
	}

	/**
	 * Extracts the "value" string from a JSON reply, e.g. {"value":"Update created"} gives "Update
	 * created". When the text is not a JSON object, or the object has no "value" key, the
	 * JSONException is caught and the input comes back unchanged, e.g. "Not Found" stays "Not
	 * Found".
	 */
	private String parseResponse(final String result) {
		String parsedResponse;
		try {
			JSONObject res = new JSONObject(result);
			parsedResponse = (String) res.get("value");
		} catch (final JSONException e) {
			parsedResponse = result;
		}

		return parsedResponse;
	}

	/**
	 * Expects a JSON object keyed by update type, each mapping to an array of objects. For each
	 * type it writes a header line and a dashed rule, then one "key : value" line per field of
	 * each entry, with a blank line after each entry. Example:
	 * {"segments":[{"id":"12","speed":{"velocity":50}}]} gives "segments : ", the rule, "id : 12",
	 * "velocity : 50" and an empty line. Fields appear in keySet iteration order, which org.json
	 * does not tie to the order in the reply text.
	 */
	private String parseGetPUResponseJSON(final String result){
		JSONObject resultObj = new JSONObject(result);
		StringBuilder builder = new StringBuilder();
		for (String updateType : resultObj.keySet()) {
		    // getJSONArray throws JSONException if a top-level value is not an array, and that
		    // exception is not caught in this method.
		    JSONArray jsonArray = resultObj.getJSONArray(updateType);
		    builder.append(updateType).append(" : ").append("\n").append("-----------------------------").append("\n");
		    for (int i = 0; i < jsonArray.length(); i++) {
                // The cast assumes every array element is a JSON object.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                jsonObject.keySet().forEach(key-> {
                    // A "speed" field, matched case-insensitively, holds a nested object whose
                    // keys are printed as if they were fields of the entry itself, so they appear
                    // without any "speed" prefix.
                    if(key.equalsIgnoreCase("speed")){
						JSONObject jsonSpeedObj = (JSONObject) jsonObject.get(key);
						jsonSpeedObj.keySet().forEach(speedKey->{
							builder.append(speedKey).append(" : ").append(jsonSpeedObj.get(speedKey)).append("\n");
						});
					} else {
						builder.append(key).append(" : ").append(jsonObject.get(key)).append("\n");
					}
                });
                // The empty line separates consecutive entries in the printed list.
                builder.append("\n");
            }
        }
		return builder.toString();
	}
}
