/*
 * Immutable, serializable value that identifies a node by host, port and version. toString prints
 * "host:port (version)", e.g. "node1:8080 (2.0)". It overrides neither equals nor hashCode, so two
 * instances with equal fields are still distinct map keys.
 */
package com.pb.spectrum.platform.server.common.cluster;

import java.io.Serializable;

/**
 * Identifies a server node: its host, HTTP port and version.
 */
public class AgentRuntimeIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String host;
    private final int port;
    private final String version;

    public AgentRuntimeIdentifier(String host, int port, String version) {
        this.host = host;
        this.port = port;
        this.version = version;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return host + ":" + port + " (" + version + ")";
    }
}
