/*
 * Gathers small Swing and desktop helpers: sizing components, finding a language folder in the
 * working directory, flags and counters kept in the user preferences node se/alretra/microconf,
 * per-process counters, opening links in the system browser, and running code on the Swing event
 * thread.
 */
package se.alretra.microconf.system.util;

import java.awt.Desktop;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class UiUtils {
	
	/**
	 * Values stored in this node persist for the user across program runs.
	 */
	static Preferences prefs = Preferences.userRoot().node("se/alretra/microconf");
	
	static Map<String, Integer> stats = new HashMap<String, Integer>();
	
	public static void setWidth(JComponent comp, int width) {
		// Only the preferred width changes; the current preferred height is kept.
		Dimension size = comp.getPreferredSize();
		size.width = width;
		comp.setPreferredSize(size);
	}
	
	public static boolean isLanguageFolderPresent() {
		String strPath = "";
		strPath = new File(".").getAbsolutePath();
		// On Windows the absolute path of "." ends in "\."; replacing that with "\" puts the
		// folder name inside the working directory.
		strPath = strPath.replace("\\.", "\\") +
				"microconf_language";
		File filtetFile = new File(strPath);
		return filtetFile.exists();
	}
	
	public static boolean isDebugMode() {
		// Debug mode is on only when the stored int "debug" equals 1; a missing key reads as 0.
		return prefs.getInt("debug", 0) == 1;
	}
	
	public static boolean isDeveloperMode() {
		return isDebugMode();
	}
	
	public static boolean getPrefBoolean(String key) {
		return prefs.getBoolean(key, false);
	}
	
	public static void setPrefBoolean(String key, boolean value) {
		prefs.putBoolean(key, value);
	}
	
	public static void setDeveloperMode(boolean enabled) {
		boolean dbg = isDeveloperMode();
		prefs.putBoolean("developer", enabled);
		dbg = isDeveloperMode();
	}
	
	public static void incStatCounter(String name) {
		// A missing key starts from 0, so the first call stores 1.
		int i = prefs.getInt(name, 0);
		prefs.putInt(name, ++i);
	}
	
	public static int getStatCounter(String name) {
		return prefs.getInt(name, 0);
	}
		
	public static void incNonPersistentStatCounter(String name) {
		// These counts live only in this map and start again from zero on each program run.
		if (stats.containsKey(name)) {
			stats.put(name, stats.get(name) + 1);
		} else {
			stats.put(name, 1);
		}		
	}
	
	public static int getNonPersistentStatCounter(String name) {
		return stats.containsKey(name) ? stats.get(name).intValue() : 0;
	}
	
	public static void clearNonPersistentStatCounter(String name) {
		stats.remove(name);
	}
	
	public static boolean openUrl(String urlToOpen){
		Desktop desktop = Desktop.getDesktop();
		if(desktop.isSupported(Desktop.Action.BROWSE)){
			try {
				URI url = new URI(urlToOpen);
				desktop.browse(url);
				return true;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		else
			return false;

	}
	
	public static void runInUiThreadAndWait(Runnable runable) {
		// invokeAndWait cannot be called from the event dispatch thread, so on that thread the
		// runnable runs directly.
		if (SwingUtilities.isEventDispatchThread()) {
			runable.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(runable);
			} catch (InvocationTargetException | InterruptedException e) {
			}
		}
	}
}
