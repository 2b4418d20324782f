/*
 * Swing panel that shows three joystick calibration parameters (min, mid, max) as voltages and
 * ticks a checkmark for each one that lies inside its window while calibration is active. When all
 * three are inside, it tells the listener. It also shows a live input reading on a progress bar
 * built from two model values, and disables its fields when either input reads below 5. Model
 * callbacks post their updates to the event thread through invokeLater, and the completion flags
 * are changed only in those runnables. A model must be registered before init or
 * activateCalibration runs.
 */
package se.alretra.microconf.gui.components;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

public class CalibrationExecPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener {

	/**
	 * calibrationComplete is called when all three joystick parameters lie inside their windows.
	 */
	public interface ICalibrationListener {
		public void calibrationComplete(CalibrationExecPanel panel);

		public void calibrationIncluded(CalibrationExecPanel panel,
				boolean value);
	}

	private static final long serialVersionUID = -2097559065343053197L;
	/**
	 * The windows are raw 0..1023 readings tested with exclusive bounds. At 5 / 1024 V per count,
	 * the mid window 409..614 spans about 2.00 to 3.00 V.
	 */
	private static final int MID_RANGE_MIN = 409;
	private static final int MID_RANGE_MAX = 614;
	/**
	 * 51..307 spans about 0.25 to 1.50 V.
	 */
	private static final int MIN_RANGE_MIN = 51;
	private static final int MIN_RANGE_MAX = 307;
	/**
	 * 716..971 spans about 3.50 to 4.74 V.
	 */
	private static final int MAX_RANGE_MIN = 716;
	private static final int MAX_RANGE_MAX = 971;
	private final ICalibrationListener listener;
	private IModel model;
	private final JTextField minValue;
	private final JTextField maxValue;
	private final JTextField midValue;
	private final JLabel minUnitLabel;
	private final JLabel maxUnitLabel;
	private final JPanel panel;
	private final JLabel midUnitLabel;
	/**
	 * Model value indexes of the positive and negative input signals, read through getValue.
	 */
	private final int inputVal;
	private final int negInputVal;
	/**
	 * Model parameter indexes that hold the min, mid and max joystick readings.
	 */
	private final int joystickMin;
	private final int joystickMid;
	private final int joystickMax;
	private final JProgressBar inputBar;
	private boolean userChangedInclusion;
	/**
	 * Completion flags, set or cleared only inside the posted runnables and reset by
	 * activateCalibration.
	 */
	private boolean inCalibration;
	private boolean minComplete;
	private boolean midComplete;
	private boolean maxComplete;
	private final JCheckBox midIndicator;
	private final JCheckBox minIndicator;
	private final JCheckBox maxIndicator;
	/**
	 * Latest input readings, stored on the calling thread so that the posted runnable shows the
	 * newest pair.
	 */
	private int positiveInput;
	private int negativeInput;
	private boolean isIncluded;

