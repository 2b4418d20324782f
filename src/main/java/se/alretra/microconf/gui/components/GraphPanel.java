/*
 * A bordered panel that plots GraphSeries over an optional background image. Each added series
 * gets this panel as its listener, so data changes trigger a repaint. At paint time each series
 * draws into the panel area, shrunk by the padding on every side.
 */
package se.alretra.microconf.gui.components;

import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

import se.alretra.microconf.Config;

public class GraphPanel extends JPanel implements GraphSeries.ISeriesListener {
	private static final long serialVersionUID = 4861544162202569259L;

	private Image bgOriginalImage;
	private Image bgScaledImage;
	private int plotOffsetX;
	private int plotOffsetY;
	/**
	 * Applied on every side; it takes effect at the next paint, since setting it does not repaint.
	 */
	private int padding = 0;

	private final List<GraphSeries> series = new ArrayList<GraphSeries>();

	public GraphPanel() {
		setBorder(BorderFactory.createLineBorder(Config.ALRETRA_BLACK));
	}

	public GraphPanel(final Image image, final int x, final int y,
			final GraphSeries... graphSeries) {
		this();
		setBackgroundImage(image, x, y);
		for (final GraphSeries s : graphSeries) {
			addSeries(s);
		}
	}

	public void setBackgroundImage(final Image image, final int x, final int y) {
		this.bgOriginalImage = image;
		// Clearing the scaled slot makes the next paint pick up the new image.
		bgScaledImage = null;
		plotOffsetX = x;
		plotOffsetY = y;
		repaint();
	}

	public void setBackgroundImage(final URL url, final int x, final int y)
			throws IOException {
		bgOriginalImage = ImageIO.read(url);
		bgScaledImage = null;
		plotOffsetX = x;
		plotOffsetY = y;
		repaint();
	}

	public void setPadding(final int drawPadding) {
		this.padding = drawPadding;
	}

	public void addSeries(final GraphSeries newSeries) {
		newSeries.setListener(this);
		series.add(newSeries);
		repaint();
	}

	public void removeSeries(final GraphSeries serie) {
		// A detached series no longer triggers repaints of this panel.
		serie.setListener(null);
		series.remove(serie);
		repaint();
	}

	@Override
	public void paintComponent(final Graphics g) {
		super.paintComponent(g);
		// Draw background
		if (bgOriginalImage != null) {
			if (bgScaledImage == null) {
				bgScaledImage = bgOriginalImage;
			}
			// Shifting by the plot offset puts image pixel (x, y) at the padding corner: with x
			// 30, y 20 and padding 10 the image is drawn at (-20, -10).
			g.drawImage(bgScaledImage, padding - plotOffsetX, padding
					- plotOffsetY, this);
		}
		// Draw series
		for (final GraphSeries s : series) {
			if (s != null) {
				// With padding 10 on a 200 by 100 panel, a series gets the area (10, 10, 180, 80).
				s.draw(g, padding, padding, getWidth() - 2
						* padding, getHeight() - 2 * padding);
			} else {
				System.err.println("GraphPanel.paintComponent() null");
			}
		}
	}

	@Override
	public void dataChanged() {
		repaint();
	}
}
