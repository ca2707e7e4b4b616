/*
 * Checks that pushing an SLF4J logger onto Slf4JLoggerStack reroutes logging on the current
 * thread. Records are captured by a java.util.logging handler on the root logger, each kept as
 * logger name and message. While the override is pushed, the service logger's calls are recorded
 * under "<job42> job42", and the audit logger keeps its own name with the "<job42>" prefix.
 * Another thread, or a call after pop, logs under the plain name.
 */
package com.pb.spectrum.platform.server.common.logging;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records name their logger through getName, so they carry the prefix while an override is active.
 * Runs under the AspectJ load-time weaver (Surefire's argLine) with META-INF/aop.xml and slf4j-jdk14.
 */
public class Slf4JLoggerAspectTest {

    /**
     * Filled by the handler in publish order and compared as one string at the end.
     */
    private final List<String> records = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            records.add(record.getLoggerName() + ": " + record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void capture() {
        java.util.logging.Logger.getLogger("").addHandler(handler);
        // INFO level lets both the info and warn calls reach the handler.
        java.util.logging.Logger.getLogger("").setLevel(Level.INFO);
    }

    @After
    public void release() {
        java.util.logging.Logger.getLogger("").removeHandler(handler);
        // Pops until the stack is empty, so a failed test leaves no override on this thread for
        // the next one.
        while (Slf4JLoggerStack.pop() != null) {
            continue;
        }
    }

    @Test
    public void aPushedLoggerReceivesTheThreadsLoggingUntilPopped() throws Exception {
        Logger service = LoggerFactory.getLogger("com.example.Service");
        Logger override = LoggerFactory.getLogger("job42");
        Slf4JLoggerStack.push(override);
        service.info("hello {}", "world");
        service.warn("careful");
        assertEquals("<job42> com.example.Service", service.getName());

        LoggerFactory.getLogger("audit.no_service_override").info("kept");
        // The other thread has nothing pushed, so its record keeps the plain service name.
        Thread other = new Thread(() -> service.info("elsewhere"));
        other.start();
        other.join();

        // pop returns the same logger that was pushed.
        assertEquals(override, Slf4JLoggerStack.pop());
        service.info("after");
        assertEquals("com.example.Service", service.getName());
        assertEquals("[<job42> job42: hello world, <job42> job42: careful, <job42> audit.no_service_override: kept, "
                + "com.example.Service: elsewhere, com.example.Service: after]",
                records.toString());
    }
}
