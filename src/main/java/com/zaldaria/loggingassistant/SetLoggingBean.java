/*
 * Applies startup log levels to commons-logging loggers once Spring has initialised this
 * component. afterPropertiesSet first sets the com.zaldaria prefix to ALL. It then splits the
 * loggingLevels system property into name/level pairs and passes each pair to setLoggingLevel.
 * That method asks LogFactory for the Log and dispatches on its concrete adapter class: JDK and
 * SimpleLog levels come from the two static tables, log4j and LogKit are driven by reflection, and
 * the Avalon and NoOp adapters are only reported. Each step prints a banner line to standard out.
 */
package com.zaldaria.loggingassistant;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.AvalonLogger;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.commons.logging.impl.LogKitLogger;
import org.apache.commons.logging.impl.NoOpLog;
import org.apache.commons.logging.impl.SimpleLog;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * Allows to set initial logging levels from spring container
 */
@Component
public class SetLoggingBean implements InitializingBean {

    /**
     * Maps the accepted level names to java.util.logging levels, with DEBUG becoming FINE. Keys
     * are upper case, so lookups rely on the caller upper-casing the name first.
     */
    private static Map<String, Level> JDK14Levels = new HashMap<String, Level>();

    static {
        JDK14Levels.put("ALL", Level.ALL);
        JDK14Levels.put("DEBUG", Level.FINE);
        JDK14Levels.put("INFO", Level.INFO);
        JDK14Levels.put("WARN", Level.WARNING);
        JDK14Levels.put("ERROR", Level.SEVERE);
    }

    /**
     * Maps the same five names to SimpleLog's integer constants for the SimpleLog overload.
     */
    private static final Map<String, Integer> SimpleLogLevels = new HashMap<String, Integer>();

    static {
        SimpleLogLevels.put("ALL", SimpleLog.LOG_LEVEL_ALL);
        SimpleLogLevels.put("DEBUG", SimpleLog.LOG_LEVEL_DEBUG);
        SimpleLogLevels.put("INFO", SimpleLog.LOG_LEVEL_INFO);
        SimpleLogLevels.put("WARN", SimpleLog.LOG_LEVEL_WARN);
        SimpleLogLevels.put("ERROR", SimpleLog.LOG_LEVEL_ERROR);
    }

    /**
     *
     * Sets the logging level for the class names in the system property loggingLevels
     * <p>loggingLevels = "classname" ; LogLevel
     * <p>e.g. loggingLevels = "com.package.Class.none; error
     * <p>Can set multiple classes like this:
     * <p>loggingLevels = "classname" ; LogLevel, "classname" ; LogLevel
     * <br/>
     * <p/>
     * To implement this do on project side
     * <pre>
     *     &lt;bean id=&quot;SetLoggingBean&quot; class=&quot;com.zaldaria.loggingassistant.SetLoggingBean&quot;&gt;&lt;/bean&gt;
     *     </pre>
     *
     * And add the following system property loggingLevels = "classname" ; LogLevel
     *
     * @throws Exception
     */
    @Override
    public void afterPropertiesSet() throws Exception {

        //Initially set our own classes to ALL

        setLoggingLevel("com.zaldaria", Level.ALL.toString());

        // Read on every container start, so a change takes effect only when the context is next
        // initialised.
        String loggingLevels = System.getProperty("loggingLevels");

        if (loggingLevels != null) {
            // Entries are split on a comma plus any following spaces, and each entry on a
            // semicolon plus any following spaces. For example "a.B; debug, c.D" yields (a.B,
            // debug) and (c.D) in turn.
            for (String levelString : loggingLevels.split(", *")) {
                String[] loggerAndLevel = levelString.split("; *");

                if(loggerAndLevel.length>1) {
                    setLoggingLevel(loggerAndLevel[0], loggerAndLevel[1]);
                } else {
                    // An entry with no semicolon, such as c.D above, is given level ALL.
                    setLoggingLevel(loggerAndLevel[0], "ALL");
                }
            }
        }
    }

    private void logMsg(String msg){
        System.out.print("\n**** " + msg + " ****\n");
    }


