package se.alretra.microconf.system.util.log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * MicroConf Logger, wraps standard logger.
 * 
 * One instance of {@link MicroLogger} can exist per application instance.
 * 
 */
public class MicroLogger extends Logger {

    /**
     * The singleton instance of this class.
     */
    private static MicroLogger instance;

    /**
     * The file handler used for logging.
     */
    private FileHandler file;

    /**
     * Constructor for {@link MicroLogger}.
     * 
     * @param name
     *            the user friendly name of the logger.
     * @param resourceBundleName
     *            name of a resource bundle (can be null).
     */
    protected MicroLogger(String name, String resourceBundleName) {
	super(name, resourceBundleName);
    }

    /**
     * Constructor for {@link MicroLogger}. Logs to the console and to rotating
     * files in the temporary directory.
     * 
     * @param name
     *            base name of the log files.
     */
    private MicroLogger(String name) {
	// The logger name is fixed here regardless of the file name argument.
	this("MicroConf", null);

	// CONSOLE HANDLER
	addHandler(new ConsoleHandler());

	// FILE HANDLER
	try {
	    // The %t token expands to the system temporary directory and %g to the rotation
	    // generation, so up to 5 files of about 100000 bytes each are kept before the oldest is
	    // overwritten.
	    file = new FileHandler("%t/" + name + "_%g.log",
		    100000, 5);
	    file.setFormatter(new SimpleFormatter());
	    addHandler(file);
	} catch (SecurityException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	// Level.ALL lets every record through at logger level; the default ConsoleHandler still
	// filters below its own level.
	setLevel(Level.ALL);

    }

    /**
     * Close the stream -> close the log file.
     */
    public static void close() {
	// Both null checks let close be called before any logger exists or after the file handler
	// failed to open.
	if (instance != null && instance.file != null) {
	    instance.file.close();
	}
    }

    /**
     * Get the instance of the logger, creating it with the default log file
     * name if it does not exist yet.
     * 
     * @return the instance of this logger
     */
    public static MicroLogger getLogger() {
	// The check and assignment are not synchronized, so concurrent first calls can create more
	// than one instance and open extra log files.
	if (instance == null) {
	    instance = new MicroLogger("microconf");
	}
	return instance;
    }

    /**
     * Get the instance of the logger, creating it with the given log file name
     * if it does not exist yet.
     * 
     * @param fileName
     *            base name of the log files
     * @return the instance of this logger
     */
    public static MicroLogger getLogger(String fileName) {
	// The file name only takes effect on the first call; later calls return the existing instance
	// and ignore it.
	if (instance == null) {
	    instance = new MicroLogger(fileName);
	}
	return instance;
    }

    /**
     * The parameter is the rotation generation and shadows the static field, so the field is
     * reached through the class name; throws if no logger has been created yet.
     */
    public static File getFile(int instance) {
	// Mirrors the FileHandler pattern of the default logger: the logger name "MicroConf" in lower
	// case is the file base name "microconf" (file names are case-sensitive outside Windows).
	return new File(System.getProperty("java.io.tmpdir") + File.separator
		+ MicroLogger.instance.getName().toLowerCase() + "_" + instance + ".log");
    }

    /**
     * Print the stack trace for the exception and log the result.
     * 
     * @param t
     *            exception to print trace from, must not be <code>null</code>.
     */
    public void exception(Throwable t) {
	StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter(sw, true);

	// A null argument throws NullPointerException here.
	t.printStackTrace(pw);
	pw.flush();
	sw.flush();

	severe(sw.toString());
    }

}
