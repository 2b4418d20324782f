/*
 * Tests drive real Swing components of the configuration GUI and check what they report or send.
 * Dialog tests show a JFrame whose glass pane backs a DialogManager, then dispose the frame at the
 * end. Anything that touches Swing state is pushed onto the event dispatch thread with
 * invokeAndWait. Results that arrive on other threads are awaited by polling against a deadline.
 * Communication is either real, as in the connection test, or a dynamic proxy that only records
 * what is sent.
 */
package se.alretra.gui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import se.alretra.microconf.gui.components.BreakGraphPanel;
import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.components.dialog.ConnectionDialog;
import se.alretra.microconf.gui.components.dialog.DialogManager;
import se.alretra.microconf.gui.components.dialog.SupportRespondDialog;
import se.alretra.microconf.gui.machine.eps.controller.Eps1ODIndexInfo;
import se.alretra.microconf.gui.machine.eps.controller.EpsController;
import se.alretra.microconf.gui.tiltrotator.view.FeederAdvancedCtrl;
import se.alretra.microconf.system.communication2.CommunicationFactory;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.model.ModelImp;
import se.alretra.microconf.system.model.Sdo;

public class DialogTest {

	/**
	 * Ignores both focus callbacks; it is shared by every DialogManager built here, since no test
	 * checks focus.
	 */
	private static final DialogManager.IFocusListener NO_FOCUS = new DialogManager.IFocusListener() {
		public void onFocusLost() {
		}

		public void onFocusReceived() {
		}
	};

	/**
	 * Builds the manager on the same glass pane that is installed in the frame, after the frame is
	 * shown at 800x600.
	 */
	private static DialogManager managerOnAShownFrame(JFrame frame) {
		GlassPane glass = new GlassPane(frame);
		frame.setGlassPane(glass);
		frame.setSize(800, 600);
		frame.setVisible(true);
		return new DialogManager(glass, NO_FOCUS);
	}

	@Test
	public void blockingShowReturnsWhenTheDialogIsClosed() throws Exception {
		JFrame frame = new JFrame();
		DialogManager manager = new DialogManager(new GlassPane(frame), NO_FOCUS);
		final MicroDialog dialog = new MicroDialog(frame, manager);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// showDialogBlocking runs on a worker thread because it only returns once the dialog
		// closes; calling it on the test thread would hang the test.
		Future<Boolean> shown = executor.submit(() -> manager.showDialogBlocking(dialog));
		Thread.sleep(300);
		// After 300 ms the call must still be pending, which shows that it really waits for the
		// dialog.
		assertFalse(shown.isDone());
		// The closing event is sent on the event dispatch thread; it must release the blocked call
		// with true within 5 s.
		SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		assertTrue(shown.get(5, TimeUnit.SECONDS));
		assertFalse(dialog.isVisible());
		executor.shutdown();
		frame.dispose();
	}

