/*
 * Drives a real RxTxCommunicationHandler over SerialCommunicationFake, which records what the
 * handler writes and injects received lines. Results are checked after Thread.sleep, since sends,
 * retries, timeouts and events complete in the background, so the waits are timing-sensitive.
 * JUnit builds a fresh handler and fake per test, and setup registers the three listener dummies.
 */
package se.alretra.communication.test;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

import se.alretra.event.test.EventListenerDummy;
import se.alretra.microconf.system.communication.IMessage;
import se.alretra.microconf.system.communication.RxTxCommunicationHandler;
import se.alretra.microconf.system.communication.DataParser;
import se.alretra.microconf.system.util.UpdateEvent;

public class RxTxCommunicationHandlerTest
{
	/**
	 * Five lines with a repeat and two values for index 2; assertFiveMessages expects all five
	 * written in this order, so the handler must neither merge nor reorder them.
	 */
	String[] data = { "P:0001=2", "P:0001=2", "P:0002=2", "P:0003=2", "P:0002=4" };

	SerialCommunicationFake comFake = new SerialCommunicationFake();
	RxTxCommunicationHandler handler = new RxTxCommunicationHandler(comFake);	
	EventListenerDummy connectionLostlistener = new EventListenerDummy();
	EventListenerDummy updateEventlistener = new EventListenerDummy();
	EventListenerDummy messageLostEventlistener = new EventListenerDummy();

	@Before
	public void setup()
	{
		handler.addConnectionLostEventListener(connectionLostlistener);
		handler.addUpdateEventListener(updateEventlistener);
		handler.addMessageLostEventListener(messageLostEventlistener);
	}
	
	@Test
	public void testCanSendMessage() throws Exception
	{
		sendFiveSetParametereMessages(1);
		
		Thread.sleep(60);
		
		assertFiveMessages(0);
		
	}
	
	@Test
	public void testCanReSendSendMessage() throws Exception
	{
		// Retries 3 with timeout 1: the first send plus three resends fill positions 0 to 3, and
		// the five later messages follow at 4 to 8.
		handler.sendMessage(new SetParameterMessageForTesting(true, 3, 1, 99, 0, false));
		sendFiveSetParametereMessages(1);
		
		Thread.sleep(200);
		
		Assert.assertTrue(comFake.getMessage(0).getData().equals("P:0099=0"));
		Assert.assertTrue(comFake.getMessage(1).getData().equals("P:0099=0"));
		Assert.assertTrue(comFake.getMessage(2).getData().equals("P:0099=0"));
		Assert.assertTrue(comFake.getMessage(3).getData().equals("P:0099=0"));
		
		assertFiveMessages(4);
		
	}
	
	@Test
	public void testDontResendMessageWhenAcked() throws Exception
	{
		// Timeout 10000 keeps this message waiting until the injected reply acks it; P:99=0
		// matches although the message is written as P:0099=0.
		handler.sendMessage(new SetParameterMessageForTesting(true, 1, 10000, 99, 0, false));
		sendFiveSetParametereMessages(1);
		Thread.sleep(20);
		comFake.sendEvent("P:99=0");
		Thread.sleep(80);
		Assert.assertTrue(comFake.getMessage(0).getData().equals("P:0099=0"));
		// Only one copy of the acked message precedes the five, which start at position 1.
		assertFiveMessages(1);
	}
	
	@Test
	public void testSendsConnectionLostEvent() throws Exception
	{
		// After kill every write throws IOException, which must raise connection lost within 5 ms.
		comFake.kill();
		handler.sendMessage(new SetParameterMessageForTesting(true, 1, 0, 99, 0, false));
		Thread.sleep(5);
		Assert.assertNotNull(connectionLostlistener.getEvent());
	}

	@Test
	public void testSendsUpdateEvent() throws Exception
	{
		UpdateEvent event;
		comFake.sendEvent("P:22=2");
		Thread.sleep(5);
		event = (UpdateEvent) updateEventlistener.getEvent();
		Assert.assertEquals(UpdateEvent.Type.PARAMETER, event.type);
		Assert.assertEquals(event.index, 22);
		Assert.assertEquals(event.value, 2);
		
		comFake.sendEvent("C:22=2");
		event = (UpdateEvent) updateEventlistener.getEvent();
		Thread.sleep(5);
		Assert.assertEquals(UpdateEvent.Type.COMMAND, event.type);
	}
	
	@Test
	public void testSdoRepliesKeepHeartbeat() throws Exception
	{
		// A screen that only polls SDOs gets nothing but SDO replies; these must count as proof
		// of life past the four intervals (about 3.6 s) that raise "No heartbeat".
		handler.setHeartbeatEnabled(true);
		// Twenty replies 250 ms apart span about 5 s, past the limit in the comment above.
		for (int i = 0; i < 20; i++)
		{
			comFake.sendEvent("SDO:058F=4B00100100000000");
			Thread.sleep(250);
		}
		Assert.assertNull(connectionLostlistener.getEvent());
	}
	
	@Test
	public void testSendsMessageLostEvent() throws Exception
	{
		// Retries 2 with timeout 1 and no reply: once the resends run out, the message itself is
		// the lost-message event.
		handler.sendMessage(new SetParameterMessageForTesting(true, 2, 1, 99, 0, false));
		Thread.sleep(80);
		IMessage lostMessage = (IMessage) messageLostEventlistener.getEvent();
		Assert.assertEquals(lostMessage.getData(), "P:0099=0" );
	}
	
	@Test
	public void testDontSendsMessageLostEventIfAckIsNotNeeded() throws Exception
	{
		// With needAck false no ack is awaited, so no lost event may follow.
		handler.sendMessage(new SetParameterMessageForTesting(false, 0, 1, 99, 0, false));
		Thread.sleep(10);
		Assert.assertNull(messageLostEventlistener.getEvent());
	}
	
	/**
	 * Each line is parsed back into index and value and rebuilt as a message needing an ack with
	 * no retries, so every one ends in TIMEOUT.
	 */
	private void sendFiveSetParametereMessages(int timeout)
	{
		for (int i = 0; i < data.length; i++)
		{
			DataParser p = new DataParser(data[i]);
			IMessage message = new SetParameterMessageForTesting(true, 0, timeout, p.getIndex(), p.getValue(), false);
			handler.sendMessage(message);
		}
	}

	/**
	 * i is the position of the first of the five among written messages; matching text also shows
	 * the message writes the index padded to four digits, as in P:0001=2.
	 */
	private void assertFiveMessages(int i)
	{
		for (int j = 0; j < data.length; j++)
		{
			Assert.assertTrue(comFake.getMessage(j + i).getData().equals(data[j]));
			Assert.assertEquals(IMessage.MessageState.TIMEOUT, ((SetParameterMessageForTesting) comFake.getMessage(j + i)).getStatus());
		}
	}
}
