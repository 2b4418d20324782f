/*
 * Classifies one received line by its prefix and extracts numbers from it. Most checks expect a
 * one-letter tag and ':', then the index between position 2 and the last '=', then the value after
 * that '='. A line qualifies only if both numbers parse as non-negative. Tool lines instead carry
 * the tool and the parameter index between ':' and ',' and between ',' and '='. The numeric
 * getters mostly report a parse failure as -1.
 */
package se.alretra.microconf.system.communication;

import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.Sdo;

public class DataParser {

	private final String data;

	public DataParser(String data) {
		this.data = data;
	}

	public boolean isCommandResponse() {
		return isMessage('C');
	}

	public boolean isSetParameterResponse() {
		return isMessage('P');
	}
	public boolean isSetParameterWriteResponse() {
		return isMessage('p');
	}

	public boolean isAskToolParameterResponse() {
		return isAskToolMessage();
	}

	public boolean isValueResponse() {
		return isMessage('V');
	}

	public boolean isSdoMessage() {
		return data != null  && data.startsWith("SDO:");
	}

	public Alarm getAlarm() {
		if (data == null)
			return null;
		if (!data.startsWith("A"))
			return null;

		// Splits the text after the tag on ':', ';' or '='. "A:1:2:3:1:4" gives Alarm(1, 2, 3,
		// true, 4); any other field count gives null.
		String[] s = data.substring(2).split(":|;|=");
		if (s.length == 5) {
			try {
				return new Alarm(Integer.parseInt(s[0]), Integer
						.parseInt(s[1]), Integer.parseInt(s[2]), Integer
						.parseInt(s[3]) == 1, Integer.parseInt(s[4]));
			} catch (NumberFormatException e) {
				// Alarm could not be parsed
				return null;
			}
		}
		return null;
	}

	public Sdo getSdo() {
		if (!isSdoMessage()) {
			return null;
		}
		return new Sdo(data);
	}

	/**
	 * Checks if the message is a remote command
	 * 
	 * @return true if the message is a valid remote command
	 */
	public boolean isRemoteCommand() {
		if (data == null) {
			return false;
		}
		if (data.startsWith("R:")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isError() {
		if (data == null) {
			return false;
		}
		if (data.startsWith("E:")) {
			return true;
		} else {
			return false;
		}
	}

	public int getRemoteCommandIndex() {
		try {
			return Integer.parseInt(data.substring(2, data.lastIndexOf("=")));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public Object getRemoteCommandValue() {
		return data.substring(data.lastIndexOf("=") + 1);
	}

	public int getErrorCode() {
		try {
			// "E:12" gives 12; an unparseable code gives 1.
			return Integer.parseInt(data.substring(2));
		} catch (NumberFormatException e) {
			return 1;
		}

	}

	private boolean isMessage(char identifier) {
		if (data == null) {
			return false;
		}
		// The shortest line that passes, such as "P:1=2", has five characters.
		if (data.length() < 5) { // minimum message size
			return false;
		}
		if (!data.startsWith(identifier + ":")) {
			return false;
		}
		if (getIndex() < 0) {
			return false;
		}
		if (getValue() < 0) {
			return false;
		}
		return true;
	}
	private boolean isAskToolMessage() {
		if (data == null) {
			return false;
		}
		if (data.length() < 5) { // minimum message size
			return false;
		}
		if (!data.startsWith("T:")) {
			return false;
		}
		if (getToolIndex() < 0) {
			return false;
		}
		if (getToolParameterIndex() < 0) {
			return false;
		}
		if (getValue() < 0) {
			return false;
		}
		return true;
	}

	public int getIndex() {
		try {
			// Catches any exception, so a line without '=' also gives -1.
			return Integer.parseInt(data.substring(2, data.lastIndexOf("=")));
		} catch (Exception e) {
			return -1;
		}
	}

	public int getValue() {
		String valueAsString = data.substring(data.lastIndexOf("=") + 1);
		// parseInt("-0") yields 0, so this spelling is mapped to 32768 separately.
		if (valueAsString.equals("-0")) {
			return 32768;
		}
		try {
			// Reads the number as signed 16-bit and returns it unsigned: "-1" gives 65535 and
			// "70000" wraps to 4464. The result is never negative, so -1 means only a parse
			// failure.
			return (short) Integer.parseInt(valueAsString) & 0xffff;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Uses the first occurrence of each symbol and assumes begin is one character. "T:3,12=100"
	 * gives 3 and 12; a missing end symbol makes substring throw and returns -1.
	 */
	int getIntBetweenSymbols(String begin, String end) {
		int start = data.indexOf(begin);
		int stop = data.indexOf(end);
		try {
			return (short) Integer.parseInt(data.substring(start + 1, stop))
					& 0xffff;
		} catch (Exception e) {
			return -1;
		}
	}

	public int getToolIndex() {
		return getIntBetweenSymbols(":", ",");
	}

	public int getToolParameterIndex() {
		return getIntBetweenSymbols(",", "=");
	}

	/**
	 * The packed form that ToolParameterMessage sends, "T:index=value", with the tool in the low
	 * byte of the index and the tool parameter in the high byte.
	 */
	public boolean isSetToolParameterMessage() {
		// "T:3,12=100" fails here because "3,12" is not a number, which keeps this form apart from
		// the one isAskToolMessage checks.
		return isMessage('T');
	}
	/**
	 * Same checks as isAskToolMessage, but with a lowercase "t:" prefix.
	 */
	public boolean isSetToolParamerterAck() {
		if (data == null) {
			return false;
		}
		if (data.length() < 5) { // minimum message size
			return false;
		}
		if (!data.startsWith("t:")) {
			return false;
		}
		if (getToolIndex() < 0) {
			return false;
		}
		if (getToolParameterIndex() < 0) {
			return false;
		}
		if (getValue() < 0) {
			return false;
		}
		return true;
	}
}