	@Test
	public void retryWithNoModuleEndsWithRetryEnabled() throws Exception {
		JFrame frame = new JFrame();
		DialogManager manager = managerOnAShownFrame(frame);
		ConnectionDialog dialog = new ConnectionDialog(frame, manager, state -> { });
		dialog.setCommunication(CommunicationFactory.connectSystem());
		dialog.setModel(new ModelImp());
		// Takes the fourth content-pane component as the Retry button, so changing the dialog's
		// component order breaks this cast.
		JButton retry = (JButton) dialog.getContentPane().getComponent(3);
		dialog.connect();
		// nothing answers on the jd2xx port: the first search and a retry both end with Retry enabled
		for (int attempt = 0; attempt < 2; attempt++) {
			// Each attempt pauses 500 ms, then polls every 100 ms, for at most 15 s in all, until
			// Retry becomes enabled.
			long end = System.currentTimeMillis() + 15000;
			Thread.sleep(500);
			while (!retry.isEnabled() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertTrue(retry.isEnabled());
			// The click starts the second search, which the next pass of the loop waits for.
			SwingUtilities.invokeAndWait(() -> retry.doClick());
		}
		frame.dispose();
	}

	@Test
	public void breakGraphReportsTheDraggedPoint() throws Exception {
		final BreakGraphPanel graph = new BreakGraphPanel();
		graph.setSize(212, 212);
		final List<Point> moved = new ArrayList<Point>();
		final List<Point> released = new ArrayList<Point>();
		// Routes each reported point by its flag: points that are not from a release go to moved,
		// and release points go to released.
		graph.addListener((source, p, mouseReleased) -> (mouseReleased ? released : moved).add(p));
		SwingUtilities.invokeAndWait(() -> {
			graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0, 0, 106, 106, 1, false));
			graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_RELEASED, 0, 0, 56, 156, 1, false));
		});
		// The press at the panel's centre, 106 of 212 px on both axes, must read as (50, 50).
		assertEquals(new Point(50, 50), moved.get(0));
		// y grows upwards: 156 px from the top is a quarter of the height
		assertEquals(new Point(25, 25), released.get(0));
	}

	@Test
	public void feederTabShowsTheModelValuesWhenOpened() throws Exception {
		ModelImp model = new ModelImp();
		// Each index gets the value 700 + index, for example 21 gives 721, so every value can be
		// traced back to a single parameter.
		int[] indices = { 21, 153, 154, 155, 156 };
		for (int index : indices) {
			model.setParameter(index, 700 + index, false);
		}
		FeederAdvancedCtrl tab = new FeederAdvancedCtrl(null);
		tab.registerModel(model);
		SwingUtilities.invokeAndWait(() -> tab.init());
		List<String> texts = new ArrayList<String>();
		// Collects every text field in the tab, so the check does not depend on the layout.
		for (JTextField field : StartTest.findAll(tab, JTextField.class)) {
			texts.add(field.getText());
		}
		for (int index : indices) {
			assertTrue(texts.toString(), texts.contains(String.valueOf(700 + index)));
		}
	}

	@Test
	public void epsXInversionIsWrittenToTheObjectThatIsReadAsX() throws Exception {
		final List<Sdo> sent = new CopyOnWriteArrayList<Sdo>();
		// Records each sendSdo argument. Methods that return boolean get true and all others get
		// null, so the controller runs without a device.
		ICommunication communication = (ICommunication) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ICommunication.class }, (proxy, method, args) -> {
					if (method.getName().equals("sendSdo")) {
						sent.add((Sdo) args[0]);
					}
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				});
		EpsController controller = new EpsController();
		controller.setCommunication(communication);
		controller.registerModel(new ModelImp());
		controller.setXInverted(true);
		// The SDO may be sent from another thread, so the test polls for up to 5 s.
		long end = System.currentTimeMillis() + 5000;
		while (sent.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		// the object that the ePS read list polls as xSign
		assertEquals(Eps1ODIndexInfo.mainIndex_xSign, sent.get(0).getMainIndex());
	}

	@Test
	public void supportRespondForgetsThePasswordOnceRememberIsUnticked() throws Exception {
		// Seeds a stored password in that preferences node, so the first open is expected to show
		// Remember ticked.
		Preferences.userRoot().node("se/alretra/microconf/info").put("remote_pwd", "secret");
		JFrame frame = new JFrame();
		DialogManager manager = managerOnAShownFrame(frame);
		SupportRespondDialog dialog = new SupportRespondDialog((settings, refresh) -> { }, frame, manager, null);
		JCheckBox remember = StartTest.findAll(dialog.getContentPane(), JCheckBox.class).get(0);
		dialog.open();
		// The empty task flushes the work that open queued on the event dispatch thread before the
		// checkbox is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(remember.isSelected());
		SwingUtilities.invokeAndWait(() -> {
			remember.setSelected(false);
			// The response is sent with Remember unticked, and reopening must then show the box
			// unticked.
			dialog.respondAction();
		});
		dialog.open();
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(remember.isSelected());
		frame.dispose();
	}
}
