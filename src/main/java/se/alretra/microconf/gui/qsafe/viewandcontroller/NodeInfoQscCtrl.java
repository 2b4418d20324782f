package se.alretra.microconf.gui.qsafe.viewandcontroller;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.controller.ITabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.info.view.nodeInfo.INodeInfoCtrl;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.event.IListener;

/**
 * Tab controller for the QSC node. All received SDO values arrive through updateGui, which routes
 * them by main index and sub index to the node info, function slider, ground pressure and
 * diagnostics panels.
 */
public class NodeInfoQscCtrl extends JPanel implements INodeInfoCtrl,
		LanguageManager.ILanguageListener, IModelListener, IListener,
		IView, IViewController {
	
	private static final long serialVersionUID = -3074633503375340481L;
	
	/** Sdo handler for the qcm data */
	private final SpecificSdoHandler qcmSdoHandler = new SpecificSdoHandler(this, 15);
	
	/** The controller id */
	private final String id;
	
	/** Panel for node info */
	private final NodeInfoPanelQsc nodeInfoPanelQSC;
	
	/** Panel with the function sliders */
	private final QcmPanelFunctionSliders qcmPanelFunctionsCheck;
	
	/** Ground pressure panel */
	private final GroundPressurePanel groundPressurePanel;   
	
	/** Groups the node info and function panels */
	private final JPanel leftSidePanel;
	
	/** The parent panel of the ground pressure panel */
	private final JPanel groundPressureParentPanel;
	
	/** Software version variables */
	private long major;
	private long minor;
	private long bugfix;
	private long beta;
	
	/** Whether or not the ground pressure sensor is enabled. */
	private boolean groundPressureEnabled = true;
	
	/** Whether or not we have QLM installed. */
	private boolean qlmEnabled = false;

	/**
	 * Holds the ground pressure sensor type, 0 means digital (we need it
	 * to know whether we'll show values for sensor items (8196/4) and
	 * (12288/18)).
	 */
	private long currentSensorType;
	
	/** The communication object used to communicate with units */
	private ICommunication communication;

	/** The model to handle the data */
	private IModel model;
	
	/** Our diagnostics panel */ 
	private final QcmDiagnosticsPanel diagnosticsChildPanel;
	
	/** The parent panel of the diagnostics panel */
	private final JPanel diagnosticsParentPanel;
	
	/**
	 * The layout uses absolute bounds. The node info and function panels are on the left, with
	 * ground pressure above diagnostics on the right.
	 */
	public NodeInfoQscCtrl(final GlassPane overlay, final JFrame frame) {
		id = "qsc";
		setLayout(null);
		
		leftSidePanel = new JPanel();
		leftSidePanel.setBounds(10, 11, 377, 509);
		leftSidePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "QSC", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		leftSidePanel.setLayout(null);
		add(leftSidePanel);
		
		nodeInfoPanelQSC = new NodeInfoPanelQsc((String) null);
		nodeInfoPanelQSC.setBounds(10, 23, 357, 112);
		leftSidePanel.add(nodeInfoPanelQSC);
		qcmPanelFunctionsCheck = new QcmPanelFunctionSliders(qcmSdoHandler);
		qcmPanelFunctionsCheck.setBounds(10, 136, 288, 374);
		leftSidePanel.add(qcmPanelFunctionsCheck);

		groundPressureParentPanel = new JPanel();
		groundPressureParentPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		groundPressureParentPanel.setBounds(385, 11, 534, 239);
		groundPressureParentPanel.setLayout(null);
		add(groundPressureParentPanel);
		
		groundPressurePanel = new GroundPressurePanel(qcmSdoHandler);
		groundPressurePanel.setBounds(10, 23, 515, 206);
		groundPressureParentPanel.add(groundPressurePanel);

		// create the diagnostics parent panel
		diagnosticsParentPanel = new JPanel();
		diagnosticsParentPanel.setLayout(null);
		diagnosticsParentPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "info.qcm.diagnosticsPanel", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		diagnosticsParentPanel.setBounds(385, 261, 534, 259);
		add(diagnosticsParentPanel);
		
		// create and add diagnostics panel to parent panel
		diagnosticsChildPanel = new QcmDiagnosticsPanel();
		diagnosticsChildPanel.setBounds(10, 23, 515, 206);
		diagnosticsParentPanel.add(diagnosticsChildPanel);

		
		// set txt fields etc to empty
		clearQcmInfo();
		
		// The border titles are filled in once now and again on each language change. This must
		// run after the parent panels exist, because it casts their borders to TitledBorder.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}
	
	/**
	 * Clears the info text and watchdog labels for qcm sw version etc.
	 * @link QcmDiagnosticsPanel.java.
	 */
	private void clearQcmInfo() {
		// Clear fields
		System.out.println("cleargui called");
		nodeInfoPanelQSC.setHwRevision("-");
		nodeInfoPanelQSC.setSerialNumber("-");
		nodeInfoPanelQSC.setSwVersion("0.0.0.0");
		
		// Disable led watchdogs and text
		diagnosticsChildPanel.setQcmConnected(false);
		diagnosticsChildPanel.setQpmConnected(false);
		diagnosticsChildPanel.setQlmConnected(false);
	}
	
	@Override
	public void updateGui(SdoData sdoData) {
		// A null SDO resets the version, serial and connection display. The stored version parts
		// and sensor flags are kept.
		if (sdoData == null) {
			clearQcmInfo();
			return;
		}
		
		switch (sdoData.getMainIndex()) {
			
			// GroundContactPressureActivation
			case 8196:
				if (sdoData.getSubIndex() == 4) {
					// Only display if it's analog sensor
					if (groundPressureEnabled && !sensorIsDigital()) {
						groundPressurePanel.setGroundContactPressure(sdoData.getValue());
					}
				}
				break;
			
			// Sub index 3 (ground sensor enabled) and 17 (sensor type) decide whether later ground
			// pressure values are shown. Until both have arrived, groundPressureEnabled stays true
			// and currentSensorType is 0, so the sensor counts as digital.
			case 12288:
				switch(sdoData.getSubIndex()) {
				case 1:           // TiltRotatorLockActivation
					qcmPanelFunctionsCheck.setTiltRotatorLock(sdoData.getValue());
					break;
				case 2:           // MachineLockActivation
					qcmPanelFunctionsCheck.setMachineLock(sdoData.getValue());
					break;
				case 3:           // ParametersGroundSensorEnabled
					System.out.println("ParametersGroundSensorEnabled called: " + sdoData.getValue()); 
					qcmPanelFunctionsCheck.setGroundPressure(sdoData.getValue());
					// Any value above zero enables the sensor. The panel state is set here from
					// whatever sensor type is stored at this moment, and a later sub index 17 does
					// not redo this enabling logic.
					groundPressureEnabled = (sdoData.getValue() > 0);
					if (groundPressureEnabled) {
						// Only allow setting sensor type row when digital sensor.
						if (sensorIsDigital()) {
							groundPressurePanel.disableAllComponentsExceptSensorTypeRow();
						} else {
							groundPressurePanel.enableAllComponents();
						}
					} else {
						groundPressurePanel.disableAllComponents();
					}
					break;
				case 4:           // NarrowFrogRiskSafeguardsActivation
					qcmPanelFunctionsCheck.setSS9_2(sdoData.getValue());
					break;
				case 5:           // OutputsActivationPin8
					qcmPanelFunctionsCheck.setMachineBlockingOut1(sdoData.getValue());
					break;
				case 6:           // OutputsActivationPin9
					qcmPanelFunctionsCheck.setMachineBlockingOut2(sdoData.getValue());
					break;
				case 7:           // ValvesActivationPin4
					qcmPanelFunctionsCheck.setMachineBlockingValve1(sdoData.getValue());
					break;
				case 8:           // ValvesActivationPin14
					qcmPanelFunctionsCheck.setMachineBlockingValve2(sdoData.getValue());
					break;
				case 11:          // QlmEnabled
					// The QLM flag must be set before 12289/6 arrives, because the QLM connection
					// LED only shows connected when qlmEnabled is true.
					qlmEnabled = (sdoData.getValue() > 0);
					qcmPanelFunctionsCheck.setQlmEnabled(sdoData.getValue());
					diagnosticsChildPanel.setQlmDiagEnabled(qlmEnabled);
					break;
				case 14:          // SensorMachineMountActivation
					qcmPanelFunctionsCheck.setSensorMachineMount(sdoData.getValue());
					break;
				case 15:          // SensorTiltrotatorLockActivation
					qcmPanelFunctionsCheck.setSensorTiltrotatorLock(sdoData.getValue());
					break;
				case 16:          // MutePressureActivationOpenLoad
					System.out.println("MutePressureActivationOpenLoad called: " + sdoData.getValue()); 
					qcmPanelFunctionsCheck.setInterruptAlarm(sdoData.getValue());
					break;
				case 17:          // Ground pressure sensor type
					// The type is stored even when ground pressure is disabled, so the
					// digital/analog checks on 8196/4, 12288/18 and 27 stay correct once it is
					// enabled again.
					currentSensorType = sdoData.getValue();
					// Set the sensor type, only when ground pressure is enabled
					if (groundPressureEnabled) {
						groundPressurePanel.setSensorType(currentSensorType);
					}
					break;
				case 18:          // GroundContactPressureDigital
					// Only display programmed value if it's analog sensor
					if (groundPressureEnabled && !sensorIsDigital()) {
						groundPressurePanel.setProgrammedGroundContactPressure(sdoData.getValue());
					}
					break;
				case 27:          // GroundContactPressureLimitActivation
					// Only display if it's analog sensor
					if (groundPressureEnabled && !sensorIsDigital()) {
						groundPressurePanel.setGroundContactLimit(sdoData.getValue());
					}
					break;
				}
				break;

			case 12289: // Alarm status
				if (sdoData.getSubIndex() == 1) { // ActiveFaultCode
					// A zero fault code shows "-" and hides the fault icon. Any other code is
					// shown as its decimal number.
					long activeFault = sdoData.getValue(); // 0 == no fault
					
					// "-" == no fault, else number value
					String faultString = (activeFault == 0) ?
							"-" : Long.toString(sdoData.getValue());
					nodeInfoPanelQSC.setActiveFault(faultString); 
					                               
					// Show X if there's a fault
					if (activeFault == 0) {
						nodeInfoPanelQSC.setActiveFaultIconEnabled(false);
					} else {
						nodeInfoPanelQSC.setActiveFaultIconEnabled(true);
					}
					
				} else if (sdoData.getSubIndex() == 8) {
					// A zero alarm value on sub index 8 means the QPM is connected.
					diagnosticsChildPanel.setQpmConnected(sdoData.getValue() == 0);
				} else if (sdoData.getSubIndex() == 6) {
					// A zero alarm value means connected. With QLM disabled, this always reports
					// disconnected, and the diagnostics panel ignores the call anyway.
					diagnosticsChildPanel.setQlmConnected(sdoData.getValue() == 0 && qlmEnabled);
				}
				break;
				
			case 12290: // Alarm watchdogs
				if (sdoData.getSubIndex() == 10)  { // GroundContactPressureSensorErrors
					// Only display if ground pressure is enabled
					if (groundPressureEnabled) {
						groundPressurePanel.setGroundPressureSensoreDefective(sdoData.getValue());
					}
				}
				break;

			case 24573:
				if (sdoData.getSubIndex() == 5) {
					nodeInfoPanelQSC.setHwRevision("" + sdoData.getValue());
				}
				if (sdoData.getSubIndex() == 1) {
					nodeInfoPanelQSC.setSerialNumber("" + sdoData.getValue());
				}
				break;
				
			case 24574:
				// Get the software version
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
				
				// We are connected to qcm since we just received data
				diagnosticsChildPanel.setQcmConnected(true);
				
				
				// Format the string nicely
				String version = String.format("%d.%d.%d.%d",
						Long.valueOf(major), Long.valueOf(minor),
						Long.valueOf(bugfix), Long.valueOf(beta));

				// Disable analog ground sensor if below 1.3.0.0 
				groundPressurePanel.setAnalogSensorUnsupported(
						major < 1 || (major == 1 && minor < 3));
				
				nodeInfoPanelQSC.setSwVersion(version);
				break;
		}
	}
	
	@Override
	public void returnCustomSdoDataResponse(int value) {
	}
	
	public void setCommunication(ICommunication communication) {
		this.communication = communication;
		qcmSdoHandler.registerCommunication(this.communication);
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	/**
	 * Enable automatic read out of qcm data if this tab switched to.
	 */
	public void eventOccured(Object event) {
		if (event instanceof ITabController) {
			ITabController tabController = (ITabController)event;
			// This compares the tab id by reference, not with equals. The id here is the literal
			// "qsc", so it only matches if the tab controller returns the same interned string.
			if (tabController.getActiveTabId() == this.getId()) {
				// SDO polling runs only while this tab is active. Switching to any other tab stops
				// the threads.
				qcmSdoHandler.runThreads(true);
			} else {
				qcmSdoHandler.runThreads(false);
			}
		}
	}
	
	public void runSdoThreads(boolean shouldRun) {
		qcmSdoHandler.runThreads(shouldRun);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		// The title. This is the ID of the string, to be automatically
		// translated later. See the Language Manager in the lang package
		return "info.tabs.qsc";
	}

	@Override
	public void reset() {
	}

	/**
	 * The caller receives null here rather than an empty array.
	 */
	@Override
	public int[] getRegistrationValues() {
		// has no values to register
		return null;
	}

	@Override
	public void registerModel(IModel model) {
		// The model is also handed on to the SDO handler, so both this view and the handler work
		// on the same model.
		this.model = model;
		this.model.addListener(this);
		this.qcmSdoHandler.registerModel(this.model);
	}

	@Override
	public void init() {
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		((TitledBorder) groundPressureParentPanel.getBorder()).setTitle(
				stringMgr.getString("info.qcm.groundPressurePanelTitle"));
		((TitledBorder) diagnosticsParentPanel.getBorder()).setTitle(
				stringMgr.getString("info.qcm.diagnosticsPanel"));
	}

	@Override
	public void setView(IView view) {
	}

	@Override
	public void parameterChanged(int index, int value) {
	}

	@Override
	public void valueChanged(int index, int value) {
	}

	@Override
	public void alarmChanged(Alarm alarm) {
	}

	@Override
	public SpecificSdoHandler getSdoHandler() {
		return this.qcmSdoHandler;
	}

	/**
	 * @return true if the ground pressure sensor type is digital
	 */
	private boolean sensorIsDigital() {
		// Sensor type 0 means digital. Any other value is treated as analog.
		return currentSensorType == 0;
	}
}
