/*
 * Immutable triple of hostname, port and version. toString prints it as
 * ClusterMember{hostname='h', port=80, version='1'}. Unlike AgentRuntimeIdentifier, it is not
 * Serializable, and it defines no equals or hashCode.
 */
package com.pb.spectrum.platform.server.common.cluster;

/**
 * A member of the cluster as handed to ClusterMembershipListeners.
 */
public class ClusterMember {

    private final String hostname;
    private final int port;
    private final String version;

    public ClusterMember(String hostname, int port, String version) {
        this.hostname = hostname;
        this.port = port;
        this.version = version;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "ClusterMember{hostname='" + hostname + "', port=" + port + ", version='" + version + "'}";
    }
}
