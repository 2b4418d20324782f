/*
 * Displays read-only motor head outputs: four channels, each built from an A and a B register
 * reading, shown as two indicators and a value in mA, plus a tool lock indicator, the tilt rotator
 * model and, when enabled, operating hours. The panel builds its widgets once, then registers as a
 * language listener, and registerModel adds it as a model listener; getRegistrationValues supplies
 * the registers to poll. Live readings arrive in valueChanged, which keeps the last A and B value
 * of each channel in fields so the shown value can combine both sides. The model name is read from
 * the model's parameters, so registerModel must run before receivedFocus.
 */
package se.alretra.microconf.gui.components;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.RotationTiltModel;
import se.alretra.microconf.system.util.Version;

/**
 * Shows the motor head PWM output values.
 */
public class IOHeadPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener {
	private static final long serialVersionUID = 5662032642567175238L;

	/**
	 * Set by registerModel and null until then; languageChanged checks for null before reading the
	 * model name, while receivedFocus does not.
	 */
	private IModel model;
	
	/**
	 * Each A/B pair feeds one displayed channel, REG_DIGITAL_IO carries the tool lock bit, the
	 * hours register is polled only when that feature is enabled, and the model register is read
	 * as a parameter rather than polled.
	 */
	private final static int REG_ROTATION_SPEED_A = 0x0011;
	private final static int REG_ROTATION_SPEED_B = 0x0012;
	private final static int REG_TILT_SPEED_A = 0x0013;
	private final static int REG_TILT_SPEED_B = 0x0014;
	private final static int REG_EXTRA1_SPEED_A = 0x0015;
	private final static int REG_EXTRA1_SPEED_B = 0x0016;
	private final static int REG_EXTRA2_SPEED_A = 0x0017;
	private final static int REG_EXTRA2_SPEED_B = 0x0018;
	private final static int REG_DIGITAL_IO = 0x003E;
	private static final int REG_TM_OPERATING_HOURS = 0x004E;
	private final static int REG_TILT_ROTATOR_MODEL = 0x0062;
	
	private final JTextField pwm1Value;
	private final JTextField pwm2Value;
	private final JTextField pwm3Value;
	private final JTextField pwm4Value;
	
	private final JLabel pwm1Label;
	private final JRadioButton pwm1aIndicator;
	private final JRadioButton pwm1bIndicator;
	private final JLabel pwm1Unit;
	
	private final JLabel pwm2Label;
	private final JRadioButton pwm2aIndicator;
	private final JRadioButton pwm2bIndicator;
	private final JLabel pwm2Unit;
	
	private final JLabel pwm3Label;
	private final JRadioButton pwm3aIndicator;
	private final JRadioButton pwm3bIndicator;
	private final JLabel pwm3Unit;

	private final JLabel pwm4Label;
	private final JRadioButton pwm4aIndicator;
	private final JRadioButton pwm4bIndicator;
	private final JLabel pwm4Unit;
	
	private final JLabel do1Label;
    private final JRadioButton do1Indicator;
	
	private final TitledBorder titleBorder;
	
	private final JLabel modelLabel;
	private final JTextField modelValue;
	
	private final JLabel hoursLabel;
	private final JTextField hoursValue;

	/**
	 * Last reading of each A and B register, kept so an update to one side can be combined with
	 * the other side's latest value; all start at 0.
	 */
	private int rotationACurrent;
	private int rotationBCurrent;
	private int tiltACurrent;
	private int tiltBCurrent;
	private int extra1ACurrent;
	private int extra1BCurrent;
	private int extra2ACurrent;
	private int extra2BCurrent;
	/**
	 * Copied from Version in initCurrentValues and getRegistrationValues, and checked in
	 * valueChanged so hours are shown only when that register is part of the polled set.
	 */
	private boolean hasTmOperatingHours;

