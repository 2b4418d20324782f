/*
 * Applies lock and unlock requests from the unlock view to the model and enforces which functions
 * may not be unlocked at the same time. registerModel stores the model and subscribes this
 * controller to its changes. setListener supplies the view, which is redrawn through updateState.
 * handleLockEvent locks any conflicting function that is still unlocked, then sets the requested
 * function's state, then recomputes parameter 63.
 */
package se.alretra.microconf.gui.machine.unlock.controller;

import java.util.HashSet;
import java.util.Set;

import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.UnlockFunction;
import se.alretra.microconf.system.model.modelLogic;

public class MachineUnlockController implements IViewController, IModelListener, MachineUnlockViewEventListener, IModel.ISystemInfoListener {

	/**
	 * View that is redrawn; it stays null until setListener is called, so setListener must come
	 * before init or any change to a listed parameter.
	 */
	MachineUnlockControllerEventListener listener;
	
	/**
	 * Set by registerModel and used by every lock operation, so registerModel must run before
	 * init, handleLockEvent or the lock queries.
	 */
	private IModel model;
	
	// Parameters whose change affects the lock state shown in the view
	Set<Integer> lockParameters = new HashSet<Integer>();
	{
		// The instance initializer fills the set once per controller; only membership is tested,
		// so the order of the adds does not matter.
		lockParameters.add(56);
		lockParameters.add(58);
		lockParameters.add(59);
		lockParameters.add(60);
		lockParameters.add(57);
		lockParameters.add(124);
		lockParameters.add(180);
		lockParameters.add(89);
		lockParameters.add(93);
		lockParameters.add(201);
		lockParameters.add(219);
		lockParameters.add(221);
		lockParameters.add(222);
	}

	public MachineUnlockController() {
		
	}

	// IModelListener
	@Override
	public void parameterChanged(int name, int value) {
		// Changes to parameters outside the set are ignored, so the view is redrawn only for these
		// parameters.
		if (lockParameters.contains(name)) {
			listener.updateState(model);
		}
	}

	@Override
	public void valueChanged(int address, int value) {
	
	}

	@Override
	public void alarmChanged(Alarm alarm) {
	
	}

	@Override
	public int[] getRegistrationValues(){
		return null;
	}
	
	@Override
	public void registerModel(IModel model) {
		// Registering with the model is what routes parameterChanged calls to this controller.
		this.model = model;
		this.model.addListener(this);

	}

	@Override
	public void init() {
		// Draws the initial state, which needs both the model and the listener to be set already.
		listener.updateState(model);

	}


	@Override
	public void setView(IView view) {
	}

	@Override
	public void onSystemInfoChanged() {
	
	}

