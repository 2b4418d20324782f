/*
 * Tests that EventHandler delivers an event object to every registered listener, and that a
 * removed listener gets nothing. Under JUnit each test runs on a new instance, so every test
 * starts with a fresh handler.
 */
package se.alretra.event.test;

import junit.framework.Assert;

import org.junit.Test;

import se.alretra.microconf.system.util.event.EventHandler;

public class EventHandlerTest {
	
	EventHandler handler = new EventHandler();
	
	EventListenerDummy[] listeners;
	
	Integer eventObjectAsInteger = 99;
	
	
	@Test
	public void testHandlerCanRegisterListenerAndSendEvent() throws Exception {
		// This local shadows the field and has the same value.
		Integer eventObjectAsInteger = 99;
		
		EventListenerDummy listener = new EventListenerDummy();
		handler.addListener(listener);
		handler.sendEvent(eventObjectAsInteger);
		Assert.assertEquals(eventObjectAsInteger,listener.getEvent());
	}
	
	@Test
	public void testHandlerCanHandleMultipleListeners() throws Exception {
		SetUpListeners();
		handler.sendEvent(eventObjectAsInteger);

		for(EventListenerDummy l: listeners){
			// getEvent returns Object, so 99 is boxed and compared to the delivered Integer with
			// equals.
			Assert.assertEquals(l.getEvent(),99);
		}
	}
	
	@Test
	public void testHandlerCanRemoveListener() throws Exception {
		SetUpListeners();
		// Removes only the sixth listener. The loop below expects it to stay null while the other
		// nine receive 99.
		handler.removeListener(listeners[5]);
		handler.sendEvent(eventObjectAsInteger);

		for(EventListenerDummy l: listeners){
			if(l!=listeners[5]){
				Assert.assertEquals(l.getEvent(),99);
			}
			else{
				Assert.assertNull(l.getEvent());
			}
		}
	}
	
	
	/**
	 * Creates ten listeners and registers each one with the shared handler in index order.
	 */
	private void SetUpListeners() {
		listeners = new EventListenerDummy[10];
		for(int i = 0; i<listeners.length;i++){
			listeners[i] = new EventListenerDummy();
			handler.addListener(listeners[i]);
		}
	}

}