	public CalibrationExecPanel(ICalibrationListener l, int joyMin, int joyMid,
			int joyMax, int inputValue, int negInputValue) {

		listener = l;
		joystickMin = joyMin;
		joystickMid = joyMid;
		joystickMax = joyMax;
		inputVal = inputValue;
		negInputVal = negInputValue;
		// Row 0 holds the min and max checkmarks, with the mid checkmark, value and unit in a
		// nested panel over the two middle columns. Row 1 holds the min field, the input bar
		// spanning those columns and the max field.
		setLayout(new MigLayout("ins 0 n 0 n",
				"[][][150px:150px:150px,grow][150px:150px:150px,grow][][][]",
				"[][]"));

		minIndicator = new CheckmarkIndicator();
		add(minIndicator, "cell 0 0,alignx center");

		panel = new JPanel();
		add(panel, "cell 2 0 2 1,alignx center,growy");
		panel.setLayout(new MigLayout("ins 0", "[][][]", "[]"));

		midValue = new JTextField();
		panel.add(midValue, "cell 1 0,alignx center");
		midValue.setColumns(4);
		midValue.setEditable(false);

		midIndicator = new CheckmarkIndicator();
		panel.add(midIndicator, "cell 0 0");

		midUnitLabel = new JLabel();
		panel.add(midUnitLabel, "cell 2 0");

		maxIndicator = new CheckmarkIndicator();
		add(maxIndicator, "cell 4 0,alignx center");

		minValue = new JTextField();
		add(minValue, "cell 0 1,growx");
		minValue.setColumns(4);
		minValue.setEditable(false);

		minUnitLabel = new JLabel();
		add(minUnitLabel, "cell 1 1");

		inputBar = new JProgressBar();
		inputBar.setMinimum(0);
		// The bar range matches the 0..1023 readings that joystickToVoltage scales by 5 / 1024.
		inputBar.setMaximum(1023);
		inputBar.setStringPainted(true);
		add(inputBar, "cell 2 1 2 1,growx");

		maxValue = new JTextField();
		add(maxValue, "cell 4 1,growx");
		maxValue.setColumns(4);
		maxValue.setEditable(false);

		maxUnitLabel = new JLabel();
		add(maxUnitLabel, "cell 5 1");

		// Fills the unit labels now, then follows later language changes.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);

	}

	@Override
	public void setEnabled(boolean enabled) {
		minValue.setEnabled(enabled);
		midValue.setEnabled(enabled);
		maxValue.setEnabled(enabled);
		inputBar.setEnabled(enabled);

	}

	public void setIncluded(boolean isIncluded) {
		this.isIncluded = isIncluded;

	}

	public boolean userChangedInclusion() {
		return userChangedInclusion;
	}

	public boolean isIncluded() {
		return isIncluded;
	}

	/**
	 * Starting calibration clears the flags, text and checkmarks and shows the checkmarks, while
	 * stopping hides them. In both cases init then re-reads the model, so parameters already in
	 * range are ticked at once. When stopped, each update clears its flag.
	 */
	public void activateCalibration(boolean activate) {
		if (activate) {
			minComplete = false;
			midComplete = false;
			maxComplete = false;

			minIndicator.setVisible(true);
			midIndicator.setVisible(true);
			maxIndicator.setVisible(true);

			midValue.setText("");
			maxValue.setText("");
			minValue.setText("");

			midIndicator.setSelected(false);
			maxIndicator.setSelected(false);
			minIndicator.setSelected(false);
		} else {
			minIndicator.setVisible(false);
			midIndicator.setVisible(false);
			maxIndicator.setVisible(false);
		}
		// Set before init so that the runnables it posts see the new mode.
		inCalibration = activate;
		init();

	}

	public void enableCalibration(boolean enable) {
		inputBar.setEnabled(enable);
	}

	@Override
	public void registerModel(IModel newModel) {
		// init reads the model at once, so the panel is filled as soon as a model is registered.
		newModel.addListener(this);
		model = newModel;
		init();

	}

	public int[] getRegistrationValues() {
		return new int[] { inputVal, negInputVal };
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		midUnitLabel.setText(stringMgr.getString("common.voltage.unit"));
		minUnitLabel.setText(stringMgr.getString("common.voltage.unit"));
		maxUnitLabel.setText(stringMgr.getString("common.voltage.unit"));
	}

