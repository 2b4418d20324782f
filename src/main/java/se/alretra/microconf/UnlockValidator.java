package se.alretra.microconf;

/**
 * Checks a code that unlocks machine functions for one cabin module serial number. The code
 * algorithm is not part of this program, so no code is accepted.
 */
public class UnlockValidator {

	/**
	 * Returns false for every serial number and code, null included, without reading either.
	 */
	public static boolean isValid(int serialNumber, String code) {
		return false;
	}
}
