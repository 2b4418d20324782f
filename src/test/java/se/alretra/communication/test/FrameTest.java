/*
 * Checks the text frames: the checksum suffix, and the round trip of a remote command through
 * DataParser.
 */
package se.alretra.communication.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.alretra.microconf.system.communication.DataParser;
import se.alretra.microconf.system.communication.RemoteCommandMessage;
import se.alretra.microconf.system.util.CrcUtils;

public class FrameTest {

	@Test
	public void checksumIsCrc16OfTheFrameText() {
		// CRC-16/CCITT-FALSE of "123456789" is 0x29B1
		assertEquals("123456789#29B1", CrcUtils.addChecksum("123456789"));
	}

	@Test
	public void remoteCommandIsReadBackByDataParser() {
		// Builds "R:9001=head/ramps" and parses it back, so the format written and the format read
		// must agree.
		DataParser parser = new DataParser(new RemoteCommandMessage(9001, "head/ramps").getData());
		assertTrue(parser.isRemoteCommand());
		assertEquals(9001, parser.getRemoteCommandIndex());
		assertEquals("head/ramps", parser.getRemoteCommandValue());
	}
}
