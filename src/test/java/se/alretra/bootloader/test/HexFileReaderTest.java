/*
 * Tests hex parsing in two readers: HexFileReader's digit conversion and record-to-buffer
 * conversion, and CabinHexFileReader's reading of two input streams to their end when available()
 * reports nothing.
 */
package se.alretra.bootloader.test;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;

import org.junit.Assert;
import org.junit.Test;

import se.alretra.microconf.system.communication.bootloader.cabin.CabinHexFileReader;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.HexFileReader;

public class HexFileReaderTest
{
	@Test
	public void verifyHexToByte()
	{
		HexFileReader hfr = new HexFileReader();
		// Each digit is passed as its byte from getBytes; only digits and upper-case A to F are
		// checked.
		Assert.assertEquals(0x00, hfr.hexToByte("0".getBytes()[0]));
		Assert.assertEquals(0x01, hfr.hexToByte("1".getBytes()[0]));
		Assert.assertEquals(0x02, hfr.hexToByte("2".getBytes()[0]));
		Assert.assertEquals(0x03, hfr.hexToByte("3".getBytes()[0]));
		Assert.assertEquals(0x04, hfr.hexToByte("4".getBytes()[0]));
		Assert.assertEquals(0x05, hfr.hexToByte("5".getBytes()[0]));
		Assert.assertEquals(0x06, hfr.hexToByte("6".getBytes()[0]));
		Assert.assertEquals(0x07, hfr.hexToByte("7".getBytes()[0]));
		Assert.assertEquals(0x08, hfr.hexToByte("8".getBytes()[0]));
		Assert.assertEquals(0x09, hfr.hexToByte("9".getBytes()[0]));
		Assert.assertEquals(0x0A, hfr.hexToByte("A".getBytes()[0]));
		Assert.assertEquals(0x0B, hfr.hexToByte("B".getBytes()[0]));
		Assert.assertEquals(0x0C, hfr.hexToByte("C".getBytes()[0]));
		Assert.assertEquals(0x0D, hfr.hexToByte("D".getBytes()[0]));
		Assert.assertEquals(0x0E, hfr.hexToByte("E".getBytes()[0]));
		Assert.assertEquals(0x0F, hfr.hexToByte("F".getBytes()[0]));
	}
	@Test
	public void verifyHexFileFormat()
	{
		HexFileReader hfr = new HexFileReader();
		// assertArrayEquals also compares length, so convertData must return a buffer of exactly
		// 128*1024 bytes, with everything past the 32 data bytes left at zero.
		byte[] data = new byte[128*1024];
		String hexData = ":100000000C944A000C94270D0C9469000C94690020\r\n" +
							":100010000C9469000C9469000C9469000C946900BC\r\n";	
		
		// The first call's result is dropped; getDataLength then reports 32, the data bytes of the
		// two records together.
		hfr.convertData(hexData);
		Assert.assertEquals(32, hfr.getDataLength());						
		// The expected bytes are the hex pairs of each record's data field, the first record's
		// followed by the second's.
		data[0] = (byte)0x0C;
		data[1] = (byte)0x94;
		data[2] = (byte)0x4A;
		data[3] = (byte)0x00;
		data[4] = (byte)0x0C;
		data[5] = (byte)0x94;
		data[6] = (byte)0x27;
		data[7] = (byte)0x0D;
		data[8] = (byte)0x0C;
		data[9] = (byte)0x94;
		data[10] = (byte)0x69;
		data[11] = (byte)0x00;
		data[12] = (byte)0x0C;
		data[13] = (byte)0x94;
		data[14] = (byte)0x69;
		data[15] = (byte)0x00;
		data[16] = (byte)0x0C;
		data[17] = (byte)0x94;
		data[18] = (byte)0x69;
		data[19] = (byte)0x00;
		data[20] = (byte)0x0C;
		data[21] = (byte)0x94;
		data[22] = (byte)0x69;
		data[23] = (byte)0x00;
		data[24] = (byte)0x0C;
		data[25] = (byte)0x94;
		data[26] = (byte)0x69;
		data[27] = (byte)0x00;
		data[28] = (byte)0x0C;
		data[29] = (byte)0x94;
		data[30] = (byte)0x69;
		data[31] = (byte)0x00;
		// convertData runs a second time on the same text, and the result must be the same filled
		// buffer.
		Assert.assertArrayEquals(data,hfr.convertData(hexData));
	}

	@Test
	public void cabinHexIsReadToTheEndOfAStreamThatHasNothingBuffered() throws Exception
	{
		StringBuilder hex = new StringBuilder();
		// 1000 copies of one record, each ending in CR LF, so each stream holds 1000 lines.
		for (int i = 0; i < 1000; i++) {
			hex.append(":100000000C944A000C94270D0C9469000C94690020\r\n");
		}
		// Two separate streams over the same text; neither ever reports available bytes, so a
		// reader that stops when available() is 0 would read nothing.
		CabinHexFileReader reader = new CabinHexFileReader(notBuffered(hex), notBuffered(hex));
		reader.readFiles();
		// One entry per line is expected in each list.
		Assert.assertEquals(1000, reader.getMasterHexFile().size());
		Assert.assertEquals(1000, reader.getSlaveHexFile().size());
	}

	// Like a network stream, it never reports data as already available.
	private static InputStream notBuffered(CharSequence text)
	{
		return new FilterInputStream(new ByteArrayInputStream(text.toString().getBytes())) {
			@Override
			public int available()
			{
				return 0;
			}
		};
	}
}
