/*
 * Swing panel that shows rotation-sensor data and lets the user switch the sensor on or off.
 * Outside code pushes readings in through the setters. The enable flag, set by
 * rotationSensorIsEnabled or by the checkbox, decides whether setSensorValue shows a number or
 * blanks the field. enableIfSensorIsInstalled copies that flag back onto the checkbox and the
 * fields. Ticking or clearing the checkbox queues an SdoData on the shared SpecificSdoHandler, and
 * the label texts follow the current language.
 */
package se.alretra.microconf.gui.info.view.nodeInfo;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;

public class RotationSensorPanel extends JPanel implements LanguageManager.ILanguageListener {

	private static final long serialVersionUID = 6172025693835455317L;
	private final JLabel lblSerialNrRotation;
	private final JTextField textFieldSerialNrRotation;
	private final JLabel lbltiltrotatorModelValue;
	private final JTextField tiltrotatorModelValue;
	private final JLabel lblrotationSensorValue;
	private final JTextField rotationSensorValue;
	private final JLabel lblRotationSensorInstalled;
	private final JCheckBox checkBoxRotSensorEnabled;
	private final JLabel lblRotationSensorIsDetected;
	private final JTextField textFieldRotationSensorDetected;
	private final SpecificSdoHandler sdoHandler;
	/**
	 * Read by setSensorValue and enableIfSensorIsInstalled. It stays false until
	 * rotationSensorIsEnabled or the checkbox listener sets it.
	 */
	private boolean rotationSensorIsEnabled;

	public RotationSensorPanel(SpecificSdoHandler specificSdoHandler) {
		sdoHandler = specificSdoHandler;
		
		
		// languageChanged fills in the empty title by casting this border back to TitledBorder, so
		// a border of another type would make that cast throw ClassCastException.
		setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Reading labels sit in column 2 with their fields in column 3. The enable label and
		// checkbox take columns 0 and 1 of row 4.
		setLayout(new MigLayout("", "[][][][grow]", "[][][][][]"));
		
		lblSerialNrRotation = new JLabel();
		add(lblSerialNrRotation, "cell 2 0");
		
		textFieldSerialNrRotation = new JTextField();
		textFieldSerialNrRotation.setEditable(false);
		add(textFieldSerialNrRotation, "cell 3 0");
		textFieldSerialNrRotation.setColumns(15);
		
		lbltiltrotatorModelValue = new JLabel();
		add(lbltiltrotatorModelValue, "cell 2 1");
		
		tiltrotatorModelValue = new JTextField();
		add(tiltrotatorModelValue, "cell 3 1");
		tiltrotatorModelValue.setColumns(15);
		tiltrotatorModelValue.setEditable(false);
		
		lblrotationSensorValue = new JLabel();
		add(lblrotationSensorValue, "cell 2 2");
		
		rotationSensorValue = new JTextField("");
		add(rotationSensorValue, "cell 3 2");
		rotationSensorValue.setColumns(15);
		rotationSensorValue.setEditable(false);
		
		lblRotationSensorInstalled = new JLabel();
		add(lblRotationSensorInstalled, "cell 0 4,alignx left,aligny center");
		
		checkBoxRotSensorEnabled = new JCheckBox("");
        add(checkBoxRotSensorEnabled, "cell 1 4,alignx left");
		
		lblRotationSensorIsDetected = new JLabel("Detected");
		lblRotationSensorIsDetected.setHorizontalAlignment(SwingConstants.LEFT);
		add(lblRotationSensorIsDetected, "cell 2 4,alignx leading");
		
		textFieldRotationSensorDetected = new JTextField();
		textFieldRotationSensorDetected.setEditable(false);
		add(textFieldRotationSensorDetected, "cell 3 4,growx");
		textFieldRotationSensorDetected.setColumns(10);
		
		checkBoxRotSensorEnabled.addItemListener(new ItemListener(){
    		
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				// Maps the checkbox state to 1 when selected and 0 otherwise, and the same number
				// both sets the flag and goes into the SDO.
				int rotationSensorIsInstalled = itemEvent.getStateChange() == ItemEvent.SELECTED ? 1 : 0;
				rotationSensorIsEnabled(rotationSensorIsInstalled == 1);
				System.out.println("rotationSensorIsInstalled=" + rotationSensorIsInstalled);
				// Goes to the handler's own node at index 0x2001, sub-index 5. A setSelected call
				// that changes the state, such as the one in enableIfSensorIsInstalled, also
				// reaches this listener and so also queues this SDO.
				sdoHandler.addSdoToQueue(new SdoData(sdoHandler.specificNode, 0x2001, 5, 1, "rotationSensorEnabled", rotationSensorIsInstalled, true));	
			}
		});
	
		
		// Runs only after every label exists, so the first texts are set before registration
		// brings later language changes.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	
	public void setTiltRotatorModelValue(String tiltRotatorModel) {
		this.tiltrotatorModelValue.setText(tiltRotatorModel);
	}
	
	public void setRotationSensorSerialNumber(String serialNumber) {
		this.textFieldSerialNrRotation.setText(serialNumber);
	}
	
	public void setRotationsSensorIsDetected(boolean isDetected) {
		this.textFieldRotationSensorDetected.setText((isDetected)? "Yes" : "No");
	}
	
	/**
	 * Reads the flag at call time. A value that arrives before the flag is set to true shows as an
	 * empty field.
	 */
	public void setSensorValue(int value) {
		if(rotationSensorIsEnabled)
			rotationSensorValue.setText(Integer.toString(value));
		else
			rotationSensorValue.setText("");
	}
	
	public void rotationSensorIsEnabled(boolean isEnabled) {
		System.out.println("RotationSensorPanel.rotationSensorIsEnabled " + isEnabled);

		rotationSensorIsEnabled = isEnabled;
	}
	
	/**
	 * Pushes the flag onto the widgets. When the flag is false the serial field is also cleared,
	 * so a later setRotationSensorSerialNumber call is needed to show the serial again.
	 */
	public void enableIfSensorIsInstalled() {
		checkBoxRotSensorEnabled.setSelected(rotationSensorIsEnabled);
		rotationSensorValue.setEnabled(rotationSensorIsEnabled);
		textFieldSerialNrRotation.setEnabled(rotationSensorIsEnabled);
		if(!rotationSensorIsEnabled)
			textFieldSerialNrRotation.setText("");
	}
	
	/**
	 * Package-private, so other classes in this package can reach the checkbox directly.
	 */
	JCheckBox getCheckBoxRotSensorEnabled() {
		return checkBoxRotSensorEnabled;
	}
	
	/**
	 * Called once from the constructor and again by LanguageManager on each change. Only the six
	 * keyed texts are replaced here.
	 */
	@Override
	public void languageChanged(StringManager stringMgr) {
		((TitledBorder)this.getBorder()).setTitle(stringMgr.getString("eps.sensorData.rotationSensorPanel"));
		this.lbltiltrotatorModelValue.setText(stringMgr.getString("eps.sensorData.tiltrotatorModel"));
		this.lblRotationSensorInstalled.setText(stringMgr.getString("eps.general.sensorEnabled"));
		this.lblRotationSensorIsDetected.setText(stringMgr.getString("eps.general.sensorDetected"));
		this.lblSerialNrRotation.setText(stringMgr.getString("eps.general.serialNumber"));
		this.lblrotationSensorValue.setText(stringMgr.getString("eps.sensorData.rotationSensorRotation"));
		
	}
}
