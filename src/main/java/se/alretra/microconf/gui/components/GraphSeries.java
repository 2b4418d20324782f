/*
 * Holds a polyline in data coordinates and draws it scaled into a rectangle, where absMax maps to
 * the rectangle's top-right corner. The line runs from startPoint through the added points to
 * endPoint. markXPoint and markYPoint find one interpolated point on the line, drawn as guide
 * lines or a small circle, while markCustomX stores extra circles by key. Each change to points or
 * marks notifies the listener, which GraphPanel uses to repaint.
 */
package se.alretra.microconf.gui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.alretra.microconf.Config;

public class GraphSeries {
	private final Map<Integer, CustomMark> marks = new HashMap<Integer, CustomMark>();
	/**
	 * Stored without copying and kept in non-decreasing x order, which the interpolation searches
	 * rely on.
	 */
	private final List<Point> points = new ArrayList<Point>();
	private ISeriesListener listener;
	/**
	 * Data value that maps to the full width and height of the drawing rectangle.
	 */
	private final Point absMax;
	private Point startPoint;
	private Point endPoint;
	private Point markPoint;
	private Color markColor = Color.RED;
	/**
	 * The default mark stroke is dashed, one unit on and one unit off.
	 */
	private Stroke markStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER, 1.0f, new float[] { 1f, 1f }, 1.0f);
	private boolean markHorizontal;
	private boolean markVertical;
	private Color color = Config.ALRETRA_BLACK;
	private Stroke seriesStroke = new BasicStroke(1);

	public GraphSeries(final Point max) {
		this.absMax = max;
		startPoint = new Point(0, 0);
		endPoint = (Point) max.clone();
	}

	public GraphSeries(final Point max, final Color lineColor) {
		this(max);
		color = lineColor;
	}

	public GraphSeries(final Point max, final Color lineColor,
			final int lineThickness) {
		this(max);
		color = lineColor;
		seriesStroke = new BasicStroke(lineThickness);
	}

	public void setListener(final ISeriesListener l) {
		this.listener = l;
	}

	public void setColor(final Color c) {
		this.color = c;
	}

	public void setThickness(final int t) {
		seriesStroke = new BasicStroke(t);
	}

	public void setStroke(final Stroke s) {
		seriesStroke = s;
	}

	/**
	 * Add a start origin to start line from (used as initial reference,
	 * otherwise 0/0 is used)
	 * 
	 * @param p
	 *            New start point of the line
	 */
	public void setStartPoint(final Point p) {
		startPoint = (Point) p.clone();
	}

	/**
	 * Add an end point to define the graph max limit (otherwise the max point
	 * given to the constructor is used)
	 * 
	 * @param p
	 *            New end point of the line.
	 */
	public void setEndPoint(final Point p) {
		endPoint = (Point) p.clone();
	}

	/**
	 * Equal x is allowed; the return value is the index the point got, which is the list size
	 * before adding.
	 */
	public int addPoint(final Point p) {
		final int size = points.size();
		// X coordinates must be added in incrementally order
		if (size > 0 && p.x < points.get(size - 1).x) {
			throw new IllegalArgumentException(
					"addPoint: New point has lower x than previous. [" + p.x
							+ " < " + points.get(size - 1).x + "]");
		}
		points.add(p);
		if (listener != null) {
			listener.dataChanged();
		}
		return size;
	}

	/**
	 * Only points are removed; the current mark and the custom marks stay.
	 */
	public void clear() {
		points.clear();
		changePoint();
	}

	/**
	 * Interpolates y on the first segment, starting from startPoint, whose right end has x at or
	 * beyond xPoint: from (0, 0) to (10, 20), xPoint 5 gives factor 0.5 and y 10.
	 */
	public void markXPoint(final int xPoint) {
		boolean found = false;
		Point prevPoint = startPoint;
		for (final Point p : points) {
			if (prevPoint != null && xPoint <= p.x) {
				final float localXFactor = (float) (xPoint - prevPoint.x)
						/ (p.x - prevPoint.x);
				final int yPoint = (int) (prevPoint.y + (p.y - prevPoint.y)
						* localXFactor);
				found = true;
				markPoint = new Point(xPoint, yPoint);
				break;
			}
			prevPoint = p;
		}
		// Past the last added point, the final segment to endPoint is used; past endPoint.x the
		// earlier mark is left as it was.
		if (!found && xPoint <= endPoint.x) {
			final float localXFactor = (float) (xPoint - prevPoint.x)
					/ (endPoint.x - prevPoint.x);
			final int yPoint = (int) (prevPoint.y + (endPoint.y - prevPoint.y)
					* localXFactor);
			markPoint = new Point(xPoint, yPoint);
		}
		changePoint();
	}

	/**
	 * Walks the segments, remembering the direction of the last non-flat one, and takes the first
	 * segment that reaches yPoint in that direction: from (0, 0) rising to (10, 40), yPoint 20
	 * gives x 5.
	 */
	public void markYPoint(final int yPoint) {
		Point prevPoint = startPoint;
		boolean knowFlank = false;
		boolean upFlank = false;
		// Unlike markXPoint, the old mark is dropped first.
		markPoint = null;
		for (final Point p : points) {
			if (prevPoint != null) {
				if (p.y != prevPoint.y) {
					knowFlank = true;
					if (p.y > prevPoint.y) {
						upFlank = true;
					} else {
						upFlank = false;
					}
				}
				if (knowFlank) {
					if (upFlank && yPoint <= p.y) {
						final float localYFactor = (float) (yPoint - prevPoint.y)
								/ (p.y - prevPoint.y);
						final int xPoint = (int) (prevPoint.x + (p.x - prevPoint.x)
								* localYFactor);
						markPoint = new Point(xPoint, yPoint);
						break;
					} else if (!upFlank && yPoint >= p.y) {
						final float localYFactor = (float) (yPoint - prevPoint.y)
								/ (p.y - prevPoint.y);
						final int xPoint = (int) (prevPoint.x + (p.x - prevPoint.x)
								* localYFactor);
						markPoint = new Point(xPoint, yPoint);
						break;
					}
				}
			}
			prevPoint = p;
		}
		// With no crossing, the mark falls back to a copy of the last point, so this path needs at
		// least one added point.
		if (markPoint == null) {
			markPoint = (Point) points.get(points.size() - 1).clone();
		}
		changePoint();
	}

	/**
	 * Same search as markXPoint but without the endPoint fallback: beyond the last point nothing
	 * is stored, and any mark already under key i stays.
	 */
	public void markCustomX(final int i, final int xPoint,
			final Color showColor, final boolean filled) {
		Point prevPoint = startPoint;
		for (final Point p : points) {
			if (prevPoint != null && xPoint <= p.x) {
				final float localXFactor = (float) (xPoint - prevPoint.x)
						/ (p.x - prevPoint.x);
				final int yPoint = (int) (prevPoint.y + (p.y - prevPoint.y)
						* localXFactor);
				marks.put(i, new CustomMark(new Point(xPoint, yPoint),
						showColor, filled));
				break;
			}
			prevPoint = p;
		}
		changePoint();
	}

	/**
	 * Only sets how the mark looks; nothing is notified, so the change shows at the next draw.
	 */
	public void markType(final boolean showHorizontal,
			final boolean showVertical, final Color showColor,
			final Stroke stroke) {
		markColor = showColor;
		markStroke = stroke;
		markHorizontal = showHorizontal;
		markVertical = showVertical;
	}

	public void changePoint() {
		if (listener != null) {
			listener.dataChanged();
		}
	}

	public void draw(final Graphics g, final int x, final int y,
			final int width, final int height) {
		// Works on a copy of the Graphics, so the colour, stroke and hints set here do not carry
		// over to the caller.
		final Graphics ig = g.create();
		final Iterator<Point> it = points.iterator();
		Point lastPoint = null;
		Graphics2D g2d = null;
		final Rectangle rect = new Rectangle(x, y, width, height);

		// Draw the series
		ig.setColor(color);
		if (ig instanceof Graphics2D) {
			g2d = (Graphics2D) ig;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setStroke(seriesStroke);
		}
		lastPoint = startPoint;
		while (it.hasNext()) {
			final Point p = it.next();
			final Point origin = calculateRelativeCoords(lastPoint, rect);
			final Point dest = calculateRelativeCoords(p, rect);
			ig.drawLine(origin.x, origin.y, dest.x, dest.y);
			lastPoint = p;
		}
		// The closing segment to endPoint is drawn even with no points, giving a straight line
		// from startPoint.
		final Point origin = calculateRelativeCoords(lastPoint, rect);
		final Point dest = calculateRelativeCoords(endPoint, rect);
		ig.drawLine(origin.x, origin.y, dest.x, dest.y);

		// Draw the mark (if in point mode)
		if (markPoint != null) {
			ig.setColor(markColor);
			if (g2d != null) {
				g2d.setStroke(markStroke);
			}
			final Point p = calculateRelativeCoords(markPoint, rect);
			if (markHorizontal) {
				ig.drawLine(rect.x, p.y, rect.width + rect.x, p.y);
			}
			if (markVertical) {
				ig.drawLine(p.x, rect.y, p.x, rect.height + rect.y);
			}
			// With neither guide line chosen, the mark is a 4-pixel circle.
			if (!markHorizontal && !markVertical) {
				ig.drawArc(p.x - 2, p.y - 2, 4, 4, 0, 360);
			}
		}
		// Draw the optional custom marks
		for (final CustomMark m : marks.values()) {
			ig.setColor(m.getColor());
			if (g2d != null) {
				// Custom marks use a plain 1-pixel stroke, not the mark stroke.
				g2d.setStroke(new BasicStroke(1f));
			}
			final Point p = calculateRelativeCoords(m.getPoint(), rect);
			if (m.isFilled()) {
				ig.fillArc(p.x - 3, p.y - 3, 6, 6, 0, 360);
			} else {
				ig.drawArc(p.x - 3, p.y - 3, 6, 6, 0, 360);
			}
		}
	}

	/**
	 * Scales by absMax and flips y so larger values sit higher: absMax (100, 50), rect (10, 10,
	 * 180, 80) and point (50, 25) give x 10 + 90 = 100 and y 80 + 10 - 40 = 50.
	 */
	private Point calculateRelativeCoords(final Point absPoint,
			final Rectangle rect) {
		final Point relPoint = new Point();
		final float relPercentX = (float) absPoint.x / absMax.x;
		final float relPercentY = (float) absPoint.y / absMax.y;

		relPoint.x = rect.x + (int) (relPercentX * rect.width);
		relPoint.y = (int) (relPercentY * rect.height);

		// Because of coord. origin we subtract the relative value from rect.y +
		// height
		relPoint.y = rect.height + rect.y - relPoint.y;
		return relPoint;
	}

	public interface ISeriesListener {
		void dataChanged();
	}

	/**
	 * One extra marker at a fixed data point, with colour and fill set at construction.
	 */
	private static class CustomMark {
		private final Point point;
		private final Color color;
		private final boolean isFilled;

		public CustomMark(final Point p, final Color col, final boolean filled) {
			point = p;
			color = col;
			isFilled = filled;
		}

		public Point getPoint() {
			return point;
		}

		public Color getColor() {
			return color;
		}

		public boolean isFilled() {
			return isFilled;
		}
	}
}
