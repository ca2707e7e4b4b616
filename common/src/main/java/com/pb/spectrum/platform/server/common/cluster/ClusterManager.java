/*
 * Adds and removes ClusterMembershipListener registrations and returns an AgentRuntimeIdentifier
 * from getNodeIdentifier.
 */
package com.pb.spectrum.platform.server.common.cluster;

public interface ClusterManager {

    void register(ClusterMembershipListener clusterMembershipListener);

    void unregister(ClusterMembershipListener clusterMembershipListener);

    AgentRuntimeIdentifier getNodeIdentifier();
}
