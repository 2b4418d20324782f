/*
 * Drives the sensor configuration dialog and the two sensors. It owns a SpecificSdoHandler for
 * sensor traffic. While the dialog queries sensors, it stops the handler it was given and runs its
 * own instead. Replies arrive through updateGui, which routes them by node id and main index into
 * two SensataSensorModel objects and pushes angles and the derived tiltrotator model to the
 * dialog. A one-second Swing timer marks a sensor as connected if it replied within the last five
 * seconds. setDialog must be called before any method that reaches the dialog, because
 * configurationDialog starts as null.
 */
package se.alretra.microconf.gui.sensatasensors.general;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import se.alretra.microconf.MicroConf;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.info.view.nodeInfo.INodeInfoCtrl;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.TiltrotatorModelEps2;

public class SensorConfigurationController implements INodeInfoCtrl,  IViewController, ActionListener {
	
	public SensorConfigurationController(SpecificSdoHandler sdoHandlerToPause){
		this.sdoHandlerToPause = sdoHandlerToPause;
		// Fires every 1000 ms on the Swing event thread. actionPerformed checks the event source
		// against this timer.
		updateSensorValuesTimer = new Timer(1000,this);
		updateSensorValuesTimer.setRepeats(true);
		currentlyConnectedModelCalculatedFromSensor = TiltrotatorModelEps2.UNKNOWN;
		
		specificSdoHandlerSensors = new SpecificSdoHandler(this, RotationSensorNodeID);
		specificSdoHandlerSensors.setListLoopPauseMs(300);
		rotationSensorModel = new SensataSensorModel();
		tiltSensorModel = new SensataSensorModel();
	}
	
	public void setDialog(ConfigureSensorsDialog dialog) {
			configurationDialog = dialog;
	}
	
	public void openConfigurationDialog() {
		configurationDialog.openDialog();
	}


	/**
	 * The caller passes the product already multiplied. With a gear ratio of 10 that is 10*3840 =
	 * 38400, and the sensor model then computes 38400/3840 = 10.
	 */
	public void configureRotationSensorGearing(long gearRatioTimesTotalResolution) {
		specificSdoHandlerSensors.addSdoToQueue(new SdoData(RotationSensorNodeID,SensataSensorODIndex.measuringUnitsPerRevolutionMainIndex,0, 4,"rotTotalResolution",totalResolution,true));
		specificSdoHandlerSensors.addSdoToQueue(new SdoData(RotationSensorNodeID,SensataSensorODIndex.totalMeasuringRangeMainIndex,0, 4,"rotGearTimesTotalResolution",gearRatioTimesTotalResolution,true));
		
		
	}

	/**
	 * Writes 3840 to both values, so the tilt sensor reads back a gear ratio of 3840/3840 = 1.
	 */
	public void configureTiltSensorGearing() {
		specificSdoHandlerSensors.addSdoToQueue(new SdoData(TiltSensorNodeID,SensataSensorODIndex.measuringUnitsPerRevolutionMainIndex,0, 4,"tiltTotalResolution",totalResolution,true));
		specificSdoHandlerSensors.addSdoToQueue(new SdoData(TiltSensorNodeID,SensataSensorODIndex.totalMeasuringRangeMainIndex,0, 4,"tiltGearTimesTotalResolution",totalResolution,true));
		
	}
	
	public void configureRotationZeroPoint() {
		specificSdoHandlerSensors.addSdoToQueue(new SdoData(RotationSensorNodeID,24579,0, 4,"rotZeroPoint",0L,true));
	}
	
	public void configureTiltZeroPoint() {
		specificSdoHandlerSensors.addSdoToQueue(new SdoData(TiltSensorNodeID,24579,0, 4,"tiltZeroPoint",0L,true));
	}
	
	/**
	 * Queues the same value to both sensors at main index 4112, subindex 1, then calls the
	 * application-level save.
	 */
	public void saveSensorSettings() {
		final int value = 0x65766173; //"save" in ascii in hex
		specificSdoHandlerSensors.addSdoToQueue(new SdoData(TiltSensorNodeID,4112,1, 4,"saveTiltSensor",value,true));
		specificSdoHandlerSensors.addSdoToQueue(new SdoData(RotationSensorNodeID,4112,1, 4,"saveRotationSensor",value,true));
		MicroConf.getMain().save();
	}
	
	/**
	 * Stays UNKNOWN until a total-range reply from the rotation sensor arrives.
	 */
	public TiltrotatorModelEps2 getCurrentTiltrotatorFromRotationSensor() {
		return currentlyConnectedModelCalculatedFromSensor;
	}

	private final int RotationSensorNodeID = 126;
	private final int TiltSensorNodeID = 32;

	private final SpecificSdoHandler specificSdoHandlerSensors;
	private final SpecificSdoHandler sdoHandlerToPause;
	private ICommunication communication;
	private final long totalResolution = 3840; // hardcoded value
	private SensataSensorModel rotationSensorModel = null;
	private SensataSensorModel tiltSensorModel = null;
	private IModel model;
	private TiltrotatorModelEps2 currentlyConnectedModelCalculatedFromSensor;
	private final Timer updateSensorValuesTimer;
	
	@Override
	public int[] getRegistrationValues() {
		return null;
	}

	@Override
	public void init() {

	}