	/**
	 * Creates the panel with all the rotator head elements.
	 */
	public IOHeadPanel() {
		// Load indicator images
		final Icon unselectedIcon = new ImageIcon(IOHeadPanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
        final Icon selectedIcon = new ImageIcon(IOHeadPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));

        titleBorder = new TitledBorder(null, "", TitledBorder.LEADING,
				TitledBorder.TOP, null, null);
		setBorder(titleBorder);
		
		// Five columns: row label (at most 80px), B indicator, A indicator (at most 35px), value
		// field (40 to 42px, may grow) and unit; seven rows for model, four channels, tool lock
		// and hours.
		setLayout(new MigLayout("", "[::80px][][::35px][40px:n:42px,grow][]", "[][][][][][][]"));
		
		modelLabel = new JLabel();
		// flowx lets the model text field, added later to this same spanned cell, sit to the right
		// of the label.
		add(modelLabel, "flowx,cell 0 0 3 1");
		
		pwm1Label = new JLabel();
		add(pwm1Label, "cell 0 1,alignx trailing");
		
		// In each row the B indicator is placed left of the A indicator; the legends are fixed and
		// not translated.
		pwm1bIndicator = new LedRadioButton("3",unselectedIcon,selectedIcon);
		add(pwm1bIndicator, "cell 1 1");
		
		pwm1aIndicator = new LedRadioButton("2",unselectedIcon,selectedIcon);
		add(pwm1aIndicator, "cell 2 1");
				
		pwm1Value = new JTextField();
		add(pwm1Value, "cell 3 1,growx");
		pwm1Value.setColumns(4);
		// Display only; the text is written by valueChanged.
		pwm1Value.setEditable(false);
		
		pwm1Unit = new JLabel();
		add(pwm1Unit, "cell 4 1");
		
		pwm2Label = new JLabel();
		add(pwm2Label, "cell 0 2,alignx trailing");
		
		pwm2bIndicator = new LedRadioButton("7",unselectedIcon,selectedIcon);
		add(pwm2bIndicator, "cell 1 2");
		
		pwm2aIndicator = new LedRadioButton("6",unselectedIcon,selectedIcon);
		add(pwm2aIndicator, "cell 2 2");
		
		pwm2Value = new JTextField();
		add(pwm2Value, "cell 3 2,growx");
		pwm2Value.setColumns(4);
		pwm2Value.setEditable(false);
		
		pwm2Unit = new JLabel();
		add(pwm2Unit, "cell 4 2");
		
		pwm3Label = new JLabel();
		add(pwm3Label, "cell 0 3,alignx trailing");
		
		pwm3bIndicator = new LedRadioButton("5",unselectedIcon,selectedIcon);
		add(pwm3bIndicator, "cell 1 3");
		
		pwm3aIndicator = new LedRadioButton("4",unselectedIcon,selectedIcon);
		add(pwm3aIndicator, "cell 2 3");
		
		pwm3Value = new JTextField();
		add(pwm3Value, "cell 3 3,growx");
		pwm3Value.setColumns(4);
		pwm3Value.setEditable(false);
		
		pwm3Unit = new JLabel();
		add(pwm3Unit, "cell 4 3");
		
		pwm4Label = new JLabel();
		add(pwm4Label, "cell 0 4,alignx trailing");
		
		pwm4bIndicator = new LedRadioButton("10",unselectedIcon,selectedIcon);
		add(pwm4bIndicator, "cell 1 4");
		
		pwm4aIndicator = new LedRadioButton("9",unselectedIcon,selectedIcon);
		add(pwm4aIndicator, "cell 2 4");
		
		pwm4Value = new JTextField();
		add(pwm4Value, "cell 3 4,growx");
		pwm4Value.setColumns(4);
		pwm4Value.setEditable(false);
		
		pwm4Unit = new JLabel();
		add(pwm4Unit, "cell 4 4");
		
		do1Label = new JLabel();
		// The label spans columns 0 and 1 so the tool lock indicator lines up under the A
		// indicators in column 2.
		add(do1Label, "cell 0 5 2 1,alignx trailing");

		do1Indicator = new LedRadioButton("1",unselectedIcon,selectedIcon);
		add(do1Indicator, "cell 2 5");
		
		modelValue = new JTextField();
		modelValue.setEditable(false);
		add(modelValue, "cell 0 0 3 1");
		modelValue.setColumns(10);
		
		hoursLabel = new JLabel();
		// Replaced straight away by the languageChanged call at the end of the constructor.
		hoursLabel.setText("Running hours");
		add(hoursLabel, "cell 0 6 2 1,alignx trailing");
		
		hoursValue = new JTextField();
		hoursValue.setEditable(false);
		hoursValue.setColumns(10);
		add(hoursValue, "cell 2 6 2 1,growx");

		// Update languages
		languageChanged(LanguageManager.getLanguage());
		// Registration follows the initial languageChanged call, which needs every label built
		// above; later switches arrive through this listener.
		LanguageManager.registerListener(this);
	}
	
	
	/**
	 * Updates the view when tab is displayed.
	 */
	public void receivedFocus() {
		// Update model value
		updateSelectedTiltRotatorModel();
	}

