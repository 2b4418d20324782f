package se.alretra.microconf.gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import se.alretra.microconf.Config;

/**
 * The output of a calibrated joystick input as a bar in two directions from the middle: the left
 * value grows to the left, the right value to the right. The deadband (0..100 % of each half) is
 * shaded around the middle. The bars scale to the largest value seen, at least 1000.
 */
public class CalibratedCurrentPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private int deadband;
	private int leftValue;
	private int rightValue;
	/**
	 * Only grows, never shrinks back, so one peak keeps later bars shorter. Starting at 1000 also
	 * keeps the divisor non-zero.
	 */
	private int scale = 1000;

	public CalibratedCurrentPanel() {
		setBorder(BorderFactory.createLineBorder(Config.ALRETRA_BLACK));
		setPreferredSize(new Dimension(300, 20));
	}

	public void setDeadband(int deadband) {
		this.deadband = Math.max(0, Math.min(100, deadband));
		repaint();
	}

	public void setLeftValue(int value) {
		leftValue = value;
		scale = Math.max(scale, value);
		repaint();
	}

	public void setRightValue(int value) {
		rightValue = value;
		scale = Math.max(scale, value);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int middle = getWidth() / 2;
		int height = getHeight();
		// Width 300 gives a middle of 150, so deadband 20 shades 30 pixels on each side.
		int dead = middle * deadband / 100;
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(middle - dead, 0, 2 * dead, height);
		g.setColor(Config.ALRETRA_GREEN);
		// Negative values draw no bar, though their number is still printed. With scale 1000,
		// middle 150 and value 500, the bar is 75 pixels.
		int left = middle * Math.max(0, leftValue) / scale;
		int right = middle * Math.max(0, rightValue) / scale;
		g.fillRect(middle - left, 2, left, height - 4);
		g.fillRect(middle, 2, right, height - 4);
		g.setColor(Config.ALRETRA_BLACK);
		g.drawLine(middle, 0, middle, height);
		g.drawString(String.valueOf(leftValue), 4, height - 5);
		String text = String.valueOf(rightValue);
		g.drawString(text, getWidth() - 4 - g.getFontMetrics().stringWidth(text), height - 5);
	}
}
