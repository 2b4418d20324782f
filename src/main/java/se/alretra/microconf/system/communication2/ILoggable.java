package se.alretra.microconf.system.communication2;

/**
 * Defines an interface for classes desiring a generic log mechanism.
 * No assumptions can be made about how this method will log something.
 */
public interface ILoggable {
    /**
     * Callers must not rely on where or when the message ends up.
     */
    void log(String message);
}
