package se.alretra.microconf.system.util;

import java.util.ArrayList;

import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.SystemParameters;

public final class SystemMaskUtils {
	
	/**
	 * Stored by registerModel. setBit and bitIsSet use their model argument, not this field.
	 */
	private static IModel model = null;
	
	private SystemMaskUtils() {
		// hide public constructor to prevent instances of this class
	}

	/*
	 * Digital shear  value(15):		direction
	 *				 value(14):		on/off
	 *				 value(13:0):	current
	 */
	public static void registerModel(IModel newModel) {
		model = newModel;
	}
	
	public static int getDigitalShearValue(int direction, boolean on, int current) {
		int value = 0;
		value |= ((direction & 1) << 15);
		value |= ((on ? 1 : 0) << 14);
		// Binary + binds tighter than &, so this masks current to its low 14 bits (0x3FFF). Higher
		// bits are dropped rather than spilling into the flags.
		value |= (current & (int) Math.pow(2, 14) - 1);
		return value;
	}
	
	public static int valueToShearDirection(int value) {
		return (value & (1 << 15)) >> 15;
	}
	
	public static boolean valueToShearEnabled(int value) {
		return ((value & (1 << 14)) >> 14) != 0;
	}
	
	public static int valueToShearCurrent(int value) {
		// Keeps only the 14 current bits. The assignment changes just the local copy.
		return value &= (int) Math.pow(2, 14) - 1;
	}
	
	// combined mask parameters hold one 5 bit vector per driver

	public static int unmaskDriver(int driver, int value) {
		// Driver d occupies bits 5d to 5d+4, e.g. driver 2 is bits 10-14. Only drivers 0 to 6 fit
		// in an int.
		return (value >> 5*driver) & 0x1f;
	}

	/**
	 * set a bit
	 * @param model
	 * @param parameter
	 * @param bit
	 * @param value
	 * @return the result of setting the parameter in the model
	 */
	public static boolean setBit(IModel model, int parameter, int bit, boolean value) {
		// Read-modify-write: the other bits of the parameter keep their values.
		int orig = model.getParameter(parameter);
		int mask = 1 << bit;
		orig = value ? (orig | mask) : (orig & ~mask);
		return model.setParameter(parameter, orig, true);
	}
	
	/**
	 *
	 * @param model
	 * @param parameter
	 * @param bit
	 * @return true if bit is set
	 */
	public static boolean bitIsSet(IModel model, int parameter, int bit) {
		int val = model.getParameter(parameter);
		int mask = 1 << bit;
		return (val & mask) == mask;
	}
	
	/**
	 *
	 * @param val, int val contining bits
	 * @param bit
	 * @return true if bit is set
	 */
	public static boolean bitIsSet(int val, int bit) {
		int mask = 1 << bit;
		return (val & mask) == mask;
	}
	
	public static String printBinary(int val, int n) {
		String retval = "";
		// Prints only the low 16 bits, most significant first. A space follows bit index 0 and
		// every multiple of n. n must not be 0.
		for (int i = 0; i < 16; i++) {
			retval += (((val & (0x1 << (15-i))) > 0) ? 1 : 0);
			if (i % n == 0) retval +=" ";
		}
		return retval;
	}
	
	public static void debugParameter(int value, int index){
		System.out.println(" debug " + SystemParameters.getName(index) + " index " + index + " value " + value);
	}
	
	public static boolean isLabModule(int sernum){
		ArrayList<Integer> labSerialNumbers = new ArrayList<Integer>();
		labSerialNumbers.add(65535);
		labSerialNumbers.add(297);
		labSerialNumbers.add(1053);
		labSerialNumbers.add(1789);
		return labSerialNumbers.contains(sernum);
	}
}
