/*
 * Displays the expansion module's two PWM outputs, each as a pair of direction LEDs plus a current
 * reading, along with its software version and serial number. Model value events for indexes 26
 * and 27 each carry a packed word. getOutCurrent splits out a 15-bit current and OutDirectionIsB
 * reads the direction bit. initCurrentValues fills the version and serial fields from the model
 * stored by registerModel, so it does nothing until registerModel has run.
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

/**
 * Shows information and indications from the EM.
 *
 */
public class IOExpansionModulePanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener {
	
	private static final long serialVersionUID = 5662032642567175238L;
	/**
	 * The test is strictly greater, so 149 mA shows as 0 with both LEDs off, and 150 mA is the
	 * smallest value displayed.
	 */
	private static final int MIN_CURRENT_TO_DISPLAY = 149; // More than 149 mA, otherwise set status to "off"
	private final JTextField pwm1Value;
	private final JTextField pwm2Value;
	private final JLabel pwm1Label;
	private final JRadioButton pwm1aIndicator;
	private final JRadioButton pwm1bIndicator;
	private final JLabel pwm1Unit;
	private final JLabel pwm2Label;
	private final JRadioButton pwm2aIndicator;
	private final JRadioButton pwm2bIndicator;
	private final JLabel pwm2Unit;
	private final TitledBorder titleBorder;
	private final JLabel versionLable;
	private final JTextField versionValue;
	private IModel model;
	private final JLabel lblSerialNumber;
	private final JTextField serialValue;
	
	public IOExpansionModulePanel() {
		
		final Icon unselectedIcon = new ImageIcon(IOExpansionModulePanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
		final Icon selectedIcon = new ImageIcon(IOExpansionModulePanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));
		
		titleBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		setBorder(titleBorder);
		
		setLayout(new MigLayout("", "[][][][36.00,fill][]", "[][][][][][]"));

		pwm1Label = new JLabel();
		add(pwm1Label, "cell 0 1,alignx trailing");
		
		// LED "2" is the direction-A indicator and sits in column 2, right of the B indicator "3"
		// in column 1. Row 2 repeats this with "6" and "7".
		pwm1aIndicator = new LedRadioButton("2", unselectedIcon, selectedIcon);
		add(pwm1aIndicator, "cell 2 1");
		
		pwm1bIndicator = new LedRadioButton("3", unselectedIcon, selectedIcon);
		add(pwm1bIndicator, "cell 1 1");
		
		pwm1Value = new JTextField();
		add(pwm1Value, "cell 3 1");
		pwm1Value.setColumns(4);
		pwm1Value.setEditable(false);
		
		pwm1Unit = new JLabel();
		add(pwm1Unit, "cell 4 1");
		
		pwm2Label = new JLabel();
		add(pwm2Label, "cell 0 2,alignx trailing,aligny top");
		
		pwm2aIndicator = new LedRadioButton("6", unselectedIcon, selectedIcon);
		add(pwm2aIndicator, "cell 2 2");
		
		pwm2bIndicator = new LedRadioButton("7", unselectedIcon, selectedIcon);
		add(pwm2bIndicator, "cell 1 2");
		
		pwm2Value = new JTextField();
		add(pwm2Value, "cell 3 2");
		pwm2Value.setColumns(4);
		pwm2Value.setEditable(false);
		
		pwm2Unit = new JLabel();
		add(pwm2Unit, "cell 4 2");
		
		// Runs before the version and serial components are created, so languageChanged must not
		// touch them while this call stays here.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
		
		versionLable = new JLabel("Software version");
		add(versionLable, "cell 0 3 2 1");
		
		versionValue = new JTextField();
		add(versionValue, "cell 2 3 2 1,growx");
		versionValue.setColumns(10);
		versionValue.setEditable(false);
		
		lblSerialNumber = new JLabel("Serial number");
		add(lblSerialNumber, "cell 0 4");
		
		serialValue = new JTextField();
		add(serialValue, "cell 2 4 2 1,growx");
		serialValue.setColumns(10);
		serialValue.setEditable(false);
	}

	public void receivedFocus() {		
	}
	
	@Override
	public void registerModel(IModel newModel) {
		newModel.addListener(this);
		this.model = newModel;
	}

	/** Returns the value indexes to receive events for */
	public int[] getRegistrationValues() {
		return new int[] {26,27};
	}

	/** Localize this panel "on-the-fly" if language has changed */
	@Override
	public void languageChanged(StringManager languageManager) {
		// Only the border title is localized; the PWM labels and units are fixed text.
		titleBorder.setTitle(languageManager.getString("io.expansionModule"));
		pwm1Label.setText("PWM 7");
		pwm1Unit.setText("mA");
		pwm2Label.setText("PWM 8");
		pwm2Unit.setText("mA");
	}

	/** NOT USED */
	@Override
	public void parameterChanged(int index, int value) {
	}

	/** Update UI */
	@Override
	public void valueChanged(int index, int value) {

		switch (index) {

		case 26:
			// Example: 0x80FA has bit 15 set and a current of 250, so LED 2 lights, LED 3 goes
			// dark and the field shows 250. 0x0064 is 100 mA, so both LEDs clear and the field
			// shows 0.
			if(getOutCurrent(value) > MIN_CURRENT_TO_DISPLAY) {
				pwm1aIndicator.setSelected(!OutDirectionIsB(value));
				pwm1bIndicator.setSelected(OutDirectionIsB(value));
				pwm1Value.setText("" + getOutCurrent(value));
			} else {
				pwm1aIndicator.setSelected(false);
				pwm1bIndicator.setSelected(false);
				pwm1Value.setText("0");
			}
			break;
			
		case 27:
			if(getOutCurrent(value) > MIN_CURRENT_TO_DISPLAY) {
				pwm2aIndicator.setSelected(!OutDirectionIsB(value));
				pwm2bIndicator.setSelected(OutDirectionIsB(value));
				pwm2Value.setText("" + getOutCurrent(value));
			} else {
				pwm2aIndicator.setSelected(false);
				pwm2bIndicator.setSelected(false);
				pwm2Value.setText("0");
			}
			break;
		}
	}

	/** Current is given by the lowest 15 bits */
	private int getOutCurrent(int value) {
		return (value & 0x7FFF);
	}

	/** Direction is given by bit 15, a cleared bit means direction B */
	private boolean OutDirectionIsB(int value) {
		return (value & 0x8000) == 0;
	}
	
	/** NOT USED */
	@Override
	public void alarmChanged(Alarm almState) {
	}

	/** Show software version and serial number */
	public void initCurrentValues() {
		// Without a registered model there is nothing to read, so the fields keep their previous
		// text.
		if (model == null) return;
		this.versionValue.setText(model.getSystemInfo(25));
		// When system info 26 is "2", a beta suffix with info 28 is appended: version 1.4 with
		// info 28 of 3 gives "1.4-beta 3". A null info 26 skips the suffix.
		if (model != null && model.getSystemInfo(26) != null && model.getSystemInfo(26).equals("2")) {
			this.versionValue.setText(this.versionValue.getText() + "-beta " + model.getSystemInfo(28));
		}
		this.serialValue.setText(model.getSystemInfo(27));
	}
}
