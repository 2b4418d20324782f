package se.alretra.microconf.gui.lang;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * Manages all resource string bundles, used for internationalisation.
 * <br><br>
 * To parse strings, <code>getString(String)</code> is used.
 * The <code>StringManager</code> uses two resource bundles, one "secondary",
 * and one "primary", where the secondary is used as fall-back if
 * a particular string cannot be found in the primary.
 * This gives the translators a chance of not having to translate
 * every string in the document for the current language, the translated
 * file can instead be "just" the differences compared to the original language (English
 * as of now).
 */
public final class StringManager {
	private static MicroLogger log = MicroLogger.getLogger();

	private ResourceBundle defBundle;
	private ResourceBundle bundle;
	private boolean returnStringID;
	private boolean returnEmty;
	private boolean debugEnabled;
	private boolean loadFromFile;

	ClassLoader loader;

	public void setLoadFromFile(boolean loadFromFile) {
		this.loadFromFile = loadFromFile;
	}

	public boolean isLoadFromFile() {
		return loadFromFile;
	}

	/**
	 * Constructs a <code>StringManager</code> and creates the default resource
	 * bundle (English by default).
	 */
	public StringManager() {
		// Builds the class loader before the first bundle lookup; loadFromFile is still false
		// here, so the default bundle always comes from the classpath.
		checkForExternalFiles();
		try {
			if (loadFromFile) {
				defBundle = ResourceBundle.getBundle("messages_en",
						Locale.getDefault(), loader);
			} else {
				defBundle = ResourceBundle
						.getBundle("se.alretra.microconf.lang.messages_en");
			}

		} catch (MissingResourceException e) {
			log.severe("English language-file not found!");
		}

		// The primary bundle starts as English regardless of the stored setting; LanguageManager
		// reloads it afterwards.
		reload(ELanguage.ENGLISH);
	}

	/**
	 * Reloads the "primary" string bundle, simelar to the reload-method
	 * used in resource bundles.
	 * @param lang The language to be loaded.
	 */
	public void reload(ELanguage lang) {
		// Cleared first so a failed lookup leaves only the default bundle in use instead of the
		// previous language.
		this.bundle = null;
		try {
			// A new class loader is built on every reload, so files placed in the directory after
			// startup are picked up.
			checkForExternalFiles();
			if (loadFromFile) {
				bundle = ResourceBundle.getBundle("messages_" + lang.getCode(),
						Locale.getDefault(), loader);
			} else {
				bundle = ResourceBundle
						.getBundle("se.alretra.microconf.lang.messages_"
								+ lang.getCode());
			}
		} catch (MissingResourceException e) {
			log.warning("Language-file '" + lang.getCode() + "' not found!");
		}
	}

	public void checkForExternalFiles() {
		// For a working directory "/home/u" the absolute path is "/home/u/.", trimmed to
		// "/home/u/" and then extended to "/home/u/microconf_language".
		String path = new File(".").getAbsolutePath();
		// Drop the trailing "." of the working directory path.
		if (path.endsWith(".")) {
			path = path.substring(0, path.length() - 1);
		}
		path = path + "microconf_language";
		File filtersFile = new File(path);
		try {
			URL[] urls = { filtersFile.toURI().toURL() };

			// Created whether or not the directory exists; lookups through it then fall back to
			// parent loaders.
			loader = new URLClassLoader(urls);
			if (filtersFile.exists()) {
				System.out.println("StringManager.checkForExternalFiles() = true");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private String getStringp(String key) {
		String retVal = null;
		if (key == null)
			return null;
		if (bundle != null) {
			try {
				retVal = bundle.getString(key);
				// A blank translation counts as missing, so the default bundle text is used
				// instead.
				if (retVal.trim().equals(""))
					retVal = null;

			} catch (MissingResourceException e) {
				if (!key.startsWith("alarmNames")) {

				}
			}
		}

		if (retVal == null) {
			try {
				// defBundle is null if the English file was not found in the constructor, so this
				// lookup throws a NullPointerException, not MissingResourceException.
				retVal = defBundle.getString(key);

			} catch (MissingResourceException e) {
				retVal = "Default translation for '" + key + "' not found!";
			}
		}
		// Debug output replaces the text only when the "debug" preference is 1 as well; ids take
		// precedence only if both flags are set, and the later check then wins.
		if (returnStringID && debugEnabled)
			retVal = "[" + key + "]";
		if (returnEmty && debugEnabled)
			retVal = "[]";
		return retVal;
	}

	/**
	 * Parses a text string with the given key, from the primary
	 * bundle. If the key cannot be found in the primary bundle, the
	 * secondary (default) will be used.
	 * If neither of the bundles contain a translation for the given key,
	 * a String will be returned with information about the failure.
	 * @param key The key to look-up in the bundles.
	 * @return The found text.
	 */
	public String getString(String key) {
		return getStringp(key);
	}

	public void setReturnEmty(boolean returnEmty) {
		this.returnEmty = returnEmty;
		updateDebugFlag();
	}

	public void setReturnStringID(boolean returnStringID) {
		this.returnStringID = returnStringID;
		updateDebugFlag();
	}

	/**
	 * Looks "externally" at the preferences, to see if the string-usage-flags
	 * should be enabled. This is for debugging purpose.
	 */
	private void updateDebugFlag() {
		// Read only when a flag is set, so later edits to the "debug" preference apply at the next
		// flag change.
		Preferences prefs = Preferences.userRoot().node("se/alretra/microconf");
		int flag = prefs.getInt("debug", 0);
		debugEnabled = (flag == 1);
	}
}
