package se.alretra.microconf.gui.components.newrangeslider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.lang.LanguageManager;

class RangeSliderUI2 extends BasicSliderUI {

	private final Color rangeColor = Color.GRAY.brighter();
	private Rectangle upperThumbRect;

	/**
	 * Indicates that the upper thumb is currently selected.
	 */

	private boolean upperThumbSelected;

	/**
	 * Indicates that the user is currently dragging the thumb.
	 */
	private transient boolean lowerDragging;
	private transient boolean upperDragging;

	private boolean maxCurrentCalibrationActive;
	private boolean minCurrentCalibrationActive;

	public int zoom = 1;
	private int currentValue = 0;
	private int maximum;
	int lastMinValue;
	int lastMaxValue;
	private BufferedImage thumbLeftNormal;
	private BufferedImage thumbLeftPressed;
	private BufferedImage thumbLeftDisabled;
	private BufferedImage thumbRightNormal;
	private BufferedImage thumbRightPressed;
	private BufferedImage thumbRightDisabled;
	private BufferedImage thumbRedLed;
	private BufferedImage thumbBlueLed;
	private BufferedImage thumbMidleCurrentBar;
	private BufferedImage thumbLeftCurrentBar;
	private BufferedImage thumbRightCurrentBar;
	private BufferedImage thumbBlueLedLigter;
	private BufferedImage thumbMaxCalibrationCurrent;
	private BufferedImage thumbMinCalibrationCurrent;
	private BufferedImage thumbNormalCurrent;
	private boolean maxCalibrationEnabled;
	private JComponent component;
	RescaleOp lighter;
	public long lowerTimeStamp;
	public long upperTimeStamp;
	private RangeSlider2.IStateChangedListener2 listener;

