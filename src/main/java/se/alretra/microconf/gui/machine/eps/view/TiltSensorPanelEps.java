/*
 * Displays tilt sensor data in a titled panel that has two layouts: a single tilt value with a
 * hint, or separate X and Y readings. changeForEpsVersion switches between them by toggling
 * visibility, and the constructor selects the single-value layout before applying the current
 * language and registering for language changes. Callers write readings through setSensorValue,
 * setSensorXValue and setSensorYValue and the detection state through setSensorDetectedByC2C.
 * Hidden fields still accept text, and setEnabled toggles all children regardless of visibility,
 * keeping the indicator disabled.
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

public class TiltSensorPanelEps extends JPanel implements LanguageManager.ILanguageListener {

	private static final long serialVersionUID = -7602188921553149834L;
	private final JTextField tiltAngleTextField;
	private final JLabel tiltAngleLabel;
	
	private final JTextField xAngle;
	private final JLabel xAngleLabel;
	private final JTextField yAngle;
	private final JLabel yAngleLabel;
	
	private static Icon unselectedIcon = new ImageIcon(TiltSensorPanelEps.class.getResource("/se/alretra/microconf/images/digital-off.png"));
	private static Icon selectedIcon = new ImageIcon(TiltSensorPanelEps.class.getResource("/se/alretra/microconf/images/digital-on.png"));
	private final JLabel sensorDetectedC2CLabel;
	private final LedRadioButton sensorDetectedC2CIndicator;
	private final UserHintTooltipLable hintTiltValue;

	/**
	 * Create the sensor panel.
	 */
	public TiltSensorPanelEps() {
		setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));	
		// Same grid as the rotation panel: labels right-aligned in column 0, values in column 1,
		// hint in column 2, with the indicator in row 4 and row 3 left empty.
		setLayout(new MigLayout("", "[grow,right][][]", "[][][][][]"));

		tiltAngleLabel = new JLabel();
		add(tiltAngleLabel, "cell 0 0");
		tiltAngleTextField = new JTextField("");
		add(tiltAngleTextField, "cell 1 0");
		tiltAngleTextField.setColumns(10);
		tiltAngleTextField.setEditable(false);		
		
		// Label hint for tilt measurement
		hintTiltValue = new UserHintTooltipLable("eps.sensordata.tiltSensorHint");
		add(hintTiltValue, "cell 2 0");
		
		xAngleLabel = new JLabel();
		add(xAngleLabel, "cell 0 1");
		xAngle = new JTextField("");
		add(xAngle, "cell 1 1");
		// Starts disabled, unlike yAngle, until the next setEnabled call sets every child to the
		// same state.
		xAngle.setEnabled(false);
		xAngle.setColumns(10);
		xAngle.setEditable(false);
		
		yAngleLabel = new JLabel();
		add(yAngleLabel, "cell 0 2");
		yAngle = new JTextField("");
		add(yAngle, "cell 1 2");
		yAngle.setColumns(10);
		yAngle.setEditable(false);
		
		sensorDetectedC2CLabel = new JLabel();
		add(sensorDetectedC2CLabel, "cell 0 4");
		sensorDetectedC2CIndicator = new LedRadioButton(null, unselectedIcon, selectedIcon);
		add(sensorDetectedC2CIndicator, "cell 1 4");
		
		// Defaults to the isEps2 layout, showing the tilt value and hint and hiding the X and Y
		// rows until a caller passes false.
		changeForEpsVersion(true);
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}
	

	public void setSensorXValue(String value){
		xAngle.setText(value);
	}
	/**
	 * The two groups are exact complements: true shows the tilt field, label and hint, false shows
	 * the X and Y fields and labels; the indicator row is visible in both.
	 */
	public void changeForEpsVersion(boolean isEps2){
		tiltAngleTextField.setVisible(isEps2);
		tiltAngleLabel.setVisible(isEps2);
		hintTiltValue.setVisible(isEps2);
		boolean onlyVisibleEps1 = !isEps2;
		xAngle.setVisible(onlyVisibleEps1);
		xAngleLabel.setVisible(onlyVisibleEps1);
		yAngle.setVisible(onlyVisibleEps1);
		yAngleLabel.setVisible(onlyVisibleEps1);
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// Also enables components hidden by changeForEpsVersion, since visibility and enabled
		// state are set independently.
		for(Component c : this.getComponents()){
			c.setEnabled(enabled);
	    }
		// The indicator is display only and always stays disabled
		sensorDetectedC2CIndicator.setEnabled(false);
	}
	
	public void setSensorYValue(String value) {
		yAngle.setText(value);
		
	}

	/**
	 * Writes the combined tilt value, which is only visible while the isEps2 layout is active.
	 */
	public void setSensorValue(String value){
		tiltAngleTextField.setText(value);
	}
	
	public void setSensorDetectedByC2C(boolean detected){
		sensorDetectedC2CIndicator.setSelected(detected);
	}
	
	public void tiltSensorIsEnabled(boolean isEnabled){
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		((TitledBorder)this.getBorder()).setTitle(stringMgr.getString("eps.sensorData.tiltSensorPanel"));
		sensorDetectedC2CLabel.setText(stringMgr.getString("eps.sensordata.sensorInCommon.sensorDetectedC2C"));
		tiltAngleLabel.setText(stringMgr.getString("eps.sensordata.tiltSensor.tiltValue"));
		xAngleLabel.setText(stringMgr.getString("eps.sensordata.tiltSensor.xMeasure"));
		yAngleLabel.setText(stringMgr.getString("eps.sensordata.tiltSensor.yMeasure"));
	}
}
