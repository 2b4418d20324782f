package se.alretra.microconf.system.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes remote-support commands ("R:index=value" lines) from the support connection to whoever
 * listens, for example a tab change (9001) or a save (9002).
 */
public class RemoteCommandBroadcaster {

	public interface Listener {
		void onCommand(int index, Object value);
	}

	/**
	 * Copy-on-write, so a listener can be added while a command is being delivered; the loop runs
	 * over a snapshot. Listeners are static and never removed.
	 */
	private static final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public static void addListener(Listener listener) {
		listeners.add(listener);
	}

	public static void reportCommand(int index, Object value) {
		for (Listener listener : listeners) {
			listener.onCommand(index, value);
		}
	}
}
