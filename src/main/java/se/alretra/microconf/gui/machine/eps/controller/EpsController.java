/*
 * Connects the EPS tab's view to a single CAN node. Each SdoData reply comes in through updateGui.
 * It first sets the fields both variants share, then passes the reply to the EPS1 or EPS2 handler,
 * chosen by the major version read so far. PDO values come in through valueChanged. Actions in the
 * view become SdoData writes: most are queued on the SpecificSdoHandler, and a few are sent at
 * once. The major version, the license status and the two sensor no-data flags are kept in fields
 * because they decide what later replies and PDO values show. Call setView, registerModel and
 * setViewShowOrHideThisTabListener before updates arrive, because the update paths use the view,
 * the model and the listener directly.
 */
package se.alretra.microconf.gui.machine.eps.controller;

import java.util.ArrayList;
import java.util.Arrays;

import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.ITabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.info.view.nodeInfo.INodeInfoCtrl;
import se.alretra.microconf.gui.machine.eps.view.EpsView;
import se.alretra.microconf.gui.machine.eps.view.IEpsViewEventListener;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.event.IListener;

public class EpsController implements IEpsViewEventListener , IModelListener, IViewController, IHideableTabController, INodeInfoCtrl, IListener  {
	
	
	// shows and hides this tab
		private IViewShowOrHideThisTabListener iViewShowOrHideThisTabListener;
		
		private EpsView view;
		private IModel model;
		
		private final SpecificSdoHandler c2cSdoHandler;
		private ICommunication communication;
		
		/**
		 * Enabled flags start at 1 and are overwritten by the EPS1 replies for 0x2001/0x05 and
		 * 0x2001/0x04; the view treats any value above 0 as enabled.
		 */
		private int rotationSensorEnabled = 1;
		private int tiltSensorEnabled = 1;
		
		/**
		 * Set to 1 by valueChanged when PDO 74 or 75 carries 65535, otherwise 0; on EPS2 the
		 * detected-sensor display needs the flag to be 0.
		 */
		private int rotationSensorNoData = 0;
		private int tiltSensorNoData = 0;
		
		
		
		/**
		 * Stays -1 until a 0x4000/0x00 reply is handled. Only the value 1 counts as licensed, and
		 * that gates the EPS2 sensor values in valueChanged.
		 */
		private int licenseStatus = -1;
		
		
		
		
		/**
		 * Version parts read from object 0x5FFE, subindexes 1 to 4. Until a version reply arrives,
		 * major is 0, so updateGui takes the EPS1 path.
		 */
		private long major = 0;
		private long minor = 0;
		private long bugfix = 0;
		private long beta = 0;
		
		private int c2cHardwareSerialNumber = 0;
		
		
		/**
		 * Raw value from the EPS2 reply for 0x2001/0x03; getLegacyMode returns true only when it
		 * is exactly 1.
		 */
		private int legacyMode = 0;
		
		
		public EpsController() {
			// One final handler, fixed to node 12, serves every read, write and background path in
			// this class.
			c2cSdoHandler = new SpecificSdoHandler(this, 12);
		}
		
		
		/**
		 * Object meanings on EPS1. Here 0x2001/0x03 is the fixed-frequency sensor mode, while
		 * updateEps2View reads the same object as legacy mode. Each check is independent.
		 */
		private void updateEps1View(SdoData sdoData) {
			if (sdoData.isMatch(0x2300, 0x01)) {
				view.setTiltrotatorModel((int) sdoData.getValue());
				
			}
			if (sdoData.isMatch(0x2001, 0x03)) {
				int sensorDataFixedFrequencyModeIndex = (int) sdoData.getValue();
				view.setSensorDataFixedFrequencyMode(sensorDataFixedFrequencyModeIndex);
			}
			if (sdoData.isMatch(0x2001, 0x05)) {
				rotationSensorEnabled = (int) sdoData.getValue();
				view.setRotationSensorEnabled(rotationSensorEnabled > 0);
				
				
			}
			
			if (sdoData.isMatch(0x2001, 0x04)) {
				tiltSensorEnabled = (int) sdoData.getValue();
				view.setTiltSensorEnabled(tiltSensorEnabled > 0);
			}
			
			
			if (sdoData.isMatch(0x2012, 0x00)) {
				
				view.setSensorXValueInverted(((int) sdoData.getValue()) > 0);
			}
			if (sdoData.isMatch(0x2212, 0x00)) {
				
				view.setSensorYValueInverted(((int) sdoData.getValue()) > 0);
			}
			if (sdoData.isMatch(0x2001, 0x06)) {
				
				view.setSensorMountOrientation(((int) sdoData.getValue()) > 0);
			}
			
			
			if (sdoData.isMatch(0x3005, 0x05)) {
				int rotationSensorIsDetected  = (int) sdoData.getValue();
				// EPS1 reports detection in 0x3005/0x05 and 0x3004/0x05; EPS2 uses 0x3003
				// subindexes 5 and 6 instead.
				view.setRotationSensorIsDetectedByC2C(rotationSensorIsDetected != 0);
			}
			
			
			if (sdoData.isMatch(0x3004, 0x05)) {
				int tiltSensorIsDetected  = (int) sdoData.getValue();
				view.setTiltSensorIsDetectedByC2C(tiltSensorIsDetected != 0);
			}
		}
		
		
		
