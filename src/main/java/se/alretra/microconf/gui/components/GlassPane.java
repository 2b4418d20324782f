/*
 * A transparent overlay for a frame that draws red text values at given points and, on request, a
 * blurred snapshot of the window beneath it. As an AWT event listener it repaints on each mouse
 * event from inside its frame, so the overlay keeps up with the window. blockMouse switches
 * between letting mouse input pass through and catching it. It also takes or drops the blur
 * snapshot.
 */
package se.alretra.microconf.gui.components;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.graphics.GraphicsUtilities;
import org.jdesktop.swingx.image.GaussianBlurFilter;

public class GlassPane extends JPanel implements AWTEventListener {
	private static final long serialVersionUID = 5081021098935292459L;

	/**
	 * When true, each mouse event with a button prints its position in this pane's coordinates,
	 * even for events from outside the frame.
	 */
	private static boolean logClicks = false;
	private final JFrame frame;
	private BufferedImage backBuffer;
	private BufferedImage blurBuffer;
	/**
	 * Opacity of the blurred layer drawn over the sharp snapshot.
	 */
	private final float alpha = 0.95f;
	/**
	 * Text keyed by position; adding at an equal Point replaces the earlier text, and changes show
	 * at the next repaint.
	 */
	private final Map<Point, String> values = new HashMap<Point, String>();
	private boolean mouseBlocked;

	public GlassPane(final JFrame parentFrame) {
		super(null);
		this.frame = parentFrame;
		setOpaque(false);
	}

	public void addValue(final Point location, final String value) {
		values.put(location, value);
	}

	public void addValue(final Point location, final int value) {
		values.put(location, String.valueOf(value));
	}

	public void removeValue(final Point location) {
		values.remove(location);
	}

	public void removeAllValues() {
		values.clear();
	}

	/**
	 * The blur snapshot is taken once, when this is called, so later changes under the pane stay
	 * out of it until blockMouse is called again with blur true.
	 */
	public void blockMouse(final boolean blockMouse, final boolean blur) {
		this.mouseBlocked = blockMouse;
		if (blur) {
			createBlur();
		} else {
			destroyBlur();
		}
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		if (isVisible()) {
			if (blurBuffer != null) {
				final Graphics2D g2 = (Graphics2D) g.create();

				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				// The sharp snapshot goes first, then the blurred one, stretched back from half
				// width to full size, covers it at 95% opacity.
				g2.drawImage(backBuffer, 0, 0, null);

				g2.setComposite(AlphaComposite.SrcOver.derive(alpha));
				g2.drawImage(blurBuffer, 0, 0, getWidth(), getHeight(), null);
				g2.dispose();
			}
			for (final Map.Entry<Point, String> e : values.entrySet()) {
				g.setColor(Color.RED);
				if (e.getValue() != null) {
					g.drawString(e.getValue(), e.getKey().x, e.getKey().y);
				}
			}
		}
	}

	@Override
	public void eventDispatched(final AWTEvent event) {
		if (event instanceof MouseEvent) {
			final MouseEvent me = (MouseEvent) event;
			if (logClicks && me.getButton() != 0) {
				final Point p = SwingUtilities.convertPoint(
						(Component) me.getSource(), me.getPoint(), this);
				System.out.println("Click: " + p.x + "/" + p.y);
			}

			if (!SwingUtilities.isDescendingFrom(me.getComponent(), frame)) {
				return;
			}
			repaint();
		}
	}

	@Override
	public boolean contains(final int x, final int y) {
		// Returning false makes Swing look past this pane for the mouse target, so input reaches
		// the components below unless blocked.
		if (mouseBlocked) {
			return super.contains(x, y);
		} else {
			return false;
		}
	}

	/**
	 * Needs the pane to sit in a root pane and to have a positive size, because the root is used
	 * unchecked and the image takes these dimensions.
	 */
	private void createBlur() {
		final JRootPane root = SwingUtilities.getRootPane(this);

		this.blurBuffer = GraphicsUtilities.createCompatibleImage(getWidth(),
				getHeight());
		final Graphics2D g2 = this.blurBuffer.createGraphics();
		root.paint(g2);
		g2.dispose();
		// The unblurred capture is kept as backBuffer before blurBuffer is reassigned to the
		// reduced copy.
		this.backBuffer = blurBuffer;

		// Halving the width before the radius-5 Gaussian filter cuts filter work and adds softness
		// when the image is stretched back up.
		blurBuffer = GraphicsUtilities.createThumbnailFast(blurBuffer,
				getWidth() / 2);
		blurBuffer = new GaussianBlurFilter(5).filter(blurBuffer, null);
	}

	private void destroyBlur() {
		this.backBuffer = null;
		this.blurBuffer = null;
	}
}
