package se.alretra.microconf.system.util;

/**
 * Used to mark a string for translation and to be used as a key in the translation lookup.
 */
public class LangString {
	
	final String key;
	
	public LangString(String key) {
		this.key = key;
	}
	
	/**
	 * Returns the key itself; no translation happens here.
	 */
	public String getString() {
		return key;
	}
}