		private void updateEps2View(SdoData sdoData) {
			
			if (sdoData.isMatch(0x2001, 0x03)) {
				int legacyModeEnabled = (int) sdoData.getValue();
				legacyMode = legacyModeEnabled;
				view.setLegacyMode(legacyModeEnabled);
			}
			
			if (sdoData.isMatch(0x2001, 0x08)) {
				int tiltRotatorModelIndex = (int) sdoData.getValue();
				view.setTiltrotatorModel(tiltRotatorModelIndex);
			}
			
			if (sdoData.isMatch(0x4000, 0x00)) {
				licenseStatus = (int) sdoData.getValue();
				
				// Any status other than 1, including the initial -1, shows as unlicensed.
				if (licenseStatus == 1) {
					view.setHasEps2License(true);
				} else {
					view.setHasEps2License(false);
				}
			} 
			if (sdoData.isMatch(0x3003, 0x05)) {
				
				int rotationSensorIsDetected  = (int) sdoData.getValue();
				// A sensor shows as detected only if the node reports it and the last PDO value
				// was not 65535. For example, detected=1 with rotationSensorNoData=1 shows false.
				view.setRotationSensorIsDetectedByC2C((rotationSensorIsDetected != 0) && (rotationSensorNoData == 0));
			}
			if (sdoData.isMatch(0x3003, 0x06)) {
				
				int tiltSensorIsDetected  = (int) sdoData.getValue();
				view.setTiltSensorIsDetectedByC2C((tiltSensorIsDetected != 0) && (tiltSensorNoData == 0));
			}
			if (sdoData.isMatch(0x5FFF, 0x03)) {
				int canTermination = (int) sdoData.getValue();
				view.setCanTermination(canTermination);
			}
		}
		
		
		
		
		/**
		 * Runs for every non-null reply, so each reply also sets the tilt-rotator auto-control
		 * parameter to true. setAutoControlTiltrotator writes it only when it differs.
		 */
		private void updateViewInCommon_Eps1Eps2(SdoData sdoData) {
			
			setAutoControlTiltrotator(true);
			
			
			if (sdoData.getMainIndex() == 24574) {
				//0x5ffe
				long prevMajor = major;
				
				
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
				
				
				// The handler's EPS mode changes only when the major part changes, for example
				// from 0 to 2 on the first read.
				if (prevMajor != major) {
					c2cSdoHandler.setEpsMode((int) major);
				}
				
				String softwareVersion = String.format("%d.%d.%d.%d", major, minor, bugfix, beta);
				view.setSoftwareVersion(softwareVersion);
				view.setFeaturesForSoftwareVersionEnabled(softwareVersion);
			}
			if (sdoData.isMatch(0x5FFD, 0x05)) {
				// The numeric value is shown as text through string concatenation.
				view.setHwRevision(""+sdoData.getValue());
			}
			if (sdoData.isMatch(0x5FFD, 0x01)) {
				c2cHardwareSerialNumber = (int) sdoData.getValue();
				view.setSerialNumber(""+sdoData.getValue());
			}
			if (sdoData.isMatch(0x3003, 0x07)) {
				int errorRegister = (int) sdoData.getValue();
				view.setError(errorRegister);
			}
			
			
			if (sdoData.isMatch(0x2001, 0x02)) {
				int baudRate = (int) sdoData.getValue();
				view.setJ1939Baudrate(baudRate);
				System.out.println("InfoSensorCtrl.updateGui() j1939Baudrate " + baudRate);
			}
			
			if (sdoData.isMatch(0x2001, 0x01)) {
				int transmissionTime = (int) sdoData.getValue();
				view.setSensorTransmitTime(transmissionTime);
			}
			
		}
		
		
		
		
		
