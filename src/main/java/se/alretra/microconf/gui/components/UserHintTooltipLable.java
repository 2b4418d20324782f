/*
 * A question-mark icon label whose tooltip is the translated text for a message key, refreshed on
 * each language change. The first tooltip is set as plain text. Only language changes run it
 * through addHtmlLineDeleimiters, which breaks it into lines of about maxLineLength characters.
 */
package se.alretra.microconf.gui.components;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public class UserHintTooltipLable extends JLabel implements LanguageManager.ILanguageListener {
	
	public static final int DEFAULT_MAX_LINE_LENGTH	= 70;
	
	private final String messageKey;
	private int maxLineLength = DEFAULT_MAX_LINE_LENGTH;
	
	public void setMaxLineLength(int maxLineLength) {
		this.maxLineLength = maxLineLength;
	}

	public UserHintTooltipLable(final String messageKey) {
		this.messageKey = messageKey;
		
		// A null key gives an icon with no tooltip and no language registration.
		if (messageKey != null) {
			setToolTipText(LanguageManager.getLanguage().getString(messageKey));
			LanguageManager.registerListener(this);
		}
		
		setIcon(new ImageIcon(new ImageIcon(RampPanel.class.getResource("/se/alretra/microconf/images/questionmark.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH)));
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		if (messageKey != null) {
			setToolTipText(addHtmlLineDeleimiters(LanguageManager.getLanguage().getString(messageKey), maxLineLength));
		}
	}
	
	/**
	 * Records the last space seen each time the running count passes maxLineLength, then cuts the
	 * text at those points and adds a break after each piece. Example with limit 5 and "aaa bbb
	 * ccc": the count passes 5 at index 6, where the last space is at 3. The end index 11 is then
	 * added, giving "<html>aaa<br> bbb ccc<br>". Any exception, including a null message, returns
	 * the message unchanged.
	 */
	public static String addHtmlLineDeleimiters(String message, int maxLineLength) {
		String result = "<html>";
		int whiteSpace = 0;
		int lineCounter = 0;
		ArrayList<Integer> lineBreakList = new ArrayList<>(); 

		try {
			for (int i=0; i<message.getBytes().length; i++) {
				if (message.getBytes()[i] == ' ') 
					whiteSpace = i;

				if (lineCounter > maxLineLength) {
					lineBreakList.add(whiteSpace);
					lineCounter = 0;
				}

				lineCounter++;
			}
			if (message.length() > whiteSpace)
				lineBreakList.add(message.length());

			int lastIndex = 0;
			for (Integer nextIndex : lineBreakList) {
				result += message.substring(lastIndex, nextIndex) + "<br>";
				lastIndex = nextIndex;
			}

			return result;
		}
		catch (Exception e) {
			e.printStackTrace();
			return message;
		}
	}

}