	/**
	 * Updates the displayed tilt rotator model
	 */
	private void updateSelectedTiltRotatorModel() {
		// Dereferences model, so this throws a NullPointerException if called before
		// registerModel; the raw parameter is mapped by RotationTiltModel.fromValue and its
		// toString is shown.
		RotationTiltModel tmModel = RotationTiltModel.fromValue(model.getParameter(REG_TILT_ROTATOR_MODEL));
		modelValue.setText(tmModel.toString());
	}
	
	/**
	 * Initiates the current values of the parameters.
	 */
	public void initCurrentValues() {
		// Clear fields
		hoursValue.setText("-");
		
		// Refreshed here so the hours check in valueChanged matches the current Version setting.
		hasTmOperatingHours = Version.isEnabledTmOperatingHours();
	}
	
	/**
	 * Registers a model to the panel.
	 * @param newModel	The model to register.
	 */
	@Override
	public void registerModel(IModel newModel) {
		newModel.addListener(this);
		this.model = newModel;
	}
	
	/**
	 * Returns an array of register numbers that ought to be fetched automatically.
	 * @return	Array of register numbers
	 */
	public int[] getRegistrationValues() {
		// The flag is re-read on each call so the returned list and the hours check in
		// valueChanged agree; with the feature on, the list has ten registers instead of nine.
		hasTmOperatingHours = Version.isEnabledTmOperatingHours();
		int[] registrationValues;
		if (!hasTmOperatingHours) {
		    registrationValues = new int[]{REG_ROTATION_SPEED_A,REG_ROTATION_SPEED_B,
				REG_TILT_SPEED_A,REG_TILT_SPEED_B,
				REG_EXTRA1_SPEED_A,REG_EXTRA1_SPEED_B,
				REG_EXTRA2_SPEED_A,REG_EXTRA2_SPEED_B,
				REG_DIGITAL_IO};
		} else {
		    registrationValues = new int[]{REG_ROTATION_SPEED_A,REG_ROTATION_SPEED_B,
				REG_TILT_SPEED_A,REG_TILT_SPEED_B,
				REG_EXTRA1_SPEED_A,REG_EXTRA1_SPEED_B,
				REG_EXTRA2_SPEED_A,REG_EXTRA2_SPEED_B,
				REG_DIGITAL_IO,REG_TM_OPERATING_HOURS};
		}
		return registrationValues;
	}

	/**
	 * Updates all text to the newly selected language.
	 * @param stringMgr The StringManager for the new language.
	 */
	@Override
	public void languageChanged(StringManager stringMgr) {
		
		// Title and labels are re-read from the StringManager; the unit text stays "mA" in every
		// language.
		titleBorder.setTitle(stringMgr.getString("io.head"));
		
		modelLabel.setText(stringMgr.getString("io.head.model"));
		pwm1Label.setText(stringMgr.getString("io.head.rotation"));
		pwm1Unit.setText("mA");
		pwm2Label.setText(stringMgr.getString("io.head.tilt"));
		pwm2Unit.setText("mA");
		pwm3Label.setText(stringMgr.getString("io.head.extra1"));
		pwm3Unit.setText("mA");
		pwm4Label.setText(stringMgr.getString("io.head.extra2"));
		pwm4Unit.setText("mA");
		do1Label.setText(stringMgr.getString("io.head.toollock"));
		hoursLabel.setText(stringMgr.getString("io.system.hours"));
		
		// Needed because the constructor calls this method before any model is registered.
		if (model != null) {
			updateSelectedTiltRotatorModel();
		}
	}

	/**
	 * Changes the value in the register indexed if the register is handled by the panel.
	 * @param index		Register number
	 * @param value		New register value
	 */
	@Override
	public void parameterChanged(int index, int value) {
		
		// The value argument is ignored; the name is read back from the model.
		if ( index == REG_TILT_ROTATOR_MODEL) {
			updateSelectedTiltRotatorModel();
		}
	}

