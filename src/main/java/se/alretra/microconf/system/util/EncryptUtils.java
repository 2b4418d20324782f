/*
 * XOR-scrambles text with a cycling PIN and generates random four-digit PINs.
 */
package se.alretra.microconf.system.util;

import java.security.SecureRandom;

public class EncryptUtils {
	
	public static String encrypt(String str, String pinCode) {
		if (pinCode == null || pinCode.length() == 0) {
			return str;
		}
		StringBuffer sb = new StringBuffer(str.length());
		char[] pin = new char[pinCode.length()];		
		pinCode.getChars(0, pinCode.length(), pin, 0);
		for (int i = 0; i < str.length(); i++) {
			char e=(char)(str.charAt(i) ^ pin[i % pin.length]);
			// The XOR never produces a CR or LF; such characters are kept unchanged.
			if (e!= '\n' && e!= '\r') {
				sb.append(e);
			} else {
				sb.append(str.charAt(i));
			}
		}
		return sb.toString();
	}
	
	public static String generatePin() {
		SecureRandom r = new SecureRandom();
		StringBuffer sb = new StringBuffer(4);
		for (int i = 0; i<4; i++) {
			// Digits are drawn one by one, so leading zeros are kept.
			sb.append(r.nextInt(10));
		}
		return sb.toString();
	}
    
}
