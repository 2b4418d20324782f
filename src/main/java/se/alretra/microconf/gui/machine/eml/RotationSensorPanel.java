/*
 * Titled Swing panel that shows a rotation sensor's angle as read-only text and an LED indicator
 * for whether the sensor is seen on the CAN bus. Values arrive through setSensorValue and
 * setSensorDetectedOnCANBus. Both consult the sensorEnabled flag set by setSensorEnabled, and
 * while the sensor is disabled they blank the text and clear the LED whatever is passed in. The
 * border title and the angle label are localized via LanguageManager at construction and on each
 * language change.
 */
package se.alretra.microconf.gui.machine.eml;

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

public class RotationSensorPanel extends JPanel implements LanguageManager.ILanguageListener {

    private static final long serialVersionUID = -7602188921553149834L;

    private final JTextField rotationAngleTextField;
    private final JLabel rotationValueLbl;

    /**
     * Shared by all instances and loaded from classpath resources when the class is first
     * initialized.
     */
    private static Icon unselectedIcon = new ImageIcon(RotationSensorPanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
    private static Icon selectedIcon = new ImageIcon(RotationSensorPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));

    private final JLabel sensorDetectedCANLabel;
    private final LedRadioButton sensorDetectedCANIndicator;
    /**
     * Starts true, so values are shown until setSensorEnabled(false) is called.
     */
    private boolean sensorEnabled = true;

    private final UserHintTooltipLable hintRotationValue;

    public RotationSensorPanel() {

        // The title starts empty and is filled in by languageChanged, which casts the border back
        // to TitledBorder, so the border must stay of that type.
        this.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        this.setLayout(new MigLayout("", "[grow,right][][]", "[][][][][]"));


        // Sensor rotation value text field
        rotationValueLbl = new JLabel("Rotation angle");
        add(rotationValueLbl, "cell 0 0");

        rotationAngleTextField = new JTextField("");
        add(rotationAngleTextField, "cell 1 0");
        rotationAngleTextField.setColumns(10);
        rotationAngleTextField.setEditable(false);

        // Tooltip hint
        hintRotationValue = new UserHintTooltipLable("eps.sensordata.rotationSensorHint");
        add(hintRotationValue, "cell 2 0");


        sensorDetectedCANLabel = new JLabel();
        // This label keeps fixed text; languageChanged does not update it.
        sensorDetectedCANLabel.setText("Sensor detected on CAN bus");
        add(sensorDetectedCANLabel, "cell 0 3");

        sensorDetectedCANIndicator = new LedRadioButton(null, unselectedIcon, selectedIcon);
        add(sensorDetectedCANIndicator, "cell 1 3");


        languageChanged(LanguageManager.getLanguage());
        LanguageManager.registerListener(this);

    }


    public void setSensorValue(String val) {
        if (isSensorEnabled()) {
            rotationAngleTextField.setText(val);
        }
        else {
            rotationAngleTextField.setText("");
        }
    }


    public void setSensorDetectedOnCANBus(boolean sensorDetected) {
        if (isSensorEnabled()) {
            sensorDetectedCANIndicator.setSelected(sensorDetected);
        }
        else {
            sensorDetectedCANIndicator.setSelected(false);
        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        for (Component c : this.getComponents()) {
            c.setEnabled(enabled);
        }
    }


    @Override
    public void languageChanged(StringManager stringMgr) {
        ((TitledBorder) getBorder()).setTitle(stringMgr.getString("eps.sensorData.rotationSensorPanel"));
        rotationValueLbl.setText(stringMgr.getString("eps.sensordata.rotationSensor.rotationValue"));
    }


    /**
     * Clears the LED and the text before storing the flag, so a disabled panel shows no stale
     * data. Re-enabling does not restore earlier values; they stay blank until the next
     * setSensorValue or setSensorDetectedOnCANBus call.
     */
    public void setSensorEnabled(boolean b) {

        if (!b) {
            sensorDetectedCANIndicator.setEnabled(false);
            sensorDetectedCANIndicator.setSelected(false);
            rotationAngleTextField.setText("");
        }

        sensorEnabled = b;
        this.setEnabled(b);
    }


    private boolean isSensorEnabled() {
        return sensorEnabled;
    }

}
