package se.alretra.microconf;

import se.alretra.microconf.system.communication2.NMTStateListener;
import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;

/**
 * Turns the CAN heartbeats that reach the model into NMT state events for the CAN connection
 * indicators.
 */
public class CanConnectionStateHandler extends NMTStateListener {

	/**
	 * One shared instance, so every listener added through getInstance hears the same heartbeats.
	 */
	private static final CanConnectionStateHandler instance = new CanConnectionStateHandler();

	private final EventHandler eventHandler = new EventHandler();

	public static CanConnectionStateHandler getInstance() {
		return instance;
	}

	public void addListener(IListener listener) {
		eventHandler.addListener(listener);
	}

	/**
	 * The node id is the low seven bits of the heartbeat COB-ID, for example 0x70C is node 12.
	 */
	@Override
	protected void onHeartbeat(int cobId, int state) {
		// A COB-ID above 0x7F still gives a node id in 0..127, because only the low seven bits are
		// kept.
		eventHandler.sendEvent(new NMTStateEvent(cobId & 0x7F, state));
	}

	/**
	 * Carries the node id already masked and the NMT state exactly as the heartbeat reported it.
	 */
	public static class NMTStateEvent {
		public final int nodeId;
		public final int state;

		public NMTStateEvent(int nodeId, int state) {
			this.nodeId = nodeId;
			this.state = state;
		}
	}
}
