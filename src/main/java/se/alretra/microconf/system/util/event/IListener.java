package se.alretra.microconf.system.util.event;

/**
 * Callback for events sent through EventHandler.
 */
public interface IListener {
    /**
     * invoked whenever some event is fired
     * @param event the event object
     */
    void eventOccured(Object event);
}
