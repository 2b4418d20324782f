/*
 * Shows and edits the settings of one CAN node, called AGW here, in a Swing tab. Values read from
 * the device arrive as SdoData in updateGui and are copied into the sub-panels. User edits go back
 * as SdoData queued on the same SpecificSdoHandler, which the sub-panels also share. Live sensor
 * readings arrive through valueChanged for the registered indices. eventOccured starts the handler
 * threads only while this tab is active. registerModel and setViewShowOrHideThisTabListener must
 * run before parameterChanged gets index 222, because that branch uses both the model and the
 * listener.
 */
package se.alretra.microconf.gui.info.view.nodeInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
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
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.CanControlProject;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.TiltrotatorModels;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.event.IListener;

/**
 * One object acts as view, controller, model listener and SDO result receiver, so every callback
 * below updates the same Swing widgets directly.
 */
public class NodeInfoAgwCtrl extends JPanel implements LanguageManager.ILanguageListener, IModelListener, IView, IViewController, IHideableTabController, IListener,
        INodeInfoCtrl {
    private static final long serialVersionUID = -5043355965987629827L;
    private final String id;
    /**
     * Sends SDO reads and writes for this view; read results come back into updateGui, and user
     * writes from this class and its sub-panels go through addSdoToQueue.
     */
    private final SpecificSdoHandler agwSdoHandler;
    /**
     * Stays null until setCommunication; the version branch in updateGui treats null as an
     * editable connection.
     */
    private ICommunication communication;
    private IModel model;
    private IViewShowOrHideThisTabListener hideTabListener;
    private final RotationSensorPanel rotationSensorPanel;
    private final TiltSensorPanel tiltSensorPanel;
    private final AdvancedFeaturesPanel sdoPanel;
    private final NodeInfoAgwPanel agwPanel;
    private final JPanel sensorDataPanel;
    /**
     * Cache for one part of the software version; each version SDO updates one part and the whole
     * string is rebuilt, so parts not yet received show 0, e.g. only minor=3 received gives
     * 0.3.0.0.
     */
    private long major = 0;
    private long minor = 0;
    private long bugfix = 0;
    private long beta = 0;
    private final JPanel dimensionsPanel;
    private final JTextField dimensionFiveActualValue;
    private final JTextField dimensionSixActualValue;
    private final JTextField dimensionSevenActualValue;
    private final JTextField dimensionOneActualValue;
    private final JTextField dimensionTwoActualValue;
    private final JTextField dimensionThreeActualValue;
    private final JTextField dimensionFourActualValue;
    private final JTextField dimensionEightActualValue;
    /**
     * Shared by all eight new-value fields; holds the text seen at focus gain or after an accepted
     * Enter, and focusLost writes it back so unconfirmed edits are dropped.
     */
    private String focusTextFieldValueCache;
    /**
     * Localized texts set by languageChanged; setSensorDataPanelContentVisible picks one of them
     * for the sensor panel title label.
     */
    private String lblTransmissionFrequencyText;
    private final JTextField textFieldTransmissionFrequency;
    /**
     * Looked up by the value of SDO 8193 sub 3, so only values 0 to 3 have an entry.
     */
    private final ArrayList<String> sensorDataTransmitTimes = new ArrayList<>(Arrays.asList("10ms (100Hz)", "20ms (50Hz)", "50ms (20Hz)",
            "100ms (10Hz)"));
    private String lblTextSensorsInactivated;
    private final JLabel lblSensorDataPanelTitle;

    public NodeInfoAgwCtrl(GlassPane overlay, JFrame frame) {
        // Every SdoData built in this class uses node 27, the same value as this 0x1B.
        agwSdoHandler = new SpecificSdoHandler(this, 0x1B);

        id = "agw";

        // Three columns: agwPanel at 0,0, the sensor panel spanning rows 0 and 1 of column 1,
        // dimensions at 2,0 and advanced features at 0,1.
        setLayout(new MigLayout("", "[][350.00][]", "[][grow]"));
        setBorder(null);

        ItemListener enableEpsItemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                // Reaches the device only for changes made while the listener is attached;
                // updateGui detaches it before setting the box from device data, so echoed values
                // are not written back.
                boolean epsEnabled = itemEvent.getStateChange() == ItemEvent.SELECTED;

                setSensorDataPanelContentVisible(!epsEnabled);

                boolean sensorDisabledInAgw = !epsEnabled;

                // A checked box writes 0 to 8193 sub 7 and an unchecked box writes 1, the inverse
                // of the check state, which matches updateGui where a read value of 0 selects the
                // box.
                agwSdoHandler.addSdoToQueue(new SdoData(27, 8193, 7, 1, "sensorEnabled", sensorDisabledInAgw ? 1 : 0, true));
            }
        };
        agwPanel = new NodeInfoAgwPanel(enableEpsItemListener);
        add(agwPanel, "cell 0 0,grow");

        sensorDataPanel = new JPanel();
        sensorDataPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        add(sensorDataPanel, "cell 1 0 1 2,grow");
        sensorDataPanel.setLayout(new MigLayout("", "[100px,grow][50,grow]", "[][][][][][][][][]"));

        lblSensorDataPanelTitle = new JLabel();
        // Blank until the languageChanged call at the end of the constructor fills them.
        lblTextSensorsInactivated = "";
        lblTransmissionFrequencyText = "";
        sensorDataPanel.add(lblSensorDataPanelTitle, "cell 0 0, alignx left");

        textFieldTransmissionFrequency = new JTextField();
        sensorDataPanel.add(textFieldTransmissionFrequency, "cell 1 0,growx");
        // Display only; the text comes from SDO 8193 sub 3 in updateGui.
        textFieldTransmissionFrequency.setEditable(false);
        textFieldTransmissionFrequency.setColumns(10);
        textFieldTransmissionFrequency.setText("");

        rotationSensorPanel = new RotationSensorPanel(agwSdoHandler);
        sensorDataPanel.add(rotationSensorPanel, "cell 0 5 2 1,grow");

        tiltSensorPanel = new TiltSensorPanel(agwSdoHandler);
        sensorDataPanel.add(tiltSensorPanel, "cell 0 8 3 1");

        dimensionsPanel = new JPanel();
        // A fixed English title; languageChanged replaces only the sensor panel title.
        dimensionsPanel.setBorder(new TitledBorder(null, "Tiltrotator dimensions", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        add(dimensionsPanel, "cell 2 0, grow");
        dimensionsPanel.setLayout(new MigLayout("", "[grow][grow][grow]", "[][][][][][][][][][]"));

        dimensionsPanel.add(new JLabel("Actual value"), "cell 1 0, alignx left");
        dimensionsPanel.add(new JLabel("New value, set with enter"), "cell 2 0, alignx left");

        JLabel lblDimOne = new JLabel("A");
        dimensionsPanel.add(lblDimOne, "cell 0 1, alignx left");
        dimensionOneActualValue = new JTextField("");
        // The field number is the grid row, the subindex written on Enter and the subindex matched
        // in updateDimensionsInGui, so all three must stay the same.
        addDimensionTextFields(dimensionOneActualValue, 1);

        JLabel lblDimTwo = new JLabel("B");
        dimensionsPanel.add(lblDimTwo, "cell 0 2, alignx left");
        dimensionTwoActualValue = new JTextField("");
        addDimensionTextFields(dimensionTwoActualValue, 2);

        JLabel lblDimThree = new JLabel("C");
        dimensionsPanel.add(lblDimThree, "cell 0 3, alignx left");
        dimensionThreeActualValue = new JTextField("");
        addDimensionTextFields(dimensionThreeActualValue, 3);

        JLabel lblDimFour = new JLabel("D");
        dimensionsPanel.add(lblDimFour, "cell 0 4, alignx left");
        dimensionFourActualValue = new JTextField("");
        addDimensionTextFields(dimensionFourActualValue, 4);

        JLabel lblDimFive = new JLabel("E");
        dimensionsPanel.add(lblDimFive, "cell 0 5, alignx left");
        dimensionFiveActualValue = new JTextField("");
        addDimensionTextFields(dimensionFiveActualValue, 5);

        JLabel lblDimsix = new JLabel("F");
        dimensionsPanel.add(lblDimsix, "cell 0 6, alignx left");
        dimensionSixActualValue = new JTextField("");
        addDimensionTextFields(dimensionSixActualValue, 6);

        JLabel lblDimSeven = new JLabel("G");
        dimensionsPanel.add(lblDimSeven, "cell 0 7, alignx left");
        dimensionSevenActualValue = new JTextField("");
        addDimensionTextFields(dimensionSevenActualValue, 7);

        JLabel lblDimEight = new JLabel("H");
        dimensionsPanel.add(lblDimEight, "cell 0 8, alignx left");
        dimensionEightActualValue = new JTextField("");
        addDimensionTextFields(dimensionEightActualValue, 8);

        sdoPanel = new AdvancedFeaturesPanel(agwSdoHandler);
        add(sdoPanel, "cell 0 1, grow");

        // Registering and then calling once gives the localized texts values before the first SDO
        // can call setSensorDataPanelContentVisible.
        LanguageManager.registerListener(this);
        languageChanged(LanguageManager.getLanguage());
    }

    /**
     * Returns the detached listeners so the caller can put them back after a change made from
     * code, keeping that change from firing the write handlers.
     */
    private ItemListener[] removeItemListeners(JComboBox comboBox) {
        ItemListener[] itemListeners = comboBox.getItemListeners();
        for (ItemListener itemListener : itemListeners)
            comboBox.removeItemListener(itemListener);

        return itemListeners;
    }

    private void addItemListeners(JComboBox comboBox, ItemListener[] itemListeners) {
        for (ItemListener itemListener : itemListeners)
            comboBox.addItemListener(itemListener);
    }

    /**
     * Same detach-and-return step for check boxes, where setSelected from code fires
     * itemStateChanged.
     */
    private ItemListener[] removeItemListeners(JCheckBox checkBox) {
        ItemListener[] itemListeners = checkBox.getItemListeners();
        for (ItemListener itemListener : itemListeners)
            checkBox.removeItemListener(itemListener);

        return itemListeners;
    }

    private void addItemListeners(JCheckBox checkBox, ItemListener[] itemListeners) {
        for (ItemListener itemListener : itemListeners)
            checkBox.addItemListener(itemListener);
    }

    /**
     * Puts placeholders in the hardware and software fields when updateGui gets no data; the
     * cached version parts keep their values.
     */
    private void clearAGWInfo() {
        System.out.println("cleargui called");
        agwPanel.setHwRevision("-");
        agwPanel.setSerialNumber("-");
        agwPanel.setSerialNumber("-");
        agwPanel.setSwVersion("0.0.0.0");
    }

    @Override
    public void updateGui(SdoData sdoData) {

        // A null argument is the signal to clear the displayed node info.
        if (sdoData == null) {
            clearAGWInfo();
            return;
        }
        // Indices are logged in hex, so for example 8193 shows as 0x2001 and 24574 as 0x5FFE in
        // the output.
        System.out.println(String.format("InfoAgwCtrl.updateGui() sdoData: 0x%04X.0x%02X %s", sdoData.getMainIndex(), sdoData.getSubIndex(), sdoData.getName()));

        if (sdoData.isMatch(8960, 1)) {
            // SDO value is an index into the tiltrotator model list
            TiltrotatorModels.TiltRotatorRotationSensorInfo tiltrotatorModel = TiltrotatorModels.getTiltrotatorModelFromIndex((int) sdoData.getValue());

            if (tiltrotatorModel != null)
                rotationSensorPanel.setTiltRotatorModelValue(tiltrotatorModel.getModelName());
            else {
                System.err.println("tiltrotatorModel is null!");
                rotationSensorPanel.setTiltRotatorModelValue("<>");
            }
        }

        // AGW software version: major, minor, bugfix, beta
        if (sdoData.getMainIndex() == 24574) {
            // Subindexes 1 to 4 each set one part; any other subindex under this index still
            // rebuilds and shows the version string and updates the check boxes.
            if (sdoData.getSubIndex() == 1)
                major = sdoData.getValue();
            if (sdoData.getSubIndex() == 2)
                minor = sdoData.getValue();
            if (sdoData.getSubIndex() == 3)
                bugfix = sdoData.getValue();
            if (sdoData.getSubIndex() == 4)
                beta = sdoData.getValue();

            String version = String.format("%d.%d.%d.%d", major, minor, bugfix, beta);
            agwPanel.setSwVersion(version);

            // Any version SDO re-enables the sensor checkboxes, except over a read-only connection.
            setVersionBasedFeaturesVisible(communication == null || communication.getConnectionType() != ConnectionType.INTERNET);
        }

        // AGW hardware info: revision and serial number
        if (sdoData.getMainIndex() == 24573) {
            // Subindex 5 is shown as the hardware revision and subindex 1 as the serial number,
            // both as plain decimal text.
            if (sdoData.getSubIndex() == 5)
                agwPanel.setHwRevision("" + sdoData.getValue());
            if (sdoData.getSubIndex() == 1)
                agwPanel.setSerialNumber("" + sdoData.getValue());
        }

        // The same index and subindex, 4120 sub 4, is read from two nodes; node 126 fills the
        // rotation sensor serial and node 32 fills the tilt sensor serial.
        if (sdoData.isNodeIdMatch(126, 4120, 4))
            rotationSensorPanel.setRotationSensorSerialNumber("" + sdoData.getValue());

        if (sdoData.isNodeIdMatch(32, 4120, 4))
            tiltSensorPanel.setTiltSensorSerialNumber("" + sdoData.getValue());

        if (sdoData.isMatch(12291, 7)) {
            // The value is cast to int and shown as decimal text, e.g. 5 shows "5".
            int errorRegister = (int) sdoData.getValue();
            System.out.println("InfoAgwCtrl.updateGui() errorRegister " + errorRegister);
            agwPanel.setErrorRegister(errorRegister + "");
        }

        if (sdoData.isMatch(8193, 5)) {
            // Listeners are detached while the device state is applied, so showing it does not
            // queue a write; any value above 0 counts as enabled.
            ItemListener[] itemListeners = removeItemListeners(rotationSensorPanel.getCheckBoxRotSensorEnabled());
            rotationSensorPanel.rotationSensorIsEnabled((int) sdoData.getValue() > 0);
            rotationSensorPanel.enableIfSensorIsInstalled();
            addItemListeners(rotationSensorPanel.getCheckBoxRotSensorEnabled(), itemListeners);
        }
        if (sdoData.isMatch(8193, 4)) {
            // Same detach, apply, reattach sequence for the tilt sensor enable box.
            ItemListener[] itemListeners = removeItemListeners(tiltSensorPanel.getCheckBoxTiltSensorEnabled());
            tiltSensorPanel.tiltSensorIsEnabled((int) sdoData.getValue() > 0);
            tiltSensorPanel.enableIfSensorIsInstalled();
            addItemListeners(tiltSensorPanel.getCheckBoxTiltSensorEnabled(), itemListeners);
        }
        if (sdoData.isMatch(8193, 7)) {
            ItemListener[] itemListeners = removeItemListeners(agwPanel.getEnableEpsCheckbox());
            // Value 0 selects EPS and hides the sensor content; any other value clears the box and
            // shows it.
            boolean epsEnabled = ((int) sdoData.getValue()) == 0 ? true : false;
            setSensorDataPanelContentVisible(!epsEnabled);
            agwPanel.getEnableEpsCheckbox().setSelected(epsEnabled);
            addItemListeners(agwPanel.getEnableEpsCheckbox(), itemListeners);
        }

        if (sdoData.isMatch(8193, 8)) {
            // The raw value is passed on, and agwPanel decides how to show it.
            agwPanel.setAgwType(sdoData.getValue());
        }

        if (sdoData.isMatch(12293, 5)) {
            // Any nonzero value counts as detected.
            int rotationSensorIsDetected = (int) sdoData.getValue();
            System.out.println("InfoAgwCtrl.updateGui() mainIndex_rotationSensorInfo.subIndex_isDetected: " + rotationSensorIsDetected);
            rotationSensorPanel.setRotationsSensorIsDetected(rotationSensorIsDetected != 0);
        }

        if (sdoData.isMatch(12292, 5)) {
            int tiltSensorIsDetected = (int) sdoData.getValue();
            System.out.println("InfoAgwCtrl.updateGui() mainIndex_tiltSensorInfo.subIndex_isDetected: " + tiltSensorIsDetected);
            tiltSensorPanel.setTiltSensorIsDetected(tiltSensorIsDetected != 0);
        }

        if (sdoData.isMatch(8210, 0)) {
            ItemListener[] itemListeners = removeItemListeners(tiltSensorPanel.getCheckBoxXSign());
            // A value above 0 marks the X axis as inverted; listeners are off so the sign box
            // change is not sent back.
            tiltSensorPanel.setSensorXValueInverted((int) sdoData.getValue() > 0);
            addItemListeners(tiltSensorPanel.getCheckBoxXSign(), itemListeners);
        }

        if (sdoData.isMatch(8722, 0)) {
            ItemListener[] itemListeners = removeItemListeners(tiltSensorPanel.getCheckBoxYSign());
            // Same rule for the Y axis sign box.
            tiltSensorPanel.setSensorYValueInverted((int) sdoData.getValue() > 0);
            addItemListeners(tiltSensorPanel.getCheckBoxYSign(), itemListeners);
        }

        if (sdoData.isMatch(8193, 3)) {
            int sensorDataFixedFrequencyModeIndex = (int) sdoData.getValue();
            System.out.println("InfoSensorCtrl.updateGui() sensorDataFixedFrequencyModeIndex " + sensorDataFixedFrequencyModeIndex);
            // For example value 1 shows "20ms (50Hz) sync".
            textFieldTransmissionFrequency.setText(String.format("%s sync", sensorDataTransmitTimes.get(sensorDataFixedFrequencyModeIndex)));
        }

        if (sdoData.isMatch(8193, 6)) {
            ItemListener[] itemListeners = removeItemListeners(tiltSensorPanel.getComboBoxSensorMountOrientation());
            // The raw value is passed on as the orientation; the combo box listeners are detached
            // first so selecting it is not written back.
            tiltSensorPanel.setTiltSensorMountOrientation((int) sdoData.getValue());
            addItemListeners(tiltSensorPanel.getComboBoxSensorMountOrientation(), itemListeners);
        }

        //Update Dimensions in GUI
        if (sdoData.getMainIndex() == 8195) {
            // Subindexes 1 to 8 fill fields A to H; other subindexes are ignored.
            updateDimensionsInGui(sdoData.getSubIndex(), sdoData.getValue());
        }

        // Runs after every non-null SDO and always shows the info and dimensions panels.
        setSwTypeBasedFeaturesVisible();
    }

    @Override
    public void registerModel(IModel model) {
        // Kept for isHideableTabVisible and parameterChanged, and passed to the handler so both
        // use the same model.
        this.model = model;
        model.addListener(this);
        agwSdoHandler.registerModel(model);
    }

    public void setCommunication(ICommunication communication) {
        // The handler gets the connection first; the argument is dereferenced on the next line, so
        // it cannot be null.
        this.communication = communication;
        agwSdoHandler.registerCommunication(communication);

        // An INTERNET connection makes the view read-only; any other type allows edits.
        boolean allowChanges = this.communication.getConnectionType() != ConnectionType.INTERNET;
        allowChanges(allowChanges);
    }

    @Override
    public void setViewShowOrHideThisTabListener(IViewShowOrHideThisTabListener listener) {
        hideTabListener = listener;
    }

    @Override
    public String getTitle() {
        // Returns a dotted key, the same form as the keys passed to getString, rather than display
        // text.
        return "info.tabs.agw";
    }

    @Override
    public boolean isHideableTabVisible() {
        // Visibility follows the same modelLogic check that parameterChanged passes to the tab
        // listener.
        return modelLogic.canControlsEnabled(model);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void parameterChanged(int index, int value) {
        // Only parameter 222 matters; it re-evaluates tab visibility and then the project type.
        if (index == 222) {
            hideTabListener.showMe(getId(), modelLogic.canControlsEnabled(model));

            // The setting is used as an ordinal of CanControlProject; a negative or too-large
            // value throws, leaves the project null and ends the method.
            int type = model.getSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.type);
            CanControlProject canControlProject = null;
            try {
                canControlProject = CanControlProject.values()[type];
            } catch (IndexOutOfBoundsException e) {
            }
            // unknown project type
            if (canControlProject == null)
                return;
            // Both AGW projects show the sensor content; any other project leaves the current
            // visibility as it is.
            switch (canControlProject) {
                case AGW_VOLVO:
                    setSensorDataPanelContentVisible(true);
                    break;
                case AGW_DOOSAN:
                    setSensorDataPanelContentVisible(true);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void languageChanged(StringManager stringMgr) {
        ((TitledBorder) sensorDataPanel.getBorder()).setTitle(stringMgr.getString("eps.sensorData.panel"));
        lblTransmissionFrequencyText = stringMgr.getString("eps.sensorData.transmFreq");
        lblTextSensorsInactivated = stringMgr.getString("eps.sensorData.epsEnabled");
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public int[] getRegistrationValues() {
        System.err.println("InfoAgwCtrl.getRegistrationValues()");
        // Indices 74 to 77 are registered only when Version reports that the sensor PDO is
        // available; otherwise nothing is registered and valueChanged gets no sensor readings.
        if (Version.isAvailableSensorPdoC2C()) {
            System.out.println("InfoAgwCtrl.getRegistrationValues() AGW");
            return new int[] { 74, 75, 76, 77 };
        } else {
            return new int[] {};
        }

    }

    @Override
    public void valueChanged(int index, int value) {
        // Index 77 is registered but has no case here, so it falls through to default.
        switch (index) {
            case 74:
                rotationSensorPanel.setSensorValue(value);
                break;
            case 75:
                tiltSensorPanel.setSensorXValue(value);
                break;
            case 76:
                tiltSensorPanel.setSensorYValue(value);
                break;
            default:
                break;
        }
    }

    /**
     * The empty callbacks meet the interfaces; alarms, resets, init and setView have no effect on
     * this view.
     */
    @Override
    public void alarmChanged(Alarm alarm) {
    }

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
        System.out.println("InfoAgwCtrl.eventOccured() " + event.getClass());
        if (event instanceof ITabController) {
            ITabController tabController = (ITabController) event;
            System.out.println("InfoAgwCtrl.eventOccured() " + tabController.getActiveTabId());
            // The handler threads run only while the active tab id matches "agw" and stop for any
            // other tab event.
            if (tabController.getActiveTabId() == getId())
                agwSdoHandler.runThreads(true);
            else {
                agwSdoHandler.runThreads(false);
                System.out.println("InfoAgwCtrl.eventOccured() false");
            }
        }
    }

    @Override
    public void returnCustomSdoDataResponse(int response) {
        // Passes the result of a custom SDO request to the advanced features panel.
        sdoPanel.setResponse(response);
    }

    /**
     * Builds a read-only actual-value field and an editable new-value field in row fieldNumber.
     */
    private void addDimensionTextFields(JTextField actualField, int fieldNumber) {
        actualField.setColumns(15);
        actualField.setEditable(false);

        JTextField setField = new JTextField("");
        setField.setColumns(15);
        setField.setEditable(true);
        setField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Text that is not a number throws here and is handled by the same catch that
                    // clears the field.
                    int value = Integer.parseInt(setField.getText());
                    System.out.println(String.format("Set new value for %d, %d", fieldNumber, value));

                    // An out-of-range value takes the same path, e.g. 70000 clears the field and
                    // queues nothing.
                    if (value < 0 || value > 65535)
                        throw new NumberFormatException("Value should be in range [0, 65535]");

                    // Writes to index 8195 with fieldNumber as subindex, the pair
                    // updateDimensionsInGui reads back, e.g. field C with 1200 writes 1200 to 8195
                    // sub 3.
                    agwSdoHandler.addSdoToQueue(new SdoData(27, 8195, fieldNumber, 2,
                            "sendCustomSdo", value, true));
                    // The actual value stays blank until the device reports the new value through
                    // updateGui.
                    actualField.setText("");
                    // Caching the accepted text keeps focusLost from restoring the older value.
                    focusTextFieldValueCache = setField.getText();
                    setField.setBackground(UIManager.getColor("TextField.background"));
                } catch (NumberFormatException ex) {
                    // The cleared text is temporary; focusLost later puts back the cached value.
                    setField.setText("");
                }
            }

        });

        setField.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                // Caches the text at entry, so focusLost can restore it if Enter is not pressed.
                focusTextFieldValueCache = setField.getText();
                e.getComponent().setBackground(Color.YELLOW);
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Restores the cached text on focus loss, dropping an edit that was not confirmed
                // with Enter.
                setField.setText(focusTextFieldValueCache);
                e.getComponent().setBackground(UIManager.getColor("TextField.background"));
            }

        });

        dimensionsPanel.add(actualField, String.format("cell 1 %d", fieldNumber));
        dimensionsPanel.add(setField, String.format("cell 2 %d", fieldNumber));
    }

    private void updateDimensionsInGui(int subIndex, long value) {
        // The long value is shown as decimal text in the field that matches the subindex.
        String dimValueAsString = String.valueOf(value);
        if (subIndex == 1) {
            dimensionOneActualValue.setText(dimValueAsString);
        } else if (subIndex == 2) {
            dimensionTwoActualValue.setText(dimValueAsString);
        } else if (subIndex == 3) {
            dimensionThreeActualValue.setText(dimValueAsString);
        } else if (subIndex == 4) {
            dimensionFourActualValue.setText(dimValueAsString);
        } else if (subIndex == 5) {
            dimensionFiveActualValue.setText(dimValueAsString);
        } else if (subIndex == 6) {
            dimensionSixActualValue.setText(dimValueAsString);
        } else if (subIndex == 7) {
            dimensionSevenActualValue.setText(dimValueAsString);
        } else if (subIndex == 8) {
            dimensionEightActualValue.setText(dimValueAsString);
        }
    }

    /**
     * Takes no input, so every call shows both the info and the dimensions panels.
     */
    private void setSwTypeBasedFeaturesVisible() {
        agwPanel.setInfoVisible(true);
        setDimensionsVisible(true);
    }

    private void setVersionBasedFeaturesVisible(Boolean enabled) {
        // Sets the enabled state of the four sensor check boxes to the value given; updateGui
        // passes false only for an INTERNET connection.
        rotationSensorPanel.getCheckBoxRotSensorEnabled().setEnabled(enabled);
        tiltSensorPanel.getCheckBoxTiltSensorEnabled().setEnabled(enabled);
        tiltSensorPanel.getCheckBoxXSign().setEnabled(enabled);
        tiltSensorPanel.getCheckBoxYSign().setEnabled(enabled);
    }

    private void setDimensionsVisible(boolean visible) {
        dimensionsPanel.setVisible(visible);
    }

    /**
     * Hides or shows the three sensor widgets and swaps the title label between the frequency text
     * and the sensors-inactivated text.
     */
    private void setSensorDataPanelContentVisible(boolean visible) {
        rotationSensorPanel.setVisible(visible);
        tiltSensorPanel.setVisible(visible);
        textFieldTransmissionFrequency.setVisible(visible);

        lblSensorDataPanelTitle.setText(visible ? lblTransmissionFrequencyText : lblTextSensorsInactivated);
    }

    /**
     * Applies the connection rule to every editable part; the rotation panel gets only its enable
     * box, while the other panels handle their own widgets.
     */
    private void allowChanges(boolean allowChanges) {
        rotationSensorPanel.getCheckBoxRotSensorEnabled().setEnabled(allowChanges);
        tiltSensorPanel.allowChanges(allowChanges);
        sdoPanel.allowChanges(allowChanges);
        agwPanel.allowChanges(allowChanges);
        allowChangesToDimensionPanel(allowChanges);
    }

    private void allowChangesToDimensionPanel(boolean allowChanges) {
        // Disabling a JPanel does not disable its children in Swing, so each field and label is
        // set one by one.
        dimensionsPanel.setEnabled(allowChanges);
        Component[] components = dimensionsPanel.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(allowChanges);
        }
    }

}
