package se.alretra.microconf.gui.components.newrangeslider;

import java.awt.event.MouseEvent;

import javax.swing.JSlider;

@SuppressWarnings("serial")
public class RangeSlider2 extends JSlider implements IRangeSlider2 {
	public interface IStateChangedListener2{

		void upperCalibrationStateChanged(boolean active);
		void lowerCalibrationStateChanged(boolean active);		
		void stateChanged(boolean valueIsAdjusting);
	}

	/**
	 * Slider positions from this minimum up to 253 map below the calibrated min. See
	 * scaleOutValue1.
	 */
	private static final int SLIDER_MIN = 253-224;
	private static final int SLIDER_MAX = 2000;

	private RangeSliderUI2 ui;

	private IStateChangedListener2 listener;
	private int minValue;
	private int maxValue;
	private boolean maxCalibrationEnabled;


	/**Creates a RangeSlider with a range from 0 to the slider maximum.
	 */
	public RangeSlider2() {

		// minValue and maxValue stay 0 here, so the scaled getters return 0.
		super(0, SLIDER_MAX);
		initSlider();

	}

	/**Constructs a range slider whose scaled values map onto the given min and max.
	 */
	public RangeSlider2(int min, int max, boolean maxCalibrationEnabled, IStateChangedListener2 listener) {
		super(SLIDER_MIN, SLIDER_MAX);
		this.maxCalibrationEnabled = maxCalibrationEnabled;
		initSlider();
		// ui already exists at this point because JSlider's constructor calls updateUI().
		ui.setMaxCalibrationEnabled(maxCalibrationEnabled);
		ui.setListener(listener);
		this.maxValue = max;
		this.minValue = min;
	}

	/**Called internally to set slider properties to the defaults.
	 */
	private void initSlider() {
		setOrientation(HORIZONTAL);
	}

	@Override
	public void updateUI() {
		// The first call comes from JSlider's constructor, before this class assigns its fields,
		// so maxCalibrationEnabled is still false then.
		ui = new RangeSliderUI2(maxCalibrationEnabled, this);
		setUI(ui);
		updateLabelUIs();
	}

	@Override
	public void setCurrentValue(final int current) {
		this.ui.setCurrent(scaleInValue1(current));

		this.repaint();

	}


	@Override
	public void setMaxCurrentCalibrationActive(final boolean active) {
		this.ui.setMaxCurrentCalibrationActive(active);

		this.repaint();

	}


	@Override
	public void setMinCurrentCalibrationActive(final boolean active) {
		this.ui.setMinCurrentCalibrationActive(active);

		this.repaint();

	}


	@Override
	public int getValue() {

		return super.getValue();
	}

	@Override
	public int getScaledValue() {

		return scaleOutValue1(super.getValue());
	}



	/** scales back a value from the range scale to the scale set by calibration */
	private int scaleOutValue1(int value) {
		double x0 = 253.0;
		double x1 = SLIDER_MAX;
		double y0 = this.minValue;
		double y1 = this.maxValue;
		double k = (y1 - y0)/(x1 - x0);
		double m = y0 - k*x0;
		int returValue = Math.round((float) (k*value + m));
		return returValue;
	}


	/**Sets the lower thumb's value to a new lower value.  If the new value
	 * is greater than the current slider's upper value, the upper value
	 * will be increased as the extent is maintained.
	 */
	@Override
	public void setValue(int newValue) {
		int oldValue = getValue();
		// Returns early when unchanged, so no model change is fired.
		if(oldValue == newValue) {
			return;
		}
		int oldExtent = getExtent();
		// Clamps the value between the minimum and the upper thumb, and the extent shrinks so the
		// upper thumb stays put. With value 500 and extent 300, setValue(900) gives value 800 and
		// extent 0.
		newValue = Math.min(Math.max(getMinimum(),newValue),oldValue+oldExtent);
		int newExtent = oldExtent + oldValue - newValue;
		getModel().setRangeProperties(newValue, newExtent,
				getMinimum(), getMaximum(), getValueIsAdjusting());
	}

	@Override
	public void setScaledValue(int newValue) {
		this.setValue(scaleInValue1(newValue));
	}




	/** scales up the input range to the range scale */
	private int scaleInValue1(int value) {
		double y0 = 253.0;
		double y1 = SLIDER_MAX;
		double x0 = this.minValue;
		double x1 = this.maxValue;
		double k = (y1 - y0)/(x1 - x0);
		double m = y0 - k*x0;
		int returValue = Math.round((float) (k*value + m));
		return returValue;
	}


	/**Returns the current value of the slider's upper thumb.
	 *
	 * @return int - The slider's upper thumb's value.
	 */
	public int getUpperValue() {
		return getValue() + getExtent();
	}

	@Override
	public int getScaledUpperValue() {
		return scaleOutValue1(getValue() + getExtent());
	}

	/** Sets the upper thumb of the slider to a value equal to the maximum of
	 * the lower value or the specified value.  If this value is larger
	 * than the slider's maximum value, the maximum value will
	 * be set as the value of the upper thumb.
	 */
	public void setUpperValue(int newValue) {
		int lowerValue = getValue();
		// The extent is kept between 0 and maximum minus lower. With lower 500 and maximum 2000,
		// 2500 gives extent 1500, and any value below 500 gives extent 0.
		int newExtent = Math.min(Math.max(0,newValue-lowerValue),getMaximum()-lowerValue);
		setExtent(newExtent);
	}

	@Override
	public void setScaledUpperValue(int newValue) {
		this.setUpperValue(scaleInValue1(newValue));
	}


	@Override
	public String getToolTipText(MouseEvent e) {
		return ui.getToolTipText(e.getPoint());
	}


}
