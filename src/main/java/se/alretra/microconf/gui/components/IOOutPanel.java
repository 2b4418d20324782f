/*
 * Shows the PWM output readings of a connected module as read-only text fields in a titled grid
 * with three columns: label, value and unit. The model pushes readings into valueChanged by index.
 * getRegistrationValues returns exactly the indices that method handles, and adds the PWM5 and
 * PWM6 indices only when a software-version check on the model reports NEWER. That check reads the
 * model, so registerModel must run first. Only the border title is localized; channel names and
 * units are fixed strings written by languageChanged, which the constructor calls once before
 * subscribing to language changes.
 */
package se.alretra.microconf.gui.components;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.ModuleSoftwareVersionDifferenceInfo;

public class IOOutPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener {
	
	private static final long serialVersionUID = 5662032642567175238L;

	private final TitledBorder titleBorder;
	
	/**
	 * Set by registerModel and read only by getRegistrationValues, so it stays null until a model
	 * is registered.
	 */
	private IModel model;
	
	private final JLabel pwm1Label;
	private final JTextField pwm1Value;
	private final JLabel pwm1Unit;
	
	private final JLabel pwm2Label;
	private final JTextField pwm2Value;
	private final JLabel pwm2Unit;
	
	private final JLabel pwm3aLabel;
	private final JTextField pwm3aValue;
	private final JLabel pwm3aUnit;
	
	private final JLabel pwm3bLabel;
	private final JTextField pwm3bValue;
	private final JLabel pwm3bUnit;
	
	private final JLabel pwm4aLabel;
	private final JTextField pwm4aValue;
	private final JLabel pwm4aUnit;
	
	private final JLabel pwm4bLabel;
	private final JTextField pwm4bValue;
	private final JLabel pwm4bUnit;
	
	private final JLabel pwm5Label;
	private final JTextField pwm5Value;
	private final JLabel pwm5Unit;
	
	private final JLabel pwm6Label;
	private final JTextField pwm6Value;
	private final JLabel wm6Unit;
	
	private final JSeparator separator;

