/*
 * Checks three model rules without a window. Parameter names and ids must convert both ways.
 * Heartbeat SDO lines must reach listeners as NMT state events. The unlock validator must refuse
 * the given codes.
 */
package se.alretra.model.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import se.alretra.microconf.CanConnectionStateHandler;
import se.alretra.microconf.Config;
import se.alretra.microconf.UnlockValidator;
import se.alretra.microconf.system.model.Sdo;
import se.alretra.microconf.system.model.SystemParameters;
import se.alretra.microconf.system.util.event.IListener;

public class CoreRulesTest {

	@Test
	public void parameterNamesMapBothWays() {
		int id = SystemParameters.getId("CAT_PWM_INFO");
		assertEquals("CAT_PWM_INFO", SystemParameters.getName(id));
		// An unknown name gives -1 rather than an exception.
		assertEquals(-1, SystemParameters.getId("NO_SUCH_PARAMETER"));
	}

	@Test
	public void heartbeatBecomesNmtStateEventOfItsNode() {
		final List<Object> events = new ArrayList<Object>();
		CanConnectionStateHandler handler = CanConnectionStateHandler.getInstance();
		// The handler is a shared singleton and the test never removes this listener; events
		// collects everything the handler reports.
		handler.addListener(new IListener() {
			public void eventOccured(Object event) {
				events.add(event);
			}
		});
		handler.sdoChanged(new Sdo("SDO:058C=4BFE5F0105000000"));
		handler.sdoChanged(new Sdo("SDO:070C=0500000000000000"));
		// Of the two lines fed in, exactly one must produce an event, and it must be for node 12
		// in state 5.
		assertEquals(1, events.size());
		CanConnectionStateHandler.NMTStateEvent event = (CanConnectionStateHandler.NMTStateEvent) events.get(0);
		assertEquals(12, event.nodeId);
		assertEquals(5, event.state);
	}

	@Test
	public void unlockCodesAreRefused() {
		assertFalse(UnlockValidator.isValid(12345, Config.UNLOCK_BACKDOOR));
		assertFalse(UnlockValidator.isValid(0xFFFF, "ABCD-EFGH-JKLM"));
	}
}
