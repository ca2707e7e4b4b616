/*
 * Callback contract notified when a cluster member joins or leaves the cluster.
 */
package com.pb.spectrum.platform.server.common.cluster;

public interface ClusterMembershipListener {
    void memberAdded(ClusterMember member);
    void memberRemoved(ClusterMember member);
}