	public IOOutPanel() {
		// The value column is at least 40px wide. Nine rows hold eight channels plus the separator
		// in row 6, which sits between the current outputs and PWM5/PWM6.
		setLayout(new MigLayout("", "[][40px:n][]", "[][][][][][][][][]"));
		
		titleBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		setBorder(titleBorder);
		
		pwm1Label = new JLabel();

		add(pwm1Label, "cell 0 0");
		
		pwm1Value = new JTextField();
		add(pwm1Value, "cell 1 0");
		pwm1Value.setColumns(4);
		pwm1Value.setEditable(false);
		
		pwm1Unit = new JLabel();
		add(pwm1Unit, "cell 2 0");
		
		pwm2Label = new JLabel();
		add(pwm2Label, "cell 0 1");
		
		pwm2Value = new JTextField();
		add(pwm2Value, "cell 1 1");
		pwm2Value.setColumns(4);
		pwm2Value.setEditable(false);
		
		pwm2Unit = new JLabel();
		add(pwm2Unit, "cell 2 1");
		
		pwm3aLabel = new JLabel();
		add(pwm3aLabel, "cell 0 2");
		
		pwm3aValue = new JTextField();
		add(pwm3aValue, "cell 1 2");
		pwm3aValue.setColumns(4);
		pwm3aValue.setEditable(false);
		
		pwm3aUnit = new JLabel();
		add(pwm3aUnit, "cell 2 2");
		
		pwm3bLabel = new JLabel();
		add(pwm3bLabel, "cell 0 3");
		
		pwm3bValue = new JTextField();
		add(pwm3bValue, "cell 1 3");
		pwm3bValue.setColumns(4);
		pwm3bValue.setEditable(false);
		
		pwm3bUnit = new JLabel();
		add(pwm3bUnit, "cell 2 3");
		
		pwm4aLabel = new JLabel();
		add(pwm4aLabel, "cell 0 4");
		
		pwm4aValue = new JTextField();
		add(pwm4aValue, "cell 1 4");
		pwm4aValue.setColumns(4);
		pwm4aValue.setEditable(false);
		
		pwm4aUnit = new JLabel();
		add(pwm4aUnit, "cell 2 4");
		
		pwm4bLabel = new JLabel();
		add(pwm4bLabel, "cell 0 5");
		
		pwm4bValue = new JTextField();
		add(pwm4bValue, "cell 1 5");
		pwm4bValue.setColumns(4);
		pwm4bValue.setEditable(false);
		
		pwm4bUnit = new JLabel();
		add(pwm4bUnit, "cell 2 5");
		
		separator = new JSeparator();
		// Spans all three columns of row 6, separating the mA channels above from the percent
		// channels below.
		add(separator, "cell 0 6 3 1,growx,aligny center");
		
		pwm5Label = new JLabel();
		add(pwm5Label, "cell 0 7");
		
		pwm5Value = new JTextField();
		add(pwm5Value, "cell 1 7");
		pwm5Value.setColumns(4);
		pwm5Value.setEditable(false);
		
		pwm5Unit = new JLabel();
		add(pwm5Unit, "cell 2 7");
		
		pwm6Label = new JLabel();
		add(pwm6Label, "cell 0 8");
		
		pwm6Value = new JTextField();
		add(pwm6Value, "cell 1 8");
		pwm6Value.setColumns(4);
		pwm6Value.setEditable(false);
		
		wm6Unit = new JLabel();
		add(wm6Unit, "cell 2 8");
		
		// The components start empty, so every label and the title are filled at once; registering
		// afterwards keeps later language switches in step.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	@Override
	public void registerModel(IModel newModel) {
		newModel.addListener(this);
		model = newModel;
		
	}

	/**
	 * Returns the value indices matched by the cases in valueChanged. Indices 64 and 65 are
	 * included only if comparing version 3.2.3 with the model's system info 0 yields NEWER.
	 * registerModel must be called first, since model is read here.
	 */
	public int[] getRegistrationValues() {
		ModuleSoftwareVersionDifferenceInfo versionInfo = 
				new ModuleSoftwareVersionDifferenceInfo("3.2.3", model.getSystemInfo(0));
		if(versionInfo.getVersionState() == ModuleSoftwareVersionDifferenceInfo.VersionState.NEWER) {
			return new int[] {15, 16, 12, 11, 64, 65};
		}
		else {
			return new int[] {15, 16, 12, 11};
		}
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		titleBorder.setTitle(stringMgr.getString("io.out"));

		pwm1Label.setText("PWM1 (X1:1)");
		pwm1Unit.setText("mA");
		
		pwm2Label.setText("PWM2 (X1:3)");
		pwm2Unit.setText("mA");
		
		pwm3aLabel.setText("PWM3-A (X1:5)");
		pwm3aUnit.setText("mA");
		
		pwm3bLabel.setText("PWM3-B (X1:7)");
		pwm3bUnit.setText("mA");
		
		pwm4aLabel.setText("PWM4-A (X1:9)");
		pwm4aUnit.setText("mA");
		
		pwm4bLabel.setText("PWM4-B (X1:11)");
		pwm4bUnit.setText("mA");
		
		pwm5Label.setText("PWM5 (X3:9)");
		pwm5Unit.setText("%");
		
		pwm6Label.setText("PWM6 (X3:10)");
		wm6Unit.setText("%");
	}

	@Override
	public void parameterChanged(int index, int value) {

	}

	@Override
	public void valueChanged(int index, int value) {
		// Each case masks or thresholds the raw reading, and a value of 100 or less on the current
		// channels is shown as 0. Indices without a case are ignored.
		switch(index) {
		case 11: //PWM4 A&B
			// Bits 0-14 hold the current and bit 15 selects the A or B output. Example: 0x80FA
			// (33018) gives 250, which is over 100, with bit 15 set, so PWM4-A shows 250 and
			// PWM4-B shows 0. 0x00FA shows them the other way round.
			if((value&0x7FFF)>100) {
				if((value & 0x8000) != 0) { //Value is on PWM4-A
					pwm4aValue.setText(String.valueOf(value&0x7FFF));
					pwm4bValue.setText("0");
				}
				else {
					pwm4aValue.setText("0");
					pwm4bValue.setText(String.valueOf(value&0x7FFF));
				}
			}
			else {
				pwm4aValue.setText("0");
				pwm4bValue.setText("0");
			}
			break;
		case 12:  //PWM3 A&B
			// Uses the same encoding as index 11, applied to the PWM3 pair, so at most one of A
			// and B shows a non-zero value.
			if((value&0x7FFF)>100) {
				if((value & 0x8000) != 0) { //Value is on PWM3-A
					pwm3aValue.setText(String.valueOf(value&0x7FFF));
					pwm3bValue.setText("0");
				}
				else {
					pwm3aValue.setText("0");
					pwm3bValue.setText(String.valueOf(value&0x7FFF));
				}
			}
			else {
				pwm3aValue.setText("0");
				pwm3bValue.setText("0");
			}
			break;
		case 15: //PWM1
			// No mask is applied here and the whole value is compared, so 101 shows as 101 and 100
			// shows as 0.
			if(value > 100) {
				pwm1Value.setText(String.valueOf(value)); 
			}
			else {
				pwm1Value.setText("0");
			}
			break;
		case 16: //PWM2
			if(value > 100) {
				pwm2Value.setText(String.valueOf(value));
			}
			else {
				pwm2Value.setText("0");
			}
			break;
		case 64: //PWM5
			// Scales the reading down by ten. Example: 452 gives (452+8)/10 = 46, while 451 gives
			// 459/10 = 45, so a remainder of 2 or more rounds up.
			pwm5Value.setText(String.valueOf((value+8)/10)); //+8 is for round up
			break;
		case 65: //PWM6
			pwm6Value.setText(String.valueOf((value+8)/10));
			break;
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {

	}

}
