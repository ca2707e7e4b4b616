package com.pb.spectrum.api.metadata.connection;

/**
 * A kind of resource connection the server knows, by its name.
 */
public class ResourceConnectionType {

	private String name;

	public ResourceConnectionType() {
	}

	public ResourceConnectionType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
