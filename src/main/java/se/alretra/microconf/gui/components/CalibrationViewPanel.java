/*
 * Shows a joystick's calibration: the stored minimum, middle and maximum readings as voltages, a
 * bar for the live input and a slider for the deadband. The constructor takes the model parameter
 * indices for the stored readings and deadband and the indices of the live values, then builds the
 * widgets. registerModel must be called before init, which fills the fields from the model.
 * Parameter updates arrive through parameterChanged and live values through valueChanged. Deadband
 * slider moves are written back to the model and reported to the ICalibrationListener.
 */
package se.alretra.microconf.gui.components;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

public class CalibrationViewPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener, ValueSlider.Listener {
	public interface ICalibrationListener {
		void onDeadbandChanged();
	}


	private static final long serialVersionUID = -2097559065343053197L;

	private final ICalibrationListener listener;
	private IModel model;

	private final JTextField minValue;
	private final JTextField maxValue;
	private final JTextField midValue;
	private final JLabel lblDeadband;
	private final JLabel minUnitLabel;
	private final JLabel maxUnitLabel;
	private final JPanel panel;
	private final JLabel midUnitLabel;
	private final CalibratedCurrentPanel outCurrent;

	/**
	 * These indices are fixed at construction; the first four are matched in valueChanged, and the
	 * joystick ones are matched in parameterChanged and read in init.
	 */
	private final int inputVal;
	private final int negInputVal;
	private final int positiveVal;
	private final int negativeVal;
	private final int joystickMin;
	private final int joystickMid;
	private final int joystickMax;
	private final int joystickDeadband;

	private final JProgressBar inputBar;
	private final ValueSlider deadSlider;
	/**
	 * Latest readings for inputVal and negInputVal, both 0 at first; updateValueString needs both
	 * of them to pick the bar state.
	 */
	private int positiveInput;
	private int negativeInput;

