package se.alretra.device.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import cabinmodule.CabinModuleStandIn;
import se.alretra.microconf.system.communication2.CabinModuleCommunication;
import se.alretra.microconf.system.communication2.CommunicationFactory;
import se.alretra.microconf.system.communication2.IConnectionStateListener;
import se.alretra.microconf.system.hexfiles.HexFileLoader;
import se.alretra.microconf.system.model.ModelImp;

/**
 * The program's own connection classes against the cabin-module stand-in, reached through the
 * jd2xx stand-in on the port of -Djd2xx.port (set for the tests in pom.xml).
 */
public class CabinModuleTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		Thread device = new Thread(() -> {
			try {
				CabinModuleStandIn.main(new String[] { "--port", System.getProperty("jd2xx.port") });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		device.setDaemon(true);
		device.start();
		Thread.sleep(500);
	}

	/** Connects and loads the model the way Main does: connect, then connectApplicationModel. */
	private static CabinModuleCommunication connect(ModelImp model) throws InterruptedException {
		final CabinModuleCommunication comm = (CabinModuleCommunication) CommunicationFactory.connectSystem();
		comm.setModel(model);
		final CountDownLatch loaded = new CountDownLatch(1);
		comm.connect(new IConnectionStateListener() {
			// Model loading is started from the established callback, and the latch opens only
			// when connectionInitalized reports that the load has finished.
			public void connectionEstablished(boolean bootloader, boolean usb) {
				comm.connectApplicationModel(null);
			}

			public void connectionInitalized() {
				loaded.countDown();
			}

			public void connectionFailed() {
			}

			public void connectionLost(int errCode) {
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
		assertTrue("model loaded", loaded.await(60, TimeUnit.SECONDS));
		return comm;
	}

	@Test
	public void connectLoadAndWriteAParameterThatIsReadBack() throws Exception {
		ModelImp model = new ModelImp();
		CabinModuleCommunication comm = connect(model);
		assertEquals("5.3.0", model.getSystemInfo(0));
		assertTrue(model.getParameter(98) >= 1);
		// Always writes a value that differs from the current one, so the read-back shows the
		// write took effect: 300 becomes 310, and anything else becomes 300.
		int value = model.getParameter(12) == 300 ? 310 : 300;
		model.setParameter(12, value, true);
		// Gives the write time to reach the device before the link is closed.
		Thread.sleep(1500);
		comm.disconnect();

		// A new model on a new connection, so the value checked comes from the device and not from
		// the first model.
		ModelImp reloaded = new ModelImp();
		connect(reloaded).disconnect();
		assertEquals(value, reloaded.getParameter(12));
	}

	@Test
	public void bootloadersAcceptAGoodImageAndRefuseACorruptOne() throws Exception {
		CabinModuleCommunication comm = connect(new ModelImp());
		InputStream tiltrotator = HexFileLoader.getModuleHex(HexFileLoader.TILTROTATOR, "5.3.0");
		assertTrue("tiltrotator CRC accepted", comm.runBootloader(e -> { }, e -> { }, true, false, null, null, tiltrotator));

		// one data byte of the master image changed, its row checksum left as it was
		String master = new String(HexFileLoader.getModuleHex(HexFileLoader.MASTER, "5.3.0").readAllBytes());
		// In an Intel HEX record, index 9 is the first hex digit of the first data byte, after the
		// colon, length, address and type fields; swapping it between '0' and '1' always changes
		// it.
		String corrupt = master.substring(0, 9) + (master.charAt(9) == '0' ? '1' : '0') + master.substring(10);
		assertFalse("cabin image refused", comm.runBootloader(e -> { }, e -> { }, false, true,
				new ByteArrayInputStream(corrupt.getBytes()), HexFileLoader.getModuleHex(HexFileLoader.SLAVE, "5.3.0"), null));
		comm.disconnect();
	}
}
