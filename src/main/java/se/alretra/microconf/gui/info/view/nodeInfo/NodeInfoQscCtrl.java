/*
 * Builds the QSC info tab and keeps it in step with SDO values read from the node. One
 * SpecificSdoHandler is created here and shared with the function-slider panel and the
 * machine-pressure panel. It gets its communication link through setCommunication and its model
 * through registerModel, and eventOccured runs its threads only while this tab is the active one.
 * updateGui takes a single SdoData and dispatches on main index and then sub-index to the matching
 * child-panel setter; a null value resets the info fields to placeholders. The software-version
 * parts and the last sensor type are kept in fields, because later updates combine them with newer
 * values.
 */
package se.alretra.microconf.gui.info.view.nodeInfo;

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
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.event.IListener;

public class NodeInfoQscCtrl extends JPanel implements INodeInfoCtrl, LanguageManager.ILanguageListener, IModelListener, IListener, IView, IViewController{
	
	private static final long serialVersionUID = -3074633503375340481L;
	
	/**
	 * This one handler is passed to both child panels, so they share this controller's handler and
	 * its threads.
	 */
	private final SpecificSdoHandler qcmSdoHandler;
	
	private final String id;
	
	private final NodeInfoPanelQsc nodeInfoPanelQSC;
	private final QcmPanelFunctionSliders qcmPanelFunctionsCheck;
	private final MachinePressurePanel machinePressurePanel;
	private final JPanel leftSidePanel;
	private final JPanel rightSidePanel;
	/**
	 * These hold the last received part of each version number. They start at 0 until the node
	 * reports each part.
	 */
	private long major;
	private long minor;
	private long bugfix;
	private long beta;
	
	/**
	 * This mirrors the last pressure-activation value from 0x3000 sub-index 3, where any value
	 * above 0 means true.
	 */
	private boolean machinePressureState;
	
	/**
	 * This holds the last sensor type from 0x3000 sub-index 17. It stays 0 until one arrives and
	 * is read when a pressure-activation value comes in.
	 */
	private long currentSensorType;
	
	private ICommunication communication;
	private IModel model;
	
	public NodeInfoQscCtrl(final GlassPane overlay, JFrame frame){
		
		machinePressureState = true;
		
		// The handler is created before the child panels because both receive it in their
		// constructors.
		this.qcmSdoHandler = new SpecificSdoHandler(this,15);
		
		this.id = "qsc";
		
		// With a null layout, every child must get explicit bounds through setBounds; without them
		// it has zero size and is not shown.
		setLayout(null);
		
		leftSidePanel = new JPanel();
		leftSidePanel.setBounds(10, 11, 377, 509);
		leftSidePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "QSC", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		leftSidePanel.setLayout(null);
		add(leftSidePanel);
		
		nodeInfoPanelQSC = new NodeInfoPanelQsc(null);
		nodeInfoPanelQSC.setBounds(10, 23, 357, 112);
		leftSidePanel.add(nodeInfoPanelQSC);
				
		qcmPanelFunctionsCheck = new QcmPanelFunctionSliders(qcmSdoHandler);
		qcmPanelFunctionsCheck.setBounds(10, 136, 288, 374);
		leftSidePanel.add(qcmPanelFunctionsCheck);
		
		rightSidePanel = new JPanel();
		String machinePressureTitle = "MachinePressure";
		// The title starts empty and is filled in by languageChanged.
		rightSidePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		rightSidePanel.setBounds(385, 11, 534, 509);
		rightSidePanel.setLayout(null);
		add(rightSidePanel);
		
		machinePressurePanel = new MachinePressurePanel(qcmSdoHandler);
		machinePressurePanel.setBounds(10, 23, 515, 315);
		rightSidePanel.add(machinePressurePanel);

		// This must run after rightSidePanel has its TitledBorder, because languageChanged casts
		// the border to that type.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
		
		clearQcmInfo();
	}
		
	private void clearQcmInfo() {
		
		System.out.println("cleargui called");
		
		nodeInfoPanelQSC.setHwRevision("-");
		nodeInfoPanelQSC.setSerialNumber("-");
		nodeInfoPanelQSC.setSwVersion("0.0.0.0");
	}
	
