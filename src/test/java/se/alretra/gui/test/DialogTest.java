package se.alretra.gui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import se.alretra.microconf.gui.components.BreakGraphPanel;
import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.components.dialog.DialogManager;

public class DialogTest {

	@Test
	public void blockingShowReturnsWhenTheDialogIsClosed() throws Exception {
		JFrame frame = new JFrame();
		DialogManager manager = new DialogManager(new GlassPane(frame), new DialogManager.IFocusListener() {
			public void onFocusLost() {
			}

			public void onFocusReceived() {
			}
		});
		final MicroDialog dialog = new MicroDialog(frame, manager);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<Boolean> shown = executor.submit(() -> manager.showDialogBlocking(dialog));
		Thread.sleep(300);
		assertFalse(shown.isDone());
		SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		assertTrue(shown.get(5, TimeUnit.SECONDS));
		assertFalse(dialog.isVisible());
		executor.shutdown();
		frame.dispose();
	}

	@Test
	public void breakGraphReportsTheDraggedPoint() throws Exception {
		final BreakGraphPanel graph = new BreakGraphPanel();
		graph.setSize(212, 212);
		final List<Point> moved = new ArrayList<Point>();
		final List<Point> released = new ArrayList<Point>();
		graph.addListener((source, p, mouseReleased) -> (mouseReleased ? released : moved).add(p));
		SwingUtilities.invokeAndWait(() -> {
			graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0, 0, 106, 106, 1, false));
			graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_RELEASED, 0, 0, 56, 156, 1, false));
		});
		assertEquals(new Point(50, 50), moved.get(0));
		// y grows upwards: 156 px from the top is a quarter of the height
		assertEquals(new Point(25, 25), released.get(0));
	}
}
