/*
 * Swing panel that shows ground-contact pressure values from a node and lets the user queue writes
 * for the sensor type, the programmed ground pressure and the maximum allowed pressure through the
 * SpecificSdoHandler passed to the constructor. Outside code pushes raw readings in tenths through
 * the setters; the panel divides them by 10 for display and keeps the bar values in fields that
 * the write buttons and the LED read. Writes multiply user input by 10 and round it, and the two
 * pressure writes are held back unless they fall within the stored limit. Texts are refreshed from
 * LanguageManager on each language change, and the enable helpers switch either the whole panel or
 * only its sensor-type row.
 */
package se.alretra.microconf.gui.info.view.nodeInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.LedRadioButton;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;
import se.alretra.microconf.system.util.BiMap;

public class MachinePressurePanel extends JPanel implements LanguageManager.ILanguageListener {
	private static final long serialVersionUID = -6549065787310948868L;

	final private JLabel lblProgrammedGroundPressure;
	final private JTextField textFieldProgrammedGroundPressure;

	final private JLabel lblCurrentGroundPressure;
	final private JTextField textFieldCurrentGroundPressure;
	private final JButton btnWriteCurrentGroundPressureAsProgrammedPressure;

	final private JLabel lblGroundPressureSensorFault;
	final private JCheckBox checkboxGroundPressureSensorDefective;
	private final JLabel lblGroundContactSensorType;
	private final JTextField textFieldGroundContactSensorType;
	
	/**
	 * These bar values are cached from the last setter calls and all start at 0.0 until the node
	 * reports them.
	 */
	private double programmedGroundPressure;
	private final LedRadioButton indicator;
	private final JLabel lblGroundPressureLimit;
	private final JTextField textFieldGroundPressureLimit;
	private boolean groundSensorDefective = false;
	private double currentPressure;
	private final JTextField textFieldProgrammedGroundPressureToSet;
	private final JButton btnWriteProgrammedGroundPressure;
	private final JTextField textFieldGroundPressureLimitToSet;
	private final JButton btnWriteGroundPressureLimit;
	/**
	 * While this is still 0.0, isValidGroundPressure rejects every value, so neither pressure
	 * write button queues anything until setGroundContactLimit has been called.
	 */
	private double groundContactPressureLimit;
	private final JComboBox<String> comboBoxSensorTypeSelection;
	private final JButton btnWriteSensorTypeSelection;
	private String selectOptionTranslation;
	static private Icon unselectedIcon = new ImageIcon(MachinePressurePanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
	static private Icon selectedIcon = new ImageIcon(MachinePressurePanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));
	private final UserHintTooltipLable hintSensorType;
	private final UserHintTooltipLable hintBoomPressure;
	private final UserHintTooltipLable hintProgrammedGroundPressure;
	private final UserHintTooltipLable hintMaxGroundPressure;
	private final UserHintTooltipLable hintGroundContactPressureDefective;