	public void updateGui(SdoData sdoData) {
		
		if(sdoData == null){
			
			clearQcmInfo();
			return;
			
		}
				
		// Main or sub-indices not listed in these switches fall through without any effect on the
		// display.
		switch (sdoData.getMainIndex()) {
			case 0x2004://Ground contact pressure
				
				switch (sdoData.getSubIndex()) {
	        		
	        		case 4://Ground contact pressure
	        			machinePressurePanel.setGroundContactPressure(sdoData.getValue());
	        			break;
	       
	        		}

	        	
	        	break;
	        case 0x5FFE://Software version
	        	
	        	switch (sdoData.getSubIndex()) {
	        		
	        		case 1://Major Version
	        			major = sdoData.getValue();
	        			
	        			break;
	        		
	        		case 2://Minor Version
	        			minor = sdoData.getValue();
	        			
	        			break;
	
	        		case 3://Bug Fix Version
	        			bugfix = sdoData.getValue();
	        			
	        			break;
	
	        		case 4://Beta Version
	        			beta = sdoData.getValue();
	        			
	        			break;
	       
	        	}
				
	        	String version = String.format("%d.%d.%d.%d", major,minor,bugfix,beta);
	        	nodeInfoPanelQSC.setSwVersion(version);
	            
	        	break;
	        	
	        case 0x3000://Slider Variables
	        	
	        	switch (sdoData.getSubIndex()) {
	
	    			case 1://TiltRotatorLockIn
	            		
						qcmPanelFunctionsCheck.setTiltRotatorLock(sdoData.getValue());
	            		
	            		break;
	    			
	        		case 2://MachineLockIn
	        			
	        			qcmPanelFunctionsCheck.setMachineLock(sdoData.getValue());	        			
	        			
	        			break;
	
	    			case 3://PressureActivationMachine
	    				
	    				System.out.println("ParametersGroundSensorEnabled called: " + sdoData.getValue());
	    				qcmPanelFunctionsCheck.setMachinePressure(sdoData.getValue());
	    				// Any value above 0 counts as active. For example, value 1 with sensor
	    				// type 0 leaves only the sensor-type row enabled, value 1 with type 3
	    				// enables everything, and value 0 disables everything. The sensor type
	    				// used is the last one received, and a later sub-index 17 value does not
	    				// re-run this enabling step.
	    				machinePressureState = sdoData.getValue() > 0;
	    				if(machinePressureState) {
	    					if(currentSensorType == 0) {
	    						machinePressurePanel.disableAllComponentsExceptSensorTypeRow();
	    					} else machinePressurePanel.enableAllComponents();
	    				} else machinePressurePanel.disableAllComponents();
	    				
	    				
	    				break;
	        			
	            	case 4://SS9.2
	            		
	            		qcmPanelFunctionsCheck.setSS9_2(sdoData.getValue());
	            		
	            		break;
	
	    			case 5://MachineBlockingOut1
	        			
	    				qcmPanelFunctionsCheck.setMachineBlockingOut1(sdoData.getValue());
	            		
	            		break;
	
	        		case 6://MachinelockingOut2
	        			
	        			qcmPanelFunctionsCheck.setMachineBlockingOut2(sdoData.getValue());
	            		
	        			break;
	
	        		case 7://MachineBlockingValve1
	        			
	        			qcmPanelFunctionsCheck.setMachineBlockingValve1(sdoData.getValue());
	        			
	        			break;
	
	        		case 8://MachineBlockingValve2
	        			
	        			qcmPanelFunctionsCheck.setMachineBlockingValve2(sdoData.getValue());
	        			
	        			break;
	
	        		case 11://QLM Enable
	
	        			qcmPanelFunctionsCheck.setQlmEnable(sdoData.getValue());
	        			
	        			break;
	
	        		case 14://SensorMachineMount
	        			
	        			qcmPanelFunctionsCheck.setSensorMachineMount(sdoData.getValue());
	        			
	        			break;
	        			
	        		case 15://SensorTiltrotatorLock
	
	        			qcmPanelFunctionsCheck.setSensorTiltrotatorLock(sdoData.getValue());
	        			
	        			break;
	
	        		case 16://MutePressureActivationOpenLoad
	        			
	        			System.out.println("MutePressureActivationOpenLoad called: " + sdoData.getValue());
	        			qcmPanelFunctionsCheck.setInterruptAlarm(sdoData.getValue());
	        			
	        			break;
	        		
	        		case 17://SensorType

	        			// The type is stored so that the next pressure-activation value can choose
	        			// which components to enable.
	        			currentSensorType = sdoData.getValue();
	        			
	        			machinePressurePanel.setSensorType(currentSensorType);
	        			break;
	        		
	        		case 18://ProgrammedGroundPressure
	        			
	        			machinePressurePanel.setProgrammedGroundContactPressure(sdoData.getValue());
	        			
	        			break;
	        		
	        		case 27://GroundContactPressureLimit
	        			
	        			machinePressurePanel.setGroundContactLimit(sdoData.getValue());
	        			
	        			break;
	        			
	        	}
	        	
	        	break;
	        case 0x3001://Alarm Variables
	        	
	        	switch(sdoData.getSubIndex()) {
					case 1://Active Alarm
	        			
	        			long activeFault = sdoData.getValue();
	        			// A fault code of 0 shows as "-" with the icon dimmed. Any other code,
	        			// such as 17, shows as "17" with the icon enabled.
	        			String faultString = activeFault == 0 ? "-" : Long.toString(sdoData.getValue());
	        			
	        			nodeInfoPanelQSC.setActiveFault(faultString);
	        			
	        			if(activeFault == 0) {
	        				nodeInfoPanelQSC.setActiveFaultIconEnabled(false);
	        			} else nodeInfoPanelQSC.setActiveFaultIconEnabled(true);
	        			break;
				}
	        	
	        	break;
	        case 0x3002://Ground Sensor Variables
	        	
	        	switch (sdoData.getSubIndex()) {
	
	        		case 10://GroundPressureSensorDefectStatusBit
	        			
	        			machinePressurePanel.setGroundPressureSensoreDefective(sdoData.getValue());
	        			
	        			break;
	
	        	}
	        	
	        	break;
	        	
	        case 0x5FFD:// Serial number and HW revision
	        	
	        	switch (sdoData.getSubIndex()) {
				
					case 0x05:// HW revision
						// Concatenating with an empty string turns the long into its decimal text.
						nodeInfoPanelQSC.setHwRevision("" + sdoData.getValue());
						break;
					
					case 0x01:// Serial number
								
						nodeInfoPanelQSC.setSerialNumber("" + sdoData.getValue());

						break;
				}
	        	
	        	break;
	    }
		
	}
	