	/**
	 * Before the requested change, each function that conflicts with the one being unlocked is
	 * locked if it is still unlocked. For example, unlocking WHEEL while CRAWLER is unlocked locks
	 * CRAWLER, then unlocks WHEEL, then rewrites parameter 63. The pairs are symmetric: CRAWLER
	 * and EXPANSION, WHEEL or CRAWLER_EXPANSION_MODULE; CRAWLER_EXPANSION_MODULE and EXPANSION_EM;
	 * SHEAR and CAN_CONTROLS.
	 */
	@Override
	public void handleLockEvent(UnlockFunction func, boolean unlock) {
		
		if(unlock){
			if(func == UnlockFunction.CRAWLER){
				for(UnlockFunction otherF:UnlockFunction.values()){
					if(!isFunctionLocked(otherF)){
						if(otherF == UnlockFunction.EXPANSION){
							lockFunction(otherF, true);
						}
						else if(otherF == UnlockFunction.WHEEL){
							lockFunction(otherF, true);
						}
						else if(otherF == UnlockFunction.CRAWLER_EXPANSION_MODULE){
							lockFunction(otherF, true);
						}
					}
				}
			}
			else if(func == UnlockFunction.CRAWLER_EXPANSION_MODULE){
				for(UnlockFunction otherF:UnlockFunction.values()){
					if((otherF == UnlockFunction.CRAWLER)&&!isFunctionLocked(otherF)){
						lockFunction(otherF, true);
					}
					if((otherF == UnlockFunction.EXPANSION_EM)&&!isFunctionLocked(otherF)){
						lockFunction(otherF, true);
					}
				}
			}
			else if(func == UnlockFunction.EXPANSION){
				for(UnlockFunction otherF:UnlockFunction.values()){
					if((otherF == UnlockFunction.CRAWLER)&&!isFunctionLocked(otherF)){
						lockFunction(otherF, true);
					}
				}
			}
			else if(func == UnlockFunction.WHEEL){
				for(UnlockFunction otherF:UnlockFunction.values()){
					if((otherF == UnlockFunction.CRAWLER)&&!isFunctionLocked(otherF)){
						lockFunction(otherF, true);
					}
				}
			}
			else if(func == UnlockFunction.EXPANSION_EM){
				for(UnlockFunction otherF:UnlockFunction.values()){
					if((otherF == UnlockFunction.CRAWLER_EXPANSION_MODULE)&&!isFunctionLocked(otherF)){
						lockFunction(otherF, true);
					}
				}
			}
			else if(func == UnlockFunction.CRAWLER_PWM_5_6){
				// Unlocking CRAWLER_PWM_5_6 locks every other function except CATPWM. If
				// CAN_CONTROLS is locked here, its three sub parameters are also cleared, the same
				// as in the SHEAR branch.
				for(UnlockFunction otherF:UnlockFunction.values()){
					if((otherF != UnlockFunction.CRAWLER_PWM_5_6) && (otherF != UnlockFunction.CATPWM) && !isFunctionLocked(otherF)) {
						lockFunction(otherF, true);
						if(otherF == UnlockFunction.CAN_CONTROLS){
							// Clear the CAN controls sub parameters when CAN controls get locked
							model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canFeederEnabled, false);
							model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canJoystickEnabled, false);
							model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.dtcEnabled, false);
						}
					}
				}
				// CATPWM is unlocked after the loop whether or not it was locked before.
				lockFunction(UnlockFunction.CATPWM, false);
			}
			else if(func == UnlockFunction.SHEAR){
				for(UnlockFunction otherF:UnlockFunction.values()){
					if((otherF == UnlockFunction.CAN_CONTROLS)&&!isFunctionLocked(otherF)){
						lockFunction(otherF, true);
						// Clear the CAN controls sub parameters when CAN controls get locked
						model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canFeederEnabled, false);
						model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canJoystickEnabled, false);
						model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.dtcEnabled, false);
					}
				}
			}
			else if(func == UnlockFunction.CAN_CONTROLS){
				// unlock is always true in this branch, so all three CAN sub parameters are
				// enabled.
				model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canFeederEnabled, unlock);
				model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canJoystickEnabled, unlock);
				model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.dtcEnabled, unlock);
				for(UnlockFunction otherF:UnlockFunction.values()) {
					if ((otherF == UnlockFunction.SHEAR)&&!isFunctionLocked(otherF)) {
						lockFunction(otherF, true);
					}
				}
			}
		} else { //If locking
			// Locking a function other than CAN_CONTROLS only changes that function's own state
			// below.
			if (func == UnlockFunction.CAN_CONTROLS) {
				// Clear the CAN controls sub parameters when locking
				model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canFeederEnabled, false);
				model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canJoystickEnabled, false);
				model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.dtcEnabled, false);
			}
		}
		
		// The requested function changes state only after the conflicting functions are locked;
		// lock is the inverse of unlock.
		lockFunction(func, !unlock);
		
		// Recomputed after every event because it depends on the new lock states: 1 when
		// modelLogic.needControlValve is true, otherwise 0.
		model.setParameter(63, 
				modelLogic.needControlValve(model) ? 1:0, true);
	}
	
	@Override
	public void lockFunction(UnlockFunction func, boolean lock) {
		modelLogic.lockFunction(model, func, lock);
	}

	@Override
	public boolean isFunctionLocked(UnlockFunction func) {
		return modelLogic.isFunctionLocked(model, func);
	}

	public void setListener(MachineUnlockControllerEventListener machineUnlockView) {
		listener = machineUnlockView;
	}

	@Override
	public boolean validateUnlockCode(UnlockFunction func, String code) {
		return model.validateUnlock(func, code);
	}
}