	public MachinePressurePanel(final SpecificSdoHandler qcmSdoHandler) {
		// The combo box shows the prompt at index 0 and sensor types 0 to 2 at indexes 1 to 3. The
		// prompt maps to -1, so the write handler's range check rejects it. These maps can be used
		// here because field initializers run before the constructor body, even though the maps
		// are declared below.
		indexToSensorTypeBiMap.put(0, -1);
		indexToSensorTypeBiMap.put(1, 0);
		indexToSensorTypeBiMap.put(2, 1);
		indexToSensorTypeBiMap.put(3, 2);
		
		indexToSensorEnableOrDisableBiMap.put(0, -1);
		indexToSensorEnableOrDisableBiMap.put(1, 1);
		indexToSensorEnableOrDisableBiMap.put(2, 0);
		
		setLayout(new MigLayout("", "[][][grow][][][]", "[][][][][][][][][][][]"));

		lblGroundContactSensorType = new JLabel();
		add(lblGroundContactSensorType, "cell 0 0, alignx trailing");

		textFieldGroundContactSensorType = new JTextField();
		textFieldGroundContactSensorType.setEditable(false);
		textFieldGroundContactSensorType.setColumns(10);
		add(textFieldGroundContactSensorType, "cell 1 0,growx");
		
		comboBoxSensorTypeSelection = new JComboBox<String>();
		// No translation has been loaded yet, so the first model holds a null prompt; the
		// languageChanged call at the end of the constructor replaces it.
		updateSensorTypeOptions();
		add(comboBoxSensorTypeSelection, "cell 2 0,growx");
		
		btnWriteSensorTypeSelection = new JButton("");
		btnWriteSensorTypeSelection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// For example, selecting "Analog" at index 2 maps to sensor type 1. The write is
				// queued only when that label differs from the type currently shown, so choosing
				// the shown type sends nothing.
				final int selectedIndex = comboBoxSensorTypeSelection.getSelectedIndex();
				final int sensorType = indexToSensorTypeBiMap.getValueForKey(selectedIndex);
				if (sensorType >= 0 && sensorType < 3) {
					if (!getSensorType(sensorType).equals(textFieldGroundContactSensorType.getText())) {
						qcmSdoHandler.addSdoToQueue(new SdoData(15, 12288, 17, 1, "sensorType", sensorType, true));
					}
				}
			}
		});
		add(btnWriteSensorTypeSelection, "cell 3 0,growx");
		
		hintSensorType = new UserHintTooltipLable("info.qcm.groundContactSensorTypeHint");
		add(hintSensorType, "cell 4 0");

		lblCurrentGroundPressure = new JLabel();
		add(lblCurrentGroundPressure, "cell 0 1,alignx trailing");

		textFieldCurrentGroundPressure = new JTextField();
		textFieldCurrentGroundPressure.setEditable(false);
		textFieldCurrentGroundPressure.setColumns(10);
		add(textFieldCurrentGroundPressure, "cell 1 1,growx");

		JPanel panelLedAndButton = new JPanel();
		panelLedAndButton.setLayout(new MigLayout("fill, insets 0", "[][grow]", "[]"));

		indicator = new LedRadioButton(null, unselectedIcon, selectedIcon);
		panelLedAndButton.add(indicator, "cell 0 0");

		btnWriteCurrentGroundPressureAsProgrammedPressure = new JButton("");
		btnWriteCurrentGroundPressureAsProgrammedPressure.setHorizontalAlignment(SwingConstants.CENTER);
		btnWriteCurrentGroundPressureAsProgrammedPressure.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// currentPressure came from a tenths value divided by 10, so multiplying and
					// rounding restores the integer. A reading of 123 shows as 12.3 and is written
					// back as 123, at the same subindex as a typed programmed pressure.
					long valueToSet = Math.round(currentPressure * 10.0d);
					if (isValidGroundPressure(valueToSet)) {
						qcmSdoHandler.addSdoToQueue(
								new SdoData(15, 12288, 18, 2, "sendCustomSdo", valueToSet, true));
					}
				} catch (NumberFormatException exception) {}
				
			}
		});
		panelLedAndButton.add(btnWriteCurrentGroundPressureAsProgrammedPressure, "cell 1 0, alignx right, growx");
		add(panelLedAndButton, "cell 2 1 2 1, growx");
		
		hintBoomPressure = new UserHintTooltipLable("info.qcm.currentBoomPressureHint");
		add(hintBoomPressure, "cell 4 1");

		lblProgrammedGroundPressure = new JLabel();
		add(lblProgrammedGroundPressure, "cell 0 2,alignx trailing");

		textFieldProgrammedGroundPressure = new JTextField();
		textFieldProgrammedGroundPressure.setEditable(false);
		textFieldProgrammedGroundPressure.setColumns(10);
		add(textFieldProgrammedGroundPressure, "cell 1 2,growx");

		textFieldProgrammedGroundPressureToSet = new JTextField();
		textFieldProgrammedGroundPressureToSet.setEditable(true);
		textFieldProgrammedGroundPressureToSet.setColumns(10);
		add(textFieldProgrammedGroundPressureToSet, "cell 2 2,growx");

		btnWriteProgrammedGroundPressure = new JButton("");
		btnWriteProgrammedGroundPressure.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Double.parseDouble accepts only a dot as the decimal separator. Empty or
					// comma text throws NumberFormatException, which is swallowed, so nothing is
					// queued. An input of 8.25 becomes round(82.5) = 83 tenths.
					double valueRead = Double.parseDouble(textFieldProgrammedGroundPressureToSet.getText());
					long valueToSet = Math.round(valueRead * 10.0d);
					// With a limit of 25.0 bar the accepted range is 1 to 250 tenths; zero,
					// negative values and anything above the limit are dropped without feedback.
					if (isValidGroundPressure(valueToSet)) {
						qcmSdoHandler.addSdoToQueue(
								new SdoData(15, 12288, 18, 2, "sendCustomSdo", valueToSet, true));
					}
				} catch (NumberFormatException exception) {
				}
			}
		});
		add(btnWriteProgrammedGroundPressure, "cell 3 2,growx");
		
		hintProgrammedGroundPressure = new UserHintTooltipLable("info.qcm.programmedGroundPressureHint");
		add(hintProgrammedGroundPressure, "cell 4 2");

		lblGroundPressureLimit = new JLabel();
		add(lblGroundPressureLimit, "cell 0 3,alignx trailing");

		textFieldGroundPressureLimit = new JTextField();
		textFieldGroundPressureLimit.setEditable(false);
		textFieldGroundPressureLimit.setColumns(10);
		add(textFieldGroundPressureLimit, "cell 1 3,growx");
		
		textFieldGroundPressureLimitToSet = new JTextField();
		textFieldGroundPressureLimitToSet.setEditable(true);
		textFieldGroundPressureLimitToSet.setColumns(10);
		add(textFieldGroundPressureLimitToSet, "cell 2 3,growx");
		
		btnWriteGroundPressureLimit = new JButton("");
		btnWriteGroundPressureLimit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Parsing and scaling match the programmed pressure, but the limit is queued
					// without the isValidGroundPressure check, at subindex 27 instead of 18.
					double valueRead = Double.parseDouble(textFieldGroundPressureLimitToSet.getText());
					long valueToSet = Math.round(valueRead * 10.0d);
					qcmSdoHandler.addSdoToQueue(
							new SdoData(15, 12288, 27, 2, "sendCustomSdo", valueToSet, true));
				} catch (NumberFormatException exception) {
				}
			}
		});
		add(btnWriteGroundPressureLimit, "cell 3 3,growx");
		
		hintMaxGroundPressure = new UserHintTooltipLable("info.qcm.groundContactMaxPressureAllowedHint");
		add(hintMaxGroundPressure, "cell 4 3");

		lblGroundPressureSensorFault = new JLabel();
		add(lblGroundPressureSensorFault, "cell 0 4,alignx trailing");

		JPanel panelCheckboxHint = new JPanel();
		panelCheckboxHint.setLayout(new MigLayout("fill, insets 0", "[][grow]", "[]"));
		
		checkboxGroundPressureSensorDefective = new JCheckBox();
		// This checkbox is display-only, and enableAllComponents disables it again after enabling
		// the rest.
		checkboxGroundPressureSensorDefective.setEnabled(false);
		
		panelCheckboxHint.add(checkboxGroundPressureSensorDefective, "cell 0 0");
		
		hintGroundContactPressureDefective = new UserHintTooltipLable("info.qcm.groundPressureSensorDefectiveHint");
		hintGroundContactPressureDefective.setMaxLineLength(400);
		panelCheckboxHint.add(hintGroundContactPressureDefective, "cell 1 0, alignx left");
		
		add(panelCheckboxHint, "cell 1 4");
		
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}
	
	private final BiMap<Integer, Integer> indexToSensorTypeBiMap = new BiMap<>();
	private final BiMap<Integer, Integer> indexToSensorEnableOrDisableBiMap = new BiMap<>();

	public void setSensorType(Long sensorType) {
		textFieldGroundContactSensorType.setText(getSensorType(sensorType));		
	}

	public void setGroundContactPressure(Long pressure) {
		// Unboxing a null Long throws NullPointerException; dividing by 10 turns tenths into bar
		// with one decimal.
		currentPressure = pressure / 10.0d;
		textFieldCurrentGroundPressure.setText(new DecimalFormat("0.0").format(currentPressure));
		updateGroundPressureIndicator();
	}

	public void setProgrammedGroundContactPressure(Long programmedPressure) {
		double pressureInBar = programmedPressure/10.0d;
		// The LED is not refreshed here; it changes only when setGroundContactPressure or
		// setGroundPressureSensoreDefective runs.
		programmedGroundPressure = pressureInBar;
		textFieldProgrammedGroundPressure.setText(new DecimalFormat("0.0").format(pressureInBar));
	}
	
	public void setGroundContactLimit(Long limitValue) {
		double pressureInBar = limitValue / 10.0d;
		groundContactPressureLimit = pressureInBar;
		textFieldGroundPressureLimit.setText(new DecimalFormat("0.0").format(pressureInBar));
	}
	
	public void setGroundPressureSensoreDefective(Long defective) {
		// Any positive value counts as defective, while zero or a negative value clears it.
		groundSensorDefective = defective > 0;
		checkboxGroundPressureSensorDefective.setSelected(groundSensorDefective);
		updateGroundPressureIndicator();
	}
	
	private void updateGroundPressureIndicator() {
		// The LED is lit when the current pressure is at or below the programmed pressure and the
		// sensor is not defective. For example, 12.0 against 12.5 lights it, and 12.6 does not.
		indicator.setSelected(currentPressure <= programmedGroundPressure && !groundSensorDefective);
	}
	
	private boolean isValidGroundPressure(long pressureInDeciBar) {
		// The limit is truncated to whole tenths before the comparison.
		return pressureInDeciBar > 0 && pressureInDeciBar <= (long)(groundContactPressureLimit*10.0d);
	}

	private String getSensorType(long value) {
		// The long is cast to int before the switch, and any value outside 0 to 3 yields
		// "Unknown". These labels are not translated, and the sensor-type write handler compares
		// against them.
		switch ((int)value) {
		case 0: return "Digital";
		case 1: return "Analog";
		case 2: return "CAN";
		case 3: return "Type 3";
		}
		return "Unknown";
	}
	
	private void updateSensorTypeOptions() {
		// Only types 0 to 2 are offered, so "Type 3" can be shown but not selected.
		String[] options = new String[] {this.selectOptionTranslation, getSensorType(0), getSensorType(1), getSensorType(2)};
		// A new model selects its first item, the prompt, so every language change resets the
		// selection.
		comboBoxSensorTypeSelection.setModel(new DefaultComboBoxModel<String>(options));
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		lblCurrentGroundPressure.setText(stringMgr.getString("info.qcm.currentBoomPressure"));
		btnWriteCurrentGroundPressureAsProgrammedPressure.setText(stringMgr.getString("info.qcm.setProgrammedAsCurrentBoomPressure"));
		
		lblProgrammedGroundPressure.setText(stringMgr.getString("info.qcm.programmedGroundPressure"));
		btnWriteProgrammedGroundPressure.setText(stringMgr.getString("info.qcm.setValue"));
		
		lblGroundPressureSensorFault.setText(stringMgr.getString("info.qcm.groundPressureSensorDefective"));
		
		lblGroundContactSensorType.setText(stringMgr.getString("info.qcm.groundContactSensorType"));
		
		lblGroundPressureLimit.setText(stringMgr.getString("info.qcm.groundContactMaxPressureAllowed"));
		btnWriteGroundPressureLimit.setText(stringMgr.getString("info.qcm.setValue"));
		
		btnWriteSensorTypeSelection.setText(stringMgr.getString("info.qcm.setValue"));
		// This is set before updateSensorTypeOptions so the rebuilt combo box gets the prompt in
		// the new language.
		selectOptionTranslation = stringMgr.getString("info.qcm.selectOption");
		
		updateSensorTypeOptions();
	}
	
	/**
	 * The helper recurses into nested panels before setting the component itself, so the
	 * LED/button and checkbox/hint sub-panels switch along with their children.
	 */
	private void setPanelEnabled(JPanel panel, Boolean isEnabled) {
	    panel.setEnabled(isEnabled);
	    Component[] components = panel.getComponents();
	    for (Component component : components) {
	        if (component instanceof JPanel) {
	        	setPanelEnabled((JPanel)component, isEnabled);
	        }
	        component.setEnabled(isEnabled);
	    }
	}

	public void enableAllComponents() {
		setPanelEnabled(this, true);
		checkboxGroundPressureSensorDefective.setEnabled(false);
	}
	
	public void disableAllComponents() {    
	    setPanelEnabled(this, false);
	}
	
	/**
	 * Everything is disabled first, then only the row 0 controls are re-enabled, so the sensor
	 * type can still be read and written.
	 */
	public void disableAllComponentsExceptSensorTypeRow() {
		disableAllComponents();
		
		lblGroundContactSensorType.setEnabled(true);
		textFieldGroundContactSensorType.setEnabled(true);
		comboBoxSensorTypeSelection.setEnabled(true);
		btnWriteSensorTypeSelection.setEnabled(true);
		hintSensorType.setEnabled(true);
	}
}
