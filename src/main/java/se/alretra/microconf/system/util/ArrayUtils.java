package se.alretra.microconf.system.util;

import java.util.Arrays;

public class ArrayUtils {

	/**
	 * Joins the arrays in the order given into one new array.
	 */
	public static int[] concatAll(int[] first, int[]... rest) {
		// The total is counted first so the result is allocated once. With no further arrays the
		// result is a copy of first.
		int length = first.length;
		for (int[] array : rest) {
			length += array.length;
		}
		int[] result = Arrays.copyOf(first, length);
		int offset = first.length;
		for (int[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}
}
