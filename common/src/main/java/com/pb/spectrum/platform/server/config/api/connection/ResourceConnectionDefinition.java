/*
 * Mutable bean for a named connection, holding a Boolean read-only flag (which may be null), a
 * ResourceConnectionType and a list of name/value options. The four-argument constructor converts
 * an option map into OptionValue entries in the map's iteration order. The no-argument
 * constructor, together with the setters, allows building it field by field. getOptions returns
 * the held list itself, so changing that list changes the definition.
 */
package com.pb.spectrum.platform.server.config.api.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A named resource connection of one type with its options, as the server stores it.
 */
public class ResourceConnectionDefinition {

	private String name;
	private Boolean readOnly;
	private ResourceConnectionType resourceConnectionType;
	private List<OptionValue> options;

	public ResourceConnectionDefinition() {
	}

	public ResourceConnectionDefinition(String name, Boolean readOnly, ResourceConnectionType resourceConnectionType, Map<String, String> options) {
		this.name = name;
		this.readOnly = readOnly;
		this.resourceConnectionType = resourceConnectionType;
		// A null map leaves options null rather than an empty list, so readers of getOptions must
		// handle null.
		if (options != null) {
			this.options = new ArrayList<OptionValue>();
			for (Map.Entry<String, String> option : options.entrySet()) {
				// For example, {"host":"db1"} becomes a single OptionValue named "host" with value
				// "db1".
				this.options.add(new OptionValue(option.getKey(), option.getValue()));
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	public ResourceConnectionType getResourceConnectionType() {
		return resourceConnectionType;
	}

	public void setResourceConnectionType(ResourceConnectionType resourceConnectionType) {
		this.resourceConnectionType = resourceConnectionType;
	}

	public List<OptionValue> getOptions() {
		return options;
	}

	public void setOptions(List<OptionValue> options) {
		this.options = options;
	}

	/**
	 * Static nested class, so it can be created without a ResourceConnectionDefinition. It holds
	 * one mutable option name and value.
	 */
	public static class OptionValue {

		private String name;
		private String value;

		public OptionValue() {
		}

		public OptionValue(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
