/*
 * Receives Hazelcast membership events, turns the affected member into a ClusterMember and passes
 * it to each registered ClusterMembershipListener in registration order. Registrations live in a
 * copy-on-write list, so they can change from other threads while an event is being delivered.
 * Attribute changes are only logged and reach no listener.
 */
package com.pb.spectrum.platform.server.common.cluster.hazelcast;

import com.hazelcast.core.Member;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.pb.spectrum.platform.server.common.cluster.ClusterMember;
import com.pb.spectrum.platform.server.common.cluster.ClusterMembershipListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for Hazelcast cluster membership changes
 */
public class HazelcastMembershipListener implements MembershipListener {

	private static final Logger logger = LoggerFactory.getLogger(HazelcastMembershipListener.class);
	
	/**
	 * Copied on each change, so listeners may register or unregister while an event is delivered.
	 * It allows duplicates: a listener registered twice is notified twice per event.
	 */
	private List<ClusterMembershipListener> listeners;
	
	public HazelcastMembershipListener() {
		listeners = new CopyOnWriteArrayList<ClusterMembershipListener>();
	}
	
	
	public void register(ClusterMembershipListener listener) {
		listeners.add(listener);
	}
	
	public void unregister(ClusterMembershipListener listener) {
		// List.remove drops only the first equal entry, so a listener registered twice must be
		// unregistered twice to stop all notifications.
		listeners.remove(listener);
	}
	
	@Override
	public void memberAdded(MembershipEvent membershipEvent) {
		logger.info(membershipEvent.toString());
		ClusterMember clusterMember = createClusterMember(membershipEvent.getMember());
		// The loop walks a snapshot of the list; an exception from one listener leaves the loop,
		// and later listeners miss that event.
		for(ClusterMembershipListener listener : listeners) {
			listener.memberAdded(clusterMember);
		}
	}

	@Override
	public void memberRemoved(MembershipEvent membershipEvent) {
		logger.info(membershipEvent.toString());
		// A removed member is converted the same way as an added one, so it must still carry the
		// port and version attributes.
		ClusterMember clusterMember = createClusterMember(membershipEvent.getMember());
		for(ClusterMembershipListener listener : listeners) {
			listener.memberRemoved(clusterMember);
		}
	}

	@Override
	public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
		logger.info(memberAttributeEvent.toString());
	}
	
	/**
	 * The host comes from the member's socket address, while the port and version come from the
	 * spectrum.member.port and spectrum.member.version member attributes.
	 */
	private ClusterMember createClusterMember(Member member) {
		String hostname = member.getSocketAddress().getHostString();
		int port = member.getIntAttribute("spectrum.member.port");
		String version = member.getStringAttribute("spectrum.member.version");
		return new ClusterMember(hostname, port, version);
	}
}
