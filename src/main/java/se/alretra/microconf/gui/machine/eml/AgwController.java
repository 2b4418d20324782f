/*
 * Shows and edits the settings of a CAN node, node 27, on one Swing tab: firmware version, serial
 * number, sensor state, tiltrotator dimensions, license status and diagnostics. Each value read
 * from the node arrives in updateGui, which sorts it by object index and subindex and sends it to
 * the sub-panel that shows it. Checkboxes, dimension fields and license calls queue or send SDO
 * writes through the same SpecificSdoHandler. Two flags, one for the sensor vendor and one for
 * whether the EPS handles the sensors, are shared by updateGui, the checkbox listener and
 * updateVisibleContent, and they decide which widgets are shown. registerModel and
 * setCommunication must be called before data arrives, because several handlers write to the
 * model.
 */
package se.alretra.microconf.gui.machine.eml;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.dialog.DialogManager;
import se.alretra.microconf.gui.components.dialog.SdgDiagnosticDialog;
import se.alretra.microconf.gui.controller.IFocusChangedListener;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.ITabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.info.view.nodeInfo.INodeInfoCtrl;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.machine.eps.view.IEpsLicenseController;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.CanControlProject;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.TiltrotatorModelEps1;
import se.alretra.microconf.system.model.TiltrotatorModelEps2;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.event.IListener;

/**
 * Acts as view, controller, model listener and license controller at once, so other parts of the
 * program reach every role through this one panel instance.
 */
