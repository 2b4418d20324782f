/*
 * Keeps one shared support state and broadcasts state changes to listeners registered through a
 * single EventHandler. The support state starts as offline. Connection events carry only the type
 * the caller passes in and hold no state here. Support changes are sent as an event holding the
 * previous and the new value. Both event classes are inner classes, so each event object keeps a
 * reference to the instance that created it.
 */
package se.alretra.microconf;

import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;

public class GlobalStatehandler {

	public enum ConnectionChangeEventmMainType {
		MODEL_INITLIALIZED
	}

	public enum StateType {
		Support, Connection
	}

	public static enum SupportState {
		offline, isSupportResponse, isSupportRequest
	}

	private volatile static GlobalStatehandler instance = new GlobalStatehandler();

	private final EventHandler eventhandler = new EventHandler();

	SupportState supportState;

	public static GlobalStatehandler getInstance() {
		return instance;
	}

	private GlobalStatehandler() {
		supportState = SupportState.offline;
	}

	public void addListener(IListener l) {
		eventhandler.addListener(l);
	}

	/**
	 * Despite its name, this method unregisters the given listener from the same handler that
	 * addListener fills.
	 */
	public void addRemove(IListener l) {
		eventhandler.removeListener(l);
	}

	public void sendGlobalConnectionStateChangedEvent(
			ConnectionChangeEventmMainType type) {
		GlobalConnectionStateChangedEvent globalConnectionStateChengedEvent = new GlobalConnectionStateChangedEvent(
				type);
		eventhandler.sendEvent(globalConnectionStateChengedEvent);
	}

	public class GlobalConnectionStateChangedEvent {
		public final ConnectionChangeEventmMainType mainType;

		public GlobalConnectionStateChangedEvent(
				ConnectionChangeEventmMainType mainType) {
			this.mainType = mainType;
		}
	}

	public class GlobalStateChengedEvent {
		public final StateType mainType;
		public final Object currentState;
		public final Object newState;

		public GlobalStateChengedEvent(StateType stateType,
				Object currentState, Object newState) {
			mainType = stateType;
			this.currentState = currentState;
			this.newState = newState;
		}
	}

	/**
	 * The event is built with the field's old value before the assignment, so currentState holds
	 * the prior state and newState the given one. Passing the same state twice still sends an
	 * event, with both values equal.
	 */
	public void setSupportState(SupportState supportState) {
		eventhandler.sendEvent(new GlobalStateChengedEvent(StateType.Support,
				this.supportState, supportState));
		this.supportState = supportState;
	}

}
