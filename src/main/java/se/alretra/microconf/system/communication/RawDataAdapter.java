/*
 * Turns raw string messages from a communication handler into typed callbacks on an update
 * listener. The constructor subscribes to the handler, eventOccured parses each message and
 * forwards it, and destory unsubscribes.
 */
package se.alretra.microconf.system.communication;

import se.alretra.microconf.system.util.event.IListener;

public class RawDataAdapter implements IListener {

	private final IUpdateEventListener observer;

	private final ICommunicationHandler communicationHandler;

	public RawDataAdapter(final ICommunicationHandler communicationHandler, final IUpdateEventListener observer) {
		this.communicationHandler = communicationHandler;
		communicationHandler.addRawDataListener(this);
		this.observer = observer;
	}

	@Override
	public void eventOccured(final Object event) {
		// The event is cast to String, so any other object throws ClassCastException. The checks
		// run in this order, and only the first match is forwarded; a message that matches none of
		// them is dropped.
		final DataParser parser = new DataParser((String) event);
		if (parser.isSetParameterResponse()) {
			observer.parameterEventOccured(parser.getIndex(), parser.getValue());
		} else if (parser.isValueResponse()) {
			observer.valueEventOccured(parser.getIndex(), parser.getValue());
		} else if (parser.getAlarm() != null) {
			observer.alarmEventoccured(parser.getAlarm());
		} else if (parser.isAskToolParameterResponse()) {
			observer.toolParameterEventOccured(parser.getToolIndex(), parser.getToolParameterIndex(), parser.getValue());
		} else if (parser.isSetToolParameterMessage()) {
			// Low byte of the index is the tool index, high byte the tool parameter index
			observer.toolParameterEventOccured(parser.getIndex() & 0xFF, (parser.getIndex() & 0xFF00) >> 8,
					parser.getValue());
		} else if (parser.isSdoMessage()) {
			observer.sdoEventOccured(parser.getSdo());
		}
	}

	/**
	 * Callbacks continue until this removes the adapter from the handler's raw data listeners.
	 */
	public void destory() {
		communicationHandler.removeRawDataListener(this);
	}
}