    private void setLoggingLevel(String clazz, String level) {

        logMsg(String.format("Setting logging for '%s' to '%s'", clazz, level));

        // LogFactory chooses the adapter, so which branch runs depends on the commons-logging
        // configuration at runtime. A Log of any other class gets only the banner and no level
        // change.
        Log commonsLog = LogFactory.getLog(clazz);

        // Upper-casing lets the property use any case, such as "debug", and still match the table
        // keys and the names log4j and LogKit parse.
        level = level.toUpperCase();

        if (commonsLog instanceof AvalonLogger)
            setLoggingLevel((AvalonLogger) commonsLog, level);
        else if (commonsLog instanceof Jdk14Logger)
            setLoggingLevel((Jdk14Logger) commonsLog, level);
        else if (commonsLog instanceof Log4JLogger)
            setLoggingLevel((Log4JLogger) commonsLog, level);
        else if (commonsLog instanceof NoOpLog)
            setLoggingLevel((NoOpLog) commonsLog, level);
        else if (commonsLog instanceof SimpleLog)
            setLoggingLevel((SimpleLog) commonsLog, level);
        else if (commonsLog instanceof LogKitLogger)
            setLoggingLevel((LogKitLogger) commonsLog, level);
    }

    private void setLoggingLevel(AvalonLogger logger, String level) {
        //Not able to set level for AvalonLogger
        logMsg("Not setting level for AvalonLogger");
    }

    private void setLoggingLevel(Jdk14Logger logger, String levelString) {
        logMsg("Setting level for Jdk14Logger");
        Logger jdkLogger = logger.getLogger();
        // A name missing from the table, such as TRACE, gives null here and falls back to SEVERE
        // on the next line.
        Level level = JDK14Levels.get(levelString);
        if (level == null)
            level = JDK14Levels.get("ERROR");
        jdkLogger.setLevel(level);
    }

    private void setLoggingLevel(Log4JLogger log4Jlogger, String levelString) {
        logMsg("Setting level for Log4JLogger");
        try {
            // getLogger is called reflectively and its result is held as Object, so this class
            // needs no compile-time log4j types.
            Object logger = log4Jlogger.getClass().getMethod("getLogger").invoke(log4Jlogger);

            // log4j is reached by reflection, loaded through this class's loader
            ClassLoader cl = this.getClass().getClassLoader();

            final Class levelClass = cl.loadClass("org.apache.log4j.Level");
            // toLevel is static, so it is invoked with a null target. It converts the upper-cased
            // name into a log4j Level.
            final Object log4jLevel = levelClass.getMethod("toLevel", String.class).invoke(null, levelString);

            // setLevel is looked up on the logger's runtime class, with the loaded Level class as
            // its parameter type.
            logger.getClass().getMethod("setLevel", levelClass).invoke(logger, log4jLevel);
        } catch (ClassNotFoundException e) {
            // These reflection failures are printed and not rethrown, so container startup carries
            // on with the logger unchanged.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void setLoggingLevel(LogKitLogger logKitLogger, String level) {
        logMsg("Setting level for LogKitLogger");

        try {
            // The LogKit adapter's underlying logger is obtained the same way as for log4j, so
            // LogKit classes are needed only at runtime.
            Object logger = logKitLogger.getClass().getMethod("getLogger").invoke(logKitLogger);

            // LogKit is reached by reflection, loaded through this class's loader
            ClassLoader cl = this.getClass().getClassLoader();

            final Class priorityClass = cl.loadClass("org.apache.log.Priority");
            // getPriorityForName is static and takes the upper-cased name, so it is invoked with a
            // null target.
            final Object priority = priorityClass.getMethod("getPriorityForName", String.class).invoke(null, level);

            logger.getClass().getMethod("setPriority", priorityClass).invoke(logger, priority);
        } catch (ClassNotFoundException e) {
            // As with log4j, these failures are only printed and startup carries on.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void setLoggingLevel(NoOpLog logger, String level) {
        logMsg("Not setting level for NoOpLog");
    }

    private void setLoggingLevel(SimpleLog logger, String level) {
        logMsg("Setting level for SimpleLog");
        // ERROR is the default, so a name missing from SimpleLogLevels sets SimpleLog to
        // error-only output.
        int logLevel = SimpleLog.LOG_LEVEL_ERROR;
        if (SimpleLogLevels.containsKey(level)) {
            logLevel = SimpleLogLevels.get(level);
        }
        logger.setLevel(logLevel);

    }
}
