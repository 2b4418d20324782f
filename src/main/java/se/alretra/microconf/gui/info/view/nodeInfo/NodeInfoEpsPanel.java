/*
 * Adds three setting rows (a label plus a combo box each) for J1939 bit rate, J1939 transmit time
 * and sensor fixed-frequency mode to the layout inherited from NodeInfoPanel, at cells in rows 4
 * to 6. Selection changes go straight to the item listeners the caller passes in, so the panel
 * itself holds no logic about what a choice means. Callers reach the boxes through the getters and
 * lock or unlock them together with allowChanges. The label texts, including those of the
 * inherited fields, are set from the current language and refreshed on every language change.
 */
package se.alretra.microconf.gui.info.view.nodeInfo;

import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public class NodeInfoEpsPanel extends NodeInfoPanel implements LanguageManager.ILanguageListener{	

	//Lables
	private final JLabel lblJbaudrate = new JLabel();

	//Combo Boxes
	private final JComboBox<String> comboBoxJ1939Baudrate;
	private final JLabel lblJTransmitTime;
	private final JComboBox<String> comboBoxJ1939PGTransmissionTime;
	private final JLabel lblTiltSensorDataFixedFrequencyMode;
	private final JComboBox<String> comboBoxSensorDataFixedFrequencyMode;



	/**
	 * Each listener is added only after its combo box has been built with its items. The default
	 * first-item selection made during construction therefore never reaches the listener; only
	 * later changes do.
	 */
	public NodeInfoEpsPanel(ItemListener baudrateItemListener, ItemListener transmitTimeItemListener, ItemListener freqModeItemListener){
		
		super("C2C");		

		//J1939 Baudrate
		add(lblJbaudrate,"cell 0 4,alignx trailing");

		// The order of these entries fixes each option's index in the box. For example, 250k is
		// index 2 and 1M is index 4.
		String[] baudRates = {"50k","125k","250k","500k","1M"};
		comboBoxJ1939Baudrate = new JComboBox<String>(baudRates);
		comboBoxJ1939Baudrate.addItemListener(baudrateItemListener);
		add(comboBoxJ1939Baudrate, "cell 1 4,growx");

		//J1939 transmit time
		lblJTransmitTime= new JLabel();
		add(lblJTransmitTime,"cell 0 5,alignx trailing");

		String[] transmitTimes = {"10ms (100Hz)","20ms (50Hz)","50ms (20Hz)","100ms (10Hz)"};
		comboBoxJ1939PGTransmissionTime = new JComboBox<String>(transmitTimes);
		add(comboBoxJ1939PGTransmissionTime, "cell 1 5,growx");
		comboBoxJ1939PGTransmissionTime.addItemListener(transmitTimeItemListener);
		
		//Tilt Sensor Data Fixed Frequency Mode Settings
		lblTiltSensorDataFixedFrequencyMode= new JLabel();
		add(lblTiltSensorDataFixedFrequencyMode,"cell 0 6,alignx trailing");

		String[] sensorDataFixedFrequencyModeOptions = {"Asynchronous","Synchronous"};
		comboBoxSensorDataFixedFrequencyMode = new JComboBox<String>(sensorDataFixedFrequencyModeOptions);
		add(comboBoxSensorDataFixedFrequencyMode, "cell 1 6,growx");
		comboBoxSensorDataFixedFrequencyMode.addItemListener(freqModeItemListener);
		
		// Labels are filled once for the current language before the panel registers. This way the
		// panel is labelled even if no language change ever occurs.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	/**
	 * Makes the three added rows visible and then passes the flag on to the superclass, which
	 * handles its own fields.
	 */
	@Override
	public void setInfoVisible(boolean visible)
	{
		// Set info fields visible
		lblJbaudrate.setVisible(true);
		comboBoxJ1939Baudrate.setVisible(true);
		lblJTransmitTime.setVisible(true);
		comboBoxJ1939PGTransmissionTime.setVisible(true);
		lblTiltSensorDataFixedFrequencyMode.setVisible(true);
		comboBoxSensorDataFixedFrequencyMode.setVisible(true);
		super.setInfoVisible(visible);
	}
	
	/**
	 * Relabels both the fields inherited from NodeInfoPanel and this panel's three own labels, all
	 * with eps.c2c keys.
	 */
	@Override
	public void languageChanged(StringManager stringMgr) {
		lblSwVersion.setText(stringMgr.getString("eps.c2c.softwareVersion"));
		lblHWrevision.setText(stringMgr.getString("eps.c2c.hardwareRevision"));
		lblSerialNr.setText(stringMgr.getString("eps.c2c.serialNumber"));
		lblErrorRegister.setText(stringMgr.getString("eps.c2c.errorCode"));
		lblJbaudrate.setText(stringMgr.getString("eps.c2c.j1939ComBitRate"));
		lblJTransmitTime.setText(stringMgr.getString("eps.c2c.transmRepRate"));
		lblTiltSensorDataFixedFrequencyMode.setText(stringMgr.getString("eps.c2c.mode"));
	}
	
	public JComboBox<String> getComboBoxJ1939Baudrate() {
		return comboBoxJ1939Baudrate;
	}

	public JComboBox<String> getComboBoxJ1939TransmitTime() {
		return comboBoxJ1939PGTransmissionTime;
	}

	public JComboBox<String> getComboBoxSensorTransmitMode() {
		return comboBoxSensorDataFixedFrequencyMode;
	}
	
	/**
	 * Enables or disables all three combo boxes together. A disabled box keeps its current
	 * selection but cannot be changed by the user.
	 */
	public void allowChanges(boolean allowChanges)
	{
		comboBoxJ1939Baudrate.setEnabled(allowChanges);
		comboBoxJ1939PGTransmissionTime.setEnabled(allowChanges);
		comboBoxSensorDataFixedFrequencyMode.setEnabled(allowChanges);
	}
	
	/**
	 * Behaves the same as calling setInfoVisible(true): the three added rows are shown and true is
	 * passed to the superclass.
	 */
	public void setInfoVisible()
	{
		// Set info fields visible
		lblJbaudrate.setVisible(true);
		comboBoxJ1939Baudrate.setVisible(true);
		lblJTransmitTime.setVisible(true);
		comboBoxJ1939PGTransmissionTime.setVisible(true);
		lblTiltSensorDataFixedFrequencyMode.setVisible(true);
		comboBoxSensorDataFixedFrequencyMode.setVisible(true);
		super.setInfoVisible(true);
	}

}
