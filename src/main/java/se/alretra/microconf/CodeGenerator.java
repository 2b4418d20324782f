package se.alretra.microconf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

/**
 * A utility class for generating application codes
 */
public final class CodeGenerator {
	// Characters that are easily confused (0/O, 1/I) are left out
	private final static String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final static SecureRandom RAND = new SecureRandom();

	// Disallow instantiation
	private CodeGenerator() {
	}

	public static void main(String[] args) throws IOException {
		Set<String> codes = new HashSet<String>();
		int genCount = 1000;
		if (args.length != 2) {
			System.err.println("Usage: codegenerator <n> < file> where 'n' is number of codes to generate and 'file' is the output file");
			System.exit(1);
		}

		// A non-numeric count throws NumberFormatException before the output file is opened.
		genCount = Integer.valueOf(args[0]);

		File f = new File(args[1]);

		BufferedWriter w = new BufferedWriter(new FileWriter(f));

		System.out.print("Processing");
		// i only advances when a new valid code is written. The loop therefore runs until genCount
		// distinct valid codes exist, discarding invalid and repeated ones.
		for (int i = 0; i < genCount;) {
			// Generate a random code
			String code = generateCode();

			if (isValid(code) && !codes.contains(code)) {
				codes.add(code);
				w.write(styleCode(code));
				w.write("\r\n");
				i++;
				if (i % 100 == 0) {
					System.out.print(".");
				}
			}
		}
		w.close();

		System.out.println("done");
	}

	/**
	 * Determines if a code is valid in other words it conforms to the
	 * validation scheme
	 * 
	 * @param code
	 *            The code to check
	 * @return True if valid, false otherwise.
	 */
	private static boolean isValid(String code) {
		int total = 0;
		for (int i = 0; i < code.length(); i++) {
			char c = code.charAt(i);
			// Even positions add the character code once and odd positions add it twice. For
			// example, 'A' (65) adds 65 at index 0 and 130 at index 1. One step adds at most 180,
			// so a single subtraction keeps total below 1000.
			total += c * ((i % 2) == 0 ? 1 : 2);
			if (total >= 1000) {
				total -= 1000;
			}
		}

		// The weighted checksum must equal 73
		if (total == 73) {
			return true;
		}
		return false;
	}

	/**
	 * Generates a random code of 12 characters.
	 * The code is not ensured to be valid and must be checked before use!
	 * 
	 * @return The generated code
	 */
	private static String generateCode() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < 12; i++) {
			b.append(CHARS.charAt(RAND
					.nextInt(CHARS.length())));
		}
		return b.toString();
	}

	/**
	 * Styles a code by splitting it into dash-separated groups of four
	 * characters
	 * 
	 * @param code
	 *            The code to style
	 * @return The styled code
	 */
	private static String styleCode(String code) {
		// Expects exactly 12 characters. For example, "ABCDEFGHJKLM" becomes "ABCD-EFGH-JKLM".
		return code.substring(0, 4) + "-" + code.substring(4, 8) + "-"
				+ code.substring(8, 12);
	}
}
