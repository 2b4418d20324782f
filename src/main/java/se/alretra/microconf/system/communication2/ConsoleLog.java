package se.alretra.microconf.system.communication2;

/**
 * Utility class which just prints the logged message to stdout
 */
public class ConsoleLog implements ILoggable {

    /**
     * Writes each message as one line on standard output, with no level, prefix or timestamp.
     */
    public void log(String message) {
        System.out.println(message);
    }
}
