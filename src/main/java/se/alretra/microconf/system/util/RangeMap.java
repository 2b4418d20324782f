package se.alretra.microconf.system.util;

/**
 * Linear rescaling of a value from one range to another.
 */
public class RangeMap {

	/**
	 * Maps value from [inMin, inMax] to [outMin, outMax], for example 25 in 0..50 gives 250 in
	 * 0..500. An empty input range gives outMin.
	 */
	public static int map(int value, int inMin, int inMax, int outMin, int outMax) {
		if (inMax == inMin) {
			return outMin;
		}
		// The product is widened to long so it can't overflow; for example, 100000 * 100000 fits.
		// Division truncates toward zero, and values outside the input range map outside the
		// output range.
		return (int) ((long) (value - inMin) * (outMax - outMin) / (inMax - inMin)) + outMin;
	}
}