		@Override
		public void setViewShowOrHideThisTabListener(IViewShowOrHideThisTabListener iViewShowOrHideThisTabListener) {
			this.iViewShowOrHideThisTabListener = iViewShowOrHideThisTabListener;
			// Registering the listener hides the tab at once; later visibility follows
			// parameterChanged. getId reads the view, so setView must run first.
			iViewShowOrHideThisTabListener.showMe(getId(), false);
		}
		
		@Override
		public boolean isHideableTabVisible() {
			// Visibility comes from the model's auto-control lock, so registerModel must have run.
			return modelLogic.autoControlLocked(model);
		}
		
		@Override
		public int[] getRegistrationValues() {
			// Collects the PDO ids to subscribe to, depending on which Version features are
			// available; with neither feature the array is empty. Only 74, 75 and 76 are acted on
			// in valueChanged.
			ArrayList<Integer> registrationValues = new ArrayList();
			
				if (Version.isAvailableCanRemoteControl()) {
					
					registrationValues.addAll(Arrays.asList(
							72,
							68,
							69,
							66,
							67,
							70,
							71

							, 5
							
							) );
							
				}
				
				if (Version.isAvailableSensorPdoC2C()) {
					registrationValues.addAll(Arrays.asList(
							74,
							75,
							76,
							77
							
							) );
				}
			
			
			// Unboxes the list into an int array, keeping insertion order.
			return registrationValues.stream().mapToInt(i->i).toArray();
		}
	
		@Override
		public void init() {
		}
		
		
		@Override
		public void setView(IView iView) {
			// Throws ClassCastException if the view is not an EpsView.
			this.view = (EpsView) iView;
		}
	
	
		@Override
		public String getId() {
			return view.getId();
		}
		
		public void setCommunication(ICommunication communication) {
			this.communication = communication;
			c2cSdoHandler.registerCommunication(this.communication);
		}
	
		public void parameterChanged(int pId, int parameterValue) {
			// Only the tilt-rotator auto-control parameter re-evaluates tab visibility; every
			// other id is ignored.
			if (pId == ParameterAbstraction.AUTOCONTROL.controlTiltRotatorEnabled.parameterIndex) {
				iViewShowOrHideThisTabListener.showMe(view.getId(), modelLogic.autoControlLocked(model));
			}
		}
		
		public void valueChanged(int pdoId, int value) {
			
			switch (pdoId) {
				
				
				case 74: {
					// 65535 means the sensor delivers no data
					rotationSensorNoData = (value == 65535) ? 1 : 0;
					// On EPS2 the value is shown only with license status 1, while EPS1 always
					// shows it. The no-data flag above is updated even when the value is hidden.
					if (getEpsVersionMajor() == 2) {
						if (licenseStatus == 1) {
							view.setRotationSensorValue(value);
						}
					} else {
						view.setRotationSensorValue(value);
					}
					
					break;
				}
				case 75: {
					tiltSensorNoData = (value == 65535) ? 1 : 0;
					if (getEpsVersionMajor() == 2) {
						if (licenseStatus == 1) {
							view.setTiltSensorValue(value);
						}
					} else {
						view.setTiltSensorValue(value);
					}
					// PDO 75 also feeds the tilt X value whatever the version or license; Y comes
					// from PDO 76.
					view.setTiltSensorXValue(value);
					
					break;
				}
				case 76: {
					view.setTiltSensorYValue(value);
					break;
				}
				
				
				default: {
					break;
				}
				
				
			}
		}
	