	/**
	 * Changes the value in the register indexed if the register is handled by the panel.
	 * @param index		Register number
	 * @param value		New register value
	 */
	@Override
	public void valueChanged(int index, int value) {
		// Each channel case stores the new side's reading, lights that side's indicator when it
		// exceeds 100, then shows the larger of both stored sides, or 0 when that maximum is 100
		// or less. Example: A=150 and B=80 shows 150 with only A lit; if A then drops to 90,
		// max(90, 80)=90, so the field shows 0 and both indicators are unlit.
		switch(index) {
		case REG_ROTATION_SPEED_A:
		case REG_ROTATION_SPEED_B:
			
			if(index == REG_ROTATION_SPEED_A) {
				rotationACurrent = value;
				pwm1aIndicator.setSelected(value > 100);
			}
			else {
				rotationBCurrent = value;
				pwm1bIndicator.setSelected(value > 100);
			}
			
			int rotationCurrent = Math.max(rotationACurrent, rotationBCurrent);
			
			if(rotationCurrent > 100) {
				pwm1Value.setText(String.valueOf(rotationCurrent));
			}
			else {
				pwm1Value.setText(String.valueOf(0));
			}
			
			break;
		// Same rule as the rotation pair.
		case REG_TILT_SPEED_A:
		case REG_TILT_SPEED_B:
			
			if(index == REG_TILT_SPEED_A) {
				tiltACurrent = value;
				pwm2aIndicator.setSelected(value > 100);
			}
			else {
				tiltBCurrent = value;
				pwm2bIndicator.setSelected(value > 100);
			}
			
			int tiltCurrent = Math.max(tiltACurrent, tiltBCurrent);
			
			if(tiltCurrent > 100) {
				pwm2Value.setText(String.valueOf(tiltCurrent));
			}
			else {
				pwm2Value.setText(String.valueOf(0));
			}
			
			break;
		// Same rule as the rotation pair.
		case REG_EXTRA1_SPEED_A:
		case REG_EXTRA1_SPEED_B:
			
			if(index == REG_EXTRA1_SPEED_A) {
				extra1ACurrent = value;
				pwm3aIndicator.setSelected(value > 100);
			}
			else {
				extra1BCurrent = value;
				pwm3bIndicator.setSelected(value > 100);
			}
			
			int extra1Current = Math.max(extra1ACurrent, extra1BCurrent);
			
			if(extra1Current > 100) {
				pwm3Value.setText(String.valueOf(extra1Current));
			}
			else {
				pwm3Value.setText(String.valueOf(0));
			}
			
			break;
			
		// Same rule as the rotation pair.
		case REG_EXTRA2_SPEED_A:
		case REG_EXTRA2_SPEED_B:
			
			if(index == REG_EXTRA2_SPEED_A) {
				extra2ACurrent = value;
				pwm4aIndicator.setSelected(value > 100);
			}
			else {
				extra2BCurrent = value;
				pwm4bIndicator.setSelected(value > 100);
			}
			
			int extra2Current = Math.max(extra2ACurrent, extra2BCurrent);
			
			if(extra2Current > 100) {
				pwm4Value.setText(String.valueOf(extra2Current));
			}
			else {
				pwm4Value.setText(String.valueOf(0));
			}
			
			break;
			
		case REG_DIGITAL_IO:
            // 0x200 is bit 9, worth 512, so a value such as 0x0204 lights the tool lock. When
            // indication is off the LED is cleared and disabled; LedRadioButton also starts
            // disabled, so the LED is enabled only here.
            if (Version.isEnabledToollockValveIndication()) {
                do1Indicator.setSelected((value & 0x200) == 512);
                do1Indicator.setEnabled(true);
            }
            else {
                do1Indicator.setSelected(false);
                do1Indicator.setEnabled(false);
            }
            break;
			
		case REG_TM_OPERATING_HOURS:
			// Without the flag the reading is dropped and the field keeps its last text, such as
			// the "-" set by initCurrentValues.
			if (hasTmOperatingHours) {
				hoursValue.setText(String.valueOf(value));
			}
			break;
		}
	}
	

	/**
	 * Alarms don't change this panel.
	 */
	@Override
	public void alarmChanged(Alarm newAlarm) {
		// Unused method
	}

}
