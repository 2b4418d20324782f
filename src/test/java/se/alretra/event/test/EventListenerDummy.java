/*
 * A listener that keeps only the last event object it receives, which is null until the first
 * call.
 */
package se.alretra.event.test;

import se.alretra.microconf.system.util.event.IListener;

public class EventListenerDummy implements IListener {
	
	Object event = null;

	@Override
	public void eventOccured(Object event) {
		this.event = event;
	}
	
	public Object getEvent(){
		return event;
	}

}
