/*
 * Builds a Swing panel that shows a C2C unit's version, serial numbers and settings, live rotation
 * and tilt sensor readings, and a hex-entry tool for sending arbitrary SDO reads and writes. When
 * the user changes a combo box or checkbox, an SdoData entry is queued on the C2cSdoHandler.
 * Results passed to updateGui are routed by main and sub index into the matching fields. Before
 * updateGui sets a control, it strips that control's item listeners and restores them afterwards,
 * so a value read from the device is not queued again as a write. The sensor enable flags and the
 * four version parts persist as fields across calls, and the handler's threads run only while
 * eventOccured reports this panel's tab as active.
 */
package se.alretra.microconf.gui.info.view.infoSensor;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.ITabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication.ICommunicationHandler;
import se.alretra.microconf.system.communication2.C2cSdoHandler;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.TiltrotatorModels;
import se.alretra.microconf.system.util.BiMap;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.event.IListener;

/**
 * Acts as both view and controller: it is the component returned by getComponent, it listens for
 * language changes, model values and tab events, and its tab can be shown or hidden through the
 * listener passed to setViewShowOrHideThisTabListener.
 */
public class InfoSensorCtrl extends JPanel implements LanguageManager.ILanguageListener, IModelListener,
        IView, IViewController, IHideableTabController, IListener {
    private static final long serialVersionUID = -8238745994397238968L;

    /**
     * Tab id, fixed to "c2c" in the constructor; getId returns it and eventOccured compares the
     * active tab id against it.
     */
    private final String id;
    /**
     * Receives every queued read and write; it gets the model and communication from registerModel
     * and setCommunication, and eventOccured starts and stops its threads.
     */
    private final C2cSdoHandler c2cSdoHandler;
    /**
     * Null until setCommunication is called; updateGui treats a null value here as a connection
     * that is not INTERNET.
     */
    private ICommunication communication;
    private ICommunicationHandler communicationHandler;
    private IModel model;

    /**
     * Display fields for the tiltrotator model, the live rotation value and the tilt angles; none
     * of them is editable, and only updateGui and valueChanged write their text.
     */
    final private JTextField tiltrotatorModelValue;
    final private JLabel tiltrotatorModelValueLabel;
    final private JTextField rotationSensorValue;
    final private JLabel rotationSensorValueLabel;
    final private JTextField xAngle;
    final private JLabel xAngleLabel;
    final private JTextField yAngle;
    final private JLabel yAngleLabel;
    private final JPanel rotationSensorPanel;
    private final JPanel tiltSensorPanel;
    private final JPanel sdoPanel;
    private final JTextField textFieldMainIndex;
    private final JTextField textFieldSubIndex;
    private final JLabel lblMainIndex;
    private final JLabel lblSubIndex;
    private final JTextField textFieldNodeId;
    private final JPanel c2cPanel;
    private final JLabel lblSwVersion;
    private final JTextField textFieldC2cSwVersion;
    private final JTextField textFieldWriteValue;
    private final JLabel lblSerialNrRotation;
    private final JTextField textFieldSerialNrRotation;
    private final JLabel lblSerialNrTilt;
    private final JTextField textFieldSerialNrTilt;
    private final JLabel lblC2cSerialNr;
    private final JTextField textFieldC2cSerial;
    private final JLabel lblJbaudrate;
    private final JComboBox comboBoxJ1939Baudrate;

    /**
     * Keys are positions in the baudRates combo list and values are the numbers sent to the
     * device, e.g. index 2 ("250k") maps to 250; the put order in the constructor must stay in
     * step with that list.
     */
    private final BiMap<Integer, Integer> indexToBaudRateBiMap = new BiMap<Integer, Integer>();
    /**
     * Keys are positions in the transmitTimes list and values are the period in milliseconds, e.g.
     * index 1 ("20ms (50Hz)") maps to 20.
     */
    private final BiMap<Integer, Integer> indexToPGTransmissionTimeBiMap = new BiMap<Integer, Integer>();

    private final JTextField textFieldErrorRegister;
    private final JLabel lblErrorRegister;
    private final JLabel lblRotationSensorInstalled;
    private final JLabel lblTiltSensorInstalled;
    private final JCheckBox checkBox_tiltSensorEnabled;
    private final JCheckBox checkBox_rotSensorEnabled;
    /**
     * Last known sign, enable and mode values; the checkbox and combo listeners write them,
     * updateGui overwrites them with device values, and valueChanged reads the two enable flags.
     */
    private int xSign;
    private int ySign;
    private int tiltSensorIsEnabled;
    private int rotationSensorIsEnabled;
    private int sensorDataFixedFrequencyMode;
    private final JLabel lblHWrevision;
    private final JTextField textFieldC2cHwRevision;
    private final JButton btnReadSdo;
    private final JButton btnWriteSdo;
    private final JLabel lblValueToWrite;
    private final JLabel responseLabel;
    private final JTextField textFieldResponse;
    private final JLabel lblNodeId;
    private final JLabel lblUseHex;
    private final JComboBox comboBoxJ1939PGTransmissionTime;
    private final JLabel lblJTransmitTime;
    private final JButton btnSave;
    private final JLabel lblMessageLength;
    private final JComboBox comboBoxMsgLength;
    private final JLabel lblTiltSensorDataFixedFrequencyMode;
    private final JComboBox comboBoxSensorDataFixedFrequencyMode;
    private final JPanel sensorDataPanel;
    private final JLabel lblSendSaveParameter;
    private final JSeparator sdoSeparator1;
    private final JSeparator sdoSeparator2;
    private final JCheckBox checkBoxAdvancedFeatures;
    private final JLabel lblEnableAdvancedFeatures;
    private final JTextField textFieldTransmissionFrequency;
    private final JLabel lblTransmissionFrequency;
    private final JCheckBox checkboxXSign;
    private final JCheckBox checkboxYSign;
    private final JLabel lblXSignInverted;
    private final JLabel lblYSignInverted;
    private final JLabel lblRotationSensorIsDetectedLabel;
    private final JLabel lblTiltSensorIsDetectedLabel;
    private final JTextField textFieldRotationSensorDetected;
    private final JTextField textFieldTiltSensorDetected;

    /**
     * Set by setViewShowOrHideThisTabListener, which calls it straight away.
     */
    private IViewController.IViewShowOrHideThisTabListener listener;

    /**
     * Parts of the C2C software version; each part arrives in a separate SDO, so they persist
     * between updateGui calls and stay 0 until their sub index is seen.
     */
    private long major = 0, minor = 0, bugfix = 0, beta = 0;

    /**
     * Fills the two index maps, builds three bordered panels (unit info top left, SDO tool bottom
     * left, sensor data spanning both rows on the right), wires each control's listener, then
     * applies the current language and hides the advanced SDO controls.
     */
    public InfoSensorCtrl(GlassPane overlay, JFrame frame) {
        indexToBaudRateBiMap.put(0, 50);
        indexToBaudRateBiMap.put(1, 125);
        indexToBaudRateBiMap.put(2, 250);
        indexToBaudRateBiMap.put(3, 500);
        indexToBaudRateBiMap.put(4, 1000);

        indexToPGTransmissionTimeBiMap.put(0, 10);
        indexToPGTransmissionTimeBiMap.put(1, 20);
        indexToPGTransmissionTimeBiMap.put(2, 50);
        indexToPGTransmissionTimeBiMap.put(3, 100);

        // The handler is created with this panel before any control exists, so every listener
        // wired below can refer to it.
        c2cSdoHandler = new C2cSdoHandler(this);
        id = "c2c";

        // Three columns, with the sensor data panel in the 350-wide middle one; the second row
        // grows, so the SDO panel takes the remaining height.
        setLayout(new MigLayout("", "[][350.00][]", "[][grow]"));
        setBorder(null);

        c2cPanel = new JPanel();
        // The title is left empty here and filled in by languageChanged, which casts this border
        // to TitledBorder; the other three panels follow the same rule.
        c2cPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        add(c2cPanel, "cell 0 0,grow");
        c2cPanel.setLayout(new MigLayout("", "[][]", "[][][][][][][][]"));

        lblSwVersion = new JLabel();
        c2cPanel.add(lblSwVersion, "cell 0 0,alignx right");

        textFieldC2cSwVersion = new JTextField();
        // The unit info fields are filled only by updateGui, so they stay empty until their SDOs
        // arrive.
        textFieldC2cSwVersion.setEditable(false);
        c2cPanel.add(textFieldC2cSwVersion, "cell 1 0,growx");
        textFieldC2cSwVersion.setColumns(10);

        lblHWrevision = new JLabel();
        c2cPanel.add(lblHWrevision, "cell 0 1,alignx trailing");

        textFieldC2cHwRevision = new JTextField();
        textFieldC2cHwRevision.setEditable(false);
        textFieldC2cHwRevision.setColumns(10);
        c2cPanel.add(textFieldC2cHwRevision, "cell 1 1,growx");

        lblC2cSerialNr = new JLabel();
        c2cPanel.add(lblC2cSerialNr, "flowx,cell 0 2,alignx trailing");

        textFieldC2cSerial = new JTextField();
        textFieldC2cSerial.setEditable(false);
        c2cPanel.add(textFieldC2cSerial, "cell 1 2,growx");
        textFieldC2cSerial.setColumns(10);

        lblErrorRegister = new JLabel();
        c2cPanel.add(lblErrorRegister, "cell 0 3,alignx trailing");

        textFieldErrorRegister = new JTextField();
        textFieldErrorRegister.setEditable(false);
        textFieldErrorRegister.setColumns(10);
        c2cPanel.add(textFieldErrorRegister, "cell 1 3,growx");

        lblJbaudrate = new JLabel();
        c2cPanel.add(lblJbaudrate, "cell 0 4,alignx trailing");

        // Order matters: a label's position in this array is the key used in indexToBaudRateBiMap.
        final String[] baudRates = {"50k", "125k", "250k", "500k", "1M"};
        comboBoxJ1939Baudrate = new JComboBox(baudRates);
        comboBoxJ1939Baudrate.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                // A combo box fires DESELECTED for the old item as well as SELECTED for the new
                // one, so filtering on SELECTED queues exactly one write per change.
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    // Picking "250k" gives index 2, which the map turns into 250; that value is
                    // queued as a 2-byte write to main index 8193, sub index 2.
                    int baudRateIndex = Arrays.asList(baudRates).indexOf(itemEvent.getItem());
                    int baudRate = (Integer) indexToBaudRateBiMap.getValueForKey(baudRateIndex);
                    System.out.println("comboBoxJ1939Baudrate=" + baudRate);
                    // Arguments follow the same order as the custom SDO buttons: node id 12, main
                    // index, sub index, length in bytes, a name, the value, and a flag that is
                    // true for writes.
                    c2cSdoHandler.addSdoToQueue(
                            new SdoData(12, 8193, 2, 2,
                                    "j1939Baudrate", baudRate, true));
                }
            }
        });
        c2cPanel.add(comboBoxJ1939Baudrate, "cell 1 4,growx");

        lblJTransmitTime = new JLabel();
        c2cPanel.add(lblJTransmitTime, "cell 0 5,alignx trailing");

        // Positions here are the keys of indexToPGTransmissionTimeBiMap; updateGui also copies the
        // selected label of this combo into the sync transmission frequency text.
        final String[] transmitTimes = {"10ms (100Hz)", "20ms (50Hz)", "50ms (20Hz)", "100ms (10Hz)"};
        comboBoxJ1939PGTransmissionTime = new JComboBox<>(transmitTimes);
        c2cPanel.add(comboBoxJ1939PGTransmissionTime, "cell 1 5,growx");
        comboBoxJ1939PGTransmissionTime.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    // Selecting "50ms (20Hz)" gives index 2 and the value 50, which is sent to sub
                    // index 1.
                    int transmitTimeIndex = Arrays.asList(transmitTimes).indexOf(itemEvent.getItem());
                    int transmitTime = (Integer) indexToPGTransmissionTimeBiMap.getValueForKey(transmitTimeIndex);
                    System.out.println("comboBoxJ1939PGTransmissionTime=" + transmitTime);
                    c2cSdoHandler.addSdoToQueue(
                            new SdoData(12, 8193, 1, 2,
                                    "j1939PGTransmitPeriodTime", transmitTime, true));
                }
            }
        });

        lblTiltSensorDataFixedFrequencyMode = new JLabel();
        c2cPanel.add(lblTiltSensorDataFixedFrequencyMode, "cell 0 6,alignx trailing");

        // The selected position is sent directly as the value: 0 for "Asynchronous" and 1 for
        // "Synchronous"; updateGui reads 0 as async and any other value as sync.
        final String[] sensorDataFixedFrequencyModeOptions = {"Asynchronous", "Synchronous"};
        comboBoxSensorDataFixedFrequencyMode = new JComboBox<>(sensorDataFixedFrequencyModeOptions);
        c2cPanel.add(comboBoxSensorDataFixedFrequencyMode, "cell 1 6,growx");
        comboBoxSensorDataFixedFrequencyMode.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    sensorDataFixedFrequencyMode = Arrays.asList(sensorDataFixedFrequencyModeOptions).indexOf(itemEvent.getItem());
                    System.out.println("sensorDataFixedFrequencyMode=" + sensorDataFixedFrequencyMode);
                    // Queued as a 1-byte write to sub index 3, using the index just stored in the
                    // field.
                    c2cSdoHandler.addSdoToQueue(
                            new SdoData(12, 8193, 3, 1,
                                    "sensorDataFixedFrequencyMode", sensorDataFixedFrequencyMode, true));
                }
            }
        });

        sensorDataPanel = new JPanel();
        sensorDataPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        add(sensorDataPanel, "cell 1 0 1 2,grow");
        sensorDataPanel.setLayout(new MigLayout("", "[100px,grow][50,grow]", "[][][][][][][][][]"));

        lblTransmissionFrequency = new JLabel();
        sensorDataPanel.add(lblTransmissionFrequency, "cell 0 0,alignx left");

        textFieldTransmissionFrequency = new JTextField();
        sensorDataPanel.add(textFieldTransmissionFrequency, "cell 1 0,growx");
        textFieldTransmissionFrequency.setEditable(false);
        textFieldTransmissionFrequency.setColumns(10);
        textFieldTransmissionFrequency.setText("");

        rotationSensorPanel = new JPanel();
        sensorDataPanel.add(rotationSensorPanel, "cell 0 5 2 1,grow");
        rotationSensorPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        rotationSensorPanel.setLayout(new MigLayout("", "[][][][grow]", "[][][][][]"));

        lblSerialNrRotation = new JLabel();
        rotationSensorPanel.add(lblSerialNrRotation, "cell 2 0");

        textFieldSerialNrRotation = new JTextField();
        textFieldSerialNrRotation.setEditable(false);
        rotationSensorPanel.add(textFieldSerialNrRotation, "cell 3 0");
        textFieldSerialNrRotation.setColumns(15);

        tiltrotatorModelValueLabel = new JLabel();
        rotationSensorPanel.add(tiltrotatorModelValueLabel, "cell 2 1");

        tiltrotatorModelValue = new JTextField();
        rotationSensorPanel.add(tiltrotatorModelValue, "cell 3 1");
        tiltrotatorModelValue.setColumns(15);
        tiltrotatorModelValue.setEditable(false);

        rotationSensorValueLabel = new JLabel();
        rotationSensorPanel.add(rotationSensorValueLabel, "cell 2 2");

        rotationSensorValue = new JTextField("");
        rotationSensorPanel.add(rotationSensorValue, "cell 3 2");
        rotationSensorValue.setColumns(15);
        rotationSensorValue.setEditable(false);

        lblRotationSensorInstalled = new JLabel();
        rotationSensorPanel.add(lblRotationSensorInstalled, "cell 0 4,alignx left,aligny center");

        checkBox_rotSensorEnabled = new JCheckBox("");
        rotationSensorPanel.add(checkBox_rotSensorEnabled, "cell 1 4,alignx left");

        // The "Detected" text is replaced by the sensorDetected string when languageChanged runs.
        lblRotationSensorIsDetectedLabel = new JLabel("Detected");
        lblRotationSensorIsDetectedLabel.setHorizontalAlignment(SwingConstants.LEFT);
        rotationSensorPanel.add(lblRotationSensorIsDetectedLabel, "cell 2 4,alignx leading");

        textFieldRotationSensorDetected = new JTextField();
        textFieldRotationSensorDetected.setEditable(false);
        rotationSensorPanel.add(textFieldRotationSensorDetected, "cell 3 4,growx");
        textFieldRotationSensorDetected.setColumns(10);

        // Unlike the combo boxes, this listener reacts to both states: checked sends 1 and
        // unchecked sends 0 to sub index 5. The field changes at once, so valueChanged starts or
        // stops showing readings before the device answers.
        checkBox_rotSensorEnabled.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                rotationSensorIsEnabled = itemEvent.getStateChange() == ItemEvent.SELECTED ? 1 : 0;
                System.out.println("rotationSensorIsInstalled=" + rotationSensorIsEnabled);
                c2cSdoHandler.addSdoToQueue(
                        new SdoData(12, 8193, 5, 1,
                                "rotationSensorEnabled", rotationSensorIsEnabled, true));
            }
        });

        tiltSensorPanel = new JPanel();
        sensorDataPanel.add(tiltSensorPanel, "cell 0 8 3 1");
        tiltSensorPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        tiltSensorPanel.setLayout(new MigLayout("", "[][][][grow]", "[][][][][]"));

        lblSerialNrTilt = new JLabel();
        tiltSensorPanel.add(lblSerialNrTilt, "cell 2 0,alignx left,aligny center");

        textFieldSerialNrTilt = new JTextField();
        textFieldSerialNrTilt.setEditable(false);
        tiltSensorPanel.add(textFieldSerialNrTilt, "cell 3 0,alignx left,aligny center");
        textFieldSerialNrTilt.setColumns(15);

        lblXSignInverted = new JLabel();
        // Fixed English text; languageChanged does not replace either sign label.
        lblXSignInverted.setText("X sign inverted");
        tiltSensorPanel.add(lblXSignInverted, "cell 0 1");

        checkboxXSign = new JCheckBox("");
        tiltSensorPanel.add(checkboxXSign, "cell 1 1");
        checkboxXSign.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                xSign = itemEvent.getStateChange() == ItemEvent.SELECTED ? 1 : 0;
                // Sign inversion is sent to node 32 instead of node 12, at main index 8210 sub 0;
                // the Y checkbox uses main index 8722 on the same node.
                c2cSdoHandler.addSdoToQueue(
                        new SdoData(32, 8210, 0, 1,
                                "xSignInverted", xSign, true));
            }
        });

        xAngleLabel = new JLabel();
        tiltSensorPanel.add(xAngleLabel, "cell 2 1");
        xAngleLabel.setText("X");

        xAngle = new JTextField("");
        tiltSensorPanel.add(xAngle, "cell 3 1");
        // Only the X field starts disabled; both angle fields later take their enabled state from
        // the tilt-enabled SDO in updateGui.
        xAngle.setEnabled(false);
        xAngle.setColumns(15);
        xAngle.setEditable(false);

        lblYSignInverted = new JLabel();
        lblYSignInverted.setText("Y sign inverted");
        tiltSensorPanel.add(lblYSignInverted, "cell 0 2");

        checkboxYSign = new JCheckBox("");
        tiltSensorPanel.add(checkboxYSign, "cell 1 2");
        checkboxYSign.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                ySign = itemEvent.getStateChange() == ItemEvent.SELECTED ? 1 : 0;
                c2cSdoHandler.addSdoToQueue(
                        new SdoData(32, 8722, 0, 1,
                                "ySignInverted", ySign, true));
            }
        });

        yAngleLabel = new JLabel();
        tiltSensorPanel.add(yAngleLabel, "cell 2 2");
        yAngleLabel.setText("Y");

        yAngle = new JTextField("");
        tiltSensorPanel.add(yAngle, "cell 3 2");
        yAngle.setColumns(15);
        yAngle.setEditable(false);

        lblTiltSensorInstalled = new JLabel();
        tiltSensorPanel.add(lblTiltSensorInstalled, "cell 0 4,alignx left,aligny center");

        checkBox_tiltSensorEnabled = new JCheckBox("");
        tiltSensorPanel.add(checkBox_tiltSensorEnabled, "cell 1 4,alignx left");

        lblTiltSensorIsDetectedLabel = new JLabel("Detected");
        lblTiltSensorIsDetectedLabel.setHorizontalAlignment(SwingConstants.LEFT);
        tiltSensorPanel.add(lblTiltSensorIsDetectedLabel, "cell 2 4,alignx leading");

        textFieldTiltSensorDetected = new JTextField();
        textFieldTiltSensorDetected.setEditable(false);
        tiltSensorPanel.add(textFieldTiltSensorDetected, "cell 3 4,growx");
        textFieldTiltSensorDetected.setColumns(10);

        // Same toggle handling as the rotation checkbox, with sub index 4 of main index 8193.
        checkBox_tiltSensorEnabled.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                tiltSensorIsEnabled = itemEvent.getStateChange() == ItemEvent.SELECTED ? 1 : 0;
                System.out.println("tiltSensorIsEnabled=" + tiltSensorIsEnabled);
                c2cSdoHandler.addSdoToQueue(
                        new SdoData(12, 8193, 4, 1,
                                "tiltSensorEnabled", tiltSensorIsEnabled, true));
            }
        });

        sdoPanel = new JPanel();
        sdoPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        add(sdoPanel, "cell 0 1,grow");
        sdoPanel.setLayout(new MigLayout("", "[grow][grow][grow]", "[][][][][][][][][][][][][]"));

        lblEnableAdvancedFeatures = new JLabel("");
        sdoPanel.add(lblEnableAdvancedFeatures, "cell 0 0 2 1");
        checkBoxAdvancedFeatures = new JCheckBox("");
        sdoPanel.add(checkBoxAdvancedFeatures, "cell 2 0, alignx center");
        // Only toggles the visibility of the SDO tool; nothing is sent to the device.
        checkBoxAdvancedFeatures.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAdvancedVisible(checkBoxAdvancedFeatures.isSelected());
            }
        });

        lblUseHex = new JLabel("");
        lblUseHex.setFont(new Font("Tahoma", Font.PLAIN, 9));
        sdoPanel.add(lblUseHex, "cell 0 1 3 1");

        lblNodeId = new JLabel("");
        sdoPanel.add(lblNodeId, "cell 0 2,alignx trailing");

        textFieldNodeId = new JTextField();
        sdoPanel.add(textFieldNodeId, "cell 1 2,growx");
        textFieldNodeId.setColumns(10);

        lblMainIndex = new JLabel("");
        sdoPanel.add(lblMainIndex, "cell 0 3,alignx trailing");

        textFieldMainIndex = new JTextField();
        sdoPanel.add(textFieldMainIndex, "cell 1 3,growx");
        textFieldMainIndex.setColumns(10);

        lblSubIndex = new JLabel("");
        sdoPanel.add(lblSubIndex, "cell 0 4,alignx trailing");

        textFieldSubIndex = new JTextField();
        sdoPanel.add(textFieldSubIndex, "flowx,cell 1 4,growx");
        textFieldSubIndex.setColumns(10);

        sdoSeparator1 = new JSeparator(SwingConstants.HORIZONTAL);
        sdoPanel.add(sdoSeparator1, "cell 0 5 3 1,growx,aligny center");

        lblMessageLength = new JLabel("");
        sdoPanel.add(lblMessageLength, "cell 0 6,alignx trailing");

        // The selected position equals the byte count, so the write button can pass
        // getSelectedIndex as the length: "4 bytes" is index 4.
        final String[] msgLength = {"0 bytes", "1 byte", "2 bytes", "3 bytes", "4 bytes", "5 bytes", "6 bytes", "7 bytes", "8 bytes"};
        comboBoxMsgLength = new JComboBox(msgLength);
        sdoPanel.add(comboBoxMsgLength, "cell 1 6,growx");

        lblValueToWrite = new JLabel("");
        sdoPanel.add(lblValueToWrite, "cell 0 7,alignx trailing");

        textFieldWriteValue = new JTextField();
        sdoPanel.add(textFieldWriteValue, "flowx,cell 1 7,growx");
        textFieldWriteValue.setColumns(10);

        btnReadSdo = new JButton("");
        sdoPanel.add(btnReadSdo, "cell 2 4,growx");
        btnReadSdo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("InfoSensorCtrl.InfoSensorCtrl(...).new ActionListener() {...}.actionPerformed()");
                try {
                    // All three fields are parsed as hexadecimal, so "1A" becomes 26. An empty or
                    // non-hex entry throws NumberFormatException, and the click then queues
                    // nothing and shows no message.
                    int mainIndex = Integer.parseInt(textFieldMainIndex.getText(), 16);
                    int subIndex = Integer.parseInt(textFieldSubIndex.getText(), 16);
                    int nodeId = Integer.parseInt(textFieldNodeId.getText(), 16);
                    // A read is queued with length 0, value 0 and the flag false; in this class,
                    // textFieldResponse is set only by returnCustomSdoDataResponse.
                    c2cSdoHandler.addSdoToQueue(new SdoData(nodeId, mainIndex, subIndex, 0,
                            "sendCustomSdo", 0, false));
                } catch (NumberFormatException nfe) {
                    return;
                }
            }
        });

        btnWriteSdo = new JButton("");
        sdoPanel.add(btnWriteSdo, "cell 2 7,growx");
        btnWriteSdo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    int mainIndex = Integer.parseInt(textFieldMainIndex.getText(), 16);
                    int subIndex = Integer.parseInt(textFieldSubIndex.getText(), 16);
                    int nodeId = Integer.parseInt(textFieldNodeId.getText(), 16);
                    // The value is hex as well, so "FF" writes 255. Entries above 7FFFFFFF, such
                    // as FFFFFFFF, do not fit an int and also throw NumberFormatException.
                    int value = Integer.parseInt(textFieldWriteValue.getText(), 16);
                    // Length comes from the combo position, from 0 to 8.
                    int length = comboBoxMsgLength.getSelectedIndex();
                    c2cSdoHandler.addSdoToQueue(new SdoData(nodeId, mainIndex, subIndex, length,
                            "sendCustomSdo", value, true));
                } catch (NumberFormatException nfe) {
                    return;
                }
            }
        });

        sdoSeparator2 = new JSeparator(SwingConstants.HORIZONTAL);
        sdoPanel.add(sdoSeparator2, "cell 0 8 3 1,growx,aligny center");

        responseLabel = new JLabel("");
        sdoPanel.add(responseLabel, "cell 0 9,alignx trailing");

        textFieldResponse = new JTextField();
        textFieldResponse.setEditable(false);
        textFieldResponse.setColumns(10);
        sdoPanel.add(textFieldResponse, "cell 1 9,growx");

        lblSendSaveParameter = new JLabel("");
        sdoPanel.add(lblSendSaveParameter, "cell 0 11 3 1");

        btnSave = new JButton("");
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Delegates entirely to the handler; the button belongs to the advanced section,
                // so it can be reached only after the advanced checkbox is ticked.
                c2cSdoHandler.saveAllParameters();
            }
        });
        sdoPanel.add(btnSave, "cell 1 12,growx");

        // The listener is registered first and then languageChanged is called once, which fills
        // every label and border title that was created empty.
        LanguageManager.registerListener(this);
        languageChanged(LanguageManager.getLanguage());

        // The SDO tool starts hidden, matching the unchecked advanced checkbox.
        setAdvancedVisible(false);
    }

    /**
     * Shows or hides every control of the SDO panel except the advanced checkbox and its label, so
     * that checkbox can always bring the others back.
     */
    private void setAdvancedVisible(boolean visible) {
        lblUseHex.setVisible(visible);
        lblNodeId.setVisible(visible);
        textFieldNodeId.setVisible(visible);
        lblMainIndex.setVisible(visible);
        textFieldMainIndex.setVisible(visible);
        lblSubIndex.setVisible(visible);
        textFieldSubIndex.setVisible(visible);
        btnReadSdo.setVisible(visible);

        sdoSeparator1.setVisible(visible);

        lblMessageLength.setVisible(visible);
        comboBoxMsgLength.setVisible(visible);
        lblValueToWrite.setVisible(visible);
        textFieldWriteValue.setVisible(visible);
        btnWriteSdo.setVisible(visible);

        sdoSeparator2.setVisible(visible);

        responseLabel.setVisible(visible);
        textFieldResponse.setVisible(visible);

        lblSendSaveParameter.setVisible(visible);
        btnSave.setVisible(visible);
    }

    /**
     * Detaches all item listeners and returns them, so a caller can change the selection without
     * triggering the write handlers. The caller must pass the returned array to addItemListeners
     * afterwards, or the control stops sending user edits.
     */
    private ItemListener[] removeItemListeners(JComboBox comboBox) {
        ItemListener[] itemListeners = comboBox.getItemListeners();
        for (ItemListener itemListener : itemListeners) {
            comboBox.removeItemListener(itemListener);
        }
        return itemListeners;
    }

    /**
     * Re-adds the listeners in the order that getItemListeners returned them.
     */
    private void addItemListeners(JComboBox comboBox, ItemListener[] itemListeners) {
        for (ItemListener itemListener : itemListeners) {
            comboBox.addItemListener(itemListener);
        }
    }

    /**
     * Checkbox counterpart of the combo version, used for the enable and sign checkboxes.
     */
    private ItemListener[] removeItemListeners(JCheckBox checkBox) {
        ItemListener[] itemListeners = checkBox.getItemListeners();
        for (ItemListener itemListener : itemListeners) {
            checkBox.removeItemListener(itemListener);
        }
        return itemListeners;
    }

    private void addItemListeners(JCheckBox checkBox, ItemListener[] itemListeners) {
        for (ItemListener itemListener : itemListeners) {
            checkBox.addItemListener(itemListener);
        }
    }

    /**
     * Routes one SdoData to every section whose index it matches. The checks are independent ifs,
     * so order matters only where one section reads state that another sets, such as the sync
     * frequency text reading the transmission-time combo.
     */
    public void updateGui(SdoData sdoData) {
        // Tiltrotator model
        if (sdoData.isMatch(8960, 1)) {
            // The value is used as an index into TiltrotatorModels; a null result shows "<>"
            // instead of a model name.
            TiltrotatorModels.TiltRotatorRotationSensorInfo tiltrotatorModel =
                    TiltrotatorModels.getTiltrotatorModelFromIndex((int) sdoData.getValue());
            if (tiltrotatorModel != null) {
                tiltrotatorModelValue.setText(tiltrotatorModel.getModelName());
            } else {
                System.err.println("tiltrotatorModel is null!");
                tiltrotatorModelValue.setText("<>");
            }
        }

        // C2C software version: major, minor, bugfix, beta
        if (sdoData.getMainIndex() == 24574) {
            if (sdoData.getSubIndex() == 1) {
                major = sdoData.getValue();
            }
            if (sdoData.getSubIndex() == 2) {
                minor = sdoData.getValue();
            }
            if (sdoData.getSubIndex() == 3) {
                bugfix = sdoData.getValue();
            }
            if (sdoData.getSubIndex() == 4) {
                beta = sdoData.getValue();
            }
            String version = String.format("%d.%d.%d.%d", major, minor, bugfix, beta);
            // Example: 1.3 and 2.0 pass, while 1.2 and 0.9 fail; until the major part arrives,
            // major is 0 and the check fails.
            Boolean version1300OrNewer = major > 1 || (major == 1 && minor >= 3);
            boolean editable = version1300OrNewer
                    && (communication == null || communication.getConnectionType() != ConnectionType.INTERNET);
            textFieldC2cSwVersion.setText(version);
            // The enabled state combines the firmware version with the connection type rule that
            // setCommunication applies.
            comboBoxJ1939Baudrate.setEnabled(editable);
            comboBoxJ1939PGTransmissionTime.setEnabled(editable);
            comboBoxSensorDataFixedFrequencyMode.setEnabled(editable);
            checkBox_rotSensorEnabled.setEnabled(editable);
            checkBox_tiltSensorEnabled.setEnabled(editable);
            checkboxXSign.setEnabled(editable);
            checkboxYSign.setEnabled(editable);
            // On older firmware, the transmission-time combo and the checkboxes are only disabled,
            // while these two combos are also hidden.
            comboBoxJ1939Baudrate.setVisible(version1300OrNewer);
            comboBoxSensorDataFixedFrequencyMode.setVisible(version1300OrNewer);


        }
        // C2C hardware revision and serial number
        if (sdoData.getMainIndex() == 24573) {

            if (sdoData.getSubIndex() == 5) {
                // Hardware revision and serial number are shown as decimal text of the raw value.
                textFieldC2cHwRevision.setText("" + sdoData.getValue());
            }
            if (sdoData.getSubIndex() == 1) {
                textFieldC2cSerial.setText("" + sdoData.getValue());
            }
        }


        // Only the node id separates the two serial numbers: both use main index 4120 sub 4, with
        // node 126 for the rotation sensor and node 32 for the tilt sensor.
        if (sdoData.isNodeIdMatch(126, 4120, 4)) {
            //Serial number of the rotationsensor
            textFieldSerialNrRotation.setText("" + sdoData.getValue());
        }

        if (sdoData.isNodeIdMatch(32, 4120, 4)) {
            //Serial number of the tiltsensor
            textFieldSerialNrTilt.setText("" + sdoData.getValue());
        }

        if (sdoData.isMatch(8193, 2)) {
            int baudRate = (int) sdoData.getValue();
            // Listeners are removed before setSelectedIndex, so the device's value is not queued
            // back as a write. Example: a value of 500 maps back to index 3 ("500k").
            ItemListener itemListeners[] = removeItemListeners(comboBoxJ1939Baudrate);
            System.out.println("InfoSensorCtrl.updateGui() j1939Baudrate " + baudRate);
            try {
                int index = (int) indexToBaudRateBiMap.getKeyForValue(baudRate);
                if (index != comboBoxJ1939Baudrate.getSelectedIndex()) {
                    comboBoxJ1939Baudrate.setSelectedIndex(index);
                }
            } catch (NullPointerException npe) {
                // When the reverse lookup throws NullPointerException, the combo falls back to
                // index 2 ("250k"); this also happens with the listeners removed, so nothing is
                // sent.
                comboBoxJ1939Baudrate.setSelectedIndex(2);
            }
            addItemListeners(comboBoxJ1939Baudrate, itemListeners);
        }

        if (sdoData.isMatch(8193, 1)) {
            int transmissionTime = (int) sdoData.getValue();
            ItemListener itemListeners[] = removeItemListeners(comboBoxJ1939PGTransmissionTime);
            System.out.println("InfoSensorCtrl.updateGui() j1939PGTransmitPeriodTime " + transmissionTime);
            try {
                int index = (int) indexToPGTransmissionTimeBiMap.getKeyForValue(transmissionTime);
                if (index != comboBoxJ1939PGTransmissionTime.getSelectedIndex()) {
                    comboBoxJ1939PGTransmissionTime.setSelectedIndex(index);
                }
            } catch (NullPointerException npe) {
                // Same fallback as the baud rate; here index 2 is "50ms (20Hz)".
                comboBoxJ1939PGTransmissionTime.setSelectedIndex(2);
            }
            addItemListeners(comboBoxJ1939PGTransmissionTime, itemListeners);
        }

        if (sdoData.isMatch(12291, 7)) {
            int errorRegister = (int) sdoData.getValue();
            System.out.println("InfoSensorCtrl.updateGui() errorRegister " + errorRegister);
            textFieldErrorRegister.setText("" + errorRegister);
        }

        if (sdoData.isMatch(8193, 5)) {
            // The raw value is stored, and any value above 0 counts as enabled. Disabling also
            // clears the shown serial number, and valueChanged then blanks later readings for
            // parameter 74.
            rotationSensorIsEnabled = (int) sdoData.getValue();
            ItemListener itemListeners[] = removeItemListeners(checkBox_rotSensorEnabled);
            System.out.println("InfoSensorCtrl.updateGui() rotationSensorIsEnabled " + rotationSensorIsEnabled);
            boolean rotationSensorIsInstalled = rotationSensorIsEnabled > 0;
            checkBox_rotSensorEnabled.setSelected(rotationSensorIsInstalled);
            rotationSensorValue.setEnabled(rotationSensorIsInstalled);
            textFieldSerialNrRotation.setEnabled(rotationSensorIsInstalled);
            if (!rotationSensorIsInstalled) {
                textFieldSerialNrRotation.setText("");
            }
            addItemListeners(checkBox_rotSensorEnabled, itemListeners);
        }

        if (sdoData.isMatch(8193, 4)) {
            // Same rule for the tilt sensor; it controls both angle fields and the tilt serial
            // number.
            tiltSensorIsEnabled = (int) sdoData.getValue();
            ItemListener itemListeners[] = removeItemListeners(checkBox_tiltSensorEnabled);
            System.out.println("InfoSensorCtrl.updateGui() tiltSensorIsEnabled " + tiltSensorIsEnabled);
            boolean tiltSensorIsInstalled = tiltSensorIsEnabled > 0;
            checkBox_tiltSensorEnabled.setSelected(tiltSensorIsInstalled);
            xAngle.setEnabled(tiltSensorIsInstalled);
            yAngle.setEnabled(tiltSensorIsInstalled);
            textFieldSerialNrTilt.setEnabled(tiltSensorIsInstalled);
            if (!tiltSensorIsInstalled) {
                textFieldSerialNrTilt.setText("");
            }
            addItemListeners(checkBox_tiltSensorEnabled, itemListeners);
        }

        if (sdoData.isMatch(12293, 5)) {
            int rotationSensorIsDetected = (int) sdoData.getValue();
            System.out.println("InfoSensorCtrl.updateGui() mainIndex_rotationSensorInfo.subIndex_isDetected: " + rotationSensorIsDetected);
            // Any non-zero value shows "Yes"; these Yes/No texts are fixed English and are not
            // taken from the language strings.
            textFieldRotationSensorDetected.setText(rotationSensorIsDetected != 0 ? "Yes" : "No");
        }

        if (sdoData.isMatch(12292, 5)) {
            int tiltSensorIsDetected = (int) sdoData.getValue();
            System.out.println("InfoSensorCtrl.updateGui() mainIndex_tiltSensorInfo.subIndex_isDetected: " + tiltSensorIsDetected);
            textFieldTiltSensorDetected.setText(tiltSensorIsDetected != 0 ? "Yes" : "No");
        }

        if (sdoData.isMatch(8210, 0)) {
            // Listeners are removed first, as for the combos; any value above 0 ticks the box.
            ItemListener itemListeners[] = removeItemListeners(checkboxXSign);
            xSign = (int) sdoData.getValue();
            checkboxXSign.setSelected(xSign > 0);
            System.out.println("InfoSensorCtrl.updateGui() xSign " + xSign);
            addItemListeners(checkboxXSign, itemListeners);
        }

        if (sdoData.isMatch(8722, 0)) {
            ItemListener itemListeners[] = removeItemListeners(checkboxYSign);
            ySign = (int) sdoData.getValue();
            checkboxYSign.setSelected(ySign > 0);
            System.out.println("InfoSensorCtrl.updateGui() ySign " + ySign);
            addItemListeners(checkboxYSign, itemListeners);
        }

        if (sdoData.isMatch(8193, 3)) {
            int sensorDataFixedFrequencyModeIndex = (int) sdoData.getValue();
            ItemListener itemListeners[] = removeItemListeners(comboBoxSensorDataFixedFrequencyMode);
            System.out.println("InfoSensorCtrl.updateGui() sensorDataFixedFrequencyModeIndex " + sensorDataFixedFrequencyModeIndex);
            String transmissionFrequency;
            // Mode 0 shows fixed async text. Any other value copies the transmission-time combo's
            // current label, e.g. "20ms (50Hz) sync", so the result depends on whether the 8193/1
            // SDO has already been handled.
            if (sensorDataFixedFrequencyModeIndex == 0) {
                transmissionFrequency = "50ms (20Hz) async";
            } else {
                transmissionFrequency = String.format("%s sync", comboBoxJ1939PGTransmissionTime.getSelectedItem());
            }
            textFieldTransmissionFrequency.setText(transmissionFrequency);
            if (sensorDataFixedFrequencyModeIndex != comboBoxSensorDataFixedFrequencyMode.getSelectedIndex()) {
                comboBoxSensorDataFixedFrequencyMode.setSelectedIndex(sensorDataFixedFrequencyModeIndex);
            }
            addItemListeners(comboBoxSensorDataFixedFrequencyMode, itemListeners);
        }

    }

    @Override
    public void registerModel(IModel model) {
        // Subscribes this panel to model updates and hands the same model to the SDO handler; a
        // null model fails at addListener.
        this.model = model;
        this.model.addListener(this);
        c2cSdoHandler.registerModel(this.model);
    }

    /**
     * Enables the editable controls and the advanced checkbox only when the connection type is not
     * INTERNET. The communication must be non-null, because its type is read here. These flags
     * ignore the firmware version, so a later version SDO in updateGui can disable the controls
     * again, while the advanced checkbox is controlled only here.
     */
    public void setCommunication(ICommunication communication) {
        this.communication = communication;
        c2cSdoHandler.registerCommunication(this.communication);
        boolean allowChanges = (communication.getConnectionType() != ConnectionType.INTERNET);
        checkBox_rotSensorEnabled.setEnabled(allowChanges);
        checkBox_tiltSensorEnabled.setEnabled(allowChanges);
        checkboxXSign.setEnabled(allowChanges);
        checkboxYSign.setEnabled(allowChanges);
        checkBoxAdvancedFeatures.setEnabled(allowChanges);
        comboBoxJ1939Baudrate.setEnabled(allowChanges);
        comboBoxJ1939PGTransmissionTime.setEnabled(allowChanges);
        comboBoxSensorDataFixedFrequencyMode.setEnabled(allowChanges);
    }

    public void setCommunicationHandler(ICommunicationHandler communicationHandler) {
        this.communicationHandler = communicationHandler;
    }

    @Override
    public void setViewShowOrHideThisTabListener(IViewController.IViewShowOrHideThisTabListener listener) {
        // The show flag false is reported through showMe for id "c2c" as soon as the listener is
        // set.
        this.listener = listener;
        this.listener.showMe(id, false);
    }

    @Override
    public String getTitle() {
        return "info.tabs.eps";
    }

    @Override
    public boolean isHideableTabVisible() {
        return true;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void parameterChanged(int parameterId, int value) {

    }

    @Override
    public void languageChanged(StringManager stringMgr) {
        ((TitledBorder) c2cPanel.getBorder()).setTitle(stringMgr.getString("eps.c2c.panel"));
        lblSwVersion.setText(stringMgr.getString("eps.c2c.softwareVersion"));
        lblHWrevision.setText(stringMgr.getString("eps.c2c.hardwareRevision"));
        lblC2cSerialNr.setText(stringMgr.getString("eps.c2c.serialNumber"));
        lblErrorRegister.setText(stringMgr.getString("eps.c2c.errorCode"));
        lblJbaudrate.setText(stringMgr.getString("eps.c2c.j1939ComBitRate"));
        lblJTransmitTime.setText(stringMgr.getString("eps.c2c.transmRepRate"));
        lblTiltSensorDataFixedFrequencyMode.setText(stringMgr.getString("eps.c2c.mode"));

        ((TitledBorder) sensorDataPanel.getBorder()).setTitle(stringMgr.getString("eps.sensorData.panel"));
        lblTransmissionFrequency.setText(stringMgr.getString("eps.sensorData.transmFreq"));

        ((TitledBorder) rotationSensorPanel.getBorder()).setTitle(stringMgr.getString("eps.sensorData.rotationSensorPanel"));
        tiltrotatorModelValueLabel.setText(stringMgr.getString("eps.sensorData.tiltrotatorModel"));
        lblRotationSensorInstalled.setText(stringMgr.getString("eps.general.sensorEnabled"));
        lblRotationSensorIsDetectedLabel.setText(stringMgr.getString("eps.general.sensorDetected"));
        lblSerialNrRotation.setText(stringMgr.getString("eps.general.serialNumber"));
        rotationSensorValueLabel.setText(stringMgr.getString("eps.sensorData.rotationSensorRotation"));

        ((TitledBorder) tiltSensorPanel.getBorder()).setTitle(stringMgr.getString("eps.sensorData.tiltSensorPanel"));
        lblTiltSensorInstalled.setText(stringMgr.getString("eps.general.sensorEnabled"));
        lblSerialNrTilt.setText(stringMgr.getString("eps.general.serialNumber"));
        lblTiltSensorIsDetectedLabel.setText(stringMgr.getString("eps.general.sensorDetected"));
        xAngleLabel.setText(stringMgr.getString("eps.sensorData.xMeasure"));
        yAngleLabel.setText(stringMgr.getString("eps.sensorData.yMeasure"));

        ((TitledBorder) sdoPanel.getBorder()).setTitle(stringMgr.getString("eps.sdo.panel"));

        lblEnableAdvancedFeatures.setText(stringMgr.getString("eps.sdo.enable"));
        lblUseHex.setText(stringMgr.getString("eps.sdo.useHex"));
        lblNodeId.setText(stringMgr.getString("eps.sdo.nodeId"));
        lblMainIndex.setText(stringMgr.getString("eps.sdo.mainIndex"));
        lblSubIndex.setText(stringMgr.getString("eps.sdo.subIndex"));
        btnReadSdo.setText(stringMgr.getString("eps.sdo.read"));
        lblMessageLength.setText(stringMgr.getString("eps.sdo.messageLength"));
        lblValueToWrite.setText(stringMgr.getString("eps.sdo.valueToWrite"));
        btnWriteSdo.setText(stringMgr.getString("eps.sdo.write"));
        responseLabel.setText(stringMgr.getString("eps.sdo.response"));
        lblSendSaveParameter.setText(stringMgr.getString("eps.sdo.sendSaveParameter"));
        btnSave.setText(stringMgr.getString("eps.sdo.save"));
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public int[] getRegistrationValues() {
        System.err.println("InfoSensorCtrl.getRegistrationValues()");
        // Returns the parameter ids this view wants only when Version reports C2C sensor PDO
        // support; valueChanged has cases for 74 to 76, while 77 falls to its default branch.
        if (Version.isAvailableSensorPdoC2C()) {
            System.out.println("InfoSensorCtrl.getRegistrationValues() C2C");
            // rotation sensor position, tilt sensor top x/y, tilt sensor bottom
            return new int[]{74, 75, 76, 77};
        } else {
            return new int[0];
        }
    }

    @Override
    public void valueChanged(int paramId, int value) {
        // Live values are shown as decimal text only while the matching enable flag is above 0;
        // otherwise the field is blanked. Because both flags start at 0, readings stay hidden
        // until an enable SDO arrives or a checkbox is ticked.
        switch (paramId) {
            case 74:
                if (rotationSensorIsEnabled > 0) {
                    rotationSensorValue.setText(Integer.toString(value));
                } else {
                    rotationSensorValue.setText("");
                }
                break;
            case 75:
                if (tiltSensorIsEnabled > 0) {
                    xAngle.setText(Integer.toString(value));
                } else {
                    xAngle.setText("");
                }
                break;
            case 76:
                if (tiltSensorIsEnabled > 0) {
                    yAngle.setText(Integer.toString(value));
                } else {
                    yAngle.setText("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void alarmChanged(Alarm value) { /* Not implemented */ }

    @Override
    public void reset() {

    }

    @Override
    public void init() {

    }

    @Override
    public void setView(IView view) {

    }

    @Override
    public void eventOccured(Object event) {
        // Every event is logged by class, but only ITabController events start or stop the handler
        // threads: running while this tab is active and stopped for any other tab.
        System.out.println("InfoSensorCtrl.eventOccured() " + event.getClass());
        if (event instanceof ITabController) {
            ITabController tabController = (ITabController) event;
            System.out.println("InfoSensorCtrl.eventOccured() " + tabController.getActiveTabId());
            if (tabController.getActiveTabId() == getId()) {
                c2cSdoHandler.runThreads(true);
            } else {
                c2cSdoHandler.runThreads(false);
                System.out.println("InfoSensorCtrl.eventOccured() false");
            }
        }
    }

    public void returnCustomSdoDataResponse(int response) {
        // Shows the response as uppercase hex without padding, e.g. 255 becomes "FF" and -1
        // becomes "FFFFFFFF".
        textFieldResponse.setText(Integer.toHexString(response).toUpperCase());
    }
}
