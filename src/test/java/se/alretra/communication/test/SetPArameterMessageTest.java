/*
 * The message listens on eh directly, so raw lines sent there change its state: a matching index
 * acks it, and waitForResponce blocks until an ack or its timeout.
 */
package se.alretra.communication.test;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

import se.alretra.microconf.system.communication.IMessage;
import se.alretra.microconf.system.util.event.EventHandler;

public class SetPArameterMessageTest
{
	SetParameterMessageForTesting message = new SetParameterMessageForTesting(true, 1, 100, 22, 2, false);
	EventHandler eh = new EventHandler();
	
	@Before
	public void setUp() {
		eh.addListener(message);
	}
	
	@Test
	public void testRecognizeAck() throws Exception
	{
		// The reply's value 12 differs from the sent 2, yet it acks: only the index is matched.
		eh.sendEvent("P:22=12");
		Assert.assertEquals(message.getStatus(), IMessage.MessageState.ACKED);
	}

	@Test
	public void testNotMistakingOtherParameterAckForItsOwn() throws Exception
	{
		eh.sendEvent("P:32=12");
		Assert.assertEquals(IMessage.MessageState.IDLE, message.getStatus());
	}
	
	@Test
	public void testThreadCanTimeOutWhileWaitingForResponce() throws Exception
	{
		// Nothing acks here, so the wait ends at the timeout of 100 with state TIMEOUT.
		message.waitForResponce(new Thread());
		
		Assert.assertEquals(IMessage.MessageState.TIMEOUT, message.getStatus());
	}
	
	@Test
	public void testThreadCanReceiveAckWhileWaitingForResponce() throws Exception
	{
		// Started before the wait; sends the ack 100 times about 1 ms apart so one arrives while
		// waiting.
		runAckThread();	
		
		message.waitForResponce(new Thread());
		
		Assert.assertEquals(IMessage.MessageState.ACKED, message.getStatus());
	}

	private void runAckThread()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				for(int i = 0; i < 100; i++){
					eh.sendEvent("P:22=0");
					try {sleep(1);} catch (InterruptedException e) {}
				}
			}
		}.start();
	}
}
