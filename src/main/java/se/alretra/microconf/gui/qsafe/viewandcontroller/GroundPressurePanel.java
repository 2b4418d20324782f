/*
 * Shows and edits ground-contact settings through a SpecificSdoHandler: the sensor type, the
 * current pressure, the programmed pressure, the pressure limit, and warnings for a defective
 * sensor and for unsupported analog software. Outside code passes raw Long readings to the set
 * methods, which divide them by 10 for display and keep the scaled values in fields. Each write
 * button reads either those fields or an input box, multiplies by 10, rounds, and queues an
 * SdoData on the handler. The green indicator and the range check both depend on the cached
 * values, so setGroundContactLimit must run before a programmed-pressure write can pass. Labels
 * follow LanguageManager changes.
 */
package se.alretra.microconf.gui.qsafe.viewandcontroller;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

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

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.LedRadioButton;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;
import se.alretra.microconf.system.util.BiMap;

public class GroundPressurePanel extends JPanel implements LanguageManager.ILanguageListener {
    private static final long serialVersionUID = -6549065787310948868L;
    private final JLabel lblProgrammedGroundPressure;
    private final JTextField textFieldProgrammedGroundPressure;
    private final JLabel lblCurrentGroundPressure;
    private final JTextField textFieldCurrentGroundPressure;
    private final JButton btnWriteCurrentGroundPressureAsProgrammedPressure;
    private final JLabel lblGroundPressureSensorFault;
    private final LedRadioButton indicatorGroundPressureSensorDefective;
    private final JLabel lblGroundContactSensorType;
    private final JTextField textFieldGroundContactSensorType;
    /**
     * Programmed pressure as the raw value divided by 10, kept by
     * setProgrammedGroundContactPressure and compared with currentPressure to drive the green
     * indicator.
     */
    private double programmedGroundPressure;
    /**
     * Green LED that is lit while the current pressure is at or below the programmed pressure and
     * the sensor is not flagged defective.
     */
    private final LedRadioButton indicator;
    private final JLabel lblGroundPressureLimit;
    private final JTextField textFieldGroundPressureLimit;
    private boolean groundSensorDefective = false;
    /**
     * Last reading divided by 10; it starts at 0.0, and it is the value the copy-to-programmed
     * button sends back scaled by 10.
     */
    private double currentPressure;
    private final JTextField textFieldProgrammedGroundPressureToSet;
    private final JButton btnWriteProgrammedGroundPressure;
    private final JTextField textFieldGroundPressureLimitToSet;
    private final JButton btnWriteGroundPressureLimit;
    /**
     * Upper bound for programmed-pressure writes, divided by 10; it stays 0.0 until
     * setGroundContactLimit runs, and with 0.0 isValidGroundPressure rejects every value.
     */
    private double groundContactPressureLimit;
    private final JComboBox<String> comboBoxSensorTypeSelection;
    private final JButton btnWriteSensorTypeSelection;
    /**
     * Maps the combo box index to the sensor type code that is written; index 0 is the prompt
     * entry and yields -1, so no write happens for it.
     */
    private final BiMap<Integer, Integer> indexToSensorTypeBiMap = new BiMap<Integer, Integer>();
    private final BiMap<Integer, Integer> indexToSensorEnableOrDisableBiMap = new BiMap<Integer, Integer>();
    private JPanel panelIndicatorHint = new JPanel();
    /**
     * Stays null until languageChanged first runs at the end of the constructor.
     */
    private String selectOptionTranslation;

    /**
     * Static icons are loaded once from the classpath and shared by every panel instance.
     */
    private static Icon unselectedIcon = new ImageIcon(GroundPressurePanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
    private static Icon selectedIconGreen = new ImageIcon(GroundPressurePanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));
    private static Icon iconRed = new ImageIcon(QcmDiagnosticsPanel.class.getResource("/se/alretra/microconf/images/digital-off-red.png"));
    private final UserHintTooltipLable hintSensorType;
    private final UserHintTooltipLable hintBoomPressure;
    private final UserHintTooltipLable hintProgrammedGroundPressure;
    private final UserHintTooltipLable hintMaxGroundPressure;
    private final UserHintTooltipLable hintGroundContactPressureDefective;
    private final JLabel lblUnsupportedAnalogQcmSoftware;
    private final JPanel panelIndicatorHintAnalog;
    private final LedRadioButton qcmVersionWarningLed;
    private final UserHintTooltipLable qcmAnalogVersionWarningHint;
    private final JSeparator separator;

