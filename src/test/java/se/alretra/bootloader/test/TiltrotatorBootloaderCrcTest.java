/*
 * Checks TiltrotatorBootloaderCrc against a fixed expected value for the 32 bytes 0 to 31, passing
 * the whole array length.
 */
package se.alretra.bootloader.test;

import org.junit.Assert;
import org.junit.Test;

import se.alretra.microconf.system.communication.bootloader.tiltrotator.TiltrotatorBootloaderCrc;

public class TiltrotatorBootloaderCrcTest
{
	@Test
	public void canCalculateCrc()
	{
		byte[] data = new byte[32];
		int length = 32;
		for(int i = 0; i < length; i++)
			data[i] = (byte)i;
		TiltrotatorBootloaderCrc crc = new TiltrotatorBootloaderCrc();
		Assert.assertEquals(9139, crc.calculateCrc(data, length));
	}
}