	public CalibrationViewPanel(ICalibrationListener l, int joyMin, int joyMid, int joyNegMid, int joyMax, int joyDead, int inputValue, int negInputValue, int posValue, int negValue) {
		listener = l;

		joystickMin = joyMin;
		joystickMid = joyMid;
		joystickMax = joyMax;
		joystickDeadband = joyDead;
		inputVal = inputValue;
		negInputVal = negInputValue;
		positiveVal = posValue;
		negativeVal = negValue;

		// Minimum field and unit sit in columns 0 and 1, the bar and middle reading span 2 and 3,
		// and the maximum field and unit sit in 4 and 5; the rows hold the middle reading, the
		// bar, the deadband and the output-current panel.
		setLayout(new MigLayout("ins 0 n 0 n", "[][][150px:150px:150px,grow][150px:150px:150px,grow][][]",
				"[][][][]"));

		panel = new JPanel();
		add(panel, "cell 2 0 2 1,alignx center,growy");
		panel.setLayout(new MigLayout("ins 0", "[][]", "[]"));

		midValue = new JTextField();
		panel.add(midValue, "cell 0 0,alignx center");
		midValue.setColumns(4);
		midValue.setEditable(false);

		midUnitLabel = new JLabel();
		panel.add(midUnitLabel, "cell 1 0");


		minValue = new JTextField();
		add(minValue, "cell 0 1,growx");
		minValue.setColumns(4);
		minValue.setEditable(false);

		minUnitLabel = new JLabel();
		add(minUnitLabel, "cell 1 1");

		inputBar = new JProgressBar();
		inputBar.setMinimum(0);
		// The bar covers the same 0..1023 input scale that joystickToVoltage converts.
		inputBar.setMaximum(1023);
		inputBar.setStringPainted(true);
		add(inputBar, "cell 2 1 2 1,growx");

		maxValue = new JTextField();
		add(maxValue, "cell 4 1,growx");
		maxValue.setColumns(4);
		maxValue.setEditable(false);

		maxUnitLabel = new JLabel();
		add(maxUnitLabel, "cell 5 1");

		lblDeadband = new JLabel();
		add(lblDeadband, "cell 2 2,alignx right");

		deadSlider = new ValueSlider(null, 25, 100, null);
		deadSlider.addValueListener(this);
		add(deadSlider, "cell 3 2,growx");

		outCurrent = new CalibratedCurrentPanel();
		add(outCurrent, "cell 2 3 2 1,growx");

		// Fills the texts at once so the labels are not blank before any language change is
		// reported.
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

	@Override
	public void registerModel(IModel newModel) {
		newModel.addListener(this);
		model = newModel;
	}


	/**
	 * Returns the four value indices in the fixed order inputVal, negInputVal, positiveVal,
	 * negativeVal.
	 */
	public int[] getRegistrationValues() {
		return new int[] { inputVal, negInputVal, positiveVal, negativeVal };
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		midUnitLabel.setText(stringMgr.getString("common.voltage.unit"));
		minUnitLabel.setText(stringMgr.getString("common.voltage.unit"));
		maxUnitLabel.setText(stringMgr.getString("common.voltage.unit"));
		lblDeadband.setText(stringMgr.getString("calibration.deadband"));
	}

	protected void initCurrentValues() { }

	/**
	 * Requires registerModel to have run first, since model is null until then; each stored
	 * reading goes through joystickToVoltage, so 512 shows as "2.50".
	 */
	public void init() {
		minValue.setText(joystickToVoltage(model.getParameter(joystickMin), false));
		midValue.setText(joystickToVoltage(model.getParameter(joystickMid), false));
		maxValue.setText(joystickToVoltage(model.getParameter(joystickMax), false));

		deadSlider.setValue(model.getParameter(joystickDeadband));
		outCurrent.setDeadband(model.getParameter(joystickDeadband));
	}

	@Override
	public void parameterChanged(int index, int value) {
		// Only the four stored-parameter indices are handled and any other index is ignored; the
		// deadband goes to both the slider and the output panel so they stay in step.
		if (index == joystickMin) {
			minValue.setText(joystickToVoltage(value, false));
		}
		else if (index == joystickMid) {
			midValue.setText(joystickToVoltage(value, false));
		}
		else if (index == joystickMax) {
			maxValue.setText(joystickToVoltage(value, false));
		}
		else if (index == joystickDeadband) {
			deadSlider.setValue(value);
			outCurrent.setDeadband(value);
		}
	}

	@Override
	public void valueChanged(int index, int value) {
		// positiveVal and negativeVal feed the right and left sides of the output-current panel,
		// while the two input readings are stored and judged together by updateValueString.
		if (index == positiveVal) {
			outCurrent.setRightValue(value);
		}
		else if (index == negativeVal) {
			outCurrent.setLeftValue(value);
		}
		else if (index == inputVal) {
			positiveInput = value;
			updateValueString();
		}
		else if (index == negInputVal) {
			negativeInput = value;
			updateValueString();
		}
	}

	@Override
	public void valueChanged(ValueSlider source, int value, boolean sendToSystem) {
		// The output panel follows every slider move, but the listener is told and the model
		// written only when sendToSystem is set, so other moves only update the display.
		outCurrent.setDeadband(value);
		if (sendToSystem) {
			listener.onDeadbandChanged();
			model.setParameter(joystickDeadband, value, true);
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) { }


	// Generic functions

	// Convert a joystick input (0..1023) to a voltage string.
	private String joystickToVoltage(int value, boolean includeUnit) {
		// Scales 0..1023 to volts over 1024 steps: 512 gives 5.0 * 512 / 1024 = 2.50, and 1023
		// gives 4.995, which prints as "5.00".
		if (includeUnit) {
			return String.format("%.2f %s", (5.0f * value / (float) 1024), LanguageManager.getLanguage().getString("common.voltage.unit"));
		}
		else {
			return String.format("%.2f", (5.0f * value / (float) 1024));
		}
	}

	private void updateValueString() {
		// Each of the two fault branches disables the panel. The normal branch re-enables
		// it.
		if ((positiveInput < 5) && (negativeInput < 5)) {
			inputBar.setValue(0);
			inputBar.setString(LanguageManager.getLanguage().getString("calibration.not_connected"));
			setEnabled(false);
		}
		else if ((positiveInput >= 5) && (negativeInput >= 5)) {
			inputBar.setValue(positiveInput);
			inputBar.setString(joystickToVoltage(positiveInput, true));
			setEnabled(true);
		}
		else {
			inputBar.setValue(0);
			inputBar.setString(LanguageManager.getLanguage().getString("calibration.invalid_connection"));
			setEnabled(false);
		}
	}
}
