package se.alretra.microconf.system.util;

import java.util.ArrayList;

import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.SystemParameters;

/**
 * This class contains different utility methods for masking and unmasking
 * values packed into integer parameter values.
 */
public final class SystemMaskUtil {

	private static IModel model;

	private SystemMaskUtil() {
	}

	/**
	 * Supply the model, needed to read parameters from configuration arrays.
	 * 
	 * @param model
	 */
	public static void registerModel(IModel model) {
		SystemMaskUtil.model = model;
	}

	/**
	 * Packs the shear settings into one value: direction in bit 15, enabled
	 * flag in bit 14 and the current in the lower 14 bits.
	 * 
	 * @param direction
	 *            shear direction, only the lowest bit is used
	 * @param enabled
	 *            true, enable shearmode, false, disable shearmode.
	 * @return the packed value
	 */
	public static int getDigitalShearValue(int direction, boolean enabled,
			int shearCurrent) {
		// Bit 15 holds the direction, bit 14 the enabled flag and bits 0-13 the current, so a
		// current above 0x3fff loses its upper bits. Example: direction 1, enabled, current 100
		// gives 0x8000|0x4000|100 = 49252.
		int value = (direction & 0x1) << 15;
		int enabledInt = (enabled ? 1 : 0);
		value |= (enabledInt << 14);
		value |= shearCurrent & 0x3fff;
		return value;
	}

	public static int valueToShearDirection(int value) {
		int mask = 0x8000;
		// The value is masked before the shift, so set bits above bit 15 never reach the result,
		// which is always 0 or 1.
		int rValue = (value & mask) >> 15;
		return rValue;
	}

	public static boolean valueToShearEnabled(int value) {
		int mask = 0x4000;
		int rValue = (value & mask) >> 14;
		if (rValue != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static int valueToShearCurrent(int value) {
		int mask = 0x3fff;
		int rValue = (value & mask);
		return rValue;
	}

	public static int unmaskDriver(int driver, int value) {
		// Each driver owns a 5-bit field, driver 0 in bits 0-4 and driver 1 in bits 5-9. Example:
		// driver 2 reads bits 10-14.
		int offset = driver * 5;
		return ((value >> offset) & 0x1f);
	}

	/**
	 * Reads the parameter, changes one bit and writes the whole value back. Another write to the
	 * same index between the get and the set is lost.
	 */
	public static boolean setBit(IModel model, int parameterIndex, int bit,
			boolean set) {
		int param = model.getParameter(parameterIndex);
		int newBitmask = 0x00000001 << bit;
		int newParam = param;
		if (set) {
			newParam |= newBitmask;
		} else {
			newParam &= ~newBitmask;
		}
		return model.setParameter(parameterIndex, newParam, true);
	}

	public static boolean bitIsSet(IModel model, int parameterIndex, int bit) {
		int param = model.getParameter(parameterIndex);
		int bitMask = 1 << bit;
		if ((param & bitMask) == bitMask) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean bitIsSet(int param, int selectedBit) {
		int bitMask = 1 << selectedBit;
		if ((param & bitMask) == bitMask) {
			return true;
		} else {
			return false;
		}
	}

	public static String printBinary(int i, int spaceEveryNbit) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int b = 0; b < 16; b++) {
			// Only the low 16 bits are printed, most significant first.
			int bitMask = 1 << 15 - b;
			stringBuilder.append(((i & bitMask) > 0) ? 1 : 0);
			// The space follows bit position b where b % n == 0, so a space always comes after the
			// first printed bit. A spaceEveryNbit of zero throws ArithmeticException.
			if (b % spaceEveryNbit == 0)
				stringBuilder.append(" ");
		}
		return stringBuilder.toString();
	}

	public static void debugParamete(int value, int index) {
		StringBuilder stringBuilder = new StringBuilder(
				" debug ");
		stringBuilder.append(SystemParameters.getName(index));
		stringBuilder.append(" index ");
		stringBuilder.append(index);
		stringBuilder.append(" value ");
		stringBuilder.append(value);
		System.out.println(stringBuilder.toString());
	}

	public static boolean isLabModule(int hardwareSerial) {
		ArrayList<Integer> labSerials = new ArrayList<Integer>();
		// 65535, the largest unsigned 16-bit serial.
		labSerials.add((int) Short.MAX_VALUE * 2 + 1); // largest 16 bit value
		labSerials.add(297);
		labSerials.add(1053);

		if (labSerials.contains(hardwareSerial)) {
			return true;
		}
		return false;
	}

}
