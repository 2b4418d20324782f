/*
 * Swing panel that shows tilt-sensor readings and settings, and sends the user's changes as queued
 * SdoData. The enable checkbox and the mount-orientation combo box address the handler's own node
 * at index 0x2001, while the two sign checkboxes address node 32. Outside code feeds in readings
 * and stored settings through the setters. Setters that select a checkbox or a combo entry pass
 * through the same listeners whenever the state changes. The tiltSensorIsEnabled flag decides
 * whether angle readings are shown, and allowChanges locks or unlocks the four inputs.
 */
package se.alretra.microconf.gui.info.view.nodeInfo;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import se.alretra.microconf.system.model.TiltSensorMountOrientation;
import se.alretra.microconf.system.util.BiMap;

public class TiltSensorPanel extends JPanel implements LanguageManager.ILanguageListener {

	private static final long serialVersionUID = -7602188921553149834L;
	private final JLabel lblSerialNrTiltSensor;
	private final JTextField textFieldSerialNrTiltSensor;
	private final JLabel lblTiltSensorInstalled;
	private final JCheckBox checkBoxTiltSensorEnabled;
	private final JLabel lblTiltSensorIsDetected;
	private final JTextField textFieldTiltSensorDetected;
	private final SpecificSdoHandler sdoHandler;
	private boolean tiltSensorIsEnabled;
	/**
	 * Last state of the X-sign checkbox as 1 or 0, the same number that goes into its SDO; ySign
	 * does the same for Y.
	 */
	private int xSign;
	private int ySign;
	private final JLabel lblXSignInverted;
	private final JCheckBox checkboxXSign;
	private final JLabel xAngleLabel;
	private final JTextField xAngle;
	private final JLabel lblYSignInverted;
	private final JCheckBox checkboxYSign;
	private final JLabel yAngleLabel;
	private final JTextField yAngle;
	private final JLabel lblTiltSensorMountOrientation;
	private final JComboBox<String> comboBoxTiltsensorOrientation;

	/**
	 * Links a combo box position to the orientation value exchanged with the node. Keys 0 and 1
	 * match the order of the names in tiltSensorOrientations.
	 */
	private final BiMap<Integer, Integer> indexToTiltSensorMountOrientationBiMap = new BiMap<>();
	
	public TiltSensorPanel(SpecificSdoHandler specificSdoHandler) {
		sdoHandler = specificSdoHandler;
		
		// Filled before any widget exists, because both the combo listener and
		// setTiltSensorMountOrientation look values up here.
		indexToTiltSensorMountOrientationBiMap.put(0, TiltSensorMountOrientation.ORIENTATION_A.getValue());
		indexToTiltSensorMountOrientationBiMap.put(1, TiltSensorMountOrientation.ORIENTATION_B.getValue());
		
		
		setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		setLayout(new MigLayout("", "[][][][grow]", "[][][][][]"));
		
		lblSerialNrTiltSensor = new JLabel();
		add(lblSerialNrTiltSensor, "cell 2 0,alignx left,aligny center");
		
		textFieldSerialNrTiltSensor = new JTextField();
		textFieldSerialNrTiltSensor.setEditable(false);
		add(textFieldSerialNrTiltSensor, "cell 3 0,alignx left,aligny center");
		textFieldSerialNrTiltSensor.setColumns(15);
		

		lblXSignInverted = new JLabel();
		lblXSignInverted.setText("X sign inverted");
        add(lblXSignInverted, "cell 0 1");
        
        checkboxXSign = new JCheckBox("");
        add(checkboxXSign, "cell 1 1");     
		
		checkboxXSign.addItemListener(new ItemListener(){
    		
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				xSign = itemEvent.getStateChange() == ItemEvent.SELECTED ? 1 : 0;
				// Sent to the tilt sensor node (32), X axis info object
				sdoHandler.addSdoToQueue(new SdoData(32, 0x2012, 0, 1, "xSignInverted", xSign, true));	
			}
		});
		
		xAngleLabel = new JLabel();
        add(xAngleLabel, "cell 2 1");
        xAngleLabel.setText("X");
        
        
        xAngle = new JTextField("");
        add(xAngle, "cell 3 1");
        // Only the X field starts disabled. enableIfSensorIsInstalled later sets both angle fields
        // from the flag.
        xAngle.setEnabled(false);
        xAngle.setColumns(15);
        xAngle.setEditable(false);
		
