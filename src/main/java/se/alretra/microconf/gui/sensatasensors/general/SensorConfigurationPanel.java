/*
 * Builds the sensor configuration panel, where the user picks a tiltrotator model and applies its
 * gearing, zeroes the rotation and tilt sensors, saves settings or closes. Each button only
 * forwards to the shared SensorConfigurationController. Apply looks up a total resolution for the
 * chosen model and configures rotation gearing before tilt gearing. The zero, save and close
 * buttons ask the controller for its warning, confirmation or close steps. Localized texts are set
 * in languageChanged, which runs once at the end of construction and again whenever
 * LanguageManager notifies this registered listener.
 */
package se.alretra.microconf.gui.sensatasensors.general;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.TiltrotatorModelEps2;

@SuppressWarnings("unused")
public class SensorConfigurationPanel extends JPanel implements LanguageManager.ILanguageListener {

	/**
	 * Receives every user action from this panel; apart from its widgets, the panel holds no
	 * configuration state of its own.
	 */
	private final SensorConfigurationController sensorController;
	private final JComboBox<trSelectionOption> tiltrotatorSelectionOptions;
	private final JLabel saveInfoLbl;
	private final AbstractButton btnSetZeroRotation;
	private final JButton btnSetZeroTilt;
	private final JButton btnSaveSettings;
	private final AbstractButton btnClose;
	private final JLabel lblTiltrotatoModel;
	private final JLabel lblZeroRotationSensor;
	private final JLabel lblZeroTiltSensor;
	private final JButton btnConfigureSensors;
	private final JLabel lblTilt;
	private final JLabel lblCurrentTrModel;
	private final JTextField textFieldCurrentTrModel;

	/**
	 * Tiltrotator models offered in the selector; each constant's name is the key handed to the
	 * total-resolution lookup when Apply is pressed.
	 */
	private enum trSelectionOption {

		EC204, EC206, EC209, EC214, EC219, EC226, EC233,

	};

