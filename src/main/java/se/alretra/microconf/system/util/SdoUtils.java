/*
 * Builds CANopen SDO frames as text of the form SDO:<id>=<bytes>. The id is 1536 plus the node
 * number for frames sent to a node, or 1408 plus it for the node's replies, printed as four hex
 * digits. The index is always written low byte first, followed by the subindex.
 */
package se.alretra.microconf.system.util;

import se.alretra.microconf.system.communication.SdoMessage;

public class SdoUtils {

	private SdoUtils() {
		// hide public constructor to prevent instances of this class
	}

	public static String CreateSdoReadQuery(int nodeNumber, int index, int subIndex){
		// Command specifier
		int command = 64;
		// Example: node 5, index 0x1018, subindex 1 gives SDO:0605=4018100100000000.
		return String.format("SDO:%04X=%02X%02X%02X%02X00000000", 1536+nodeNumber, command, index&0xff, index >> 8, subIndex);
	}
	
	public static String CreateSdoWriteQuery(int nodeNumber, int index, int subIndex, int length, int value) {
		// Command specifier; bits 2-3 hold the number of unused data bytes
		int command = 35;
		boolean valueLengthMatch = false;
		// Each case sets the unused-byte count and checks the value fits. For example, length 2
		// makes the command 0x2B, and value 0x1234 is sent low byte first as 34120000.
		switch (length) {
		case 1:
			command |= 0x0c;
			valueLengthMatch = value <= 0xff;
			break;
		case 2:
			command |= 0x08;
			valueLengthMatch = value <= 0xffff;
			break;
		case 3:
			command |= 0x04;
			valueLengthMatch = value <= 0xffffff;
			break;
		case 4:
			command |= 0x00;
			valueLengthMatch = value <= 4294967295l;
			break;
		default:
			throw new IllegalArgumentException("SDO write only supports writing 1 to 4 bytes of data");
		}
		if (!valueLengthMatch)
			throw new IllegalArgumentException(String.format("Value %d, cannot fit in %s byte(s)", value, length));
		
		return String.format("SDO:%04X=%02X%02X%02X%02X%02X%02X%02X%02X", 1536+nodeNumber, command, index&0xff, index >> 8,
				subIndex, value&0xff, (value>>8)&0xff, (value>>16)&0xff, (value>>24)&0xff);
	}
	
	public static String CreateSdoWriteAck(int nodeNumber, int index, int subIndex){
		// Write replies start with command byte 60. The read reply templates below end after the
		// subindex and carry no data bytes.
		return String.format("SDO:%04X=60%02X%02X%02X00000000", 1408+nodeNumber, index&0xff, index >> 8, subIndex);
	}
	
	public static String CreateSdoReadAck(int nodeNumber, int index, int subIndex){
		return String.format("SDO:%04X=40%02X%02X%02X", 1408+nodeNumber, index&0xff, index >> 8, subIndex);
	}
	
	public static String CreateSdoReadAckSpecial(int nodeNumber, int index, int subIndex){
		// Same as CreateSdoReadAck but with command byte 4B instead of 40.
		return String.format("SDO:%04X=4B%02X%02X%02X", 1408+nodeNumber, index&0xff, index >> 8, subIndex);
	}
	
	public static SdoMessage CreateSdoMessage(String message, String ack, int ackLength){
		return new SdoMessage(true, 0, 5000, message, ack, ackLength, true);
	}
	
	public static SdoMessage CreateSdoMessage(String message, String ack){
		return new SdoMessage(true, 0, 5000, message, ack, 0, true);
	}
	
	public static String CreateSdoWriteString(int nodeNumber, byte[] data){
		// data needs at least eight elements and only the first eight are sent. A negative byte
		// prints as two unsigned hex digits, so -1 becomes FF.
		return String.format("SDO:%04X=%02X%02X%02X%02X%02X%02X%02X%02X", 1536+nodeNumber, data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]);
	}
	
	public static String CreateSdoReadString(int nodeNumber, byte[] data){
		return String.format("SDO:%04X=%02X%02X%02X%02X%02X%02X%02X%02X", 1408+nodeNumber, data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]);
	}
	
	public static String CreateSdoSegmentedAckString(int nodeNumber, boolean toggle){
		byte[] data = new byte[8];
		data[0] = 0x20;
		
		if(toggle)
			data[0] = 0x30;
		
		return CreateSdoReadString(nodeNumber, data);
	}
	
	public static String CreateSdoSegmentedWriteString(int nodeNumber, boolean toggle, boolean foundEnd, int lastSentByte, byte[] data){
		// This overwrites data[0] in the caller's array with the command byte, so the payload must
		// sit in data[1] to data[7].
		data[0] = 0x00;
		
		if(toggle)
			data[0] = 0x10;
		
		if(foundEnd){
			data[0] = (byte) (data[0] | 0x01);
			// On the last segment, bits 1-3 hold the count of unused bytes. For example,
			// lastSentByte 3 gives n = 4, shifted to 0x08, so data[0] becomes 0x09 with no toggle.
			int n = 7 - lastSentByte;
			n = (n << 1);
			data[0] = (byte) (data[0] | n);
		}
		
		return String.format("SDO:%04X=%02X%02X%02X%02X%02X%02X%02X%02X", 1536+nodeNumber, data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]);
	}
}