	public RangeSliderUI2(boolean maxCalibrationEnabled, final RangeSlider2 rangeSlider) {
		super(rangeSlider);
		this.maxCalibrationEnabled = maxCalibrationEnabled;
		try {
			thumbLeftNormal = ImageIO.read(Main.class.getResource("/se/alretra/microconf/images/thumbLeftNormal.png"));
			thumbLeftPressed = ImageIO.read(Main.class
					.getResource("/se/alretra/microconf/images/thumbLeftPressed.png"));
			thumbLeftDisabled = ImageIO.read(Main.class
					.getResource("/se/alretra/microconf/images/thumbLeftDisabled.png"));
			thumbRightNormal = ImageIO.read(Main.class
					.getResource("/se/alretra/microconf/images/thumbRightNormal.png"));
			thumbRightPressed = ImageIO.read(Main.class
					.getResource("/se/alretra/microconf/images/thumbRightPressed.png"));
			thumbRightDisabled = ImageIO.read(Main.class
					.getResource("/se/alretra/microconf/images/thumbRightDisabled.png"));
			thumbRedLed = ImageIO.read(Main.class.getResource("/se/alretra/microconf/images/thumbRedLed.png"));
			thumbBlueLed = ImageIO.read(Main.class.getResource("/se/alretra/microconf/images/thumbBlueLed.png"));

			thumbMaxCalibrationCurrent = ImageIO.read(Main.class
					.getResource("/se/alretra/microconf/images/thumbMaxCalibrationCurrent.png"));
			thumbMinCalibrationCurrent = ImageIO.read(Main.class
					.getResource("/se/alretra/microconf/images/thumbMinCalibrationCurrent.png"));
			thumbNormalCurrent = ImageIO.read(Main.class
					.getResource("/se/alretra/microconf/images/thumbNormalCurrent.png"));
			thumbLeftCurrentBar = ImageIO.read(Main.class
					.getResource("/se/alretra/microconf/images/thumbLeftCurrentBar.png"));
			thumbMidleCurrentBar = ImageIO.read(Main.class
					.getResource("/se/alretra/microconf/images/thumbMidleCurrentBar.png"));
			thumbRightCurrentBar = ImageIO.read(Main.class
					.getResource("/se/alretra/microconf/images/thumbRightCurrentBar.png"));

		} catch (IOException e) {
			e.printStackTrace();
		}
		float[] scales = { 1.2f, 1.2f, 1.2f, 1f }; // for RGBA - 20% brighter
		float[] offsets = new float[4];
		lighter = new RescaleOp(scales, offsets, null);

		MouseWheelListener wheelListener = new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Wheel, block and unit scrolling all hold the slider's monitor while they read
				// and then write a value.
				synchronized (slider) {
					// Mouse x positions past this point steer the upper thumb. For example, with
					// lower x 100, upper x 200 and width 20, the split is 220 - (200 - 100 + 20) /
					// 2 = 160.
					int midPointBetweenThumbs = upperThumbRect.x
							+ upperThumbRect.width
							- (upperThumbRect.x - thumbRect.x + thumbRect.width)
							/ 2;
					int currentMouseX = e.getX();
					if (currentMouseX > midPointBetweenThumbs) {
						upperThumbSelected = true;
					} else {
						upperThumbSelected = false;
					}
					// Wheel-up (negative rotation) adds 1 and wheel-down subtracts 1. The lower
					// value goes through setValue(int), so the 253 floor applies.
					int delta = 1 * ((e.getWheelRotation() < 0) ? 1 : -1);
					if (upperThumbSelected) {
						int oldValue = ((RangeSlider2) slider).getUpperValue();
						((RangeSlider2) slider).setUpperValue(oldValue + delta);
					} else {
						int oldValue = slider.getValue();
						setValue(oldValue + delta);
					}
				}
			}
		};
		rangeSlider.addMouseWheelListener(wheelListener);

	}

	/**
	 * Overridden to create the rectangle of the upper thumb before the
	 * default installation.
	 */
	@Override
	public void installUI(final JComponent c) {
		// The upper rectangle must exist before super.installUI, because the base install
		// calculates geometry, and calculateThumbSize writes to upperThumbRect.
		upperThumbRect = new Rectangle();
		super.installUI(c);
	}

	/**
	 * Calculates the focus rect based not on the size of the thumb image, but
	 * on the whole slider area inside its insets.
	 */
	@Override
	protected void calculateFocusRect() {
		// The focus rect covers the whole inset area, and drawCurrentBar takes its vertical bounds
		// from it.
		focusRect.x = insetCache.left;
		focusRect.y = insetCache.top;
		focusRect.width = slider.getWidth()
				- (insetCache.left + insetCache.right);
		focusRect.height = slider.getHeight()
				- (insetCache.top + insetCache.bottom);

	}

	/**
	 * Overridden to return a new instance of RangeTrackListener.
	 */
	@Override
	protected TrackListener createTrackListener(final JSlider slider) {
		return new RangeTrackListener();
	}

	/**
	 * Overridden to return a new instance of ChangeHandler.
	 */
	@Override
	protected ChangeListener createChangeListener(final JSlider slider) {
		return new ChangeHandler();
	}

	/**
	 * Overridden to give both thumbs a fixed size of 20 x 45.
	 */
	@Override
	protected void calculateThumbSize() {
		thumbRect.setSize(20, 45);
		upperThumbRect.setSize(thumbRect.width, thumbRect.height);
	}

	@Override
	protected Dimension getThumbSize() {
		return new Dimension(12, 12);
	}

	private void drawCurrentBar(Graphics g) {
		// The bar spans the track horizontally and the focus rect vertically.
		Rectangle bounds = new Rectangle(trackRect.x, focusRect.y,
				trackRect.width, focusRect.height);
		int w = bounds.width;
		int h = bounds.height;
		int currentValueLocal = getCurrent();
		// limit max hight at max range (so it doesn't go over hte border)
		if (currentValueLocal >= slider.getMaximum()) {
			currentValueLocal = slider.getMaximum();
		}
		// The value is mapped to pixels with float scaling, then half a thumb plus 4 px is
		// subtracted. For example, with range 0..1000, width 500, current 400 and thumb width 20:
		// 400 * 0.5 - 10 - 4 = 186.
		w = (int) ((currentValueLocal - slider.getMinimum()) * (w / (float) (slider
				.getMaximum() - slider.getMinimum()))
				- (thumbRect.width / 2)) - 4;

		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.translate(bounds.x, bounds.y);

		//draw border
		g2d.drawImage(thumbLeftCurrentBar, 3, h - 18, null);

		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The middle piece is stretched to fill the gap between the fixed left and right end caps.
		g2d.drawImage(thumbMidleCurrentBar, 3 + thumbLeftCurrentBar.getWidth(),
				h - 18, bounds.width - thumbRightCurrentBar.getWidth()
				- thumbLeftCurrentBar.getWidth(), thumbMidleCurrentBar
				.getHeight(), null);

		g2d.drawImage(thumbRightCurrentBar, bounds.width
				- thumbRightCurrentBar.getWidth() - 3, h - 18, null);
		// Readings of 5 or below, and bars with no width, draw only the frame.
		if (currentValueLocal > 5 && w > 0) {
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			if (maxCurrentCalibrationActive) {
				//draw calibration graphics
				g2d.drawImage(thumbMaxCalibrationCurrent, 9, h - 14, w
						- thumbMaxCalibrationCurrent.getWidth(),
						thumbMaxCalibrationCurrent.getHeight(), null);
			}else {
				// Minimum calibration uses the same fill image as maximum calibration.
				if (minCurrentCalibrationActive) {
					//draw calibration graphics
					g2d.drawImage(thumbMaxCalibrationCurrent, 9, h - 14, w
							- thumbMaxCalibrationCurrent.getWidth(),
							thumbMaxCalibrationCurrent.getHeight(), null);
				} else {
					//draw normal graphics
					g2d.drawImage(thumbNormalCurrent, 9, h - 14, w
							- thumbNormalCurrent.getWidth(),
							thumbNormalCurrent.getHeight(), null);
					
				}
			}

		}

		g2d.dispose();
	}

	private void paintLowerThumb(Graphics g) {
		Rectangle knobBounds = thumbRect;

		Graphics2D g2d = (Graphics2D) g.create();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.translate(knobBounds.x, knobBounds.y);

		Image image = null;
		if (component.isEnabled()) {
			if (lowerDragging) {
				image = thumbLeftPressed;
			} else {
				image = thumbLeftNormal;
			}
		} else {
			image = thumbLeftDisabled;
		}

		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		// Every state image is drawn at the normal image's size, so pressed and disabled images
		// are scaled to match it.
		g2d.drawImage(image, 0, 0, thumbLeftNormal.getWidth(),
				thumbLeftNormal.getHeight(), null);

		// A red LED overlay marks the lower thumb while minimum calibration is active.
		if (minCurrentCalibrationActive) {
			g2d.drawImage(thumbRedLed, 0, 0, thumbRedLed.getWidth(),
					thumbRedLed.getHeight(), null);
		}
		g2d.dispose();

	}

	private void paintUpperThumb(Graphics g) {

		Rectangle knobBounds = upperThumbRect;

		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.translate(knobBounds.x, knobBounds.y);

		Image image = null;
		if (component.isEnabled()) {
			if (upperDragging) {
				image = thumbRightPressed;
			} else {
				image = thumbRightNormal;
			}
		} else {
			image = thumbRightDisabled;
		}

		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		g2d.drawImage(image, 0, 0, thumbRightNormal.getWidth(),
				thumbRightNormal.getHeight(), null);
		if (maxCurrentCalibrationActive) {
			g2d.drawImage(thumbRedLed, 0, 0, thumbRedLed.getWidth(),
					thumbRedLed.getHeight(), null);
		}

		g2d.dispose();

	}

	/**
	 * Overridden to paint both thumbs. The thumb that's selected is painted
	 * last, so that it appears to be "in front."
	 */
	@Override
	public void paint(final Graphics g, final JComponent c) {
		// The current bar is drawn before the base paint, so the thumbs end up on top of it. The
		// thumb painters and getToolTipText read component, which is first assigned here.
		drawCurrentBar(g);
		component = c;
		super.paint(g, c);


		// The selected thumb is painted second, so it is drawn over the other where they overlap.
		Rectangle clipRect = g.getClipBounds();
		if (upperThumbSelected) {
			if (clipRect.intersects(thumbRect)) {
				paintLowerThumb(g);
			}
			if (clipRect.intersects(upperThumbRect)) {
				paintUpperThumb(g);
			}
		} else {
			if (clipRect.intersects(upperThumbRect)) {
				paintUpperThumb(g);
			}
			if (clipRect.intersects(thumbRect)) {
				paintLowerThumb(g);
			}
		}
	}

	/**
	 * Overridden so that no track is drawn.
	 */
	@Override
	public void paintTrack(final Graphics g) {
		Rectangle trackBounds = trackRect;
		int cy;
		int lowerX = thumbRect.x + (thumbRect.width / 2);
		int upperX = upperThumbRect.x + (upperThumbRect.width / 2);
		cy = (trackBounds.height / 2) - 2;
		Color oldColor = g.getColor();
		g.translate(trackBounds.x, trackBounds.y + cy);
		g.setColor(rangeColor);
		for (int y = 0; y <= 3; y++) {
		}
		g.translate(-trackBounds.x, -(trackBounds.y + cy));

		g.setColor(oldColor);
	}

	/**
	 * Overridden to do nothing, since all the work is done in paint().
	 */
	@Override
	public void paintThumb(final Graphics g) {
	}

	/**
	 * Moves the location of the upper thumb, and repaints the area previously
	 * occupied by the thumb and the area that the thumb will now occupy.
	 * <p>
	 * This method assumes that the thumb's location has already been
	 * sufficiently constrained so that the thumb will not be painted outside
	 * the track.
	 */
	private void setUpperThumbLocation(final int x, final int y) {
		Rectangle upperUnionRect = new Rectangle();
		upperUnionRect.setBounds(upperThumbRect);

		// The repaint covers both the old and new thumb areas, so no trace of the thumb is left
		// behind.
		upperThumbRect.setLocation(x, y);

		SwingUtilities.computeUnion(upperThumbRect.x, upperThumbRect.y,
				upperThumbRect.width, upperThumbRect.height, upperUnionRect);
		slider.repaint(upperUnionRect.x, upperUnionRect.y, upperUnionRect.width,
				upperUnionRect.height);
	}

	/**
	 * Overridden to handle the scrolling by a "block" (ie. page up or page
	 * down). If the selected object is the upper thumb, then the upper value
	 * is moved by a tenth of the range; otherwise the lower value is.
	 * 
	 * @param direction
	 *            less than zero to scroll up/left, greater than zero for
	 *            down/right
	 */
	@Override
	public void scrollByBlock(final int direction) {
		synchronized (slider) {

			// The block step is a tenth of the range, and at least 1 when the range is non-empty.
			// For example, the range 0..5 gives 0, which is raised to 1. When maximum equals
			// minimum, the step stays 0.
			int blockIncrement = (slider.getMaximum() - slider.getMinimum()) / 10;
			if (blockIncrement <= 0 && slider.getMaximum() > slider.getMinimum()) {
				blockIncrement = 1;
			}
			int delta = blockIncrement * ((direction > 0) ? 1 : -1);

			if (upperThumbSelected) {
				int oldValue = ((RangeSlider2) slider).getUpperValue();
				((RangeSlider2) slider).setUpperValue(oldValue + delta);
			} else {
				int oldValue = slider.getValue();
				setValue(oldValue + delta);
			}
		}
	}

	/**
	 * Overridden to handle the scrolling by a "unit" (ie. arrow up or arrow
	 * down). If the selected object is the upper thumb, then the step is
	 * added to the extent of the model instead of the value.
	 * 
	 * @param direction
	 *            less than zero to scroll up/left, greater than zero for
	 *            down/right
	 */
	@Override
	public void scrollByUnit(final int direction) {
		synchronized (slider) {
			// Each arrow-key step moves the selected value by 2.
			int delta = 2 * ((direction > 0) ? 1 : -1);

			if (upperThumbSelected) {
				setExtent(slider.getExtent() + delta);
			} else {
				int oldValue = slider.getValue();
				setValue(oldValue + delta);
			}
		}
	}

	/**
	 * Listener to handle model change events. This calculates the thumb
	 * locations and repaints the slider if the value change is not caused by
	 * dragging a thumb.
	 */
	public class ChangeHandler implements ChangeListener {

		@Override
		public void stateChanged(final ChangeEvent arg0) {
			// This is called on every model change, so setListener must run before the model first
			// fires.
			listener.stateChanged(slider.getValueIsAdjusting());

			// While dragging, the thumb positions come from the mouse. Recalculating them from the
			// value here would make the dragged thumb jump to rounded positions.
			if (!lowerDragging && !upperDragging) {
				int valuePosition = xPositionForValue(slider.getValue())
						- thumbRect.width;

				if (valuePosition < trackRect.x) {
				}

				calculateThumbLocation();
				slider.repaint();
			}
		}
	}

	/**
	 * Track mouse movements to determine whether to drag the lower thumb, upper
	 * thumb, or neither. Cause the selected thumb to follow the mouse.
	 */
	public class RangeTrackListener extends TrackListener {
		int startMouseX;

		@Override
		public void mousePressed(final MouseEvent e) {
			if (!slider.isEnabled()) {
				return;
			}
			currentMouseX = e.getX();
			currentMouseY = e.getY();
			startMouseX = currentMouseX;
			if (slider.isRequestFocusEnabled()) {
				slider.requestFocus();
			}
			boolean lowerPressed = false;
			boolean upperPressed = false;
			// The selected thumb gets the first chance at the press; a press
			// beside it moves that thumb by a fixed step.
			if (upperThumbSelected) {
				if (upperThumbRect.contains(currentMouseX, currentMouseY)) {
					upperPressed = true;
				} else if (thumbRect.contains(currentMouseX, currentMouseY)) {
					lowerPressed = true;
				} else if (currentMouseX > upperThumbRect.x
						+ upperThumbRect.width) {
					// Pressing beside the selected thumb moves its value by 10 instead of starting
					// a drag. setExtent caps the upper side.
					setExtent(slider.getExtent() + 10);
				} else if (currentMouseX < upperThumbRect.x) {
					setExtent(slider.getExtent() - 10);
				}
			} else {
				if (thumbRect.contains(currentMouseX, currentMouseY)) {
					lowerPressed = true;
				} else if (upperThumbRect
						.contains(currentMouseX, currentMouseY)) {
					upperPressed = true;
				} else if (currentMouseX > thumbRect.x + thumbRect.width) {
					setValue(slider.getValue() + 10);
				} else if (currentMouseX < thumbRect.x) {
					setValue(slider.getValue() - 10);
				}
			}

			if (lowerPressed) {
				// This timestamp is read in mouseReleased to tell a short click from a drag.
				lowerTimeStamp = System.currentTimeMillis();

				offset = currentMouseX - thumbRect.x;
				upperThumbSelected = false;
				lowerDragging = true;
				moveLowerThumb();
				return;
			}
			// A press that misses a thumb ends any drag state left over from before.
			lowerDragging = false;
			if (upperPressed) {
				upperTimeStamp = System.currentTimeMillis();

				offset = currentMouseX - upperThumbRect.x;
				upperThumbSelected = true;
				upperDragging = true;
				moveUpperThumb();
				return;
			}
			upperDragging = false;
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			// a short click on a thumb without moving it toggles calibration
			if (upperTimeStamp != 0
					&& System.currentTimeMillis() - upperTimeStamp < 1000
					&& startMouseX == currentMouseX && maxCalibrationEnabled) {
				setMaxCurrentCalibrationActive(!maxCurrentCalibrationActive);
				listener.upperCalibrationStateChanged(maxCurrentCalibrationActive);

			}
			// Unlike the upper thumb, a lower click is not gated by maxCalibrationEnabled.
			// startMouseX equals currentMouseX only if no drag moved the pointer.
			if (lowerTimeStamp != 0
					&& System.currentTimeMillis() - lowerTimeStamp < 1000
					&& startMouseX == currentMouseX) {
				setMinCurrentCalibrationActive(!minCurrentCalibrationActive);
				listener.lowerCalibrationStateChanged(minCurrentCalibrationActive);
			}
			// The timestamps are cleared so that a later release without a new thumb press cannot
			// toggle calibration again.
			lowerTimeStamp = 0;
			upperTimeStamp = 0;

			lowerDragging = false;
			upperDragging = false;
			// The drag flags are cleared first. The change event fired here then reaches
			// ChangeHandler with no drag active, so thumb positions snap to the final values.
			slider.setValueIsAdjusting(false);
			super.mouseReleased(e);
		}

		@Override
		public void mouseDragged(final MouseEvent e) {
			if (!slider.isEnabled()) {
				return;
			}
			// Drag distance from the press point is divided by zoom so that higher zoom gives
			// finer control. For example, with start 100, pointer at 140 and zoom 2, the thumb
			// follows x 120. Integer division truncates the result.
			currentMouseX = startMouseX + (e.getX() - startMouseX) / zoom;
			currentMouseY = e.getY();
			if (lowerDragging) {
				slider.setValueIsAdjusting(true);
				moveLowerThumb();
			} else if (upperDragging) {
				slider.setValueIsAdjusting(true);
				moveUpperThumb();
			}
		}

		@Override
		public boolean shouldScroll(final int direction) {
			// Returning false turns off the base class's repeated scrolling while the track is
			// held, because presses beside a thumb already move it in mousePressed.
			return false;
		}

		private void moveLowerThumb() {
			int thumbMiddle = 0;
			int halfThumbWidth = thumbRect.width / 2;
			int thumbLeft = currentMouseX - offset;
			int trackLeft = trackRect.x;
			int trackRight = trackRect.x + (trackRect.width - 1);
			// The lower thumb stops one thumb width before the upper value's position, so the two
			// thumbs never overlap.
			int hMax = xPositionForValue(slider.getValue() + slider.getExtent())
					- thumbRect.width;

			if (drawInverted()) {
				trackLeft = hMax;
			} else {
				trackRight = hMax;
			}
			thumbLeft = Math.max(thumbLeft, trackLeft - halfThumbWidth);

			// pushing against the upper thumb moves it along
			if (thumbLeft > Math.min(thumbLeft, trackRight - halfThumbWidth)) {
				currentMouseX = currentMouseX + thumbRect.width;
				moveUpperThumb();
			}

			thumbLeft = Math.min(thumbLeft, trackRight - halfThumbWidth);

			setThumbLocation(thumbLeft, thumbRect.y);

			thumbMiddle = thumbLeft + halfThumbWidth;
			// The thumb width is added back to undo the leftward shift applied in
			// calculateThumbLocation. Without it, the value would jump on every drag.
			setValue(valueForXPosition(thumbMiddle + thumbRect.width));
		}

		private void moveUpperThumb() {
			int thumbMiddle = 0;
			int halfThumbWidth = thumbRect.width / 2;
			int thumbLeft = currentMouseX - offset;
			int trackLeft = trackRect.x;
			int trackRight = trackRect.x + (trackRect.width - 1);
			int hMin = xPositionForValue(slider.getValue());

			if (drawInverted()) {
				trackRight = hMin;
			} else {
				trackLeft = hMin;
			}
			thumbLeft = Math.max(thumbLeft, trackLeft - halfThumbWidth);

			thumbLeft = Math.min(thumbLeft, trackRight - halfThumbWidth);

			// Both thumbs share the lower thumb's y coordinate.
			setUpperThumbLocation(thumbLeft, thumbRect.y);

			thumbMiddle = thumbLeft + halfThumbWidth;
			// The upper value is stored as an extent measured from the lower value, so it must be
			// recomputed relative to getValue().
			setExtent(valueForXPosition(thumbMiddle) - slider.getValue());

		}
	} // end of RangeTrackListener

	/* Caps the extent at the slider maximum. */
	private void setExtent(final int extent) {
		slider.setExtent(Math.min(slider.getMaximum(), extent));
	}

	/* Keeps the lower value at 253 or above. */
	private void setValue(final int newValue) {
		slider.setValue(Math.max(253, newValue));
	}

	/**
	 * Overridden to consider the upper and lower thumbs when determining the
	 * location of the knobs. Note that this assumes that the two knob rects are
	 * the exact same size.
	 */
	@Override
	protected void calculateThumbLocation() {
		// The lower thumb sits one full thumb width left of its value's x position. For example,
		// with value x 200 and width 20, valuePosition is 180 and thumbRect.x is 170.
		// moveLowerThumb adds this width back when it turns a position into a value.
		int valuePosition = xPositionForValue(slider.getValue()) - thumbRect.width;
		int upperPosition = xPositionForValue(slider.getValue() + slider.getExtent());
		thumbRect.y = trackRect.y;
		upperThumbRect.y = trackRect.y;
		thumbRect.x = valuePosition - thumbRect.width / 2;
		upperThumbRect.x = upperPosition - upperThumbRect.width / 2;
	}

	public void setMaxCurrentCalibrationActive(final boolean maxCurrentCalibrationActive) {
		this.maxCurrentCalibrationActive = maxCurrentCalibrationActive;

	}

	public void setMinCurrentCalibrationActive(final boolean minCurrentCalibrationActive) {
		this.minCurrentCalibrationActive = minCurrentCalibrationActive;

	}

	/**
	 * getCurrent and setCurrent share this object's monitor, so a painter always reads a whole
	 * stored value.
	 */
	public synchronized void setCurrent(final int currentValue) {
		this.currentValue = currentValue;

	}

	public synchronized int getCurrent() {
		return currentValue;
	}

	public int setLowerValue(final int value) {
		return value;

	}

	public int getThumbRectWidth() {

		return thumbRect.width;
	}

	public void setListener(final RangeSlider2.IStateChangedListener2 listener2) {
		this.listener = listener2;
	}

	public void setMaxCalibrationEnabled(final boolean maxCalibrationEnabled) {
		this.maxCalibrationEnabled = maxCalibrationEnabled;
	}

	/**
	 * Returns null when the component is disabled or the point lies outside both thumbs.
	 * Otherwise, it returns the text for entering or leaving that thumb's calibration.
	 */
	public String getToolTipText(final Point p) {
		if (component.isEnabled()) {
			if (upperThumbRect.contains(p.getX(), p.getY())) {
				if (!maxCurrentCalibrationActive) {
					return LanguageManager.getLanguage().getString(
							"tooltip.activateMaxCalibration");
				} else {
					return LanguageManager.getLanguage().getString(
							"tooltip.exitCalibration");
				}

			} else if (thumbRect.contains(p.getX(), p.getY())) {
				if (!minCurrentCalibrationActive) {
					return LanguageManager.getLanguage().getString(
							"tooltip.activateMinCalibration");
				} else {
					return LanguageManager.getLanguage().getString(
							"tooltip.exitCalibration");
				}
			} else {

				return null;
			}
		} else {
			return null;
		}
	}
}
