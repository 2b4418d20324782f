package se.alretra.microconf.system.util;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

/**
 * Builds the help text of an alarm, and the HTML alarm list, from the language files.
 */
public class AlarmStringManager {

	/**
	 * The class keeps no state. Each call reads the current language, so a language change shows
	 * on the next call.
	 */
	private static final AlarmStringManager instance = new AlarmStringManager();

	public static AlarmStringManager getInstance() {
		return instance;
	}

	/**
	 * The alarm's number and name, then its possible causes and troubleshooting, as HTML (the
	 * alarm tab shows it in an HTML text pane).
	 */
	public String getAlarmInfo(int index) {
		// The name is escaped so that a < or & in a translation shows as text. The index is an int
		// and needs no escaping.
		return "<b>" + index + " " + escape(LanguageManager.getLanguage().getString("alarmNames.alarmIndex." + index)) + "</b>"
				+ getHelp();
	}

	/**
	 * The language files hold no causes or troubleshooting per alarm, so both say so.
	 */
	private String getHelp() {
		StringManager lang = LanguageManager.getLanguage();
		String notAvailable = escape(lang.getString("alarm.info.notAvailable"));
		return "<p>" + escape(lang.getString("alarm.info.possibleCauses")) + "<br>" + notAvailable + "</p><p>"
				+ escape(lang.getString("alarm.info.troubleshooting")) + "<br>" + notAvailable + "</p>";
	}

	/**
	 * One alarm as an HTML details element: the summary is the number and name, the body its
	 * help text.
	 */
	public String surroundWithDetailsSummary(int index, String alarmName) {
		// The caller passes the raw name; it is escaped here.
		return "<details><summary>" + index + " " + escape(alarmName) + "</summary>" + getHelp() + "</details>\n";
	}

	/**
	 * A whole page around the alarm list, with a search field that shows only the alarms whose
	 * text contains what is typed.
	 */
	public String surroundWithWebPageStuffs(String body, String searchLabel) {
		// Matching runs in the page and ignores case. It searches each whole details element, help
		// lines included. An empty field shows every alarm, since indexOf("") is 0.
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(searchLabel) + "</title>\n"
				+ "<script>function search(t){t=t.toLowerCase();"
				+ "document.querySelectorAll('details').forEach(function(d){"
				+ "d.style.display=d.textContent.toLowerCase().indexOf(t)<0?'none':'';});}</script>\n"
				+ "</head><body>\n<input type=\"search\" placeholder=\"" + escape(searchLabel)
				+ "\" oninput=\"search(this.value)\">\n" + body + "</body></html>\n";
	}

	private static String escape(String text) {
		// & goes first, or the & in the later &lt; would be escaped again into &amp;lt;. The
		// attributes built here use double quotes, which is why " is escaped.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
