/*
 * Checks SdoMessage.isAck: a reply equal to the expected ack string is accepted, while one
 * differing only in the first character after '=' is rejected.
 */
package se.alretra.communication.test;

import org.junit.Assert;
import org.junit.Test;

import se.alretra.microconf.system.communication.SdoMessage;

public class SdoMessageTest
{
	@Test
	public void canAckSdoQuery()
	{
		SdoMessage msg = new SdoMessage(false, 0, 0, "SDO:0601=4000300000000000", "SDO:0581=6000300001020304", 0, false);
		Assert.assertEquals(true, msg.isAck("SDO:0581=6000300001020304"));
	}
	@Test
	public void wrongAckFails()
	{
		SdoMessage msg = new SdoMessage(false, 0, 0, "SDO:0601=4000300000000000", "SDO:0581=6000300001020304", 0, false);
		Assert.assertEquals(false, msg.isAck("SDO:0581=8000300001020304"));
	}
}
