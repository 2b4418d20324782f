/*
 * Edits a minimum and maximum current setting held in model parameters, with a check box beside
 * each that starts calibrating that end. Model updates come in through parameterChanged and move
 * the sliders and boxes, while slider moves and box clicks go out through model.setParameter. The
 * inAutoChange flag marks changes made by the code itself so the listeners do not echo them back
 * to the model. A feeder instance switches its sliders between mA and percent when the model
 * reports a PWM change. lockToParameters makes this panel mirror another set of parameters.
 */
package se.alretra.microconf.gui.components;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

public class CurrentSettings extends JPanel implements LanguageManager.ILanguageListener, IModelListener, ValueSlider.Listener, ItemListener {
	/**
	 * In this class only the CurrentSettings overload is called, when the user selects a
	 * calibration box.
	 */
	public interface ICalibrationListener {
		void calibrationActivated(CurrentSettings settings);
		void calibrationActivated(CurrentSettingsRangeSlider rangeSlider);
	}

	
	private static final long serialVersionUID = 8864963081725518226L;

	private IModel model;
	private final String title;
	private final int minParam;
	private final int maxParam;
	private final int calibrationParam;
	/**
	 * Indices of the parameters mirrored while locked; -1 means unlocked, and the checks treat any
	 * value of 0 or less as unlocked.
	 */
	private int minLockParam;
	private int maxLockParam;
	private int calibrationLockParam;
	private final boolean isFeeder;

	private final JLabel titleLabel;
	private final JLabel lblMin;
	private final JLabel lblMax;
	private CurrentSlider minSlider;
	private CurrentSlider maxSlider;
	private final JCheckBox minCalibration;
	private final JCheckBox maxCalibration;
	private final JLabel calibrationLabel;

	private final ICalibrationListener listener;
	/**
	 * True while the code itself changes sliders or boxes; the item and slider listeners ignore
	 * events while it is set.
	 */
	private boolean inAutoChange;

	/**
	 * Only used for feeders, where it picks the slider unit, the range and the scale between
	 * slider and model values.
	 */
	private boolean isPwm;

	public CurrentSettings(String settingsTitle, int minParameter, int maxParameter, int calibrationParameter, boolean feeder, ICalibrationListener l) {
		setLayout(new MigLayout("gap 0,ins 0", "[][grow]", "[][][]"));
		
		title = settingsTitle;
		minParam = minParameter;
		maxParam = maxParameter;
		calibrationParam = calibrationParameter;
		isFeeder = feeder;
		listener = l;
		minLockParam = -1;
		maxLockParam = -1;
		calibrationLockParam = -1;

		calibrationLabel = new JLabel();
		if (isFeeder) {
			add(calibrationLabel, "cell 0 0");
		}
		
		titleLabel = new JLabel();
		add(titleLabel, "cell 1 0,alignx center");
		
		minCalibration = new JCheckBox();
		add(minCalibration, "flowx,cell 0 1");
		minCalibration.addItemListener(this);
		
		lblMin = new JLabel();
		add(lblMin, "cell 0 1");

		// A feeder slider is built with 2000 and any other with 3000; changeFeeder later resets a
		// feeder's range.
		if (isFeeder) {
			minSlider = new CurrentSlider(null, 2000);
		}
		else {
			minSlider = new CurrentSlider(null, 3000);
		}
		add(minSlider, "cell 1 1,grow");
		
		maxCalibration = new JCheckBox();
		add(maxCalibration, "flowx,cell 0 2");
		maxCalibration.addItemListener(this);
		
		lblMax = new JLabel();
		add(lblMax, "cell 0 2");

		if (isFeeder) {
			maxSlider = new CurrentSlider(null, 2000);
		}
		else {
			maxSlider = new CurrentSlider(null, 3000);
		}
		add(maxSlider, "cell 1 2,grow");

		// Links the sliders so each one limits the other.
		minSlider.setMaxLimitValueSlider(maxSlider);
		maxSlider.setMinLimitValueSlider(minSlider);
		
		minSlider.addValueListener(this);
		maxSlider.addValueListener(this);
		
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}


	public void clearSelection() {
		// Guarded so that clearing the boxes does not write 0 to the calibration parameter through
		// itemStateChanged.
		inAutoChange = true;
		minCalibration.setSelected(false);
		maxCalibration.setSelected(false);
		inAutoChange = false;
	}

