/*
 * Connects the program's cluster abstraction to Hazelcast by forwarding listener registration to
 * one HazelcastMembershipListener and building the local node's identifier. The setters for the
 * instance, HTTP port and membership listener must run before start(), which attaches that
 * listener to the Hazelcast cluster and creates the identifier. getNodeIdentifier returns null
 * until start has run. register and unregister also need the membership listener to be set first.
 */
package com.pb.spectrum.platform.server.common.cluster.hazelcast;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;
import com.pb.spectrum.platform.server.common.cluster.AgentRuntimeIdentifier;
import com.pb.spectrum.platform.server.common.cluster.ClusterManager;
import com.pb.spectrum.platform.server.common.cluster.ClusterMembershipListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HazelcastClusterManager implements ClusterManager {

	private static final Logger logger = LoggerFactory.getLogger(HazelcastClusterManager.class);
	private HazelcastMembershipListener membershipListener;
	private HazelcastInstance hazelcastInstance;
	private AgentRuntimeIdentifier agentIdentifier;
	private int httpPort;
	
	public void setHazelcastInstance(HazelcastInstance hazelcastInstance) {
		this.hazelcastInstance = hazelcastInstance;
	}

	public void setHttpPort(int port) {
		this.httpPort = port;
	}

	/**
	 * Checks the listener before touching Hazelcast, so a missing listener fails before anything
	 * is attached to the cluster.
	 */
	public void start() {
		if(membershipListener == null) {
			throw new IllegalStateException("membershipListener cannot be null");
		}
		hazelcastInstance.getCluster().addMembershipListener(membershipListener);
		// httpPort is read here, so a setHttpPort call after start does not change the identifier.
		agentIdentifier = createIdentifier();
	}
	
	public void setMembershipListener(HazelcastMembershipListener membershipListener) {
		this.membershipListener = membershipListener;
	}

	@Override
	public void register(ClusterMembershipListener clusterMembershipListener) {
		logger.info("Cluster membership listener registered: {}", clusterMembershipListener);
		// Every registered listener receives events through the one Hazelcast listener attached in
		// start.
		membershipListener.register(clusterMembershipListener);
	}	
	
	@Override
	public void unregister(ClusterMembershipListener clusterMembershipListener) {
		membershipListener.unregister(clusterMembershipListener);
		logger.info("Cluster membership listener unregistered: {}", clusterMembershipListener);
	}

	@Override
	public AgentRuntimeIdentifier getNodeIdentifier() {
		return agentIdentifier;
	}

	/**
	 * Combines the local member's host string, the configured HTTP port and the g1.server.version
	 * system property, which falls back to Unknown when unset.
	 */
	private AgentRuntimeIdentifier createIdentifier() {
		Member localMember = hazelcastInstance.getCluster().getLocalMember();
		return new AgentRuntimeIdentifier(localMember.getSocketAddress().getHostString(), httpPort, System.getProperty("g1.server.version", "Unknown"));
	}
}
