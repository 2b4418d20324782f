package se.alretra.device.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.intel.bluetooth.emu.EmuServer;

import se.alretra.microconf.system.communication2.CabinModuleCommunication;
import se.alretra.microconf.system.communication2.CommunicationFactory;
import se.alretra.microconf.system.communication2.IConnectionStateListener;
import se.alretra.microconf.system.model.ModelImp;

/**
 * Bluetooth through BlueCove's emulator: the cabin-module stand-in offers its serial port on one
 * emulated adapter, the program's scanner finds it by name from another, and the model loads over
 * that link. No USB device answers (nothing listens on the jd2xx port).
 */
public class BluetoothTest {

	@Test
	public void cabinModuleIsFoundAndTheModelLoadsOverBluetooth() throws Exception {
		// the emulator's server, here, and the cabin-module stand-in as a device of its own in
		// another JVM; this JVM is the PC's adapter
		System.setProperty("bluecove.emulator.properties", "stubs/bluecove.emulator.properties");
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		// The emulator server starts only after the properties above are set, so it and this JVM's
		// adapter run on the same settings.
		EmuServer.main(new String[0]);
		Process device = new ProcessBuilder("java", "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
				"-Dbluecove.deviceAddress=0B1000012345", "-cp", System.getProperty("java.class.path"),
				"cabinmodule.CabinModuleStandIn", "--bluetooth", "--port", "17532").inheritIO().start();
		// There is no readiness signal from the server or the child, so a fixed pause stands in
		// for one.
		Thread.sleep(3000);

		ModelImp model = new ModelImp();
		final CabinModuleCommunication comm = (CabinModuleCommunication) CommunicationFactory.connectSystem();
		comm.setModel(model);
		// add throws IllegalStateException once 8 names are waiting unread.
		final BlockingQueue<String> found = new ArrayBlockingQueue<String>(8);
		final CountDownLatch loaded = new CountDownLatch(1);
		comm.connect(new IConnectionStateListener() {
			public void deviceFound(String pairedDeviceName) {
				found.add(pairedDeviceName);
			}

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

			public void listChoices() {
			}

			public void discoveryComplete() {
			}

			public void usbScanComplete() {
			}

			public void autoBtConnectStarted() {
			}
		});
		// poll returns null if no device is named within 60 s, and the name check below then
		// fails.
		String name = found.poll(60, TimeUnit.SECONDS);
		assertEquals("Alretra-DC2 (U12345)", name);
		comm.connect(name);
		assertTrue("model loaded", loaded.await(60, TimeUnit.SECONDS));
		assertEquals("5.3.0", model.getSystemInfo(0));
		// 12345 is also the number in the device name asserted above.
		assertEquals(12345, Integer.parseInt(model.getSystemInfo(8)));
		comm.disconnect();
		device.destroy();
	}
}
