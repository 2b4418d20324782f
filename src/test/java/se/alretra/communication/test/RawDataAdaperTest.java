/*
 * Feeds raw lines through CommuncationHandlerMock into a RawDataAdapter and checks the index and
 * value it hands to UpdateEventListenerMock.
 */
package se.alretra.communication.test;

import junit.framework.Assert;

import org.junit.Test;

import se.alretra.microconf.system.communication.RawDataAdapter;

public class RawDataAdaperTest
{
	@Test
	public void testCanParseParameter() throws Exception
	{
		UpdateEventListenerMock updateEventListener = new UpdateEventListenerMock();
		CommuncationHandlerMock ch = new CommuncationHandlerMock();
		
		// The adapter is not kept; the test relies on it registering with ch, since
		// sendRawDataEvent calls whatever listener the mock holds.
		new RawDataAdapter(ch, updateEventListener);

		ch.sendRawDataEvent("P:123=10");
		
		Assert.assertEquals(updateEventListener.parameterIndex, 123); 
		Assert.assertEquals(updateEventListener.parameterValue, 10);
	}
	
	@Test
	public void testCanParseValue() throws Exception
	{
		UpdateEventListenerMock updateEventListener = new UpdateEventListenerMock();
		CommuncationHandlerMock ch = new CommuncationHandlerMock();
		
		new RawDataAdapter(ch, updateEventListener);
		
		ch.sendRawDataEvent("V:2=1");

		Assert.assertEquals(2, updateEventListener.valueIndex); 
		Assert.assertEquals(1, updateEventListener.valueValue);
	} 
	
}
