package se.alretra.microconf.gui.machine.autoControl.valuetable;

/**
 * Where one signal of the value table sits in its CAN message (PG name, byte, start bit, number
 * of bits), how it is shown ("RollerRaw", "Boolean" or plain) and its help text.
 */
public class ValueAdapterSettings {
	/**
	 * Every field is final and set once, so one instance can back a table row for as long as it is
	 * shown.
	 */
	private final String type;
	private final String description;
	private final String pgName;
	private final int byteIndex;
	private final int startBit;
	private final int numberOfBits;

	public ValueAdapterSettings(String type, String description, String pgName, int byteIndex, int startBit,
			int numberOfBits) {
		this.type = type;
		this.description = description;
		this.pgName = pgName;
		this.byteIndex = byteIndex;
		this.startBit = startBit;
		this.numberOfBits = numberOfBits;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getPgName() {
		return pgName;
	}

	/**
	 * The byte index, start bit and bit count are kept exactly as given; nothing here checks them.
	 */
	public int getByteIndex() {
		return byteIndex;
	}

	public int getStartBit() {
		return startBit;
	}

	public int getNumberOfBits() {
		return numberOfBits;
	}
}