		public void alarmChanged(Alarm alarm) {
	
		}
		
		
		public void registerModel(IModel model) {
			this.model = model;
			// Registering as a model listener is what lets parameterChanged react to the
			// auto-control parameter.
			this.model.addListener(this);
			c2cSdoHandler.registerModel(this.model);
		}


		@Override
		public void eventOccured(Object object) {
			System.out.println("InfoSensorCtrl.eventOccured() " + object.getClass() );	
			
			if (object instanceof ITabController) {
				ITabController tabController = (ITabController) object;
				
				System.out.println("InfoSensorCtrl.eventOccured() " + tabController.getActiveTabId() );

				// The handler's background threads run only while this tab is the active one.
				if (tabController.getActiveTabId() == this.getId()) {
					c2cSdoHandler.runThreads(true);
				} else {
					c2cSdoHandler.runThreads(false);
				}
				
				
			}	
			
		}
		/**
		 * Resets only the shared node info. The sensor fields and the cached version and license
		 * fields keep their last values, so the EPS1/EPS2 routing does not change.
		 */
		private void clearC2CInfo() {
			System.out.println("cleargui called");
			view.setHwRevision("-");
			view.setSerialNumber("-");
			view.setError(0);
			view.setSoftwareVersion("-");
		}
		
		@Override
		public void updateGui(SdoData sdoData) {
			
			// A null reply clears the shown node info instead of updating it.
			if (sdoData == null) {
				clearC2CInfo();
				return;
			}
			// Shared fields are set first, so a version reply that sets major to 2 is itself
			// routed to updateEps2View.
			updateViewInCommon_Eps1Eps2(sdoData);
			
			if (getEpsVersionMajor() == 2) {
				updateEps2View(sdoData);
				
			} else {
				updateEps1View(sdoData);
			}
		}
	

		@Override
		public SpecificSdoHandler getSpecificSdoHandler() {
			return c2cSdoHandler;
		}

		@Override
		public void returnCustomSdoDataResponse(int tabId) {
			System.out.println("returnCustomSdoResponse epsController");
		}

		@Override
		public void setJ1939Baudrate(int j1939Baudrate) {
			c2cSdoHandler.addSdoToQueue(new SdoData(12, 0x2001, 0x02, 2, "j1939Baudrate", j1939Baudrate, true) );
		}

		@Override
		public void setTranmissionFrequency(int tranmissionFrequency) {
			c2cSdoHandler.addSdoToQueue(new SdoData(12, 0x2001, 0x01, 2, "j1939PGTransmitPeriodTime", tranmissionFrequency, true) );
		}
		

		@Override
		public void setSynchronousSensorMode(boolean enable) {
			// Writes the same object that EPS2 reads as legacy mode; setLegacyMode writes it too.
			c2cSdoHandler.addSdoToQueue(new SdoData(12, 0x2001, 0x03, 1, "sensorDataFixedFrequencyMode", (enable ? 1 : 0), true) );
		}

		@Override
		public void setRotationSensorEnabled(boolean enable) {
			c2cSdoHandler.addSdoToQueue(new SdoData(c2cSdoHandler.specificNode, 0x2001, 0x05, 1, "rotationSensorEnabled", (enable ? 1 : 0), true) );
			
		}
		@Override
		public void setTiltSensorEnabled(boolean enable) {
			c2cSdoHandler.addSdoToQueue(new SdoData(c2cSdoHandler.specificNode, 0x2001, 0x04, 1, "tiltSensorEnabled", (enable ? 1 : 0), true) );
			
		}

		@Override
		public void setXInverted(boolean xInverted) {
			// Written to the objects that the read side shows: 0x2012 as X and 0x2212 as Y.
			c2cSdoHandler.addSdoToQueue(new SdoData(32, 0x2012, 0, 1, "xSignInverted", (xInverted ? 1 : 0), true) );
			
		}

		@Override
		public void setYInverted(boolean yInverted) {
			c2cSdoHandler.addSdoToQueue(new SdoData(32, 0x2212, 0, 1, "ySignInverted", (yInverted ? 1 : 0), true) );
		
		}

