/*
 * Starts the Swing application once for the whole class and checks the window it builds. The title
 * and menus must come from the bundled resources. A disconnect followed by two connects must show
 * the active-alarm count only once. Both tests read the shared frame through findAll, and the
 * frame is disposed after the last test.
 */
package se.alretra.gui.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.components.dialog.ConnectionDialog;

public class StartTest {

	// a second Main in the same JVM blocks in its tool view, so the tests share one
	private static final Main[] main = new Main[1];

	@BeforeClass
	public static void start() throws Exception {
		// Main is built on the event dispatch thread, and invokeAndWait blocks until it exists, so
		// every test finds main[0] already set.
		SwingUtilities.invokeAndWait(() -> main[0] = new Main());
	}

	@AfterClass
	public static void stop() {
		main[0].getFrame().dispose();
	}

	@Test
	public void mainWindowIsBuiltFromTheBundledResources() throws Exception {
		JFrame frame = main[0].getFrame();
		assertTrue(frame.getTitle().contains("5.3.0"));
		List<JMenu> menus = findAll(frame.getContentPane(), JMenu.class);
		assertTrue(menus.size() >= 5);
		for (JMenu menu : menus) {
			// StringManager answers an unknown key with a text ending in "not found!", so a menu
			// showing it has a missing key.
			assertFalse(menu.getText(), menu.getText().contains("not found"));
		}
	}

	@Test
	public void reconnectingDoesNotCountTheActiveAlarmsTwice() throws Exception {
		// the offline model is loaded with 173 active alarms
		main[0].onConnectionState(ConnectionDialog.DialogListener.ConnectionState.DISCONNECTED);
		main[0].onConnectionState(ConnectionDialog.DialogListener.ConnectionState.CONNECTED);
		main[0].onConnectionState(ConnectionDialog.DialogListener.ConnectionState.CONNECTED);
		boolean found = false;
		for (JLabel label : findAll(main[0].getFrame().getContentPane(), JLabel.class)) {
			// The trailing space makes the match exact: "173 ..." passes, while a doubled count
			// such as "346 ..." or a longer number such as "1730" fails.
			found |= label.getText() != null && label.getText().startsWith("173 ");
		}
		assertTrue(found);
	}

	/** Every component of the type below the container, in layout order. */
	static <T> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// A matching component's own children are not searched; any other Container is walked
		// depth-first, keeping the getComponents order at each level.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			} else if (component instanceof Container) {
				found.addAll(findAll((Container) component, type));
			}
		}
		return found;
	}
}
