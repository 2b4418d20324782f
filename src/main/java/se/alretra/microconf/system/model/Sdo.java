package se.alretra.microconf.system.model;

/**
 * Represents a SDO object/line in a CAN log
 * 
 */
public class Sdo {

	private final String line;
	private final int mainIndex;
	private final int subIndex;
	private final int cs;
	private final int cobID;
	/**
	 * A value of 0 means not parsed yet, so a genuine zero response is parsed again on every call.
	 */
	private long response; // Use this to cache the value since it's parsed first time it is called


	/**
	 * The constructor parses the line eagerly, so a line with no '=' or a short payload throws
	 * here.
	 */
	public Sdo(String line) {
		this.line = line;

		mainIndex = getMainIndex(line);
		subIndex = getSubIndex(line);
		cs = getCs(line);
		cobID = getCobId(line);
	}
	
	/**
	 * Two SDO objects are equal when their cobIDs are equal.
	 * 
	 */
	@Override
	public boolean equals(Object other){
		if(other instanceof Sdo){
			return (this.compareTo((Sdo)other) == 0);
		}

		return false;
	}
	/**
	 * Sometimes it can be useful to get the first byte in the payload.
	 * This could for example be used to verify that a read request ended
	 * with a successful instead of not being able to find the param value
	 * in ECU.
	 *
	 * @return Value of first byte in data payload or -1 on error.
	 */
	public int getFirstDataByte(){
		try{
			// A payload shorter than 2 characters throws StringIndexOutOfBoundsException, not -1.
			return Integer.parseInt(getData().substring(0, 2), 16);
		}catch(NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Compare two SDO objects based on the cobID.
	 *
	 * @param other SDO to compare this SDO to.
	 * @return 0 if equal, -1 if this is smaller than other and 1 if other is smaller.
	 */
	public int compareTo(Sdo other) {
		int thisId = this.getCobId();
		int otherId = other.getCobId();

		if(thisId < otherId)
			return -1;
		else if(thisId == otherId)
			return 0;
		else
			return 1;
	}

	public int getMainAndSubIndex() {
		return getMainAndSubIndex(line);
	}

	public int getMainIndex() {
		return mainIndex;
	}
	public int getSubIndex() {
		return subIndex;
	}
	public int getCobId() {
		return cobID;
	}
	public long getResponseValue() {
		return getResponseValue(line);
	}
	public int getCs() {
		return cs;
	}
	public String getData() {
		return getData(line);
	}

	@Override
	public String toString() {
		return line;
	}

	/*
	 * The methods below parse the raw CAN line and are used to create the local variables for this object.
	 */

	/**
	 * Extract main AND sub index from CAN line.
	 *
	 * @param line to extract main AND sub index from.
	 * @return main AND sub index concatenated as int.
	 */
	public static int getMainAndSubIndex(String line) {
		// Payload characters 2-7 are read as one hex number without swapping bytes, unlike
		// getMainIndex.
		String allIndex = getData(line).substring(2, 8);
		return Integer.parseInt(allIndex, 16);
	}

	/**
	 * Extract main index from CAN line, with its two bytes swapped.
	 *
	 * @param line to extract main index from.
	 * @return main index as int.
	 */
	private int getMainIndex(String line) {
		String allIndex = getData(line).substring(2, 6);
		// Index bytes arrive low byte first, so "3412" becomes 0x1234.
		return Integer.parseInt(getAsciiByteSwap(2, allIndex), 16);
	}

	/**
	 * Extract sub index from CAN line.
	 *
	 * @param line to extract sub index from.
	 * @return sub index, as int.
	 */
	private int getSubIndex(String line) {
		String allIndex = getData(line).substring(6, 8);
		return Integer.parseInt(allIndex, 16);
	}

	/**
	 * Extract CobID from CAN line, the hex value between ':' and '='.
	 *
	 * @param line to extract CobID from.
	 * @return CobID, or 0 if the line is malformed.
	 */
	public static int getCobId(String line) {
		try {
			// Takes the text between the first ':' and the next '='; only a missing ':' or a null
			// line yields 0.
			return Integer.parseInt(line.split(":")[1].split("=")[0], 16);  
		}
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			System.out.println("line=" + line);
			return 0;
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			System.out.println("line=" + line);
			return 0;
		}
	}

	/**
	 * Extract returned CAN response value from CAN line.
	 *
	 * @param line to extract returned CAN response value from
	 * @return returned CAN response value.
	 */
	private long getResponseValue(String line) {
		// If we've already parsed it before we return the cached value instead
		if(response == 0) {
			String data = getData(line);
			int numBytes = getNumBytes(getCs(line));
			// An unknown CS gives numBytes -1, so the end offset becomes 6 and substring throws.
			String normalPairs = data.substring(8, 8 + numBytes * 2);
	
			// Reverses little-endian bytes: "78563412" with 4 bytes becomes "12345678".
			String reversedPairs = getAsciiByteSwap(numBytes, normalPairs);
	
			response = Long.parseLong(reversedPairs, 16);
		}
		
		return response;
	}

	/**
	 * Extract CAN command specifier (CS) from line.
	 *
	 * @param line to extract CAN command specifier (CS) from
	 * @return CAN command specifier (CS) value.
	 */
	private int getCs(String line) {
		return Integer.parseInt(getData(line).substring(0, 2), 16);
	}

	/**
	 * Extract CAN log payload from line.
	 *
	 * @param line to extract CAN log payload from
	 * @return CAN log payload.
	 */
	private static String getData(String line) {
		// Everything after the first '=' and before any second '=' is taken as the payload.
		return line.split("=")[1];
	}

	/**
	 * Reverse order of bytes in a hex string
	 *
	 * @param numBytes number of bytes to swap
	 * @param input string to swap hex bytes in.
	 * @return hex pair swapped string.
	 */
	private String getAsciiByteSwap(int numBytes, String input) {
		String reversedPairs = "";
		// Only the first numBytes pairs are used; anything past them is ignored.
		for (int i = numBytes; i > 0; i--) {
			reversedPairs += input.substring(i * 2 - 2, i * 2);
		}
		return reversedPairs;
	}

	/**
	 * Get number of bytes involved in CAN log line.
	 *
	 * @param cs CAN Command Specifier
	 * @return number of bytes included in the payload, or -1 for an unknown specifier.
	 */
	private int getNumBytes(int cs) {
		int result = -1;
		switch (cs) {
		// The hex specifiers 0x4F, 0x4B, 0x47 and 0x43 correspond to 1-, 2-, 3- and 4-byte upload
		// responses.
		case 79:
			result = 1;
			break;
		case 75:
			result = 2;
			break;
		case 71:
			result = 3;
			break;
		case 67:
			result = 4;
			break;
		}
		return result;
	}
}
