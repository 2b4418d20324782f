/*
 * Shows live rotation and tilt sensor readings in a read-only panel: per axis an animated image
 * and a formatted angle, per sensor an LED-style connection indicator, plus the tiltrotator model
 * name. Callers push values in through the update and set methods. The panel reads the controller
 * only to check, before showing a rotation angle, whether the rotation sensor reports a usable
 * tiltrotator. Tilt values are shown unconditionally.
 */
package se.alretra.microconf.gui.sensatasensors.general;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.LedRadioButton;
import se.alretra.microconf.system.model.TiltrotatorModelEps2;

@SuppressWarnings("unused")
public class TiltrotatorSensorDataPanel extends JPanel
{
	private static final long serialVersionUID = 1557932658993321754L;

	private static final String connectedText = "Online";
	private static final String notConnectedText = "Offline";
	/**
	 * Two decimals followed by a degree sign; String.format uses the default locale, so 3.14159
	 * becomes 3.14° or 3,14° depending on its decimal separator.
	 */
	private static final String angleStringFormat = "%.2f\u00B0";

	private final ImageAnimationPanel rotationAnimationPanel;
	private final ImageAnimationPanel tiltAnimationPanel;
	private final JPanel panelRotation;
	private final LedRadioButton chckbxRotationSensorStatus;
	private final JTextField txtRotationAngle;
	private final JPanel panelTilt;
	private final JTextField txtTiltAngle;
	private final LedRadioButton chckbxTiltSensorStatus;
	private final JTextField txtTrModel;
	/**
	 * Only consulted to learn which tiltrotator the rotation sensor reports before a rotation
	 * angle is displayed.
	 */
	private final SensorConfigurationController sensorController;
	private final JLabel lblTiltrotatorModel;

	/**
	 * Static, so both LED indicators share the same off and on images, loaded once when the class
	 * is initialised.
	 */
	private static Icon unselectedIcon = new ImageIcon(TiltrotatorSensorDataPanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
	private static Icon selectedIcon = new ImageIcon(TiltrotatorSensorDataPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));

	public TiltrotatorSensorDataPanel(SensorConfigurationController sensorController)
	{
		setBorder(new TitledBorder(new LineBorder(new Color(191, 191, 191), 2), "Sensor data", TitledBorder.LEADING, TitledBorder.TOP, new Font("Helvetica", Font.PLAIN, 16), new Color(0, 0, 0)));
		// These fixed bounds only matter where the parent places children without a layout
		// manager.
		setBounds(0, 0, 312, 592);
		// The left column is fixed at 134px for headings and animations; the 133px rows hold the
		// rotation and tilt animations, with their detail panels beside them in the growing
		// column.
		setLayout(new MigLayout("", "[134px:n:134px][grow]", "[16px][133][16px][133px][26px:26][bottom]"));

		this.sensorController = sensorController;

		JLabel lblRotationSensorFeedback = new JLabel("Rotation");
		lblRotationSensorFeedback.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblRotationSensorFeedback.setHorizontalAlignment(SwingConstants.CENTER);
		add(lblRotationSensorFeedback, "cell 0 0,grow");

		// specify animation panel type (0 for rotation)
		rotationAnimationPanel = new ImageAnimationPanel();
		rotationAnimationPanel.setDegAngle(0);
		rotationAnimationPanel.setAnimationPanelId(0);
		add(rotationAnimationPanel, "cell 0 1,grow");

		panelRotation = new JPanel();
		add(panelRotation, "cell 1 1,grow");
		// Row 0 is left empty as a 35px top gap; status, angle, model label and model field fill
		// rows 1 to 4.
		panelRotation.setLayout(new MigLayout("", "[grow]", "[35px][20px][20px][20px][]"));

		chckbxRotationSensorStatus = new LedRadioButton("offline", unselectedIcon, selectedIcon);
		chckbxRotationSensorStatus.setText("Offline");
		panelRotation.add(chckbxRotationSensorStatus, "flowy,cell 0 1,growx");

		txtRotationAngle = new JTextField();
		txtRotationAngle.setEditable(false);
		txtRotationAngle.setText("");
		panelRotation.add(txtRotationAngle, "cell 0 2,growx");
		txtRotationAngle.setColumns(10);

		lblTiltrotatorModel = new JLabel("Tiltrotator model");
		panelRotation.add(lblTiltrotatorModel, "cell 0 3");
		lblTiltrotatorModel.setHorizontalAlignment(SwingConstants.CENTER);

		txtTrModel = new JTextField();
		panelRotation.add(txtTrModel, "cell 0 4");
		txtTrModel.setHorizontalAlignment(SwingConstants.CENTER);
		txtTrModel.setText("TR model");
		txtTrModel.setColumns(10);
		txtTrModel.setEditable(false);

		JLabel lblTiltSensorFeedback = new JLabel("Tilt");
		lblTiltSensorFeedback.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblTiltSensorFeedback.setHorizontalAlignment(SwingConstants.CENTER);
		add(lblTiltSensorFeedback, "cell 0 2,grow");
		// specify animation panel type (1 for tilt)
		tiltAnimationPanel = new ImageAnimationPanel();
		tiltAnimationPanel.setAnimationPanelId(1);
		add(tiltAnimationPanel, "cell 0 3,grow");

		panelTilt = new JPanel();
		add(panelTilt, "cell 1 3,grow");
		// Same pattern as the rotation details, but with only status and angle below the empty top
		// row.
		panelTilt.setLayout(new MigLayout("", "[grow]", "[35px][20px][20px]"));

		chckbxTiltSensorStatus = new LedRadioButton("offline", unselectedIcon, selectedIcon);
		chckbxTiltSensorStatus.setText("Offline");
		panelTilt.add(chckbxTiltSensorStatus, "cell 0 1,alignx left");

		txtTiltAngle = new JTextField();
		txtTiltAngle.setEditable(false);
		panelTilt.add(txtTiltAngle, "cell 0 2,growx");
		txtTiltAngle.setColumns(10);

	}

