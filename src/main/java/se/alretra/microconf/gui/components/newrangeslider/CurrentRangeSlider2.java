/*
 * Wraps a RangeSlider2 between two text fields, lower value on the left and upper value on the
 * right. The panel acts as the slider's listener. On each change it writes the slider's scaled
 * lower and upper values into the fields, then forwards the event to the listener given at
 * construction. Calibration toggles are forwarded unchanged. The public scaled getters and setters
 * pass values through a ValueFormater, while the text fields show the slider's values without it.
 */
package se.alretra.microconf.gui.components.newrangeslider;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class CurrentRangeSlider2 extends JPanel implements RangeSlider2.IStateChangedListener2 {
	/**
	 * formatSetValue converts caller values before they reach the slider, and formatGetValue
	 * converts slider values before they are returned.
	 */
	public interface ValueFormater {
		public int formatSetValue(int input);
		public int formatGetValue(int input);
	}
	private final JTextField upperTextField;
	private final RangeSlider2.IStateChangedListener2 listener;
	private final IRangeSlider2 slider;
	private final JTextField lowerTextField;
	/**
	 * The identity default means values pass through unchanged until setValueFormater is called.
	 */
	private ValueFormater valueFormater = new ValueFormater() {
		@Override
		public int formatSetValue(int input) {
			return input; }
		@Override
		public int formatGetValue(int input) {
			return input; }
	};

	public void setValueFormater(ValueFormater valueFormater) {
		this.valueFormater = valueFormater;
	}

	
	
	/**
	 * min and max set the slider's scaled range. The listener must be non-null, because every
	 * callback is forwarded to it.
	 */
	public CurrentRangeSlider2(final int min, final int max, boolean maxCalibrationEnabled, final RangeSlider2.IStateChangedListener2 listener) {


		this.listener = listener;

		// Fixed 49-pixel columns for the two fields, with the slider in the middle.
		setLayout(new MigLayout("", "[49][][49.00]", "[]"));


		// Placeholder text until the first stateChanged fills in real values.
		lowerTextField = new JTextField("0000");
		this.lowerTextField.setColumns(10);
		add(this.lowerTextField, "cell 0 0,growx");

		// The slider reports to this panel, which updates the fields and then forwards the event.
		this.slider = new RangeSlider2(min, max,maxCalibrationEnabled, this);
		add((Component) this.slider, "cell 1 0");


		this.upperTextField = new JTextField("0000");
		this.upperTextField.setPreferredSize(new Dimension(12, 20));
		add(this.upperTextField, "cell 2 0,growx");
		this.upperTextField.setColumns(10);


	}


	
	@Override
	public void upperCalibrationStateChanged(boolean active){
		listener.upperCalibrationStateChanged(active);
	}

	@Override
	public void lowerCalibrationStateChanged(boolean active){
		listener.lowerCalibrationStateChanged(active);
	}

	
	@Override
	public void stateChanged(boolean valueIsAdjusting) {



		// The fields get the slider's scaled values directly, without valueFormater.
		this.upperTextField.setText("" + this.slider.getScaledUpperValue());
		this.lowerTextField.setText("" + this.slider.getScaledValue());


		listener.stateChanged(valueIsAdjusting);
	}

	public int getScaledValue() {
		// For example, a formatter whose formatGetValue halves its input turns a slider value of
		// 400 into 200.
		return valueFormater.formatGetValue(this.slider.getScaledValue()); 
	}

	public int getScaledUpperValue() {
		return  valueFormater.formatGetValue(this.slider.getScaledUpperValue());
	}

	public void setScaledValue(final int value) {
		this.slider.setScaledValue(valueFormater.formatSetValue(value));
	}

	public void setScaledUpperValue(final int value) {
		this.slider.setScaledUpperValue(valueFormater.formatSetValue(value));
	}

	/**
	 * Passed to the slider as is, with no formatter applied.
	 */
	public void setCurrentValue(final int current) {
		this.slider.setCurrentValue(current);

	}

	public void setMaxCurrentCalibrationActive(final boolean active) {
		this.slider.setMaxCurrentCalibrationActive(active);

	}

	public void setMinCurrentCalibrationActive(final boolean active) {
		this.slider.setMinCurrentCalibrationActive(active);
	}

	/**
	 * Swing does not pass enabled state down to child components, so the slider is set explicitly.
	 * The text fields keep their own state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.slider.setEnabled(enabled);
	}	
	
	
}
