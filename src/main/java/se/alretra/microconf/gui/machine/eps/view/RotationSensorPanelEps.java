/*
 * Displays a read-only rotation reading, a hint tooltip and an LED-style indicator for sensor
 * detection by C2C inside a titled panel. The constructor builds the widgets, applies the current
 * language and then registers for later language changes, so the labels and border title are
 * always set through languageChanged. Callers push data in through setSensorValue and
 * setSensorDetectedByC2C, and setEnabled toggles every child while keeping the indicator disabled.
 */
package se.alretra.microconf.gui.machine.eps.view;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.LedRadioButton;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public class RotationSensorPanelEps extends JPanel implements LanguageManager.ILanguageListener {

	private static final long serialVersionUID = -7602188921553149834L;
	private final JTextField rotationAngleTextField;
	private final JLabel rotationAngleLabel;
	
	/**
	 * Both icons are static, so every panel instance shares them; the leading slash resolves the
	 * path from the classpath root.
	 */
	private static Icon unselectedIcon = new ImageIcon(TiltSensorPanelEps.class.getResource("/se/alretra/microconf/images/digital-off.png"));
	private static Icon selectedIcon = new ImageIcon(TiltSensorPanelEps.class.getResource("/se/alretra/microconf/images/digital-on.png"));
	private final JLabel sensorDetectedC2CLabel;
	private final LedRadioButton sensorDetectedC2CIndicator;
	private final UserHintTooltipLable hintRotationValue;

	/**
	 * Create the sensor panel.
	 */
	public RotationSensorPanelEps() {
		// The title starts empty and is filled by languageChanged, which casts the border back to
		// TitledBorder, so replacing this border with another type would break language updates.
		setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));	
		// The first column grows and right-aligns the labels, the second holds values and the
		// third the hint; rows 1 to 3 stay empty here, so the indicator sits apart in row 4.
		setLayout(new MigLayout("", "[grow,right][][]", "[][][][][]"));

		rotationAngleLabel = new JLabel();
		add(rotationAngleLabel, "cell 0 0");
		rotationAngleTextField = new JTextField("");
		add(rotationAngleTextField, "cell 1 0");
		rotationAngleTextField.setColumns(10);
		// Not editable but still enabled, so the text stays readable and only setSensorValue
		// changes it.
		rotationAngleTextField.setEditable(false);		
		
		// Label hint for rotation
		hintRotationValue = new UserHintTooltipLable("eps.sensordata.rotationSensorHint");
		add(hintRotationValue, "cell 2 0");
		
		sensorDetectedC2CLabel = new JLabel();
		add(sensorDetectedC2CLabel, "cell 0 4");
		sensorDetectedC2CIndicator = new LedRadioButton(null, unselectedIcon, selectedIcon);
		add(sensorDetectedC2CIndicator, "cell 1 4");
		
		// Applies the texts once before registering, because registering alone would leave the
		// labels blank until the first language switch.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}
	
	public void setSensorValue(String value){
		rotationAngleTextField.setText(value);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// getComponents returns only direct children, which here are all the labels, fields, hint
		// and indicator.
		for(Component c : this.getComponents()){
			c.setEnabled(enabled);
	    }
		// The indicator is display only and always stays disabled
		sensorDetectedC2CIndicator.setEnabled(false);
	}
	
	public void setSensorDetectedByC2C(boolean detected){
		sensorDetectedC2CIndicator.setSelected(detected);
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		((TitledBorder)this.getBorder()).setTitle(stringMgr.getString("eps.sensorData.rotationSensorPanel"));
		rotationAngleLabel.setText(stringMgr.getString("eps.sensordata.rotationSensor.rotationValue"));
		sensorDetectedC2CLabel.setText(stringMgr.getString("eps.sensordata.sensorInCommon.sensorDetectedC2C"));
	}
}