public class AgwController extends JPanel implements IEpsLicenseController, LanguageManager.ILanguageListener, IModelListener,
		IView, IViewController, IHideableTabController, IListener, INodeInfoCtrl, IFocusChangedListener {
	private static final long serialVersionUID = -5043355965987629827L;

	private final String id;

	/**
	 * All SDO traffic for node 27 passes through this handler, and it also receives the data that
	 * comes back, which is why it is given this panel.
	 */
	private final SpecificSdoHandler agwSdoHandler = new SpecificSdoHandler(this, 27);

	private ICommunication communication;
	private IModel model;

	private IViewController.IViewShowOrHideThisTabListener hideTabListener;

	private final JPanel leftSidePanel;
	private final RotationSensorPanel rotationSensorPanel;
	private final TiltSensorPanel tiltSensorPanel;
	private final NodeInfoAgwPanel agwPanel;
	private final JPanel sensorDataPanel;

	/**
	 * The four version parts come from separate subindexes, so each is kept between calls, and the
	 * version string is rebuilt from all four whenever any one of them arrives.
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
	 * One cache is shared by all eight editable dimension fields; it holds the text of the field
	 * that has focus now, and that text is put back when the focus leaves.
	 */
	private String focusTextFieldValueCache;

	private String lblTransmissionFrequencyText;
	private final JTextField textFieldTransmissionFrequency;
	private final JButton sdgDiagnosticButton;
	private final JPanel advancedPanel;
	private final SdgDiagnosticDialog sdgDialog;
	private final AgwSettingsPanel agwSettingsPanel;

	/**
	 * The position in this list is the fixed-frequency mode index read from object 0x2001 subindex
	 * 3; for example, 2 is shown as "50ms (20Hz) sync".
	 */
	private final ArrayList<String> sensorDataTransmitTimes = new ArrayList<>(
        	Arrays.asList("10ms (100Hz)", "20ms (50Hz)", "50ms (20Hz)", "100ms (10Hz)"));
	private String lblTextSensorsInactivated;
	private final JLabel lblTransmissionFrequency;

	// 388 = Sensata
	private final long sensataVendorID = 388;

	private final JLabel lblTiltrotatorModel;
	private final JTextField textFieldTiltrotatorModel;

	private boolean rotationSensorEnabled = true;

	/**
	 * Set only from the vendor ID in node 126's identity object; it chooses the model enum,
	 * whether license fields show, and how sensor values are gated.
	 */
	private boolean sensataSensors = false;
	/**
	 * True when the EPS rather than this node handles the sensors; while true, the sensor panels
	 * and the frequency field are hidden.
	 */
	private boolean epsHandlesSensors = false;
	/**
	 * Holds the 3-bit type field taken from object 0x2001 subindex 8, so its range is 0 to 7.
	 */
	private long agwTypeFromAgw = 2;
	private final AgwDiagnosticsPanel agwDiagnosticsPanel;
	private int agwHardwareSerialNumber = 0;
	/**
	 * Stays -1 until object 0x4000 has been read once; only 1 counts as licensed in this class.
	 */
	private int licenseStatus = -1;
	/**
	 * Stays null until the first 0x5FFE subindex arrives, and the later version comparisons read
	 * it.
	 */
	private String agwVersion;

	/**
	 * Builds the whole widget tree. Nothing is read from the node here; values appear only once
	 * updateGui is fed by the SDO handler.
	 */
	public AgwController(GlassPane overlay, JFrame frame, DialogManager dlgManager) {
		super();

		this.id = "agw";

		// The layout has three columns and two rows; the left panel spans both rows, and the
		// sensor, misc, dimensions and advanced panels take the remaining cells.
		setLayout(new MigLayout("", "[300:n][300:n][grow,fill]", "[][grow,fill]"));
		setBorder(null);

		leftSidePanel = new JPanel();
		// With a null layout, children are placed by their setBounds calls, and the
		// MigLayout-style constraint strings passed to add are ignored.
		leftSidePanel.setLayout(null);
		leftSidePanel.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "AGW", TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 0, 0)));
		add(leftSidePanel, "cell 0 0 1 2, grow");

		agwPanel = new NodeInfoAgwPanel(this, frame, dlgManager);
		agwPanel.setBounds(10, 23, 276, 220);
		leftSidePanel.add(agwPanel, "cell 0 0,grow");

		// Panel for sensor data
		sensorDataPanel = new JPanel();
		sensorDataPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(sensorDataPanel, "cell 1 0 1 1,grow");
		// Sensor Data panel
		sensorDataPanel.setLayout(new MigLayout("", "[100px,grow][50,grow]",
				"[][][][][][][][][]"));

		// Transmission frequency for sensor data
		lblTransmissionFrequency = new JLabel();
		lblTransmissionFrequency.setText("");
		lblTextSensorsInactivated = "";
		lblTransmissionFrequencyText = "";
		sensorDataPanel.add(lblTransmissionFrequency, "cell 0 0, alignx left");
		textFieldTransmissionFrequency = new JTextField("");
		sensorDataPanel.add(textFieldTransmissionFrequency,
				"cell 1 0, growx");
		textFieldTransmissionFrequency.setEditable(false);
		textFieldTransmissionFrequency.setColumns(10);
		textFieldTransmissionFrequency.setText("");

		rotationSensorPanel = new RotationSensorPanel();
		sensorDataPanel.add(rotationSensorPanel, "cell 0 5 2 1,grow");

		tiltSensorPanel = new TiltSensorPanel(agwSdoHandler);
		sensorDataPanel.add(tiltSensorPanel, "cell 0 8 3 1, grow");

		//Panel misc

		JPanel misc = new JPanel();
		add(misc, "cell 1 1 1 1,grow");
		misc.setLayout(new MigLayout("", "[100px,grow][30,grow]", "[][][][][][][][][]"));

		// Tiltrotator model
		lblTiltrotatorModel = new JLabel();
		misc.add(lblTiltrotatorModel, "cell 0 1,alignx right");
		textFieldTiltrotatorModel = new JTextField();
        misc.add(textFieldTiltrotatorModel, "cell 1 1,growx");
		textFieldTiltrotatorModel.setEditable(false);
		textFieldTiltrotatorModel.setColumns(10);

		// Right side of panel
		// Dimensions for sensors
		dimensionsPanel = new JPanel();
		dimensionsPanel.setBorder(
				new TitledBorder(null, "Tiltrotator dimensions", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(dimensionsPanel, "cell 2 0, grow");
		dimensionsPanel.setLayout(new MigLayout("", "[grow][grow][grow]", "[][][][][][][][][][]"));

		// Actual value description
		dimensionsPanel.add(new JLabel("Actual value"), "cell 1 0, alignx left");

		dimensionsPanel.add(new JLabel("New value, set with enter"), "cell 2 0, alignx left");

		JLabel lblDimOne = new JLabel("A");
		dimensionsPanel.add(lblDimOne, "cell 0 1, alignx left");
		dimensionOneActualValue = new JTextField("");
		// Each call also adds an editable "new value" field in column 2 of the same row, so the
		// row number doubles as the object 0x2003 subindex written.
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

		advancedPanel = new JPanel();
		advancedPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(advancedPanel, "cell 2 1, grow");

		//SdgDialogDiagnostic
		sdgDialog = new SdgDiagnosticDialog(frame, dlgManager);

		//Panel Advanced
		sdgDiagnosticButton = new JButton();
		sdgDiagnosticButton.setBounds(10, 23, 109, 23);
		sdgDiagnosticButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sdgDialog.openDialog();
			}
		});
		advancedPanel.setLayout(null);
		advancedPanel.add(sdgDiagnosticButton);
		sdgDiagnosticButton.setVisible(true);

		agwDiagnosticsPanel = new AgwDiagnosticsPanel();

		agwDiagnosticsPanel.setBounds(10, 57, 262, 203);
		agwDiagnosticsPanel.setVisible(true);
		advancedPanel.add(agwDiagnosticsPanel);

		agwSettingsPanel = new AgwSettingsPanel(agwSdoHandler);

		// Inverts the checkbox before writing it: checked gives epsEnabled 1, and 1 ^ 1 = 0 is
		// written to 0x2001 subindex 7. updateGui reads 0 at that subindex back as EPS enabled, so
		// the two paths agree.
		ActionListener enableEpsActionListener =  new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				int epsEnabled = cb.isSelected() ? 1 : 0;
				int sensorDisabledInAgw = epsEnabled ^ 1; // Inverse bit

				// The local flag and the visibility change first, so the UI reacts at once instead
				// of waiting for the node to echo the value back.
				setEpsHandlesSensors(epsEnabled==1);
				updateVisibleContent();

				agwSdoHandler.addSdoToQueue(new SdoData(27,
						0x2001, 7, 1,
						"sensorEnabled", sensorDisabledInAgw, true));
			}
		};

		agwSettingsPanel.slideDisableEpsForAgw.addActionListener(enableEpsActionListener);

		agwSettingsPanel.setBounds(10, 250, 286, 306);
		leftSidePanel.add(agwSettingsPanel, "cell 0 1, grow");

		// Called once by hand so the texts are filled before any language change, then registered
		// for later changes.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	/**
	 * Resets the shown identity and connection state to placeholders; updateGui calls it when it
	 * receives null.
	 */
	private void clearAGWInfo(){
		System.out.println("cleargui called");
		agwPanel.setHwRevision("-");
		agwPanel.setSerialNumber("-");
		agwPanel.setSwVersion("0.0.0.0");

		agwDiagnosticsPanel.setAgwConnection(false);
		agwDiagnosticsPanel.setAgwMachineDetectionSupport(false);
	}
	@Override
	public void updateGui(SdoData sdoData) {
		if(sdoData == null){
			clearAGWInfo();
			return;
		}

		System.out.println(String.format("InfoAgwCtrl.updateGui() sdoData: 0x%04X.0x%02X %s",
				sdoData.getMainIndex(), sdoData.getSubIndex(), sdoData.getName()));

		// The same numeric model index means different models for the two sensor vendors, so the
		// vendor flag must already be set by the 0x1018 read for the name to be right.
		if (sdoData.isMatch(0x3003, 0x02)) {
			int tiltrotatorModelIndex = (int) sdoData.getValue();

			if (isSensataSensors()) {
				textFieldTiltrotatorModel.setText(TiltrotatorModelEps2.fromValue(tiltrotatorModelIndex).getName());
			} else {
				textFieldTiltrotatorModel.setText(TiltrotatorModelEps1.fromValue(tiltrotatorModelIndex).getName());
			}
		}

		if (sdoData.getMainIndex()== 0x5FFE) {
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
			agwVersion = String.format("%d.%d.%d.%d", 
					major, minor, bugfix, beta);
			agwPanel.setSwVersion(agwVersion);
			agwDiagnosticsPanel.setAgwConnection(true);
			agwDiagnosticsPanel.setAgwMachineDetectionSupport(agwVersion.compareTo("1.1.0.0") >= 0);
			// A version reply means the node answered, so the CAN feeder, joystick and DTC flags
			// in the model are switched on if they are off.
			setCanControlSettingsIfNotSet();

		}

			if(sdoData.getMainIndex() == 0x5FFD){
				if (sdoData.getSubIndex() == 5) {
					agwPanel.setHwRevision("" + sdoData.getValue());
				}
				if (sdoData.getSubIndex() == 1) {
					agwPanel.setSerialNumber("" + sdoData.getValue());
				}
			}
			
			// Object 0x1018 subindex 1 is the CANopen vendor ID in the identity object of node
			// 126; matching the stored constant marks the sensors as that vendor's, and any
			// nonzero value counts as a detected rotation sensor.
			if (sdoData.isNodeIdMatch(126, 0x1018, 1)) {
				setSensataSensors(sdoData.getValue()==sensataVendorID);

				agwPanel.showLicenseFields(agwVersion.compareTo("1.1.0.0") >= 0 && isSensataSensors());
				rotationSensorPanel.setSensorDetectedOnCANBus(sdoData.getValue() > 0);
			}
			
			// Node 32's vendor ID is read only to learn whether a tilt sensor is present on the
			// bus.
			if (sdoData.isNodeIdMatch(32, 0x1018, 1)) {
				tiltSensorPanel.setSensorDetectedOnCANBus(sdoData.getValue() > 0);
			}

			// SDO STATUS REGISTER
			if (sdoData.isMatch(0x3003, 0x07)) {
				int errorRegister = (int) sdoData.getValue();
				System.out.println("InfoAgwCtrl.updateGui() errorRegister " + errorRegister);
				agwPanel.setError("" + errorRegister);
			}

	            // With the other vendor's sensors, the rotation panel is always shown as enabled,
	            // and only the settings checkbox follows the node's value.
	            if (sdoData.isMatch(0x2001, 0x05)) {
	                rotationSensorEnabled = sdoData.getValue() > 0;
	                agwSettingsPanel.setRotationSensor(!(((int) sdoData.getValue()) <= 0));
	                if(!isSensataSensors()) {
	                	rotationSensorPanel.setSensorEnabled(rotationSensorEnabled);
	                }
	                else {
	                	rotationSensorPanel.setSensorEnabled(true);
	                }
	           }

	            // Tilt sensor enable works like the rotation block above, with the same vendor
	            // rule; it also writes the shared rotationSensorEnabled field.
	            if (sdoData.isMatch(0x2001, 0x04)) {
	                rotationSensorEnabled = sdoData.getValue() > 0;
	                if(!isSensataSensors()) {
	                	tiltSensorPanel.setSensorEnabled(rotationSensorEnabled);
	                }
	                else {
	                	tiltSensorPanel.setSensorEnabled(true);
	                }
	                agwSettingsPanel.setTiltSensor(((int) sdoData.getValue()) > 0);
	            }

	            // The node stores the inverse: 0 means the EPS handles the sensors, which matches
	            // the write in the checkbox listener.
	            if (sdoData.isMatch(0x2001, 0x07)) {
	                boolean epsEnabled = ((int) sdoData.getValue() == 0);
	                setEpsHandlesSensors(epsEnabled);
	                agwSettingsPanel.setEps(epsEnabled);
	            }

	            // Bits 2 to 4 hold the type; for example, 0x0C & 0x1C = 0x0C, and shifting right
	            // by 2 gives 3. Type 1 maps to model value 0 and every other type to 1, and only
	            // type 0 shows the diagnostic button.
	            if (sdoData.isMatch(0x2001, 0x08)) {
	            	agwTypeFromAgw = (sdoData.getValue() & 0x1C) >> 2;
					int agwTypeToModel = (agwTypeFromAgw == 1) ? 0 : 1;
					model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.type, agwTypeToModel);

					sdgDiagnosticButton.setVisible(agwTypeFromAgw == 0);

	                agwPanel.setAgwType(agwTypeFromAgw);
	            }

	            if (sdoData.isMatch(0x2212, 0x0000)) {
					agwSettingsPanel.setSensorXValueInverted(((int) sdoData.getValue()) > 0);
				}

				if (sdoData.isMatch(0x2012, 0x0000)) {
					agwSettingsPanel.setSensorYValueInverted(((int) sdoData.getValue()) > 0);
				}

				// The value is used directly as an index into sensorDataTransmitTimes, so only 0
				// to 3 have an entry.
				if (sdoData.isMatch(0x2001, 0x03)) {
					int sensorDataFixedFrequencyModeIndex = (int) sdoData.getValue();
					textFieldTransmissionFrequency.setText(String.format("%s sync",
							sensorDataTransmitTimes.get(sensorDataFixedFrequencyModeIndex)));
				}

				if (sdoData.isMatch(0x2001, 0x06)) {
					agwSettingsPanel.setTiltSensorMountOrientation(((int) sdoData.getValue()) > 0);
				}

				// Every subindex of 0x2003 is passed on; updateDimensionsInGui uses only 1 to 8.
				if (sdoData.getMainIndex() == 0x2003) {
					updateDimensionsInGui(sdoData.getSubIndex(), sdoData.getValue());
				}

				if (sdoData.getMainIndex() == 0x2004) {
					updateSdgDiagnosticsInGui(sdoData.getSubIndex(), sdoData.getValue());
				}

				if(sdoData.getMainIndex() == 0x2006) {
					if(sdoData.getSubIndex() == 1) {
						agwDiagnosticsPanel.setAgwMachineConnection(sdoData.getValue() == 1);
					}
				}

				if(sdoData.isMatch(0x4000, 0x00)) {
					licenseStatus	= ((int) sdoData.getValue());
					
					if((agwVersion.compareTo("1.1.0.0") >= 0)) {
						agwPanel.setHasEpsLicense(licenseStatus == 1);						
					}
				}

				if (sdoData.isMatch(0x5FFD, 0x01)) {
					agwHardwareSerialNumber = ((int) sdoData.getValue());
					agwPanel.setSerialNumber("" + sdoData.getValue());
				}

				// Runs after every value, so visibility always follows the latest vendor and EPS
				// flags.
				setSwTypeBasedFeaturesVisible();
				updateVisibleContent();
	}

	@Override
	public void registerModel(IModel model) {
		this.model = model;
		this.model.addListener(this);
		agwSdoHandler.registerModel(this.model);

		agwPanel.registerModel(this.model);
	}

	public void setCommunication(ICommunication communication) {
		this.communication = communication;
		agwSdoHandler.registerCommunication(this.communication);
	}

	@Override
	public void setViewShowOrHideThisTabListener(IViewController.IViewShowOrHideThisTabListener listener) {
		hideTabListener = listener;
	}

	@Override
	public String getTitle() {
		return "info.tabs.agw";
	}

	@Override
	public boolean isHideableTabVisible() {
		return modelLogic.canControlsEnabled(model);
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Writes each of the three flags only when it reads false, so flags already set are left
	 * untouched.
	 */
	public void setCanControlSettingsIfNotSet() {
		boolean currentCanFeederEnabled = model.getSubParameterBoolean(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canFeederEnabled);
		boolean currentCanJoystickEnabled = model.getSubParameterBoolean(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canJoystickEnabled);
		boolean currentCanDtcEnabled = model.getSubParameterBoolean(ParameterAbstraction.CAN_CONTROLS_SETTINGS.dtcEnabled);

		if (!currentCanFeederEnabled) {
			model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canFeederEnabled, true);
		}

		if (!currentCanJoystickEnabled) {
			model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canJoystickEnabled, true);
		}

		if (!currentCanDtcEnabled) {
			model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.dtcEnabled, true);
		}
	}

    @Override
    public void parameterChanged(int index, int value) {
        if (index == 222) {
            hideTabListener.showMe(getId(), modelLogic.canControlsEnabled(model));

			int type = model.getSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.type);
			CanControlProject canControlProject = null;
			// The type is used as an ordinal into the enum; a negative or too-large value throws
			// an IndexOutOfBoundsException subtype and returns here, after showMe has already run.
			try{
				canControlProject = CanControlProject.values()[type];
			}
			catch (IndexOutOfBoundsException e) {
				return;
			}
		// One project constant shows the diagnostic button; every other constant hides it.
		switch (canControlProject) {
		case AGW_VOLVO:
			sdgDiagnosticButton.setVisible(true);
			break;
		case AGW_DOOSAN:
			sdgDiagnosticButton.setVisible(false);
			break;
		default:
			sdgDiagnosticButton.setVisible(false);
		}
		
        }
    }

	@Override
	public void languageChanged(StringManager stringMgr) {
		((TitledBorder) sensorDataPanel.getBorder())
				.setTitle(stringMgr.getString("eps.sensorData.panel"));
		((TitledBorder) advancedPanel.getBorder())
				.setTitle(stringMgr.getString("info.qcm.diagnosticsPanel"));
		((TitledBorder) dimensionsPanel.getBorder())
				.setTitle(stringMgr.getString("info.agw.agwDimensionsPanelTitle"));

		lblTiltrotatorModel.setText(stringMgr.getString("eps.sensorData.tiltrotatorModel"));

		lblTransmissionFrequencyText = stringMgr.getString("eps.sensordata.panel.sensorTransmissionFrequency");
		lblTransmissionFrequency.setText(!isEpsHandlesSensors() ? lblTransmissionFrequencyText : lblTextSensorsInactivated);

		lblTextSensorsInactivated = stringMgr.getString("eps.sensorData.epsEnabled");

		sdgDiagnosticButton.setText(stringMgr.getString("machine.tabs.eml.sdg"));
		sdgDialog.languageChanged(stringMgr);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public int[] getRegistrationValues() {
		System.err.println("InfoAgwCtrl.getRegistrationValues()");
		if (Version.isAvailableSensorPdoC2C()) {
			System.out.println("InfoAgwCtrl.getRegistrationValues() AGW");
			return new int[]{ 74, 75, 76, 77 };
		} else {
			return new int[]{};
		}
	}

	@Override
	public void valueChanged(int index, int value) {
        switch (index) {
        case 74:
			if ((isSensataSensors() && licenseStatus == 1) || !isSensataSensors()) {
				rotationSensorPanel.setSensorValue("" + value);
			}
            break;
        case 75:
            tiltSensorPanel.setSensorXValue("" + value);
			if ((isSensataSensors() && licenseStatus == 1) || !isSensataSensors()) {
				tiltSensorPanel.setSensorValue("" + value);
			}
            break;
        case 76:
            tiltSensorPanel.setSensorYValue("" + value);
            break;
        }
	}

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
			if (tabController.getActiveTabId() == getId()) {
				agwSdoHandler.runThreads(true);
			} else {
				agwSdoHandler.runThreads(false);
				System.out.println("InfoAgwCtrl.eventOccured() false");
			}
		}
	}

	@Override
	public void returnCustomSdoDataResponse(int response) {
	}

	/**
	 * Sets up one dimension row. Pressing Enter parses the text, rejects values outside 0 to 65535
	 * (the range of the 2-byte write), queues a write to 0x2003 at the row's subindex, and clears
	 * the actual-value field until the node reports the new value.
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
					// A non-numeric entry and an out-of-range entry both end in the catch block,
					// which clears the field; when focus is lost, the cached text from before is
					// put back.
					int value = Integer.parseInt(setField.getText());
					System.out.println(String.format("Set new value for %d, %d", fieldNumber, value));
					if (value < 0 || value > 65535) {
						throw new NumberFormatException("Value should be in range [0, 65535]");
					}
					agwSdoHandler.addSdoToQueue(new SdoData(27,
							0x2003,
							fieldNumber, 2, "sendCustomSdo", value, true));
					actualField.setText("");
					// Stores the accepted text so that the focusLost restore keeps it rather than
					// bringing back the older value.
					focusTextFieldValueCache = setField.getText();
					setField.setBackground(UIManager.getColor("TextField.background"));
				} catch (NumberFormatException exception) {
					setField.setText("");
				}
			}
		});
		setField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) { // When the focus is gained, the textfield will be yellow and the textfield text will be backed up, and set back when focus is lost
				focusTextFieldValueCache = setField.getText();
				e.getComponent().setBackground(Color.YELLOW);
			}

			@Override
			public void focusLost(FocusEvent e) {
				setField.setText(focusTextFieldValueCache);
				e.getComponent().setBackground(UIManager.getColor("TextField.background"));
			}
		});

		dimensionsPanel.add(actualField, String.format("cell 1 %d", fieldNumber));
		dimensionsPanel.add(setField, String.format("cell 2 %d", fieldNumber));
	}

	/**
	 * Subindexes 1 to 8 map to rows A to H; any other subindex is ignored.
	 */
	private void updateDimensionsInGui(int subIndex, long value) {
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

	private void updateSdgDiagnosticsInGui(int subIndex, long value) {
		sdgDialog.updateSdgDiagnostics(subIndex, value);
	}

	/**
	 * Both panels are always made visible, whatever software type was read.
	 */
	private void setSwTypeBasedFeaturesVisible() {
		setDimensionsVisible(true);
		setSdgDiagnosticCodesVisible(true);
	}

	private void setDimensionsVisible(boolean visible) {
		dimensionsPanel.setVisible(visible);
	}

	private void setSdgDiagnosticCodesVisible(boolean visible) {
		advancedPanel.setVisible(visible);
	}

	/**
	 * Applies the vendor and EPS flags to every dependent widget. The sensor panels and the
	 * frequency field hide while the EPS handles the sensors, and the model field also hides for
	 * the other vendor's sensors.
	 */
	private void updateVisibleContent() {
		tiltSensorPanel.changeForEpsVersion(isSensataSensors());
		agwSettingsPanel.updateVisibleContent(isSensataSensors(), isEpsHandlesSensors());
		rotationSensorPanel.setVisible(!isEpsHandlesSensors());
		tiltSensorPanel.setVisible(!isEpsHandlesSensors());
        textFieldTransmissionFrequency.setVisible(!isEpsHandlesSensors());
		lblTiltrotatorModel.setVisible(!isEpsHandlesSensors() && !isSensataSensors());
		textFieldTiltrotatorModel.setVisible(!isEpsHandlesSensors() && !isSensataSensors());
		lblTransmissionFrequency.setText(!isEpsHandlesSensors() ? lblTransmissionFrequencyText : lblTextSensorsInactivated);
	}
	private boolean isEpsHandlesSensors() {
		return epsHandlesSensors;
	}

	private void setEpsHandlesSensors(boolean epsHandlesSensors) {
		this.epsHandlesSensors = epsHandlesSensors;
	}

	private boolean isSensataSensors() {
		return sensataSensors;
	}

	private void setSensataSensors(boolean sensataSensors) {
		this.sensataSensors = sensataSensors;
	}

	@Override
	public SpecificSdoHandler getSdoHandler() {
		return agwSdoHandler;
	}

	@Override
	public void setEps2LicensePart(long value, int subPart) {
		sendSdo(new SdoData(agwSdoHandler.specificNode, 
				0x4001,
				C2cAgwCommonSdos.subIndex_licenseSignatureParts[subPart - 1],
				4  /*uint32*/,
				"licenseSignaturePart" + subPart ,
				value,
				true));
	}

	@Override
	public void setVerifyLicense(int verify) {
		// Writes the verify flag as one byte to 0x4002 subindex 0 on the same node.
		sendSdo(new SdoData(agwSdoHandler.specificNode,
				0x4002,
				0x0,
				1  /*uint8*/,
				"verifyLicense",
				verify,
				true));
	}

	@Override
	public void writeManufacturer(int value) {
		sendSdo(new SdoData(agwSdoHandler.specificNode,
				0x2005,
				0x0,
				2  /*uint16*/,
				"manufacturer",
				value,
				true));
	}
	/**
	 * Sends the SDO at once instead of putting it in the queue, choosing a write or a read request
	 * from the SdoData's own flag.
	 */
	private void sendSdo(SdoData sdo) {
		if (sdo.getIsWriteParameter()) {
			agwSdoHandler.sendSdoWriteRequest(sdo);
		} else {
			agwSdoHandler.sendSdoReadRequest(sdo);
		}
	}

	@Override
	public int getHardwareSerialNumber() {
		return agwHardwareSerialNumber;
	}

	@Override
	public int getEpsLicenseStatus() {
		return licenseStatus;
	}

	@Override
	public void setRunBackgroundSdoList(boolean run) {
		agwSdoHandler.runThreads(run);
	}

	@Override
	public void sendUpdateLicenseStatusSdo() {
		agwSdoHandler.sendSdo(new SdoData(agwSdoHandler.specificNode,
				0x4000, 0x0, "subIndex_licenseStatus"));
	}

	@Override
	public void focusChanged(boolean hasFocus) {
		agwSdoHandler.runThreads(hasFocus);
	}
}