	/**
	 * Stores the link and hands it to the shared handler, which both child panels also use.
	 */
	public void setCommunication(ICommunication communication)
	{
		this.communication = communication;
		qcmSdoHandler.registerCommunication(this.communication);
	}
	
	/**
	 * The cast only succeeds as long as rightSidePanel's border stays a TitledBorder, as the
	 * constructor sets it.
	 */
	@Override
	public void languageChanged(StringManager stringMgr) {
		((TitledBorder) rightSidePanel.getBorder()).setTitle(stringMgr.getString("info.qcm.machinePressurePanelTitle"));
	}

	@Override
	public void returnCustomSdoDataResponse(int value) {}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Events that are not ITabController are ignored. Switching to this tab, whose id is "qsc",
	 * starts the handler's threads, and switching to any other tab stops them.
	 */
	@Override
	public void eventOccured(Object event) {
		if(event instanceof ITabController)
		{
			ITabController tabController = (ITabController)event;
	
			if(this.getId().equals(tabController.getActiveTabId()))
			{
				qcmSdoHandler.runThreads(true);
			}
			else
			{
				qcmSdoHandler.runThreads(false);
			}
		}
		
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		// Returns the key info.tabs.qsc, which has the same dotted form as the keys this class
		// looks up through StringManager.
		return "info.tabs.qsc";
	}

	@Override
	public void reset() {}

	/**
	 * Returns null rather than an empty array when there are no values.
	 */
	@Override
	public int[] getRegistrationValues() {
		//none
		return null;
	}

	/**
	 * This controller is added as a model listener, and the same model is handed on to the shared
	 * handler.
	 */
	@Override
	public void registerModel(IModel model) {
		this.model = model;
		this.model.addListener(this);
		qcmSdoHandler.registerModel(this.model);
	}

	@Override
	public void parameterChanged(int index, int value) {}

	@Override
	public void valueChanged(int index, int value) {}

	@Override
	public void alarmChanged(Alarm alarm) {}

	@Override
	public void init() {}

	@Override
	public void setView(IView view) {}

}