	/**
	 * Update the rotation angle 
	 * @param rotationAngle in deg.
	 */
	public void updateRotationAngle(double rotationAngle)
	{
		// When the controller reports an unknown model or no tiltrotator, the text shows a dash
		// and the animation is not updated; only otherwise do both receive the new angle.
		if (sensorController.getCurrentTiltrotatorFromRotationSensor() == TiltrotatorModelEps2.UNKNOWN || sensorController.getCurrentTiltrotatorFromRotationSensor() == TiltrotatorModelEps2.NO_TILTROTATOR_CONNECTED)
		{
			txtRotationAngle.setText("-");
		} else
		{
			rotationAnimationPanel.setDegAngle(rotationAngle);
			txtRotationAngle.setText(getAngleString(rotationAngle));
		}

	}

	/**
	 * Update the tilt angle 
	 * @param tiltAngle in deg.
	 */
	public void updateTiltAngle(double tiltAngle)
	{

		// No model check here, unlike rotation: every tilt value moves the animation and is
		// formatted, e.g. 12.5 shown as 12.50° in a locale using a decimal point.
		tiltAnimationPanel.setDegAngle(tiltAngle);
		txtTiltAngle.setText(getAngleString(tiltAngle));

	}

	/**
	 * Update the rotation sensor connection state. The connection state is represented by a text and a radio-button.
	 * @param connected true of false if connected or not.
	 */
	public void updateRotationSensorConnection(boolean connected)
	{
		// The caption reads connected or offline in lower case, and the button's selected state
		// mirrors the connection flag.
		String connectedString = connected ? "connected" : "offline";
		chckbxRotationSensorStatus.setText(connectedString);
		chckbxRotationSensorStatus.setSelected(connected);
	}

	/**
	 * Update the tilt sensor connection state. The connection state is represented by a text and a radio-button.
	 * @param connected true of false if connected or not.
	 */
	public void updateTiltSensorConnection(boolean connected)
	{
		String connectedString = connected ? "connected" : "offline";
		chckbxTiltSensorStatus.setText(connectedString);
		chckbxTiltSensorStatus.setSelected(connected);
	}

	/**
	 * Set the tiltrotator model shown in the panel.
	 * @param tiltrotator - Tiltrotator model enumeration.
	 */
	public void setSelectedTiltrotatorModel(TiltrotatorModelEps2 tiltrotator)
	{
		// Shows the enum's display name as given; the panel never derives the model from sensor
		// readings itself.
		txtTrModel.setText(tiltrotator.getName());
	}

	private String getAngleString(double angle)
	{
		// Every angle text in this panel goes through here, so all share the two-decimal,
		// degree-sign format.
		return String.format(angleStringFormat, angle);
	}
}
