package se.alretra.microconf.system.util.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds listeners without duplicates and delivers events to them in the order they were added.
 */
public class EventHandler {
    private final List<IListener> listenerList = new ArrayList<IListener>();
    
    public synchronized void addListener(IListener listener) {
        if (!listenerList.contains(listener)) 
            listenerList.add(listener);
    }

    public synchronized void removeListener(IListener listener) {
        listenerList.remove(listener);
    }

    public synchronized void removeAllListeners() {
        listenerList.clear();
    }

    public synchronized void sendEvent(Object event) {
        for (IListener l : new ArrayList<IListener>(listenerList)) {
            // Runs while holding the lock over a snapshot, so a listener may add or remove
            // listeners in its callback without affecting this delivery.
            l.eventOccured(event);
        }
    }

    /**
     * Returns the live list without locking.
     */
    public Collection<IListener> getAllListeners() {
        return listenerList;
    }

    public boolean hasListener() {
        return !listenerList.isEmpty();
    }
}