	@Override
	public void updateGui(SdoData sdoData) {
		if (sdoData == null) {
			return;
		}
		// Any reply from a sensor node refreshes that sensor's timestamp, even for an index not
		// handled below. actionPerformed uses the timestamp for the connection state.
		if (sdoData.getNodeId() == TiltSensorNodeID) { //tilt sensor
			lastTiltSensorSdoTimestamp = System.currentTimeMillis();
			if (sdoData.getMainIndex()==SensataSensorODIndex.measuringUnitsPerRevolutionMainIndex) {
				tiltSensorModel.setStepsPerRevolution(sdoData.getValue());
			}
			else if (sdoData.getMainIndex()==SensataSensorODIndex.totalMeasuringRangeMainIndex) {
				tiltSensorModel.setTotalMeasuringRange(sdoData.getValue());
				
			}
			else if (sdoData.getMainIndex()==SensataSensorODIndex.positionValueMainIndex) {
				tiltSensorModel.setPosition((int)sdoData.getValue());
				configurationDialog.updateTiltAngle(tiltSensorModel.getMeasuredAngle());
			}
		}
		else if (sdoData.getNodeId() == RotationSensorNodeID) { //rotation sensor
			lastRotationSensorSdoTimestamp = System.currentTimeMillis();
			if (sdoData.getMainIndex()==SensataSensorODIndex.measuringUnitsPerRevolutionMainIndex) {
				rotationSensorModel.setStepsPerRevolution(sdoData.getValue());
			}
			else if (sdoData.getMainIndex()==SensataSensorODIndex.totalMeasuringRangeMainIndex) {
				rotationSensorModel.setTotalMeasuringRange(sdoData.getValue());
				// The model is recomputed only when the total range arrives, from whatever steps
				// value is held then. Before any steps value has arrived, the ratio passed here is
				// -1.
				currentlyConnectedModelCalculatedFromSensor = TiltrotatorModelEps2.getModelFromGearRatio((int)rotationSensorModel.getGearRatio());
				configurationDialog.setTiltrotatorModel(currentlyConnectedModelCalculatedFromSensor);
				
			}
			else if (sdoData.getMainIndex()==SensataSensorODIndex.positionValueMainIndex) {
				rotationSensorModel.setPosition((int)sdoData.getValue());
				configurationDialog.updateRotationAngle(rotationSensorModel.getMeasuredAngle());
			}
			
		}
		
	}

	@Override
	public void returnCustomSdoDataResponse(int value) {

		
	}

	@Override
	public void setView(IView view) {

		
	}

	@Override
	public SpecificSdoHandler getSdoHandler() {
		return specificSdoHandlerSensors;
	}

	public void setCommunication(ICommunication communication) {
		this.communication = communication;
		specificSdoHandlerSensors.registerCommunication(this.communication);
	}

	/**
	 * The two handlers are switched in opposite directions. true starts the timer and the sensor
	 * handler and stops sdoHandlerToPause; false does the reverse.
	 */
	public void startAskingSensors(boolean sensorsQuerying) {
		if (sensorsQuerying) {
        	updateSensorValuesTimer.start();
        }
        else {
        	updateSensorValuesTimer.stop();
        }
		this.specificSdoHandlerSensors.runThreads(sensorsQuerying);  
		
		
		sdoHandlerToPause.runThreads(!sensorsQuerying);
	}

	@Override
	public void registerModel(IModel model) {
		this.model = model;
		this.specificSdoHandlerSensors.registerModel(this.model);
		
	}
	
	public void gotoConfiguration() {
		configurationDialog.gotoConfigurationView();
	}

	public void gotoPreWarningView() {
		configurationDialog.gotoPreWarningView();
		
	}

	public void gotoTiltZeroWarning() {
		configurationDialog.gotoTiltZeroView();
		
	}

	public void gotoRotationZeroWarning() {
		configurationDialog.gotoRotationZeroView();
	}
	
	/**
	 * Stops querying first, then hides the dialog, then resets to the warning card so the next
	 * opening begins there.
	 */
	public void closeDialog() {
		startAskingSensors(false);
		configurationDialog.closeDialog();
		gotoPreWarningView();
	}
	
	public void gotoSaveConfirmation() {
		configurationDialog.gotoSaveConfirmationView();
	}

	ConfigureSensorsDialog configurationDialog = null;
	
	/**
	 * These are zero until the first reply, so currentTime minus 0 is far above 5000 and the
	 * sensor shows as not connected.
	 */
	long lastTiltSensorSdoTimestamp;
	long lastRotationSensorSdoTimestamp;

	@Override
	public void actionPerformed(ActionEvent e) {
		Object actionSrc = e.getSource();
		if (actionSrc==updateSensorValuesTimer) {
			boolean rotSensorConnected = false;
			boolean tiltSensorConnected = false;
			long currentTime = System.currentTimeMillis();
			// Example: with the last reply at t=10000 ms, a tick at t=14000 gives 4000 < 5000, so
			// the sensor counts as connected. At t=15000 the difference is exactly 5000, which is
			// not less, so it counts as disconnected.
			rotSensorConnected = currentTime-lastRotationSensorSdoTimestamp < 5000; //5 seconds
			tiltSensorConnected = currentTime-lastTiltSensorSdoTimestamp < 5000; //5 seconds
			
			configurationDialog.updateConnectionRotationSensor(rotSensorConnected);
			configurationDialog.updateConnectionTiltSensor(tiltSensorConnected);
		}
		
	}



}
