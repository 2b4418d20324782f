package se.alretra.gui.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

import se.alretra.microconf.gui.Main;

public class StartTest {

	@Test
	public void mainWindowIsBuiltFromTheBundledResources() throws Exception {
		final Main[] main = new Main[1];
		SwingUtilities.invokeAndWait(() -> main[0] = new Main());
		JFrame frame = main[0].getFrame();
		assertTrue(frame.getTitle().contains("5.3.0"));
		List<JMenu> menus = new ArrayList<JMenu>();
		findMenus(frame.getContentPane(), menus);
		assertTrue(menus.size() >= 5);
		for (JMenu menu : menus) {
			assertFalse(menu.getText(), menu.getText().contains("not found"));
		}
		frame.dispose();
	}

	private static void findMenus(Container container, List<JMenu> menus) {
		for (Component component : container.getComponents()) {
			if (component instanceof JMenu) {
				menus.add((JMenu) component);
			} else if (component instanceof Container) {
				findMenus((Container) component, menus);
			}
		}
	}
}
