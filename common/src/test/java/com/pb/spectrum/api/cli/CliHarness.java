package com.pb.spectrum.api.cli;

import java.io.File;
import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.junit.rules.ExternalResource;
import org.springframework.shell.Bootstrap;
import org.springframework.shell.core.CommandResult;

import standin.StandInServer;

/**
 * Runs the CLI as the program joins it: the stand-in server in-process on a free port, and Spring
 * Shell's Bootstrap with the real plugin descriptor, its commands typed as a user types them.
 */
public final class CliHarness {

    private static final StringBuilder LOG = new StringBuilder();
    private static Bootstrap bootstrap;
    private static StandInServer server;

    private CliHarness() {
    }

    /**
     * Starts a fresh stand-in with the seed data and points the CLI's settings at it.
     */
    public static StandInServer startServer() throws IOException {
        stopServer();
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (!new File(dir, "stubs/seed.json").exists()) {
            dir = dir.getParentFile();
        }
        server = StandInServer.start(0, new File(dir, "stubs/seed.json").getPath());
        System.setProperty(CliContext.SERVER_URL, "http://127.0.0.1:" + server.getPort());
        System.setProperty(CliContext.USER, "admin");
        System.setProperty(CliContext.PASSWORD, "admin");
        return server;
    }

    /**
     * A JUnit rule that starts a fresh stand-in before each test (or class, as a class rule) and
     * stops it after.
     */
    public static ExternalResource standIn() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                startServer();
            }

            @Override
            protected void after() {
                stopServer();
            }
        };
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Runs one command line in the shell; its result as text, or null when the command gave none.
     * The log is cleared first, so log() then holds what this command logged.
     */
    public static synchronized String run(String command) throws IOException {
        if (bootstrap == null) {
            Logger.getLogger("").addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    synchronized (LOG) {
                        LOG.append(new SimpleFormatter().formatMessage(record)).append('\n');
                    }
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            bootstrap = new Bootstrap(new String[0]);
        }
        synchronized (LOG) {
            LOG.setLength(0);
        }
        CommandResult result = bootstrap.getJLineShellComponent().executeCommand(command);
        return result.getResult() == null ? null : result.getResult().toString();
    }

    public static String log() {
        synchronized (LOG) {
            return LOG.toString();
        }
    }
}
