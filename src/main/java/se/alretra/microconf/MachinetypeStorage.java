/*
 * Saves and loads a machine's manufacturer and model in the user Preferences tree, with one child
 * node per serial number under a fixed path. Loading reads the same two keys that saving writes.
 */
package se.alretra.microconf;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class MachinetypeStorage {

	
	private MachinetypeStorage() {
	}
	
	
	public static Machine getMachinetype(int serial) {
		Preferences root = Preferences.userRoot();
		root = root.node("se/alretra/microconf/machines");
		Preferences node = root.node(String.valueOf(serial));
		// A node with no manufacturer, or an empty one, counts as unknown and yields null, even if
		// a model is stored. Calling node() also creates the node if it is absent.
		if (node.get("manufacturer", "").length() > 0) {
			Machine m = new Machine();
			m.manufacturer = node.get("manufacturer", "");
			m.model = node.get("model", "");
			return m;
		}

		return null;
	}
	
	public static void setMachinetype(int serial, Machine type) {
		try {
			Preferences root = Preferences.userRoot();
			root = root.node("se/alretra/microconf/machines");
			Preferences node = root.node(String.valueOf(serial));
			// A null type or a null field makes these calls throw NullPointerException.
			node.put("manufacturer", type.manufacturer);
			node.put("model", type.model);
			// If flushing to the backing store fails, the exception is ignored and the method
			// returns normally.
			node.flush();
		} catch (BackingStoreException e) {
		}
	}
	
	
	public static class Machine {
		public String manufacturer;
		public String model;
	}
	
}
