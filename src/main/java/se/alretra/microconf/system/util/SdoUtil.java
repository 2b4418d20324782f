/*
 * Builds "SDO:<id>=<eight hex bytes>" lines for CANopen SDO transfers, and wraps them in
 * SdoMessage objects. Requests use id 0x600 plus the node number and responses use 0x580 plus the
 * node number. The object index is written low byte first, then the subindex.
 */
package se.alretra.microconf.system.util;

import se.alretra.microconf.system.communication.SdoMessage;

public class SdoUtil {

    public static String CreateSdoReadQuery(int nodeNumber, int index, int subIndex)
    {
        // 0x40 requests a read. Index 0x2001, subindex 3 on node 5 gives
        // "SDO:0605=4001200300000000".
        return String.format("SDO:%04X=40%02X%02X%02X00000000", 0x600 + nodeNumber, index & 0xFF, index >> 8, subIndex);
    }

    public static String CreateSdoWriteQuery(int nodeNumber, int index, int subIndex, int length, int value)
    {
        // The expression `4 - length << 2` evaluates as (4 - length) << 2. Length 4 gives 0x23,
        // length 2 gives 0x2B and length 1 gives 0x2F. The value follows, low byte first.
        return String.format("SDO:%04X=%02X%02X%02X%02X%02X%02X%02X%02X", 0x600 + nodeNumber, 0x23 + (4 - length << 2),
                index & 0xFF, index >> 8, subIndex, value & 0xFF, (value >> 8) & 0xFF, (value >> 16) & 0xFF,
                (value >> 24) & 0xFF);
    }

    public static String CreateSdoWriteAck(int nodeNumber, int index, int subIndex)
    {
        return String.format("SDO:%04X=60%02X%02X%02X00000000", 0x580 + nodeNumber, index & 0xFF, index >> 8, subIndex);
    }

    public static String CreateSdoReadAck(int nodeNumber, int index, int subIndex)
    {
        return String.format("SDO:%04X=40%02X%02X%02X", 0x580 + nodeNumber, index & 0xFF, index >> 8, subIndex);
    }

    public static SdoMessage CreateSdoMessage(String message, String ack) {
        return new SdoMessage(true, 0, 5000, message, ack, 0, true);
    }

    public static SdoMessage CreateSdoMessage(String message, String ack, int ackLength) {
        return new SdoMessage(true, 0, 5000, message, ack, ackLength, true);
    }

    public static String CreateSdoWriteString(int nodeNumber, byte[] data) {
        // Formatter adds 256 to negative Byte arguments, so each byte prints as two hex digits.
        // data needs at least eight bytes.
        return String.format("SDO:%04X=%02X%02X%02X%02X%02X%02X%02X%02X", 0x600 + nodeNumber,
        		data[0],
        		data[1],
        		data[2],
        		data[3],
        		data[4],
        		data[5],
        		data[6],
        		data[7]);
    }

    public static String CreateSdoReadString(int nodeNumber, byte[] data) {
        return String.format("SDO:%04X=%02X%02X%02X%02X%02X%02X%02X%02X", 0x580 + nodeNumber,
        		data[0],
        		data[1],
        		data[2],
        		data[3],
        		data[4],
        		data[5],
        		data[6],
        		data[7]);
    }

    public static String CreateSdoSegmentedAckString(int nodeNumber, boolean toggle)
    {
    	byte[] data = new byte[8];
    	data[0] = 0x20;
    	if(toggle) data[0] = 0x30;
		return SdoUtil.CreateSdoReadString(nodeNumber, data);
    }

    public static String CreateSdoSegmentedWriteString(int nodeNumber, boolean toggle, boolean foundEnd,
            int lastSentByte, byte[] data)
    {

        // Overwrites the caller's data[0]: 0x10 is the toggle, 0x01 marks the last segment, and (7
        // - lastSentByte) << 1 counts the unused bytes. For example, toggle, end and lastSentByte
        // 4 give 0x17.
        data[0] = 0;

        if (toggle) {
            data[0] = 0x10;
        }

        if (foundEnd) {
            data[0] = (byte)(data[0] | 0x01);
            int n= 7-lastSentByte;
            n=n<<1;
            data[0] = (byte)(data[0] | n);
        }

        return String.format("SDO:%04X=%02X%02X%02X%02X%02X%02X%02X%02X", 0x600 + nodeNumber,
        		data[0],
        		data[1],
        		data[2],
        		data[3],
        		data[4],
        		data[5],
        		data[6],
        		data[7]);
    }

}
