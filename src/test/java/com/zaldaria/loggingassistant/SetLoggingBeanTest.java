/*
 * Tests that starting a Spring context for SetLoggingBean applies the levels named in the
 * "loggingLevels" system property to whichever commons-logging backend the
 * "org.apache.commons.logging.Log" property selects. Each test calls startContext first and then
 * reads levels back through the backend's own API, and the After method resets both properties
 * between tests.
 */
package com.zaldaria.loggingassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.commons.logging.impl.LogKitLogger;
import org.apache.commons.logging.impl.NoOpLog;
import org.apache.commons.logging.impl.SimpleLog;
import org.junit.After;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class SetLoggingBeanTest {

    /**
     * Boots and closes the context at once, so SetLoggingBean's setup runs exactly once against
     * the chosen backend.
     */
    private static void startContext(Class<? extends Log> backend, String loggingLevels) {
        System.setProperty("org.apache.commons.logging.Log", backend.getName());
        System.setProperty("loggingLevels", loggingLevels);
        // Drops cached factories so the Log class property set just above takes effect for this
        // test.
        LogFactory.releaseAll();
        new AnnotationConfigApplicationContext(SetLoggingBean.class).close();
    }

    private static Level jdkLevel(String name) {
        // Reads the level set directly on the java.util.logging logger, which is null if that
        // logger only inherits one.
        return ((Jdk14Logger) LogFactory.getLog(name)).getLogger().getLevel();
    }

    /**
     * Without this cleanup, the next test could keep the previous test's backend or level string.
     */
    @After
    public void clearProperties() {
        System.clearProperty("org.apache.commons.logging.Log");
        System.clearProperty("loggingLevels");
        LogFactory.releaseAll();
    }

    @Test
    public void setsJdk14Levels() {
        // Entries are comma-separated "name; level" pairs; a bare name is expected to get ALL, and
        // the unknown "verbose" is expected to fall back to SEVERE.
        startContext(Jdk14Logger.class,
                "com.example.jdk.All, com.example.jdk.Warn; warn, com.example.jdk.Unknown; verbose, com.example.jdk.Debug; debug");

        assertEquals(Level.ALL, jdkLevel("com.zaldaria"));
        assertEquals(Level.ALL, jdkLevel("com.example.jdk.All"));
        assertEquals(Level.WARNING, jdkLevel("com.example.jdk.Warn"));
        assertEquals(Level.SEVERE, jdkLevel("com.example.jdk.Unknown"));
        assertEquals(Level.FINE, jdkLevel("com.example.jdk.Debug"));
        // Debug maps to FINE, which commons-logging treats as debug-enabled.
        assertTrue(LogFactory.getLog("com.example.jdk.Debug").isDebugEnabled());
    }

    @Test
    public void setsLog4jLevels() {
        startContext(Log4JLogger.class, "com.example.log4j.A; info, com.example.log4j.B; error");

        assertEquals(org.apache.log4j.Level.ALL, org.apache.log4j.Logger.getLogger("com.zaldaria").getLevel());
        assertEquals(org.apache.log4j.Level.INFO, org.apache.log4j.Logger.getLogger("com.example.log4j.A").getLevel());
        assertEquals(org.apache.log4j.Level.ERROR, org.apache.log4j.Logger.getLogger("com.example.log4j.B").getLevel());
    }

    @Test
    public void setsSimpleLogLevels() {
        startContext(SimpleLog.class, "com.example.simple.Info; info, com.example.simple.Unknown; verbose");

        assertEquals(SimpleLog.LOG_LEVEL_ALL, ((SimpleLog) LogFactory.getLog("com.zaldaria")).getLevel());
        assertEquals(SimpleLog.LOG_LEVEL_INFO, ((SimpleLog) LogFactory.getLog("com.example.simple.Info")).getLevel());
        // An unknown level name falls back to ERROR for SimpleLog.
        assertEquals(SimpleLog.LOG_LEVEL_ERROR, ((SimpleLog) LogFactory.getLog("com.example.simple.Unknown")).getLevel());
    }

    @Test
    public void setsLogKitPriority() {
        startContext(LogKitLogger.class, "com.example.logkit.Warn; warn");

        Log log = LogFactory.getLog("com.example.logkit.Warn");
        // Log exposes no level getter, so the priority is checked through the enabled flags: warn
        // is on, info is off.
        assertTrue(log.isWarnEnabled());
        assertFalse(log.isInfoEnabled());
    }

    @Test
    public void onlyReportsNoOpLog() {
        // Captures standard output while the context starts, and restores it in finally even if
        // startup throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            startContext(NoOpLog.class, "com.example.noop.A; info");
        } finally {
            System.setOut(out);
        }

        // NoOpLog has no levels to set, so only the printed messages can show that each entry was
        // seen.
        assertTrue(printed.toString().contains("Setting logging for 'com.zaldaria' to 'ALL'"));
        assertTrue(printed.toString().contains("Setting logging for 'com.example.noop.A' to 'info'"));
        assertTrue(printed.toString().contains("Not setting level for NoOpLog"));
    }
}
