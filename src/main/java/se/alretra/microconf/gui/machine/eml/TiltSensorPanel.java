/*
 * A Swing panel that shows tilt sensor readings and an LED for whether the sensor was detected on
 * the CAN bus, inside a titled border. The constructor lays out a MigLayout grid, switches to the
 * EPS2 rows through changeForEpsVersion(true), fills the captions and then registers for language
 * changes. Callers push readings in as strings through the setters. setSensorEnabled stores a flag
 * that the tilt, Y and detection setters check, so they blank their field or clear the LED while
 * it is false.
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
import se.alretra.microconf.system.communication2.SpecificSdoHandler;

public class TiltSensorPanel extends JPanel implements LanguageManager.ILanguageListener
{
    private static final long serialVersionUID = -7602188921553149834L;
    private final JTextField tiltAngleTextField;
    private final JLabel tiltAngleLabel;
    private final JTextField xAngle;
    private final JLabel xAngleLabel;
    private final JTextField yAngle;
    private final JLabel yAngleLabel;

    private final SpecificSdoHandler agwSdoHandler;

    /**
     * Loaded once per class and shared by every panel, as the off and on images of the detection
     * LED.
     */
    private static Icon unselectedIcon = new ImageIcon(TiltSensorPanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
    private static Icon selectedIcon = new ImageIcon(TiltSensorPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));
    private final JLabel sensorDetectedCANLabel;
    private final LedRadioButton sensorDetectedCANIndicator;
    /**
     * Starts true, so values passed to the setters show before any call to setSensorEnabled.
     */
    private boolean sensorEnabled = true;
    private final Component hintTiltValue;
    

    public TiltSensorPanel(SpecificSdoHandler specificSdoHandler)
    {
        this.agwSdoHandler = specificSdoHandler;

        // The title is left empty here and set by languageChanged, which casts getBorder() to
        // TitledBorder, so the border must stay a TitledBorder.
        setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        // Column 0 grows and right-aligns the captions. The value fields go in column 1 and the
        // hint in column 2, and only rows 0 to 3 get components.
        setLayout(new MigLayout("", "[grow,right][][]", "[][][][][]"));
        
        tiltAngleLabel = new JLabel();
        // Placeholder text that languageChanged replaces.
        tiltAngleLabel.setText("Tilt angle");
        add(tiltAngleLabel, "cell 0 0");
        
        tiltAngleTextField = new JTextField("");
        add(tiltAngleTextField, "cell 1 0");
        tiltAngleTextField.setColumns(10);
        tiltAngleTextField.setEditable(false);

        hintTiltValue = new UserHintTooltipLable("eps.sensordata.tiltSensorHint");
        add(hintTiltValue, "cell 2 0");

        xAngleLabel = new JLabel();
        add(xAngleLabel, "cell 0 1");
        
        xAngle = new JTextField("");
        add(xAngle, "cell 1 1");

        xAngle.setEnabled(false);
        xAngle.setColumns(10);
        xAngle.setEditable(false);
        
        yAngleLabel = new JLabel();
        add(yAngleLabel, "cell 0 2");
        
        yAngle = new JTextField("");
        add(yAngle, "cell 1 2");
        yAngle.setColumns(10);
        yAngle.setEditable(false);

        sensorDetectedCANLabel = new JLabel();
        // languageChanged does not touch this caption, so it keeps this text in every language.
        sensorDetectedCANLabel.setText("Sensor detected on CAN bus");
        add(sensorDetectedCANLabel, "cell 0 3");

        sensorDetectedCANIndicator = new LedRadioButton(null, unselectedIcon, selectedIcon);
        add(sensorDetectedCANIndicator, "cell 1 3");

        // Starts in the EPS2 layout, with the single tilt row shown and the X/Y rows hidden, until
        // a caller passes false.
        changeForEpsVersion(true);

        // Runs after every label exists, because languageChanged writes to them. It fills the
        // captions now, and registering afterwards makes later language switches call it again.
        languageChanged(LanguageManager.getLanguage());
        LanguageManager.registerListener(this);
    }

	/**
	 * Unlike the other value setters, this one writes the text without consulting the enabled
	 * flag.
	 */
	public void setSensorXValue(String value)
    {
        xAngle.setText(value);
    }

    /**
     * Shows exactly one group: the tilt row with its hint for EPS2, or the X and Y rows for EPS1.
     * For example, false hides the tilt row and shows both X and Y. The CAN detection row stays
     * visible either way.
     */
    public void changeForEpsVersion(boolean isEps2)
    {
    	tiltAngleTextField.setVisible(isEps2);
    	tiltAngleLabel.setVisible(isEps2);
    	hintTiltValue.setVisible(isEps2);

    	boolean onlyVisibleEps1 = !isEps2;
    	xAngle.setVisible(onlyVisibleEps1);
    	xAngleLabel.setVisible(onlyVisibleEps1);
    	yAngle.setVisible(onlyVisibleEps1);
    	yAngleLabel.setVisible(onlyVisibleEps1);
    }
    
    /**
     * Applies the state to each direct child, so labels, fields, hint and LED all grey out
     * together.
     */
    public void setEnabled(boolean enabled)
    {
        for (Component c : this.getComponents())
        {
            c.setEnabled(enabled);
        }
    }
    
    /**
     * When disabling, it clears the LED and the tilt text before greying out every child; the X
     * and Y fields keep their text until their setters run. Enabling again restores nothing, so
     * values reappear only with the next setter calls.
     */
    public void setSensorEnabled(boolean sensorEnabled)
    {
        this.sensorEnabled = sensorEnabled;
        if (!sensorEnabled)
        {
            this.sensorDetectedCANIndicator.setEnabled(false);
            this.sensorDetectedCANIndicator.setSelected(false);
            
            this.tiltAngleTextField.setText("");
        }
        setEnabled(sensorEnabled);
    }

    /**
     * Sets the Y-angle value, or clears it when the sensor is disabled.
     * 
     * @param value
     */
    public void setSensorYValue(String value)
    {
        if (isSensorEnabled())
        {
            yAngle.setText(value);
        } else
        {
            yAngle.setText("");
        }
    }

    /**
     * While the flag is false, any value is replaced with an empty field.
     */
    public void setSensorValue(String value)
    {
        if (isSensorEnabled())
        {
        	tiltAngleTextField.setText(value);
        } else
        {
        	tiltAngleTextField.setText("");
        }
    }

    /**
     * While the flag is false, the LED is forced off whatever detected says.
     */
    public void setSensorDetectedOnCANBus(boolean detected)
    {
        if (isSensorEnabled())
        {
            sensorDetectedCANIndicator.setSelected(detected);
        } else
        {
            sensorDetectedCANIndicator.setSelected(false);
        }
    }

    /**
     * Reads all three captions and the border title from the given StringManager. It runs once
     * during construction and again for each language change.
     */
    @Override
    public void languageChanged(StringManager stringMgr)
    {
        ((TitledBorder) getBorder()).setTitle(stringMgr.getString("eps.sensorData.tiltSensorPanel"));
        xAngleLabel.setText(stringMgr.getString("eps.sensordata.tiltSensor.xMeasure"));
        tiltAngleLabel.setText(stringMgr.getString("eps.sensordata.tiltSensor.tiltValue"));
        yAngleLabel.setText(stringMgr.getString("eps.sensordata.tiltSensor.yMeasure"));
    }

    public boolean isSensorEnabled()
    {
        return sensorEnabled;
    }
}