		lblYSignInverted = new JLabel();
		lblYSignInverted.setText("Y sign inverted");
        add(lblYSignInverted, "cell 0 2");
        
		checkboxYSign = new JCheckBox("");
        add(checkboxYSign, "cell 1 2");
		
		checkboxYSign.addItemListener(new ItemListener(){
    		
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				ySign = itemEvent.getStateChange() == ItemEvent.SELECTED ? 1 : 0;
				// Sent to the tilt sensor node (32), Y axis info object
				sdoHandler.addSdoToQueue(new SdoData(32, 0x2212, 0, 1, "ySignInverted", ySign, true));	
			}
		});
		
		yAngleLabel = new JLabel();
        add(yAngleLabel, "cell 2 2");
        yAngleLabel.setText("Y");
		
        yAngle = new JTextField("");
        add(yAngle, "cell 3 2");
        yAngle.setColumns(15);
        yAngle.setEditable(false);
        
		lblTiltSensorInstalled = new JLabel();
		add(lblTiltSensorInstalled, "cell 0 4,alignx left,aligny center");
		
		checkBoxTiltSensorEnabled = new JCheckBox("");
        add(checkBoxTiltSensorEnabled, "cell 1 4,alignx left");
		
		lblTiltSensorIsDetected = new JLabel("Detected");
		lblTiltSensorIsDetected.setHorizontalAlignment(SwingConstants.LEFT);
		add(lblTiltSensorIsDetected, "cell 2 4,alignx leading");
		
		textFieldTiltSensorDetected = new JTextField();
		textFieldTiltSensorDetected.setEditable(false);
		add(textFieldTiltSensorDetected, "cell 3 4,growx");
		textFieldTiltSensorDetected.setColumns(10);
		
		checkBoxTiltSensorEnabled.addItemListener(new ItemListener(){    		
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				int tiltSensorIsInstalled = itemEvent.getStateChange() == ItemEvent.SELECTED ? 1 : 0;
				tiltSensorIsEnabled(tiltSensorIsInstalled == 1);
				// Sub-index 4 of index 0x2001 on the handler's node, carrying 1 or 0. The rotation
				// panel uses sub-index 5 of the same index.
				sdoHandler.addSdoToQueue(new SdoData(sdoHandler.specificNode, 0x2001, 4, 1, "tiltSensorEnabled", tiltSensorIsInstalled, true));	
			}
		});
		
		 lblTiltSensorMountOrientation = new JLabel();
	        add(lblTiltSensorMountOrientation, "cell 2 5, alignx trailing");
	        
	        // This array fixes the combo positions, and BiMap keys 0 and 1 must keep matching it.
	        // Adding an orientation needs both a name here and a BiMap entry.
	        String[] tiltSensorOrientations = {TiltSensorMountOrientation.ORIENTATION_A.getName(),TiltSensorMountOrientation.ORIENTATION_B.getName() };
	        comboBoxTiltsensorOrientation = new JComboBox<>(tiltSensorOrientations);
	        add(comboBoxTiltsensorOrientation, "cell 3 5,growx");
	        comboBoxTiltsensorOrientation.addItemListener(new ItemListener(){
	        	
				@Override
				public void itemStateChanged(ItemEvent itemEvent) {
					// Changing the selection fires DESELECTED for the old item and SELECTED for
					// the new one. Only the SELECTED event sends, so each change queues one SDO.
					if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
						// Finds the position of the chosen name. For example, ORIENTATION_B's name
						// gives 1, which the BiMap turns into ORIENTATION_B's value.
						int selectedTiltSensorOrientationIndex = Arrays.asList(tiltSensorOrientations).indexOf(itemEvent.getItem());
						int tiltSensorOrientation = indexToTiltSensorMountOrientationBiMap.getValueForKey(selectedTiltSensorOrientationIndex);
						// Sub-index 6 of index 0x2001 on the handler's node.
						sdoHandler.addSdoToQueue(new SdoData(sdoHandler.specificNode, 0x2001, 6, 1, "tiltSensorOrientation", tiltSensorOrientation, true));
					}
				}
			});
		
		// Runs after all labels exist, so every keyed text is set before registration.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}
	

	public void setTiltSensorSerialNumber(String serialNumber) {
		this.textFieldSerialNrTiltSensor.setText(serialNumber);
	}
	
	public void setTiltSensorIsDetected(boolean isDetected) {
		this.textFieldTiltSensorDetected.setText((isDetected)? "Yes" : "No");
	}
	
	/**
	 * Shows the value only while the flag is true and blanks the field otherwise, so the flag must
	 * be set before readings arrive; setSensorYValue works the same way.
	 */
	public void setSensorXValue(int value) {
		if(tiltSensorIsEnabled)
			xAngle.setText(Integer.toString(value));
		else
			xAngle.setText("");
	}
	
	public void setSensorYValue(int value) {
		if(tiltSensorIsEnabled)
			yAngle.setText(Integer.toString(value));
		else
			yAngle.setText("");
	}
	
	/**
	 * Selecting the box from code fires its listener when the state changes, which queues the sign
	 * SDO to node 32 again.
	 */
	public void setSensorXValueInverted(boolean inverted) {
		this.checkboxXSign.setSelected(inverted);
	}
	
	public void setSensorYValueInverted(boolean inverted) {
		this.checkboxYSign.setSelected(inverted);
	}
	
	/**
	 * Turns a value reported by the node into a combo position. The index is set only when it
	 * differs, because a real change fires the combo listener and queues the orientation SDO.
	 */
	public void setTiltSensorMountOrientation(int orientation) {	
		try {
			
			final int index = indexToTiltSensorMountOrientationBiMap.getKeyForValue(orientation);
			if(index != comboBoxTiltsensorOrientation.getSelectedIndex()){
				comboBoxTiltsensorOrientation.setSelectedIndex(index);
			}
		}
		catch (NullPointerException e) {
			// Any NullPointerException raised by the lookup falls back to the first orientation.
			comboBoxTiltsensorOrientation.setSelectedIndex(0);
		}
	}
	
	public void tiltSensorIsEnabled(boolean isEnabled) {
		tiltSensorIsEnabled = isEnabled;
	}
	
	/**
	 * Copies the flag onto the enable checkbox and onto the angle and serial fields. When the flag
	 * is false, the serial text is cleared as well.
	 */
	public void enableIfSensorIsInstalled() {
		checkBoxTiltSensorEnabled.setSelected(tiltSensorIsEnabled);
		
		xAngle.setEnabled(tiltSensorIsEnabled);
		yAngle.setEnabled(tiltSensorIsEnabled);
		textFieldSerialNrTiltSensor.setEnabled(tiltSensorIsEnabled);
		if(!tiltSensorIsEnabled)
			textFieldSerialNrTiltSensor.setText("");
	}
	
	/**
	 * Package-private accessors that give classes in this package direct access to the inputs.
	 */
	JCheckBox getCheckBoxTiltSensorEnabled() {
		return checkBoxTiltSensorEnabled;
	}
	
	JCheckBox getCheckBoxXSign() {
		return checkboxXSign;
	}
	
	JCheckBox getCheckBoxYSign() {
		return checkboxYSign;
	}
	
	JComboBox<String> getComboBoxSensorMountOrientation() {
		return comboBoxTiltsensorOrientation;
	}
	
	/**
	 * Locks or unlocks only the four inputs that send SDOs; the read-only text fields are left as
	 * they are.
	 */
	public void allowChanges(boolean allowChanges) {
		checkBoxTiltSensorEnabled.setEnabled(allowChanges);
		checkboxXSign.setEnabled(allowChanges);
		checkboxYSign.setEnabled(allowChanges);
		comboBoxTiltsensorOrientation.setEnabled(allowChanges);
	}
	
	/**
	 * The cast relies on the TitledBorder set in the constructor. The two sign labels keep the
	 * fixed texts from the constructor because they are not updated here.
	 */
	@Override
	public void languageChanged(StringManager stringMgr) {
		((TitledBorder)this.getBorder()).setTitle(stringMgr.getString("eps.sensorData.tiltSensorPanel"));
		this.lblTiltSensorInstalled.setText(stringMgr.getString("eps.general.sensorEnabled"));
		this.lblSerialNrTiltSensor.setText(stringMgr.getString("eps.general.serialNumber"));
		this.lblTiltSensorIsDetected.setText(stringMgr.getString("eps.general.sensorDetected"));
		this.lblTiltSensorMountOrientation.setText(stringMgr.getString("eps.sensorData.tiltSensorMountOrientation"));
		this.xAngleLabel.setText(stringMgr.getString("eps.sensorData.xMeasure"));
		this.yAngleLabel.setText(stringMgr.getString("eps.sensorData.yMeasure"));

		
	}
}