	public int getMinValue() {
		return minSlider.getValue();
	}

	public int getMaxValue() {
		return maxSlider.getValue();
	}

	public int getMinParam() {
		return minParam;
	}

	public int getMaxParam() {
		return maxParam;
	}

	public int getCalibrationParam() {
		return calibrationParam;
	}

	/**
	 * Requires a registered model; copies the current source values into this panel's parameters
	 * at once, and parameterChanged copies later changes.
	 */
	public void lockToParameters(int minParameter, int maxParameter, int calibrationParameter) {
		minLockParam = minParameter;
		maxLockParam = maxParameter;
		calibrationLockParam = calibrationParameter;

		model.setParameter(minParam, model.getParameter(minParameter), true);
		model.setParameter(maxParam, model.getParameter(maxParameter), true);
		model.setParameter(calibrationParam, model.getParameter(calibrationParameter), true);
	}

	public void unlockParameters() {
		minLockParam = -1;
		maxLockParam = -1;
		calibrationLockParam = -1;

		initCurrentValues();
	}

	@Override
	public void parameterChanged(int index, int value) {
		if (index == minParam) {
			// Set without the min/max limits so that the model value is shown even where the other
			// slider would hold it back.
			minSlider.setValueWithoutMinMaxLimits(convertFromSystemValue(value));
		}
		else if (index == maxParam) {
			maxSlider.setValueWithoutMinMaxLimits(convertFromSystemValue(value));
		}
		else if (index == calibrationParam) {
			// The flag is restored rather than cleared, so a caller that had already set the guard
			// keeps it after this returns.
			boolean wasAutoChange = inAutoChange;
			inAutoChange = true;
			// Codes 1 and 2 select min and max for a feeder, and 3 and 4 for other kinds; 3 on a
			// feeder clears both boxes, as do 0 and anything above 4.
			if ((value > 0) && (value < 5)) {
				if (isFeeder) {
					minCalibration.setSelected(value == 1);
					maxCalibration.setSelected(value == 2);
				}
				else {
					minCalibration.setSelected(value == 3);
					maxCalibration.setSelected(value == 4);
				}
			}
			else {
				minCalibration.setSelected(false);
				maxCalibration.setSelected(false);
			}
			inAutoChange = wasAutoChange;
		}
		else if (index == 125) {
			// Bit 15 marks PWM only when bit 0 of parameter 180 is set
			if ((model.getParameter(180) & 0x01) == 0x01) {
				isPwm = (value & 0x8000) == 0x8000;
			}
			else {
				isPwm = false;
			}

			changeFeeder();
		}
		
		// While locked, every change to a source parameter is copied into the matching parameter
		// of this panel.
		if ((minLockParam > 0) && (index == minLockParam)) {
			model.setParameter(minParam, value, true);
		}
		if ((maxLockParam > 0) && (index == maxLockParam)) {
			model.setParameter(maxParam, value, true);
		}
		if ((calibrationLockParam > 0) && (index == calibrationLockParam)) {
			model.setParameter(calibrationParam, value, true);
		}
	}

	@Override
	public void valueChanged(int index, int value) { }

	@Override
	public void alarmChanged(Alarm alarm) { }

	@Override
	public void languageChanged(StringManager stringMgr) {
		titleLabel.setText(stringMgr.getString(title));
		calibrationLabel.setText(stringMgr.getString("common.calibrate"));
		lblMin.setText(stringMgr.getString("common.min"));
		lblMax.setText(stringMgr.getString("common.max"));
	}

	public void lostFocus() {
		if (minCalibration.isSelected() || maxCalibration.isSelected()) {
			// Ends any active calibration by writing 0 to the calibration parameter.
			model.setParameter(calibrationParam, 0, true);
		}
	}

	@Override
	public void registerModel(IModel newModel) {
		model = newModel;
		model.addListener(this);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		minSlider.setEnabled(isEnabled);
		maxSlider.setEnabled(isEnabled);
		minCalibration.setEnabled(isEnabled);
		maxCalibration.setEnabled(isEnabled);
	}


	// ValueSlider.Listener functions