	public SensorConfigurationPanel(SensorConfigurationController sensorConfigurationController) {
		setBorder(new TitledBorder(new LineBorder(new Color(191, 191, 191), 2), "Sensor configuration", TitledBorder.LEADING,
				TitledBorder.TOP, new Font("Helvetica", Font.PLAIN, 16), new Color(0, 0, 0)));

		sensorController = sensorConfigurationController;

		// Three columns hold label, control and hint icon. Twelve rows are declared, but nothing
		// is placed in rows 6 and 9, so their 40px and 100px minimums act as gaps: one between the
		// rotation and tilt sections, and one above the save notice in the bottom-aligned row 10.
		setLayout(new MigLayout("", "[][][]", "[][][][][][][40px:n][][][100px:n][bottom][]"));

		JLabel lblRotationSensorFeedback = new JLabel("Rotation");
		lblRotationSensorFeedback.setFont(new Font("Tahoma", Font.PLAIN, 16));
		add(lblRotationSensorFeedback, "cell 0 0,alignx leading");

		btnConfigureSensors = new JButton("Apply");
		btnConfigureSensors.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The cast cannot fail because the model is filled only with trSelectionOption
				// values, and a DefaultComboBoxModel built from a non-empty array starts with its
				// first element selected, so EC204 is used if the user never changes the
				// selection.
				trSelectionOption selectedOption = (trSelectionOption) tiltrotatorSelectionOptions.getSelectedItem();
				long totalResTimesGearRatio = TiltrotatorModelEps2.getTotalResolution(selectedOption.name());
				// Rotation gearing gets the looked-up value first, then tilt gearing is configured
				// with no model-dependent argument; both calls are made on every press.
				sensorController.configureRotationSensorGearing(totalResTimesGearRatio);
				sensorController.configureTiltSensorGearing();
			}
		});

		lblCurrentTrModel = new JLabel();
		lblCurrentTrModel.setText("");
		add(lblCurrentTrModel, "cell 0 1,alignx leading");

		textFieldCurrentTrModel = new JTextField();
		textFieldCurrentTrModel.setHorizontalAlignment(SwingConstants.CENTER);
		textFieldCurrentTrModel.setEditable(false);
		add(textFieldCurrentTrModel, "cell 1 1");
		textFieldCurrentTrModel.setColumns(10);

		lblTiltrotatoModel = new JLabel();
		add(lblTiltrotatoModel, "cell 0 2,alignx leading");
		tiltrotatorSelectionOptions = new JComboBox<>();
		// Items appear in enum declaration order.
		tiltrotatorSelectionOptions.setModel(new DefaultComboBoxModel<>(trSelectionOption.values()));
		add(tiltrotatorSelectionOptions, "cell 1 2,growx");

		UserHintTooltipLable userHintTiltrotator = new UserHintTooltipLable("sensorEpsv2.configuration.tiltrotatorHint");
		add(userHintTiltrotator, "cell 2 2");
		// Apply sits under the selector in the control column and reads whichever model is
		// selected at the moment it is pressed.
		add(btnConfigureSensors, "cell 1 3,growx");

		JSeparator separator = new JSeparator();
		// Spans the label and control columns to divide the model section from the zeroing
		// controls.
		add(separator, "cell 0 4 2 1");

		lblZeroRotationSensor = new JLabel();
		add(lblZeroRotationSensor, "cell 0 5");

		btnSetZeroRotation = new JButton();
		btnSetZeroRotation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Nothing is zeroed here; the request goes to the controller's rotation-zero
				// warning step instead.
				sensorController.gotoRotationZeroWarning();
			}
		});
		add(btnSetZeroRotation, "cell 1 5");

		UserHintTooltipLable userHintZeroRotation = new UserHintTooltipLable("sensorEpsv2.configuration.zeroRotationHint");
		add(userHintZeroRotation, "cell 2 5");

		Icon warningIcon = UIManager.getIcon("OptionPane.warningIcon");

		btnSaveSettings = new JButton();
		btnSaveSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sensorController.gotoSaveConfirmation();
			}
		});
		btnSaveSettings.setIcon(new ImageIcon(SensorConfigurationPanel.class.getResource("/se/alretra/microconf/images/icon-save.png")));

		lblTilt = new JLabel("Tilt");
		lblTilt.setFont(new Font("Tahoma", Font.PLAIN, 16));
		add(lblTilt, "cell 0 7");

		lblZeroTiltSensor = new JLabel();
		add(lblZeroTiltSensor, "cell 0 8");

		btnSetZeroTilt = new JButton();
		btnSetZeroTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sensorController.gotoTiltZeroWarning();
			}
		});
		add(btnSetZeroTilt, "cell 1 8");

		UserHintTooltipLable userHintZeroTilt = new UserHintTooltipLable("sensorEpsv2.configuration.zeroTiltHint");
		add(userHintZeroTilt, "cell 2 8");

		saveInfoLbl = new JLabel("");
		saveInfoLbl.setIcon(warningIcon);
		// Spans all three columns in the bottom-aligned row, so the warning-icon notice sits just
		// above the save and close buttons.
		add(saveInfoLbl, "cell 0 10 3 1,aligny bottom");
		add(btnSaveSettings, "cell 0 11");

		btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sensorController.closeDialog();
			}
		});
		add(btnClose, "cell 1 11");

		// Must come after every label and button field is assigned, because languageChanged sets
		// text on all of them; registering afterwards lets later language switches reuse the same
		// method.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);

	}

	/**
	 * Shows the model's name in the read-only field without touching the combo box selection.
	 */
	public void setTiltrotatorModel(TiltrotatorModelEps2 tiltrotator) {
		textFieldCurrentTrModel.setText(tiltrotator.getName());
	}

	@Override
	public void languageChanged(StringManager stringMgr) {

		// Both zero buttons read the same setZero key, so their captions always match each other.
		saveInfoLbl.setText(stringMgr.getString("sensorEpsv2.configuration.saveInfo"));
		btnClose.setText(stringMgr.getString("sensorEpsv2.configuration.close"));
		lblTiltrotatoModel.setText(stringMgr.getString("sensorEpsv2.configuration.changeTiltrotator"));
		lblCurrentTrModel.setText(stringMgr.getString("sensorEpsv2.configuration.currentTiltrotatorModel"));
		btnSetZeroRotation.setText(stringMgr.getString("sensorEpsv2.configuration.setZero"));
		btnSetZeroTilt.setText(stringMgr.getString("sensorEpsv2.configuration.setZero"));
		btnSaveSettings.setText(stringMgr.getString("sensorEpsv2.configuration.saveSettings"));
		lblZeroRotationSensor.setText(stringMgr.getString("sensorEpsv2.configuration.zeroRotationAngle"));
		lblZeroTiltSensor.setText(stringMgr.getString("sensorEpsv2.configuration.zeroTiltAngle"));

		btnConfigureSensors.setText(stringMgr.getString("sensorEpsv2.configuration.apply"));

	}

}
