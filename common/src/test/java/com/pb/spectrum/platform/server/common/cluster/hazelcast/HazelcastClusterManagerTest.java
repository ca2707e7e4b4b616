/*
 * Starts real Hazelcast members inside the test JVM and runs HazelcastClusterManager on top of the
 * first one. The manager is given its instance, HTTP port and membership listener before start,
 * and start then fills in the node identifier. Registered ClusterMembershipListeners hear about
 * other members joining and leaving, with host, port and version taken from member attributes. An
 * unregistered listener hears nothing. The fields hold the started members so the @After method
 * can shut them down even when an assertion fails.
 */
package com.pb.spectrum.platform.server.common.cluster.hazelcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.pb.spectrum.platform.server.common.cluster.AgentRuntimeIdentifier;
import com.pb.spectrum.platform.server.common.cluster.ClusterMember;
import com.pb.spectrum.platform.server.common.cluster.ClusterMembershipListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Two real Hazelcast members in this JVM, joined over TCP/IP on loopback.
 */
public class HazelcastClusterManagerTest {

    private HazelcastInstance first;
    private HazelcastInstance second;

    /**
     * Binds each member to loopback only, turns multicast off and points the TCP/IP join at
     * 127.0.0.1. Ports start at 5901 and increment when taken, so several members in one JVM find
     * each other. The HTTP port and version are stored as member attributes, which is where the
     * listener events get their port and version.
     */
    private static HazelcastInstance member(int httpPort, String version) {
        Config config = new Config();
        config.getGroupConfig().setName("cluster-manager-test");
        // Logging and phone-home are turned off to keep test output quiet and stop usage
        // reporting.
        config.setProperty("hazelcast.logging.type", "none");
        config.setProperty("hazelcast.phone.home.enabled", "false");
        config.getNetworkConfig().setPort(5901).setPortAutoIncrement(true);
        config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true).addMember("127.0.0.1");
        config.getMemberAttributeConfig().setIntAttribute("spectrum.member.port", httpPort);
        config.getMemberAttributeConfig().setStringAttribute("spectrum.member.version", version);
        return Hazelcast.newHazelcastInstance(config);
    }

    @After
    public void shutdown() {
        // Shuts down second before first; a null entry is a member the test never started.
        for (HazelcastInstance instance : new HazelcastInstance[] {second, first}) {
            if (instance != null) {
                instance.shutdown();
            }
        }
    }

    @Test
    public void listenersAreToldOfMembersJoiningAndLeaving() throws Exception {
        System.setProperty("hazelcast.logging.type", "none");
        first = member(8081, "1.0");
        HazelcastClusterManager manager = new HazelcastClusterManager();
        manager.setHazelcastInstance(first);
        manager.setHttpPort(8081);
        manager.setMembershipListener(new HazelcastMembershipListener());
        // The identifier stays null until start.
        assertNull(manager.getNodeIdentifier());
        manager.start();
        AgentRuntimeIdentifier node = manager.getNodeIdentifier();
        assertEquals("127.0.0.1", node.getHost());
        assertEquals(8081, node.getPort());
        // The node version comes from the g1.server.version system property, defaulting to
        // "Unknown", not from the member's "1.0" attribute.
        assertEquals(System.getProperty("g1.server.version", "Unknown"), node.getVersion());

        // A blocking queue lets the test wait, with a timeout, for callbacks that may arrive on
        // other threads.
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        ClusterMembershipListener listener = new ClusterMembershipListener() {
            @Override
            public void memberAdded(ClusterMember member) {
                events.add("added " + member.getHostname() + " " + member.getPort() + " " + member.getVersion());
            }

            @Override
            public void memberRemoved(ClusterMember member) {
                events.add("removed " + member.getHostname() + " " + member.getPort() + " " + member.getVersion());
            }
        };
        manager.register(listener);
        second = member(8082, "2.0");
        // Waits up to 60 seconds for the join; a timeout yields null and fails the assertEquals.
        assertEquals("added 127.0.0.1 8082 2.0", events.poll(60, TimeUnit.SECONDS));
        second.shutdown();
        assertEquals("removed 127.0.0.1 8082 2.0", events.poll(60, TimeUnit.SECONDS));

        // After unregistering, a third member still joins, making two in the cluster, but no event
        // arrives within one second.
        manager.unregister(listener);
        second = member(8083, "3.0");
        assertEquals(2, first.getCluster().getMembers().size());
        assertNull(events.poll(1, TimeUnit.SECONDS));
    }

    @Test(expected = IllegalStateException.class)
    public void startNeedsAMembershipListener() {
        // start without a membership listener throws IllegalStateException.
        new HazelcastClusterManager().start();
    }
}
