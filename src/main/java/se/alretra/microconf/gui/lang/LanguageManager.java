package se.alretra.microconf.gui.lang;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * Class to manage and handle everything "language"-related.
 * Users can register themselves to receive events when the language changes, 
 * and hence update its text strings.<br><br>
 * To access the <code>StringManager</code>, for translating text strings, use 
 * <code>getLanguage()</code>.
 */
public final class LanguageManager {
  /**
   * A set, so registering the same listener twice keeps one entry and notifies it once per change.
   */
  private static Set<ILanguageListener> listeners = new HashSet<ILanguageListener>();
  private static StringManager stringManager = new StringManager();
  private static ELanguage language;
  private static boolean toggle;

  /**
   * Reacts to the "lang" key changing in the preferences node, so a change made outside this class
   * is applied; storing the same code again is ignored by the equality check in setLanguage.
   */
  private static PreferenceChangeListener changeListener = new PreferenceChangeListener() {
    public void preferenceChange(PreferenceChangeEvent evt) {
      if ("lang".equals(evt.getKey())) {
        synchronized (LanguageManager.class) {
          // Events are delivered later; one whose value is no longer the stored one is outdated.
          String current = evt.getNode().get("lang", null);
          if (current == null ? evt.getNewValue() != null : !current.equals(evt.getNewValue())) {
            return;
          }
          // fromCode gets the new value as given; a removed key delivers a null new value.
          setLanguage(ELanguage.fromCode(evt.getNewValue()));
        }
      }
    }
  };

  static {
    // Load the current value of the language setting.
    Preferences prefs = Preferences.userRoot().node("se/alretra/microconf");

    // Set up listener, just in case someone sets
    // lang through the preferences...
    prefs.addPreferenceChangeListener(changeListener);

    // Load language from the preferences.
    setLanguage(ELanguage.fromCode(prefs.get("lang", ELanguage.ENGLISH
        .getCode())));
  }

  /**
   * Private constructor to prevent class from being instantiated.
   */
  private LanguageManager() {
  }

  /**
   * Adds a <code>ILanguageListener</code> to the list of listeners and
   * notifies it right away. When the language changes all listeners are
   * notified via <code>languageChanged(StringManager)</code>
   */
  public static synchronized void registerListener(ILanguageListener listener) {
    // Notified at once so a new listener shows texts in the current language without waiting for a
    // change.
    listeners.add(listener);
    listener.languageChanged(stringManager);
  }

  public static synchronized void unregisterListener(ILanguageListener listener) {
    listeners.remove(listener);
  }

  /**
   * Gets the currently selected language.
   * 
   * @return the <code>ELanguage</code> currently selected.
   */
  public static synchronized ELanguage getCurrentLanguage() {
    return language;
  }

  /**
   * Changes the selected language. All <code>ILanguageListener</code>-listeners
   * will be notified, through <code>languageChanged(StringManager)</code>.
   * 
   * @param newLang
   *          the language to change to.
   */
  public static synchronized void setLanguage(ELanguage newLang) {
    // Identity comparison on the enum; skipping an unchanged language also stops the preference
    // write from triggering another reload through the change listener.
    if (newLang != language) {
      language = newLang;
      // Stored before reloading, so the choice is kept even if the language file is missing.
      storeLanguage(newLang);
      stringManager.reload(newLang);

      // Listeners run while the class lock is held, over a snapshot, so a listener may register or
      // unregister from here.
      for (ILanguageListener l : new ArrayList<ILanguageListener>(listeners)) {
        l.languageChanged(stringManager);
      }
    }
  }

  /**
   * Changes the selected language. All <code>ILanguageListener</code>-listeners
   * will be notified, through <code>languageChanged(StringManager)</code>.
   * Compared to <code>setLanguage(ELanguage)</code> this method bypasses the
   * check if the selected language is the one in use.
   * 
   * @param newLang
   *          the language to change to.
   * @see LanguageManager#setLanguage(ELanguage)
   */
  public static synchronized void forceLanguage(ELanguage newLang) {
    // Reloads and notifies even when the language is unchanged, e.g. after the loading source has
    // been switched.
    language = newLang;
    storeLanguage(newLang);
    stringManager.reload(newLang);

    for (ILanguageListener l : new ArrayList<ILanguageListener>(listeners)) {
      l.languageChanged(stringManager);
    }
  }

  /**
   * The two debug modes exclude each other: turning one on or off always turns the other off.
   */
  public static synchronized void showStringID(boolean show) {
    stringManager.setReturnStringID(show);
    stringManager.setReturnEmty(false);
    for (ILanguageListener l : listeners) {
      l.languageChanged(stringManager);
    }
  }

  public static synchronized void showEmty(boolean show) {
    stringManager.setReturnEmty(show);
    stringManager.setReturnStringID(false);
    for (ILanguageListener l : listeners) {
      l.languageChanged(stringManager);
    }
  }

  /**
   * Returns the current <code>StringManager</code>. It is reloaded in place
   * on language change.
   * 
   * @return the <code>StringManager</code> currently in use.
   */
  public static StringManager getLanguage() {
    return stringManager;
  }

  /**
   * Writes to the same node the static block watches, so each store can raise a preference event
   * handled by changeListener.
   */
  private static void storeLanguage(ELanguage lang) {
    // Load the preferences.
    Preferences prefs = Preferences.userRoot().node("se/alretra/microconf");

    prefs.put("lang", lang.getCode());

    try {
      prefs.sync();

    } catch (BackingStoreException e) {
      // A failed sync is only logged; the language still changes for this session.
      MicroLogger.getLogger().warning("Could not save language preferences");
    }
  }

  /**
   * An interface for defining objects that wants to listen for changes in
   * language.
   * 
   * These objects must change all of their texts whenever
   * <code>languageChanged</code> is called.
   */
  public interface ILanguageListener {
    public void languageChanged(StringManager manager);
  }

  /**
   * Takes effect only on the next reload, as the bundles already loaded are kept.
   */
  public static void setloadFromFile(boolean b) {
    stringManager.setLoadFromFile(b);
  }
}
