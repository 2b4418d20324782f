/*
 * Supplies two fixed hex records as storedHexText without reading any stream, so tests can build a
 * bootloader with a null input.
 */
package se.alretra.bootloader.test;

import se.alretra.microconf.system.communication.bootloader.tiltrotator.AbstractHexDataReader;

public class HexTestReader extends AbstractHexDataReader
{
	@Override
	public void readHexData()
	{
		//@formatter:off
		storedHexText = ":100000000C944A000C94270D0C9469000C94690020"+
		":100010000C9469000C9469000C9469000C946900BC";
		//@formatter:on
	}
}