		@Override
		public void setInvertTiltSensorOrientation(boolean invert) {
			c2cSdoHandler.addSdoToQueue(new SdoData(c2cSdoHandler.specificNode, 0x2001, 0x06, 1, "tiltSensorOrientation", (invert ? 1 : 0), true) );
		}
		
		@Override
		public void setEps2LicensePart(long keyPart, int index) {
			// The index is 1-based: index 1 uses the first entry of
			// subIndex_licenseSignatureParts, and 0 throws ArrayIndexOutOfBoundsException. This
			// write is sent at once through sendSdo, not queued.
			sendSdo(new SdoData(c2cSdoHandler.specificNode, 0x4001, 
					Eps2ODIndexInfo.subIndex_licenseSignatureParts[index - 1],
					4, "licenseSignaturePart" + index , keyPart, true) );
		}
		
		@Override
		public void setVerifyLicense(int value) {
			sendSdo(new SdoData(c2cSdoHandler.specificNode, 0x4002, 0x00, 1, "verifyLicense", value, true) );
		
		}
		
		@Override
		public int getEpsVersionMajor() {
			// Narrowing cast from the cached long part.
			return (int) major;
		}
		@Override
		public int getEpsVersionMinor() {
			return (int) minor;
		}
		@Override
		public int getEpsVersionBugfix() {
			return (int) bugfix;
		}
		@Override
		public int getEpsVersionBeta() {
			return (int) beta;
		}
		
		
		@Override
		public int getEpsLicenseStatus() {
			
			return licenseStatus;
		}

		@Override
		public boolean getLegacyMode() {
			return (legacyMode == 1);
		}

		@Override
		public void setAutoControlTiltrotator(boolean enabled) {
			// Reading first means the model is written, with this as the source, only when the
			// state actually changes.
			boolean currentParameterState = model.getSubParameterBoolean(ParameterAbstraction.AUTOCONTROL.controlTiltRotatorEnabled);
			if (currentParameterState != enabled) {
				model.setSubParameter(ParameterAbstraction.AUTOCONTROL.controlTiltRotatorEnabled, enabled, this);
			}
			
		}
		
		@Override
		public int getHardwareSerialNumber() {
			return c2cHardwareSerialNumber;
		}
		
		
		private void sendSdo(SdoData sdo) {
			// Chooses write or read by the SdoData flag; every caller in this class passes true.
			if (sdo.getIsWriteParameter()) {
				c2cSdoHandler.sendSdoWriteRequest(sdo);
			} else {
				c2cSdoHandler.sendSdoReadRequest(sdo);
			}
			
		}

		@Override
		public void writeManufacturer(int manufacturerId) {
			sendSdo(new SdoData(c2cSdoHandler.specificNode, 0x2003, 0x00, 2, "manufacturer", manufacturerId, true) );
			
		}

		@Override
		public void setLegacyMode(boolean enabled) {
			
			int toSdo = 0;
			if (enabled) {
				toSdo = 1;
			}
			
			c2cSdoHandler.addSdoToQueue(new SdoData(c2cSdoHandler.specificNode, 0x2001, 0x03, 1, "legacyMode", toSdo, true) );
			
		}

		@Override
		public void setCanTermination(boolean enabled) {
			int toSdo = 0;
			if (enabled) {
				toSdo = 1;
			}
			
			c2cSdoHandler.addSdoToQueue(new SdoData(c2cSdoHandler.specificNode, 0x5FFF, 0x03, 1, "canTermination", toSdo, true) );
			
		}

		@Override
		public SpecificSdoHandler getSdoHandler() {
			return c2cSdoHandler;
		}
		@Override
		public void setRunBackgroundSdoList(boolean run) {
			// The same switch eventOccured flips when the active tab changes.
			c2cSdoHandler.runThreads(run);
		}

		@Override
		public void sendUpdateLicenseStatusSdo() {
			// Requests a read of 0x4000/0x00. The reply updates licenseStatus only through
			// updateEps2View, so only while major is 2.
			c2cSdoHandler.sendSdo( new SdoData(c2cSdoHandler.specificNode, 0x4000, 0x00, "subIndex_licenseStatus") );

			
		}
		
}
