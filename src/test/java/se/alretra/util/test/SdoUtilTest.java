/*
 * Pins the exact text SdoUtils builds for SDO frames: "SDO:", a four-hex-digit identifier, "=",
 * then the payload as uppercase hex. Queries and write strings use 0600 plus the node number,
 * while acks and read strings use 0580 plus the node number. Indexes appear low byte first,
 * followed by the subindex byte.
 */
package se.alretra.util.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import se.alretra.microconf.system.communication.SdoMessage;
import se.alretra.microconf.system.util.SdoUtils;

public class SdoUtilTest {
	@Test
	public void canDoSdoRead() {
		// Index 12288 is 0x3000 and is written as "0030", then subindex 05 follows. Command byte
		// 40 leads and four zero bytes pad the rest.
		assertEquals("SDO:0601=4000300500000000", SdoUtils.CreateSdoReadQuery(1, 12288, 5));
		assertEquals("SDO:0602=4001300A00000000", SdoUtils.CreateSdoReadQuery(2, 12289, 10));
		// 1552 is 0x0610, so it becomes "1006", and subindex 147 becomes "93".
		assertEquals("SDO:0603=4010069300000000", SdoUtils.CreateSdoReadQuery(3, 1552, 147));
		assertEquals("SDO:0604=4070200100000000", SdoUtils.CreateSdoReadQuery(4, 8304, 1));
		assertEquals("SDO:0605=4050300300000000", SdoUtils.CreateSdoReadQuery(5, 12368, 3));
	}
	
	@Test
	public void canDoSdoWrite() {
		// Command 23 leads, then the index and subindex. The value 305419896 (0x12345678) is
		// written low byte first as "78563412".
		assertEquals("SDO:0601=2300300578563412", SdoUtils.CreateSdoWriteQuery(1, 12288, (byte)5, 4, 305419896));
	}
	
	@Test
	public void canCreateSdoWriteAck() {
		assertEquals("SDO:0581=6000300500000000", SdoUtils.CreateSdoWriteAck(1, 12288, (byte)5));
	}
	
	@Test
	public void canCreateSdoReadAck() {
		// The read ack is only four bytes long. 12368 is 0x3050, written "5030", and node 5 gives
		// identifier 0585.
		assertEquals("SDO:0585=40503003", SdoUtils.CreateSdoReadAck(5, 12368, (byte)3));
	}
	
	@Test
	public void canCreateSdoMessage() {
		SdoMessage readMessage = SdoUtils.CreateSdoMessage(SdoUtils.CreateSdoReadQuery(5, 12368, (byte)3),SdoUtils.CreateSdoReadAck(5, 12368, (byte)3));
		SdoMessage writeMessage = SdoUtils.CreateSdoMessage(SdoUtils.CreateSdoWriteQuery(5, 12288, (byte)5, 4, 305419896),SdoUtils.CreateSdoWriteAck(5, 12288, (byte)5));
		
		assertEquals(true, readMessage.isAck(SdoUtils.CreateSdoReadAck(5, 12368, (byte)3)));
		// The ack passed here carries subindex 3 while the message was built with 5, and isAck is
		// still expected to return true.
		assertEquals(true, writeMessage.isAck(SdoUtils.CreateSdoWriteAck(5, 12288, (byte)3)));
	}
	
	@Test
	public void canCreateSdoWriteString() {
		byte[] arr = new byte[8];
		arr[0] = 0x12;
		arr[1] = 0x34;
		arr[2] = 0x56;
		arr[3] = 0x78;
		arr[4] = (byte) 0x9A;
		arr[5] = (byte) 0xBC;
		arr[6] = (byte) 0xDE;
		arr[7] = (byte) 0xFA;
		assertEquals("SDO:0601=123456789ABCDEFA", SdoUtils.CreateSdoWriteString(1,arr));
	}
	
	@Test
	public void canCreateSdoReadString() {
		byte[] arr = new byte[8];
		arr[0] = 0x12;
		arr[1] = 0x34;
		arr[2] = 0x56;
		arr[3] = 0x78;
		arr[4] = (byte) 0x9A;
		arr[5] = (byte) 0xBC;
		arr[6] = (byte) 0xDE;
		arr[7] = (byte) 0xFA;
		// The bytes are copied in order, and node 4 gives identifier 0584.
		assertEquals("SDO:0584=123456789ABCDEFA", SdoUtils.CreateSdoReadString(4,arr));
		
	}
	
	@Test
	public void canCreateSdoSegmentedAck() {
		// The flag changes only the first byte, from 20 to 30.
		assertEquals("SDO:0584=2000000000000000", SdoUtils.CreateSdoSegmentedAckString(4,false));
		assertEquals("SDO:0584=3000000000000000", SdoUtils.CreateSdoSegmentedAckString(4,true));
	}
	
	@Test
	public void canCreateSdoSegmentedWriteString() {
		byte[] arr = new byte[8];
		arr[0] = 0x0;
		arr[1] = 0x34;
		arr[2] = 0x56;
		arr[3] = 0x78;
		arr[4] = (byte) 0x9A;
		arr[5] = (byte) 0xBC;
		arr[6] = (byte) 0xDE;
		arr[7] = (byte) 0xFA;
		// With both flags false and 0, the first byte stays 00 and the remaining bytes are copied
		// unchanged.
		assertEquals("SDO:0604=003456789ABCDEFA", SdoUtils.CreateSdoSegmentedWriteString(4, false, false, 0, arr));
	}
}
