/*
 * Works out which analog, shift and digital functions the input mapping view may offer, based on
 * an UnlockedFunctionInfo snapshot received as an event and on the current analog selections.
 * eventOccured stores the snapshot and rebuilds all three lists. Each rebuild creates a fresh list
 * in a fixed order and swaps it in, and it notifies the registered update listeners with a null
 * payload only when the content changed. Listeners read the results back through the getters. A
 * non-null info snapshot must arrive before any isSelectable method or
 * setSelectedDigitalFunctionSelected is called, and the analog map must be set before a rebuild
 * runs with selected user 3.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.AnalogFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.AnalogInputTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalInputTypes;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;

public class InputMapingFunctionLogic implements IListener {

	/**
	 * Held by reference through setSelectedAnalogMap. It is read only when the selected user is 3:
	 * each controller's function at index 0 then decides whether EXPANSION2_SHEAR and the
	 * PWM5/PWM6 double feeder entries are offered.
	 */
	protected Map<AnalogInputTypes, AnalogInputController> selectedAnalogMap;
	/**
	 * Indexed by info.selectedUser and starts empty, so a map must exist at that index before
	 * setSelectedDigitalFunctionSelected is called.
	 */
	protected List<HashMap<DigitalInputTypes, DigitalFunctionTypes>> selectedDigitalMapList = new ArrayList<HashMap<DigitalInputTypes, DigitalFunctionTypes>>();

	/**
	 * The three result lists start empty, so the first non-null info always differs from them and
	 * sends an event for each list. After that they are replaced, never modified in place, so a
	 * list returned earlier keeps its old content.
	 */
	List<AnalogFunctionTypes> selectableAnalogFunctionList = new ArrayList<AnalogFunctionTypes>();
	List<AnalogFunctionTypes> selectableShiftFunctionList = new ArrayList<AnalogFunctionTypes>();
	List<DigitalFunctionTypes> selectableDigitalFunctionList = new ArrayList<DigitalFunctionTypes>();

	EventHandler updateEventHandler = new EventHandler();
	/**
	 * Last snapshot from eventOccured. It is null until then, and every check below dereferences
	 * it.
	 */
	private EnabledFunctionController.UnlockedFunctionInfo info;
	
	public void setSelectedAnalogMap(Map<AnalogInputTypes, AnalogInputController> selectedAnalogMap) {
		this.selectedAnalogMap = selectedAnalogMap;
	}

	/**
	 * Records the choice in the map for the current user, then rebuilds only the analog list,
	 * which may fire an update event. The digital and shift lists are left as they are.
	 */
	public void setSelectedDigitalFunctionSelected(DigitalFunctionTypes function,
			DigitalInputTypes input) {

		selectedDigitalMapList.get(info.selectedUser).put(input, function);
		updateSelectableFunctionList();
	}
	
	/**
	 * Users 0, 1 and 2 pass and user 3 fails. The digital rebuild repeats the same < 3 test inline
	 * instead of calling this.
	 */
	public boolean isSelectableTiltrotatorFunction(){
		if(info.selectedUser < 3)
			return true;
		return false;
	}
	
	/**
	 * Example with expansion mode on and user 0: wheel control off offers both EXPANSION1 and
	 * EXPANSION2, while wheel control on offers only EXPANSION2.
	 */
	public boolean isSelectableExpansion1(){
		return info.expansionModeEnabled && !info.wheelControlEnabled && info.selectedUser==0;
	}
	
	public boolean isSelectableExpansion2(){
		return info.expansionModeEnabled && info.selectedUser==0;
	}
	
	private boolean isSelectableExpansion2OnShift(){
		return info.expansionModeEnabled;
	}
	
	/**
	 * Offered only to user 3, and only while no analog controller has EXPANSION2 at index 0. A
	 * single match is enough to return false.
	 */
	public boolean isSelectableExpansion2InShear() {
		if(info.expansionModeEnabled && info.selectedUser==3){
			for(AnalogInputController analogInputController : selectedAnalogMap.values()){
				if(analogInputController.getSelectedFunction(0) == AnalogFunctionTypes.EXPANSION2){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	public boolean isSelectableTrack(){
		return info.selectedUser == 0 && info.trackControlEnabled;
	}
	
	public boolean isSelectableWheel(){
		return info.wheelControlEnabled && info.selectedUser==0;
	}
	
	public boolean isSelectablePwm2(){
		return info.selectedUser < 3 && info.pwm2Enabled;
	}
	
	public List<AnalogFunctionTypes> getSelectableAnalogFunctions() {
		return selectableAnalogFunctionList;
	}
	
	/**
	 * Starts from the safe-button list and keeps, in the same order, only the functions whose
	 * isOnOffFunction is false. It builds a new list on every call, so changes to the returned
	 * list do not reach this object.
	 */
	public List<DigitalFunctionTypes> getSelectableDigitalFunctionsForUnSafeButtons() {
		List<DigitalFunctionTypes> tmp = getSelectableDigitalFunctionsForSafeButtons();
		List<DigitalFunctionTypes> selectableFunctions = new ArrayList<DigitalFunctionTypes>();
		
		for(DigitalFunctionTypes digitalFunction : tmp){
			if(!digitalFunction.isOnOffFunction()){
				selectableFunctions.add(digitalFunction);
			}
		}
		
		return selectableFunctions;

	}
	
	/**
	 * The order of the adds is the order passed to the view, and it also matters for the equals
	 * check below, since list equality compares element by element. NOT_SELECTED always comes
	 * first.
	 */
	private void updateSelectableFunctionList() {
		
		List<AnalogFunctionTypes> newSelectableFunctionList = new ArrayList<AnalogFunctionTypes>();

		newSelectableFunctionList.add(AnalogFunctionTypes.NOT_SELECTED);
		
		if(isSelectableTiltrotatorFunction()){
			newSelectableFunctionList.add(AnalogFunctionTypes.ROTATION);
			newSelectableFunctionList.add(AnalogFunctionTypes.TILT);
			newSelectableFunctionList.add(AnalogFunctionTypes.EXTRA1);
			newSelectableFunctionList.add(AnalogFunctionTypes.EXTRA2);			
			newSelectableFunctionList.add(AnalogFunctionTypes.EXTRA1_AND_EXTRA2);	
		}
		
		if(isSelectableExpansion1()){
			newSelectableFunctionList.add(AnalogFunctionTypes.EXPANSION1);	
		}
		
		if(isSelectableExpansion2()){
			newSelectableFunctionList.add(AnalogFunctionTypes.EXPANSION2);	
		}
		
		if(isSelectableExpansion2InShear()){
			newSelectableFunctionList.add(AnalogFunctionTypes.EXPANSION2_SHEAR);	
		}
		
		// crawlerPwm56Enabled adds the track functions for any user, not only user 0.
		if(isSelectableTrack() || info.crawlerPwm56Enabled){
			newSelectableFunctionList.add(AnalogFunctionTypes.TRACKS_DIRECTION);	
			newSelectableFunctionList.add(AnalogFunctionTypes.TRACKS_ROTATION);	
		}
		
		if(isSelectableEMTrack()){
			newSelectableFunctionList.add(AnalogFunctionTypes.EM_TRACKS_DIRECTION);	
			newSelectableFunctionList.add(AnalogFunctionTypes.EM_TRACKS_ROTATION);	
		}
		 
		if(isSelectableEMExpansion()){
			newSelectableFunctionList.add(AnalogFunctionTypes.PWM7_A_B);	
			newSelectableFunctionList.add(AnalogFunctionTypes.PWM8_A_B);	
		}
		
		if(isSelectableWheel()){
			newSelectableFunctionList.add(AnalogFunctionTypes.WHEEL);	
		}
		
		if(isSelectablePwm2()){
			newSelectableFunctionList.add(AnalogFunctionTypes.PWM2);
		}
				
		if(isSelectablePwm5()){
			newSelectableFunctionList.add(AnalogFunctionTypes.PWM5);	
		}
		
		if(isSelectablePwm6()){
			newSelectableFunctionList.add(AnalogFunctionTypes.PWM6);	
		}		
		
		if(isSelectableAnalogDoublefeeder()){
			newSelectableFunctionList.add(AnalogFunctionTypes.ANALOG_DOUBLE_FEEDER);
		}

		// PWM5 (user 0) and PWM5_DOUBLE_FEEDER (user 3) never appear together because they need
		// different users. For example, user 3 with PWM5 enabled gets PWM5_DOUBLE_FEEDER unless
		// some analog controller already has PWM5 at index 0.
		if(isSelectablePwm5DoubleFeeder()){
			newSelectableFunctionList.add(AnalogFunctionTypes.PWM5_DOUBLE_FEEDER);
		}
		
		if(isSelectablePwm6DoubleFeeder()){
			newSelectableFunctionList.add(AnalogFunctionTypes.PWM6_DOUBLE_FEEDER);
		}
		
		if(info.crawlerPwm56Enabled){
			newSelectableFunctionList.add(AnalogFunctionTypes.TRAVEL_PEDAL_LEFT);
			newSelectableFunctionList.add(AnalogFunctionTypes.TRAVEL_PEDAL_RIGHT);
		}
		
		
		// Both branches install the new list, but only a content change notifies listeners, so an
		// unchanged rebuild sends nothing.
		if (!newSelectableFunctionList.equals(selectableAnalogFunctionList)) {

			this.selectableAnalogFunctionList = newSelectableFunctionList;
			sendEvent();
		} else {
			this.selectableAnalogFunctionList = newSelectableFunctionList;
		}

	}

	private boolean isSelectableEMTrack() {
		return info.trackControlEMEnabled && info.selectedUser==0;
	}

	private boolean isSelectableEMExpansion() {
		return info.emExpansioEnabled && info.selectedUser==0;
	}

	private void updateSelectableDigitalFunctionList() {

		List<DigitalFunctionTypes> newSelectableFunctionList = new ArrayList<DigitalFunctionTypes>();

		
		newSelectableFunctionList.add(DigitalFunctionTypes.NOT_SELECTED);
		
		// This Version check does not depend on the selected user, so TOOL_CHANGE can appear for
		// every user.
		if(Version.isEnabledToolProgram()){
			newSelectableFunctionList.add(DigitalFunctionTypes.TOOL_CHANGE);
		}
		
		if(info.selectedUser == 0 && Version.isEnabledForceDoublefeederOnButton() && info.doubleFeederEnabled){
			newSelectableFunctionList.add(DigitalFunctionTypes.FORCE_DOUBLE_FEEDER);
		}
				
		// Users 0 to 2 share this block. The nested PWM5/PWM6 checks also require user 0, so users
		// 1 and 2 get the EXTRA and SHIFT entries but never PWM5A/B or PWM6A/B.
		if(info.selectedUser < 3){
			newSelectableFunctionList.add(DigitalFunctionTypes.EXTRA1_A);
			newSelectableFunctionList.add(DigitalFunctionTypes.EXTRA1_B);
			newSelectableFunctionList.add(DigitalFunctionTypes.EXTRA2_A);
			newSelectableFunctionList.add(DigitalFunctionTypes.EXTRA2_B);
			newSelectableFunctionList.add(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A);
			newSelectableFunctionList.add(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B);		
			newSelectableFunctionList.add(DigitalFunctionTypes.SHIFT_LA1);
			newSelectableFunctionList.add(DigitalFunctionTypes.SHIFT_LA2);
			newSelectableFunctionList.add(DigitalFunctionTypes.SHIFT_LA3);
			newSelectableFunctionList.add(DigitalFunctionTypes.SHIFT_RA1);
			newSelectableFunctionList.add(DigitalFunctionTypes.SHIFT_RA2);
			newSelectableFunctionList.add(DigitalFunctionTypes.SHIFT_RA3);	
			if(info.pwm2Enabled){
				newSelectableFunctionList.add(DigitalFunctionTypes.PWM2);
			}
			
			if(isSelectablePwm6OnDigital()){
				newSelectableFunctionList.add(DigitalFunctionTypes.PWM6A);
				newSelectableFunctionList.add(DigitalFunctionTypes.PWM6B);	
			}
			
			if(isSelectablePwm5OnDigital()){
				newSelectableFunctionList.add(DigitalFunctionTypes.PWM5A);
				newSelectableFunctionList.add(DigitalFunctionTypes.PWM5B);	
			}
			if(Version.isAvailableCanRemoteControl() && info.autoControlEnabled){
				newSelectableFunctionList.add(DigitalFunctionTypes.ENABLE_CAN_REMOTE_CONTROL);
				newSelectableFunctionList.add(DigitalFunctionTypes.AUTO_CONTROL_GPB1);
				newSelectableFunctionList.add(DigitalFunctionTypes.AUTO_CONTROL_GPB2);
			}
			
			if(Version.isAvailableQscPressureActivation()){
				newSelectableFunctionList.add(DigitalFunctionTypes.QSC_PRESSURE);
			}
					
			if(Version.isAvailableFeederSwapInInputMapping() && info.feederSwapEnabled){
				newSelectableFunctionList.add(DigitalFunctionTypes.FEEDER_SWAP);
			}
			
			if(Version.isAvailableConstantFlow() && info.constantFlowEnabled){
				newSelectableFunctionList.add(DigitalFunctionTypes.CONSTANT_FLOW);
			}
			
		}
		
		// User 3 gets the digital double feeder only when the PWM feeder is off, the same
		// condition that gates ANALOG_DOUBLE_FEEDER.
		if(info.selectedUser == 3 && !info.pwmFeederEnabled){
			newSelectableFunctionList.add(DigitalFunctionTypes.DIGITAL_DOUBLE_FEEDER);
		}
		
		if(selectableExpansionOnDigital()){
			newSelectableFunctionList.add(DigitalFunctionTypes.EXPANSION_2A);	
			newSelectableFunctionList.add(DigitalFunctionTypes.EXPANSION_2B);	
		}
		
		// MENU_LOGIN is added unconditionally and last, so this list is never empty and always
		// ends with it.
		newSelectableFunctionList.add(DigitalFunctionTypes.MENU_LOGIN);
		
		if (!newSelectableFunctionList.equals(selectableDigitalFunctionList)) {

			this.selectableDigitalFunctionList = newSelectableFunctionList;
			sendEvent();
		} else {
			this.selectableDigitalFunctionList = newSelectableFunctionList;
		}
		

	}

	private boolean isSelectablePwm6OnDigital() {
		return info.pwm6Enabled && info.selectedUser == 0;
	}
	
	private boolean isSelectablePwm5OnDigital() {
		return info.pwm5Enabled && info.selectedUser == 0 && Version.isEnabledPWM5OnButton();
	}

	private boolean selectableExpansionOnDigital() {
		if(Version.isEnabledExpansion2OnDigital() && info.expansionModeEnabled && info.selectedUser == 0 ){
			return true;
		}
		return false;		
	}
	
	private boolean isSelectableAnalogDoublefeeder() {
		return !info.pwmFeederEnabled && info.selectedUser==3;
	}

	/**
	 * The payload is null, so listeners must call the getters to see what changed. One info update
	 * can produce up to three events, one per rebuilt list.
	 */
	private void sendEvent() {
		updateEventHandler.sendEvent(null);

	}

	private boolean isSelectablePwm6() {
		return info.pwm6Enabled && info.selectedUser == 0;
	}

	private boolean isSelectablePwm6DoubleFeeder() {
		if(info.pwm6Enabled && info.selectedUser == 3){
			 return !functionIsSelectedInUserOne(AnalogFunctionTypes.PWM6);
		}
		return false;
	}

	/**
	 * Checks index 0 of every controller in the analog map without stopping at the first match,
	 * and returns true if any one matches. selectedAnalogMap must be non-null.
	 */
	private boolean functionIsSelectedInUserOne(AnalogFunctionTypes f) {
		boolean functionSelectedInuser1 = false;
		for (AnalogInputController function : selectedAnalogMap.values()) {
			if(function.getSelectedFunction(0) == f){
				functionSelectedInuser1 = true;
			}
		}
		return functionSelectedInuser1;
	}
	
	
	public List<DigitalFunctionTypes> getSelectableDigitalFunctionsForSafeButtons() {
		return selectableDigitalFunctionList;
	}

	private boolean isSelectablePwm5() {
		return info.selectedUser == 0 && info.pwm5Enabled  && !info.pwmFeederEnabled;
	}
	
	private boolean isSelectablePwm5DoubleFeeder() {
		return info.selectedUser == 3 && info.pwm5Enabled && !functionIsSelectedInUserOne(AnalogFunctionTypes.PWM5);
	}

	public void addUpdateEventListener(IListener l){
		updateEventHandler.addListener(l);
	}

	public void removeUpdateEventListener(IListener l){
		updateEventHandler.removeListener(l);
	}

	/**
	 * The cast value is stored before the null check, so a null event replaces the previous info
	 * while the lists keep their last contents. The rebuild order is analog, digital, then shift,
	 * and each may send its own event. An event that is not an UnlockedFunctionInfo throws
	 * ClassCastException.
	 */
	@Override
	public void eventOccured(Object event) {
		info = (EnabledFunctionController.UnlockedFunctionInfo) event;
		if(info!=null){
			updateSelectableFunctionList();
			updateSelectableDigitalFunctionList();
			updateSelectableShiftFunctions();
		}
	}

	/**
	 * There is no selected-user check here, so the shift list depends only on the info flags and
	 * Version. NOT_SELECTED goes last here, unlike the analog list where it comes first.
	 */
	private void updateSelectableShiftFunctions() {
		List<AnalogFunctionTypes> newSelectableFunctionList = new ArrayList<AnalogFunctionTypes>();

		newSelectableFunctionList.add(AnalogFunctionTypes.EXTRA1);
		newSelectableFunctionList.add(AnalogFunctionTypes.EXTRA2);			
		newSelectableFunctionList.add(AnalogFunctionTypes.EXTRA1_AND_EXTRA2); 
		
		if(Version.isAvailableNewShiftFunctions() && !info.wheelControlEnabled){
			if(info.expansionModeEnabled){
				newSelectableFunctionList.add(AnalogFunctionTypes.EXPANSION1);
			}
		}

		// Needs only expansion mode, with no user check, unlike isSelectableExpansion2, which also
		// needs user 0.
		if(isSelectableExpansion2OnShift()){
			newSelectableFunctionList.add(AnalogFunctionTypes.EXPANSION2);	
		}			
		
		// Within the new shift functions, PWM5 follows the same pwmFeeder exclusion as in the
		// analog list.
		if(Version.isAvailableNewShiftFunctions() ){
			newSelectableFunctionList.add(AnalogFunctionTypes.PWM2);
			if(info.pwm5Enabled  && !info.pwmFeederEnabled){
				newSelectableFunctionList.add(AnalogFunctionTypes.PWM5);
			}			
			if(info.pwm6Enabled){
				newSelectableFunctionList.add(AnalogFunctionTypes.PWM6);	
			}		
			if(info.emExpansioEnabled ){
				newSelectableFunctionList.add(AnalogFunctionTypes.PWM7_A_B);	
				newSelectableFunctionList.add(AnalogFunctionTypes.PWM8_A_B);		
			}	
		}	
		
		newSelectableFunctionList.add(AnalogFunctionTypes.NOT_SELECTED);

		
		if (!newSelectableFunctionList.equals(selectableShiftFunctionList)) {

			this.selectableShiftFunctionList = newSelectableFunctionList;
			sendEvent();
		} else {
			this.selectableShiftFunctionList = newSelectableFunctionList;
		}
		
	}

	public List<AnalogFunctionTypes> getSelectableShiftFunctions() {
		return this.selectableShiftFunctionList;
	}

}