    /**
     * The handler is captured only by the button listeners and is not stored in a field, so this
     * panel cannot be rewired to another handler later.
     */
    public GroundPressurePanel(final SpecificSdoHandler qcmSdoHandler) {
        // Combo box index 0 is the "select option" entry and maps to -1
        indexToSensorTypeBiMap.put(0, -1);
        indexToSensorTypeBiMap.put(1, 0);
        indexToSensorTypeBiMap.put(2, 1);
        indexToSensorTypeBiMap.put(3, 2);

        indexToSensorEnableOrDisableBiMap.put(0, -1);
        indexToSensorEnableOrDisableBiMap.put(1, 1);
        indexToSensorEnableOrDisableBiMap.put(2, 0);

        // Columns hold labels, read-only values, inputs, write buttons and hints, in that order;
        // rows run sensor type, current, programmed, limit, separator, defect warning, analog
        // warning.
        setLayout(new MigLayout("", "[][40px:n][grow][][][]", "[][][][][][][]"));

        lblGroundContactSensorType = new JLabel();
        add(lblGroundContactSensorType, "cell 0 0, alignx trailing");

        textFieldGroundContactSensorType = new JTextField();
        textFieldGroundContactSensorType.setEditable(false);
        textFieldGroundContactSensorType.setColumns(10);
        add(textFieldGroundContactSensorType, "cell 1 0,growx");
        comboBoxSensorTypeSelection = new JComboBox<String>();

        // selectOptionTranslation is still null here, so the first combo entry is empty until
        // languageChanged rebuilds the list at the end of the constructor.
        updateSensorTypeOptions();
        add(comboBoxSensorTypeSelection, "cell 2 0,growx");
        btnWriteSensorTypeSelection = new JButton("");
        btnWriteSensorTypeSelection.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Example: index 2 maps to type 1, which getSensorType names "Analog"; if the
                // read-only field already shows "Analog", nothing is queued.
                int selectedIndex = comboBoxSensorTypeSelection.getSelectedIndex();
                int sensorType =
                        indexToSensorTypeBiMap.getValueForKey(selectedIndex);

                // The -1 from the prompt entry fails the lower bound, and type 3 is excluded even
                // though getSensorType can name it.
                if (sensorType >= 0 && sensorType <3 &&
                        !getSensorType(sensorType)
                                .equals(textFieldGroundContactSensorType.getText())) {
                    qcmSdoHandler.addSdoToQueue(new SdoData(15,
                            12288, 17, 1, "sensorType", sensorType, true));
                }
            }
        });

        add(btnWriteSensorTypeSelection, "cell 3 0,growx");
        hintSensorType =
                new UserHintTooltipLable("info.qcm.groundContactSensorTypeHint");
        add(hintSensorType, "cell 4 0");

        lblCurrentGroundPressure = new JLabel();
        add(lblCurrentGroundPressure, "cell 0 1,alignx trailing");

        textFieldCurrentGroundPressure = new JTextField();
        textFieldCurrentGroundPressure.setEditable(false);
        textFieldCurrentGroundPressure.setColumns(10);
        add(textFieldCurrentGroundPressure, "cell 1 1,growx");

        JPanel panelLedAndButton = new JPanel();
        panelLedAndButton.setLayout(new MigLayout("fill, insets 0", "[][grow]", "[]"));

        indicator = new LedRadioButton(null, unselectedIcon, selectedIconGreen);

        panelLedAndButton.add(indicator, "cell 0 0");

        btnWriteCurrentGroundPressureAsProgrammedPressure = new JButton("");
        btnWriteCurrentGroundPressureAsProgrammedPressure.setHorizontalAlignment(SwingConstants.CENTER);
        btnWriteCurrentGroundPressureAsProgrammedPressure.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Example: a reading of 12.5 becomes 125, which is queued only if the limit is
                    // at least 12.5.
                    long valueToSet =
                            Math.round(currentPressure * 10.0);
                    if (isValidGroundPressure(valueToSet)) {
                        qcmSdoHandler.addSdoToQueue(new SdoData(15,
                                12288, 18, 2, "sendCustomSdo", valueToSet, true));
                    }
                } catch (NumberFormatException e1) {

                }
            }
        });
        panelLedAndButton.add(btnWriteCurrentGroundPressureAsProgrammedPressure, "cell 1 0, alignx right, growx");
        // The LED and the button share one nested panel spanning columns 2 and 3, so the LED sits
        // beside the button.
        add(panelLedAndButton, "cell 2 1 2 1, growx");
        hintBoomPressure =
                new UserHintTooltipLable("info.qcm.currentBoomPressureHint");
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
                    // Text that does not parse throws NumberFormatException, which the empty catch
                    // swallows, so nothing is queued and no message is shown.
                    double valueRead =
                            Double.parseDouble(textFieldProgrammedGroundPressureToSet.getText());
                    // Example: typing 12.34 gives Math.round(123.4) = 123; with a limit of 20.0
                    // (200), 123 passes and is queued.
                    long valueToSet = Math.round(valueRead * 10.0);

                    if (isValidGroundPressure(valueToSet)) {

                        qcmSdoHandler.addSdoToQueue(new SdoData(15,
                                12288, 18, 2, "sendCustomSdo", valueToSet, true));
                    }
                } catch (NumberFormatException e1) {

                }
            }
        });

        add(btnWriteProgrammedGroundPressure, "cell 3 2,growx");
        hintProgrammedGroundPressure =
                new UserHintTooltipLable("info.qcm.programmedGroundPressureHint");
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
                    // Any number that parses is queued; unlike the programmed-pressure writes, no
                    // range check is applied here.
                    double valueRead =
                            Double.parseDouble(textFieldGroundPressureLimitToSet.getText());
                    long valueToSet = Math.round(valueRead * 10.0);

                    qcmSdoHandler.addSdoToQueue(new SdoData(15,
                            12288, 27, 2, "sendCustomSdo", valueToSet, true));

                } catch (NumberFormatException e1) {

                }
            }
        });
        add(btnWriteGroundPressureLimit, "cell 3 3,growx");
        hintMaxGroundPressure =
                new UserHintTooltipLable("info.qcm.groundContactMaxPressureAllowedHint");
        add(hintMaxGroundPressure, "cell 4 3");

        separator = new JSeparator();
        add(separator, "cell 0 4 4 1");
        panelIndicatorHint = new JPanel();
        panelIndicatorHint.setLayout(new MigLayout("fill, insets 0", "[][grow]", "[]"));

        // The red LED is disabled from the start, and enableAllComponents disables it again, so it
        // only ever shows state.
        indicatorGroundPressureSensorDefective =
                new LedRadioButton(null, unselectedIcon, iconRed);

        indicatorGroundPressureSensorDefective.setEnabled(false);
        panelIndicatorHint.add(indicatorGroundPressureSensorDefective, "cell 0 0");
        hintGroundContactPressureDefective =
                new UserHintTooltipLable("info.qcm.groundPressureSensorDefectiveHint");
        hintGroundContactPressureDefective.setMaxLineLength(400);
        panelIndicatorHint.add(hintGroundContactPressureDefective, "cell 1 0, alignx left");
        // The defect LED and its hint sit in column 2, while the label at column 0 spans two
        // columns on the same row.
        add(panelIndicatorHint, "cell 2 5");
        lblGroundPressureSensorFault = new JLabel();
        add(lblGroundPressureSensorFault, "cell 0 5 2 1,alignx trailing");
        lblUnsupportedAnalogQcmSoftware = new JLabel();

        add(lblUnsupportedAnalogQcmSoftware, "cell 0 6 2 1,alignx trailing");
        panelIndicatorHintAnalog = new JPanel();
        panelIndicatorHintAnalog.setLayout(new MigLayout("fill, insets 0",
                "[][grow]", "[]"));

        // Red LED for the unsupported-analog warning; setAnalogSensorUnsupported toggles it
        // together with its hint and label.
        qcmVersionWarningLed = new LedRadioButton("", unselectedIcon, iconRed);

        panelIndicatorHintAnalog.add(qcmVersionWarningLed, "cell 0 0");
        qcmAnalogVersionWarningHint =
                new UserHintTooltipLable("info.qcm.unsupportedVersionHint");
        panelIndicatorHintAnalog.add(qcmAnalogVersionWarningHint, "cell 1 0, alignx left");
        add(panelIndicatorHintAnalog, "cell 2 6");
        // Texts are applied once before registering, so the panel is labelled even if no language
        // change ever fires.
        languageChanged(LanguageManager.getLanguage());
        LanguageManager.registerListener(this);
    }

    /**
     * The Long is unboxed, so null throws a NullPointerException; codes outside 0 to 3 display
     * "Unknown".
     */
    public void setSensorType(Long sensorType) {
        textFieldGroundContactSensorType.setText(getSensorType(sensorType));
    }

    /**
     * Example: a raw 87 is stored as 8.7 and shown as "8.7"; the indicator is then re-evaluated
     * against the programmed value.
     */
    public void setGroundContactPressure(Long pressure) {
        currentPressure = (double) pressure / 10.0;
        textFieldCurrentGroundPressure.setText((new DecimalFormat("0.0")).format(currentPressure));
        updateGroundPressureIndicator();
    }

    /**
     * Selection, visibility of the LED, hint and label all follow the same flag.
     */
    public void setAnalogSensorUnsupported(boolean unsupported) {
        qcmVersionWarningLed.setSelected(unsupported);
        qcmVersionWarningLed.setVisible(unsupported);
        qcmAnalogVersionWarningHint.setVisible(unsupported);
        lblUnsupportedAnalogQcmSoftware.setVisible(unsupported);
    }

    /**
     * Unlike setGroundContactPressure, this does not refresh the indicator, so it updates only on
     * the next current-pressure or defect update.
     */
    public void setProgrammedGroundContactPressure(Long programmedPressure) {
        double pressureInBar = (double) programmedPressure / 10.0;
        programmedGroundPressure = pressureInBar;
        textFieldProgrammedGroundPressure.setText((new DecimalFormat("0.0")).format(pressureInBar));

    }
    /**
     * Also raises or lowers the bound that isValidGroundPressure applies to both
     * programmed-pressure buttons.
     */
    public void setGroundContactLimit(Long limitValue) {
        double pressureInBar = (double) limitValue / 10.0;
        groundContactPressureLimit = pressureInBar;
        textFieldGroundPressureLimit.setText((new DecimalFormat("0.0")).format(pressureInBar));
    }

    /**
     * Any positive value counts as defective, while zero or a negative value clears the flag; the
     * warning row is shown or hidden as a whole.
     */
    public void setGroundPressureSensoreDefective(Long defective) {

        groundSensorDefective = defective > 0 ? true : false;
        indicatorGroundPressureSensorDefective.setSelected(groundSensorDefective);
        indicatorGroundPressureSensorDefective.setVisible(groundSensorDefective);
        hintGroundContactPressureDefective.setVisible(groundSensorDefective);
        lblGroundPressureSensorFault.setVisible(groundSensorDefective);
        updateGroundPressureIndicator();
    }

    /**
     * Example: current 8.0 and programmed 10.0 light the LED, but a defect flag turns it off
     * regardless of the pressures.
     */
    private void updateGroundPressureIndicator() {
        indicator.setSelected(currentPressure <= programmedGroundPressure &&
                (!groundSensorDefective));
    }

    /**
     * Accepts 1 up to the limit times 10, truncated to long; with a limit of 15.0, 150 passes and
     * 151 fails.
     */
    private boolean isValidGroundPressure(long pressureInDeciBar) {
        return pressureInDeciBar > 0
                && pressureInDeciBar <= (long) (groundContactPressureLimit * 10.0);
    }

    /**
     * The returned strings are not translated, and the sensor-type button compares them with the
     * read-only field text.
     */
    private String getSensorType(long value) {

        switch ((int) value) {
            case 0:
                return "Digital";
            case 1:
                return "Analog";
            case 2:
                return "CAN";
            case 3:
                return "Type 3";

            default:
                return "Unknown";
        }
    }

    /**
     * Only codes 0 to 2 are offered, so combo indices 1 to 3 line up with the index-to-type map.
     */
    private void updateSensorTypeOptions() {
        String[] options = new String[]
                {
                        selectOptionTranslation,
                        getSensorType(0),
                        getSensorType(1),
                        getSensorType(2),
                };
        comboBoxSensorTypeSelection.setModel(new DefaultComboBoxModel<String>(
                options));

    }

    /**
     * Rebuilding the combo model resets the selection to the prompt entry, so any pending
     * sensor-type choice is lost on a language change.
     */
    @Override
    public void languageChanged(StringManager stringMgr) {
        lblUnsupportedAnalogQcmSoftware.setText(stringMgr.getString("info.qcm.unsupportedVersion"));
        lblCurrentGroundPressure.setText(stringMgr.getString("info.qcm.currentBoomPressure"));
        btnWriteCurrentGroundPressureAsProgrammedPressure.setText(stringMgr.getString("info.qcm.setProgrammedAsCurrentBoomPressure"));
        lblProgrammedGroundPressure.setText(stringMgr.getString("info.qcm.programmedGroundPressure"));
        btnWriteProgrammedGroundPressure.setText(stringMgr.getString("info.qcm.setValue"));
        lblGroundPressureSensorFault.setText(stringMgr.getString("info.qcm.groundPressureSensorDefective"));
        lblGroundContactSensorType.setText(stringMgr.getString("info.qcm.groundContactSensorType"));
        lblGroundPressureLimit.setText(stringMgr.getString("info.qcm.groundContactMaxPressureAllowed"));
        btnWriteGroundPressureLimit.setText(stringMgr.getString("info.qcm.setValue"));
        btnWriteSensorTypeSelection.setText(stringMgr.getString("info.qcm.setValue"));
        selectOptionTranslation = stringMgr.getString("info.qcm.selectOption");
        updateSensorTypeOptions();
    }

    /**
     * Recurses into nested JPanels and then sets each child itself; containers that are not
     * JPanels are set but not descended into.
     */
    private void setPanelEnabled(JPanel panel, Boolean isEnabled) {
        panel.setEnabled(isEnabled);
        Component[] components = panel.getComponents();

        for (Component component : components) {
            if (component instanceof JPanel) {
                setPanelEnabled((JPanel) component, isEnabled);
            }
            component.setEnabled(isEnabled);
        }
    }

    /**
     * Enabling everything would also enable the two indicator LEDs, so they are switched back off
     * afterwards.
     */
    public void enableAllComponents() {
        setPanelEnabled(this, true);
        indicatorGroundPressureSensorDefective.setEnabled(false);
        indicator.setEnabled(false);
    }

    /**
     * Read-only pressure fields are cleared, but the sensor type field and the green LED selection
     * are left as they are.
     */
    public void disableAllComponents() {
        setPanelEnabled(this, false);
        textFieldCurrentGroundPressure.setText("");
        textFieldProgrammedGroundPressure.setText("");
        textFieldGroundPressureLimit.setText("");
        indicatorGroundPressureSensorDefective.setSelected(false);
    }

    /**
     * Runs the full disable first, then re-enables the sensor type row and the defect label and
     * hint; their enclosing nested panel stays disabled.
     */
    public void disableAllComponentsExceptSensorTypeRow() {
        disableAllComponents();
        lblGroundContactSensorType.setEnabled(true);
        textFieldGroundContactSensorType.setEnabled(true);
        comboBoxSensorTypeSelection.setEnabled(true);
        btnWriteSensorTypeSelection.setEnabled(true);
        hintSensorType.setEnabled(true);
        hintGroundContactPressureDefective.setEnabled(true);
        lblGroundPressureSensorFault.setEnabled(true);
    }

}
