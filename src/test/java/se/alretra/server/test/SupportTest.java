/*
 * Runs both ends of remote support through a relay started once for the class. requestSupport
 * connects a machine-side SyncManager, which sends its model once connected. giveSupport connects
 * a technician-side RemoteModelCommunication, which puts the received model, or an error code,
 * into a queue. Each test registers the machine first and waits 500 ms before the technician
 * connects, then reads the queue with a 30 s limit.
 */
package se.alretra.server.test;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import se.alretra.microconf.system.communication2.CommunicationFactory;
import se.alretra.microconf.system.communication2.IConnectionStateListener;
import se.alretra.microconf.system.communication2.ISyncListener;
import se.alretra.microconf.system.communication2.RemoteModelCommunication;
import se.alretra.microconf.system.communication2.SyncManager;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.ModelImp;
import servers.SupportRelay;

/**
 * Remote support through the relay stand-in: the machine side (SyncManager) and the technician
 * side (RemoteModelCommunication) as the support dialogs join them.
 */
public class SupportTest {

	@BeforeClass
	public static void startRelay() throws Exception {
		// The relay's main runs on its own daemon thread so it does not keep the JVM alive; a
		// failure there is rethrown only on that thread.
		Thread relay = new Thread(() -> {
			try {
				SupportRelay.main(new String[] { "--user", "tech", "--password", "secret" });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		relay.setDaemon(true);
		relay.start();
		// Gives the relay time to start listening before the first connection.
		Thread.sleep(500);
	}

	private static SyncManager requestSupport(final ModelImp machine, int serial, String pin) {
		// The listener must call sendModel on the manager still being built, so it reads it
		// through this one-element array, which is set before connect is called.
		final SyncManager[] sync = new SyncManager[1];
		sync[0] = new SyncManager(CommunicationFactory.connectSystem(), new ISyncListener() {
			public void onConnected() {
				sync[0].sendModel(machine);
			}

			public void onError(int state) {
			}

			public void onDisconnected() {
			}

			public void onFailed(FailReason reason) {
			}

			public void onInitialized() {
			}
		}, null, null, null);
		// The technician side must give this serial and pin to be joined to this machine.
		sync[0].connect(serial, pin);
		return sync[0];
	}

	/** Connects the technician side; the queue gets the model, or the error code of a refusal. */
	private static BlockingQueue<Object> giveSupport(int serial, String pin, String password) {
		// Each connection adds either the model through the callback or an error code through
		// connectionLost.
		final BlockingQueue<Object> result = new ArrayBlockingQueue<Object>(4);
		RemoteModelCommunication remote = (RemoteModelCommunication) CommunicationFactory.connectRemote(serial, pin, "tech",
				password, model -> result.add(model));
		remote.connect(new IConnectionStateListener() {
			public void connectionLost(int errCode) {
				result.add(errCode);
			}

			public void connectionEstablished(boolean cabinIsConnection, boolean remoteConnection) {
			}

			public void connectionInitalized() {
			}

			public void connectionFailed() {
			}

			public void deviceFound(String pairedDeviceName) {
			}

			public void listChoices() {
			}

			public void discoveryComplete() {
			}

			public void usbScanComplete() {
			}

			public void autoBtConnectStarted() {
			}
		});
		return result;
	}

	@Test
	public void technicianGetsTheModelAndItsChangeReachesTheMachine() throws Exception {
		ModelImp machine = new ModelImp();
		machine.setParameter(40, 1234, false);
		requestSupport(machine, 4711, "4321");
		Thread.sleep(500);

		// poll waits up to 30 s for the relay to pass the machine's model across, and returns null
		// if nothing arrives.
		Object received = giveSupport(4711, "4321", "secret").poll(30, TimeUnit.SECONDS);
		IModel technician = (IModel) received;
		assertEquals(1234, technician.getParameter(40));

		technician.setParameter(40, 999, true);
		// The change travels back through the relay, so the machine's value is checked every 100
		// ms, up to 50 times (about 5 s).
		for (int i = 0; i < 50 && machine.getParameter(40) != 999; i++) {
			Thread.sleep(100);
		}
		assertEquals(999, machine.getParameter(40));
	}

	@Test
	public void wrongPasswordAndUnknownSerialAreRefused() throws Exception {
		// Serial 4712 is registered with pin 1111; 4799 never is, so the second request names an
		// unknown serial.
		requestSupport(new ModelImp(), 4712, "1111");
		Thread.sleep(500);
		// the codes SupportRespondDialog shows: 4 wrong user or password, 3 unknown serial
		assertEquals(4, giveSupport(4712, "1111", "guess").poll(30, TimeUnit.SECONDS));
		assertEquals(3, giveSupport(4799, "1111", "secret").poll(30, TimeUnit.SECONDS));
	}
}
