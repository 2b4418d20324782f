/*
 * Maps mouse positions inside a padded plot area to 0..100 curve coordinates, stores them in one
 * shared break point and redraws both segments from it. Press and drag report each move with
 * mouseReleased false, and the release reports true. The setters move the point or the mark
 * without calling listeners. Painting converts back through toScreenX and toScreenY, so a point
 * set by the mouse lands under the cursor, up to rounding.
 */
package se.alretra.microconf.gui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import se.alretra.microconf.Config;

/**
 * A response curve on 0..100 axes (y upwards) in two straight segments, from (0,0) through a
 * break point to (100,100). The break point is dragged with the mouse; listeners hear every move
 * and, separately, the release. An optional mark line shows a live value.
 */
public class BreakGraphPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public interface IListener {
		void valueChanged(BreakGraphPanel source, Point p, boolean mouseReleased);
	}

	/**
	 * Pixels kept between each panel edge and the 0 and 100 lines of the plot.
	 */
	private static final int PADDING = 6;

	private final List<IListener> listeners = new ArrayList<IListener>();
	private final Point breakPoint = new Point(50, 50);
	/**
	 * -1 means no mark has been set yet, so nothing is drawn; setYMarkPoint clamps, so after its
	 * first call the mark is 0..100.
	 */
	private int yMark = -1;
	private boolean showYMark;
	private Color markColor = Color.RED;
	private Stroke markStroke = new BasicStroke(1f);

	public BreakGraphPanel() {
		setBorder(BorderFactory.createLineBorder(Config.ALRETRA_BLACK));
		setBackground(Color.WHITE);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				moveBreakPoint(e, false);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				moveBreakPoint(e, false);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				moveBreakPoint(e, true);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public void addListener(IListener listener) {
		listeners.add(listener);
	}

	public void setBreakPointX(int x) {
		breakPoint.x = clamp(x);
		repaint();
	}

	public void setBreakPointY(int y) {
		breakPoint.y = clamp(y);
		repaint();
	}

	/**
	 * Shows a horizontal mark at this curve output (0..100), if Y marks are on.
	 */
	public void setYMarkPoint(int y) {
		yMark = clamp(y);
		repaint();
	}

	/**
	 * Only a Y mark has a point to show (setYMarkPoint), so showXMark draws nothing.
	 */
	public void setMarkType(boolean showXMark, boolean showYMark, Color color, BasicStroke stroke) {
		this.showYMark = showYMark;
		markColor = color;
		markStroke = stroke;
		repaint();
	}

	/**
	 * Example: a 212 by 112 panel has a 200 by 100 plot, and a press at (106, 56) gives x = (106 -
	 * 6) * 100 / 200 = 50 and y = (112 - 6 - 56) * 100 / 100 = 50. Positions outside the plot
	 * clamp to its edge. Each listener gets its own copy of the point, so changing that copy does
	 * not move the curve.
	 */
	private void moveBreakPoint(MouseEvent e, boolean released) {
		breakPoint.setLocation(clamp(Math.round((e.getX() - PADDING) * 100f / plotWidth())),
				clamp(Math.round((getHeight() - PADDING - e.getY()) * 100f / plotHeight())));
		repaint();
		for (IListener listener : listeners) {
			listener.valueChanged(this, new Point(breakPoint), released);
		}
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(100, value));
	}

	/**
	 * At least 1, so the divisions in moveBreakPoint are never by zero before the panel has a
	 * size.
	 */
	private int plotWidth() {
		return Math.max(1, getWidth() - 2 * PADDING);
	}

	private int plotHeight() {
		return Math.max(1, getHeight() - 2 * PADDING);
	}

	private int toScreenX(int x) {
		return PADDING + x * plotWidth() / 100;
	}

	private int toScreenY(int y) {
		return getHeight() - PADDING - y * plotHeight() / 100;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Works on a copy of the Graphics so the hints, stroke and colour set here do not carry
		// over to painting done after this; the copy is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Stroke plain = g2d.getStroke();
		g2d.setColor(markColor);
		g2d.setStroke(markStroke);
		if (showYMark && yMark >= 0) {
			g2d.drawLine(toScreenX(0), toScreenY(yMark), toScreenX(100), toScreenY(yMark));
		}
		g2d.setStroke(new BasicStroke(Config.RAMP_THICKNESS));
		g2d.setColor(Config.ALRETRA_GREEN);
		int bx = toScreenX(breakPoint.x);
		int by = toScreenY(breakPoint.y);
		g2d.drawLine(toScreenX(0), toScreenY(0), bx, by);
		g2d.drawLine(bx, by, toScreenX(100), toScreenY(100));
		g2d.setStroke(plain);
		g2d.setColor(Config.ALRETRA_BLACK);
		g2d.fillOval(bx - 4, by - 4, 8, 8);
		g2d.dispose();
	}
}
