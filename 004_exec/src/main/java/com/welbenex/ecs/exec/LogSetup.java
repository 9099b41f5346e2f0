/*
 * Holds the runtime logger and two flags, each read once from a system property. setup attaches a
 * file handler in a given directory and sets the logger's level. isLogSetup reports whether setup
 * has succeeded.
 */
package com.welbenex.ecs.exec;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Runtime logging, switched on by the system properties <code>ecs.log</code> and <code>ecs.log.info</code>.
 */
public class LogSetup {
    /**
     * Boolean.getBoolean is true only when the property equals "true", ignoring case.
     */
    public static final boolean IS_LOGGING = Boolean.getBoolean("ecs.log");
    public static final boolean IS_LOGGING_INFO = Boolean.getBoolean("ecs.log.info");
    public static final Logger LOGGER = Logger.getLogger("com.welbenex.ecs");

    private static boolean logSetup = false;

    public static boolean isLogSetup() {
        return logSetup;
    }

    /**
     * Logs into a file of the directory at the given level.
     */
    public static void setup(String dir, String level) {
        try {
            new File(dir).mkdirs();
            // %u is FileHandler's unique number; it changes the name, such as ecs1.log, when
            // ecs0.log is locked by another handler.
            FileHandler handler = new FileHandler(new File(dir, "ecs%u.log").getPath());
            handler.setFormatter(new SimpleFormatter());
            LOGGER.addHandler(handler);
            // The level name is upper-cased first, so "fine" works. An unknown name throws
            // IllegalArgumentException out of this method after the handler has been added, and
            // logSetup stays false.
            LOGGER.setLevel(Level.parse(level.toUpperCase()));
            logSetup = true;
        } catch (IOException e) {
            // An I/O failure is only printed to stderr, and logSetup stays false.
            System.err.println("LogSetup: " + e);
        }
    }
}