	@Override
	public void parameterChanged(final int index, final int value) {

		// Each branch posts a runnable that shows the value in volts and sets its flag only while
		// calibration is active and the value is inside its window, otherwise clearing it.
		// Completion is reported on every in-range update that arrives while the other two flags
		// are set, so it can be reported more than once.
		if (index == joystickMin) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					minValue.setText(joystickToVoltage(value, false));

					if (inCalibration && inRange(value, MIN_RANGE_MIN, MIN_RANGE_MAX)) {
						minIndicator.setSelected(true);
						minComplete = true;
						if (midComplete && maxComplete) {
							listener.calibrationComplete(CalibrationExecPanel.this);
						}
					} else {
						minIndicator.setSelected(false);
						minComplete = false;
					}
				}
			});
		} else if (index == joystickMid) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					midValue.setText(joystickToVoltage(value, false));
					if (inCalibration && inRange(value, MID_RANGE_MIN, MID_RANGE_MAX)) {
						midIndicator.setSelected(true);
						midComplete = true;
						if (minComplete && maxComplete) {
							listener.calibrationComplete(CalibrationExecPanel.this);
						}
					} else {
						midIndicator.setSelected(false);
						midComplete = false;
					}
				}
			});
		} else if (index == joystickMax) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					maxValue.setText(joystickToVoltage(value, false));
					if (inCalibration && inRange(value, MAX_RANGE_MIN, MAX_RANGE_MAX)) {
						maxIndicator.setSelected(true);
						maxComplete = true;
						if (minComplete && midComplete) {
							listener.calibrationComplete(CalibrationExecPanel.this);
						}
					} else {
						maxIndicator.setSelected(false);
						maxComplete = false;
					}
				}
			});
		}
	}

	/**
	 * Replays the current values and parameters through the change handlers. It throws
	 * NullPointerException if no model has been registered.
	 */
	public void init() {
		valueChanged(inputVal, model.getValue(inputVal));
		valueChanged(negInputVal, model.getValue(negInputVal));
		parameterChanged(joystickMin, model.getParameter(joystickMin));
		parameterChanged(joystickMid, model.getParameter(joystickMid));
		parameterChanged(joystickMax, model.getParameter(joystickMax));
	}

	@Override
	public void valueChanged(int index, int value) {
		// Any other index is ignored.
		if (index == inputVal || index == negInputVal) {
			if (index == inputVal) {
				positiveInput = value;
			} else {
				negativeInput = value;
			}
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Both inputs below 5 means not connected, and both at 5 or more shows
					// positiveInput on the bar. One of each, such as 600 and 3, means an invalid
					// connection. Both failure cases disable the fields and the bar.
					if (positiveInput < 5 && negativeInput < 5) {
						inputBar.setValue(0);
						inputBar.setString(LanguageManager.getLanguage()
								.getString("calibration.not_connected"));
						CalibrationExecPanel.this.setEnabled(false);
					} else if (positiveInput >= 5 && negativeInput >= 5) {
						inputBar.setValue(positiveInput);
						inputBar.setString(joystickToVoltage(positiveInput, true));
					} else {
						inputBar.setValue(0);
						inputBar.setString(LanguageManager.getLanguage()
								.getString("calibration.invalid_connection"));
						CalibrationExecPanel.this.setEnabled(false);
					}
				}
			});
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {

	}

	/**
	 * Sets the three fields from the model without touching the checkmarks or flags.
	 */
	protected void initCurrentValues() {
		minValue.setText(joystickToVoltage(
				model.getParameter(joystickMin), false));
		midValue.setText(joystickToVoltage(
				model.getParameter(joystickMid), false));
		maxValue.setText(joystickToVoltage(
				model.getParameter(joystickMax), false));
	}

	/**
	 * Scales a 0..1023 reading to volts with two decimals, so 512 gives 2.50. String.format uses
	 * the default locale, so the decimal separator may be a comma.
	 */
	private String joystickToVoltage(int value, boolean includeUnit) {
		if (includeUnit) {
			return String.format("%.2f %s", value * 5.0f / 1024f,
					LanguageManager.getLanguage().getString("common.voltage.unit"));
		}
		return String.format("%.2f", value * 5.0f / 1024f);
	}

	private boolean inRange(int value, int minTarget, int maxTarget) {
		// The bounds are exclusive: 307 fails the min window and 306 passes.
		if (value < maxTarget && value > minTarget) {
			return true;
		}
		return false;
	}

}