	@Override
	public void valueChanged(ValueSlider slider, int value, boolean sendToTarget) {
		// Skipped while inAutoChange is set, so changes made by changeFeeder are not sent back; on
		// a PWM feeder, 75 % is written as 1500.
		if (sendToTarget && !inAutoChange) {
			if (slider == minSlider) {
				model.setParameter(minParam, convertToSystemValue(value), true);
			}
			else if (slider == maxSlider) {
				model.setParameter(maxParam, convertToSystemValue(value), true);
			}
		}
	}


	// ItemListener functions

	@Override
	public void itemStateChanged(ItemEvent evt) {
		// Drops the events that the code's own setSelected calls cause.
		if (inAutoChange) {
			return;
		}
		
		// Set before the other box is touched, so deselecting it below does not fire a DESELECTED
		// event that would overwrite the new code with 0.
		inAutoChange = true;
		
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			listener.calibrationActivated(this);
			
			if (evt.getSource() == minCalibration) {
				model.setParameter(calibrationParam, isFeeder ? 1 : 3, true);
				if (calibrationLockParam > 0) {
					// The locked source parameter gets the same code, so the mirrored set starts
					// the same calibration.
					model.setParameter(calibrationLockParam, isFeeder ? 1 : 3, true);
				}
				maxCalibration.setSelected(false);
			}
			else {
				model.setParameter(calibrationParam, isFeeder ? 2 : 4, true);
				if (calibrationLockParam > 0) {
					model.setParameter(calibrationLockParam, isFeeder ? 2 : 4, true);
				}
				minCalibration.setSelected(false);
			}
		}
		else if (evt.getStateChange() == ItemEvent.DESELECTED) {
			model.setParameter(calibrationParam, 0, true);
			if (calibrationLockParam > 0) {
				model.setParameter(calibrationLockParam, 0, true);
			}
		}
		
		inAutoChange = false;
	}

	
	// Generic functions
	protected void initCurrentValues() {
		// Requires a registered model; reloads both sliders, then maps the calibration code the
		// same way parameterChanged does.
		minSlider.setValueWithoutMinMaxLimits(convertFromSystemValue(model.getParameter(minParam)));
		maxSlider.setValueWithoutMinMaxLimits(convertFromSystemValue(model.getParameter(maxParam)));

		inAutoChange = true;
		int calibrationValue = model.getParameter(calibrationParam);
		if ((calibrationValue > 0) && (calibrationValue < 5)) {
			if (isFeeder) {
				minCalibration.setSelected(calibrationValue == 1);
				maxCalibration.setSelected(calibrationValue == 2);
			}
			else {
				minCalibration.setSelected(calibrationValue == 3);
				maxCalibration.setSelected(calibrationValue == 4);
			}
		}
		else {
			minCalibration.setSelected(false);
			maxCalibration.setSelected(false);
		}
		inAutoChange = false;
	}

	/**
	 * Only feeders change: PWM gives 0..100 % and current mode gives 150..2000 mA. Values are read
	 * again afterwards because convertFromSystemValue depends on isPwm.
	 */
	private void changeFeeder() {
		inAutoChange = true;

		if (isFeeder) {
			if (isPwm) {
				minSlider.setUnit("%");
				minSlider.setMinimum(0);
				minSlider.setMaximum(100);

				maxSlider.setUnit("%");
				maxSlider.setMinimum(0);
				maxSlider.setMaximum(100);
			}
			else {
				minSlider.setUnit("mA");
				minSlider.setMinimum(150);
				minSlider.setMaximum(2000);

				maxSlider.setUnit("mA");
				maxSlider.setMinimum(150);
				maxSlider.setMaximum(2000);
			}

			minSlider.setValueWithoutMinMaxLimits(convertFromSystemValue(model.getParameter(minParam)));
			maxSlider.setValueWithoutMinMaxLimits(convertFromSystemValue(model.getParameter(maxParam)));
		}

		inAutoChange = false;
	}

	/**
	 * PWM feeder values are stored at 20 times the percent, so 2000 gives 100; integer division
	 * drops the remainder, so 1019 gives 50.
	 */
	private int convertFromSystemValue(int value) {
		if (isFeeder && isPwm) {
			return value / 20;
		}
		else {
			return value;
		}
	}

	/**
	 * The inverse of convertFromSystemValue, so 50 % gives 1000; only multiples of 20 survive a
	 * round trip unchanged.
	 */
	private int convertToSystemValue(int value) {
		if (isFeeder && isPwm) {
			return value * 20;
		}
		else {
			return value;
		}
	}
}
