/*
 * Shows two current readings side by side, each in mA, with a vertical separator between them. The
 * first is labelled with the "common.feeder" text and the second with "PWM2". The panel listens to
 * the model, and valueChanged writes ids 15 and 16 into the matching field. Readings of 100 or
 * less are shown as 0. Parameter and alarm notifications are ignored, and language changes only
 * refresh the feeder label.
 */
package se.alretra.microconf.gui.components;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

public class PWM2CurrentsPanel extends JPanel implements LanguageManager.ILanguageListener,  IModelListener{

	private static final long serialVersionUID = 7228677416464362309L;
	private final JTextField pytsareValue;
	private final JTextField pwm2Value;
	
	private final JLabel pytsareLabel;
	private final JLabel pwm2Label;
	
	private final JLabel pytsareUnit;
	private final JLabel pwm2Unit;

	
	public PWM2CurrentsPanel() {
		// Uses no insets and seven columns: label, value and unit for the first reading, then the
		// separator, then label, value and unit for the second.
		setLayout(new MigLayout("ins 0", "[right][40px,left][left][10px,center][right][40px,left][left]", "[]"));
		
		pytsareLabel = new JLabel();
		add(pytsareLabel, "cell 0 0,alignx trailing");
		
		pytsareValue = new JTextField();
		pytsareValue.setEditable(false);
		add(pytsareValue, "cell 1 0,growx");
		pytsareValue.setColumns(10);

		pytsareUnit = new JLabel();
		add(pytsareUnit, "cell 2 0");

		JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		// growy stretches the separator to the full row height.
		add(separator, "cell 3 0,alignx center,growy");

		pwm2Label = new JLabel();
		add(pwm2Label, "cell 4 0,alignx trailing");
		
		pwm2Value = new JTextField();
		pwm2Value.setEditable(false);
		add(pwm2Value, "cell 5 0,growx");
		pwm2Value.setColumns(10);

		pwm2Unit = new JLabel();
		add(pwm2Unit, "cell 6 0");
		
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);

	}
	
	@Override
	public void registerModel(IModel model) {
		// Adds this panel as a listener without keeping the model reference.
		model.addListener(this);
	}


	// feeder current and PWM2 current
	public int[] getRegistrationValues() {
		// These ids match the branches in valueChanged: 15 fills the first field and 16 fills the
		// PWM2 field.
		return new int[]{15, 16};
	}

	@Override
	public void valueChanged(int registerId, int value) {
		// Any other id is ignored. A value of 100 shows "0" and a value of 101 shows "101".
		if(registerId == 15){
			if(value > 100){	// XXX remove hardcoded numbers
				pytsareValue.setText(String.valueOf(value));
			}else{
				pytsareValue.setText(String.valueOf(0));
			}
		} else if(registerId == 16){
			if(value > 100){	// XXX remove hardcoded numbers
				pwm2Value.setText(String.valueOf(value));
			}else{
				pwm2Value.setText("0");
			}
		}
	}

	@Override
	public void parameterChanged(int parameterId, int value) {}

	@Override
	public void alarmChanged(Alarm alarm) {}

	@Override
	public void languageChanged(StringManager stringMgr) {
		pytsareLabel.setText(stringMgr.getString("common.feeder"));
		// The PWM2 label and both mA units are fixed text rather than looked-up strings, so they
		// stay the same in every language.
		pwm2Label.setText("PWM2");

		pytsareUnit.setText("mA");
		pwm2Unit.setText("mA");
	}
}
