/*
 * Connects the feeder swap view to the model. User edits arrive through the
 * ITemporaryFeederSwapViewEventListener methods and are stored as FEEDER_SWAP_INFO sub-parameters;
 * model callbacks for parameters 181 and 192 and for channel 62 push state back through the
 * listener. registerModel and setListener must run before init and before any setter, and
 * setSelectableTool must provide the tool list before updateGui or the tool setters read it. Tool
 * combo positions are translated to stored values of absolute tool index plus one, keeping 0 for
 * undefined.
 */
package se.alretra.microconf.gui.machine.feederswap.controller;

import java.util.List;

import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.tool.tiltrotor.controller.IToolCtrlEventListener;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.model.tool.toolToolModel;
import se.alretra.microconf.system.util.Version;

public class TemporaryFeederSwapViewCtrl implements IViewController, IModelListener, IToolCtrlEventListener, ITemporaryFeederSwapViewEventListener {

	/**
	 * Receives every GUI update; only parameterChanged checks it for null, so other paths need it
	 * set first.
	 */
	ITemporaryFeederSwapViewCtrlEventListener listener;
	
	private IModel model;
	private List<toolToolModel> selectableTools; 
	private IViewController.IViewShowOrHideThisTabListener showOrHideThisTabListener;
	
	public TemporaryFeederSwapViewCtrl()
	{
	}
	
	public void setListener(ITemporaryFeederSwapViewCtrlEventListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public synchronized void setActiveUser(int index) 
	{	
		model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedUserActive, index,this);
	}
	
	@Override
	public synchronized void setInActiveUser(int index) 
	{
		model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedUserInactive, index,this);
	}

	@Override
	public synchronized void setActiveTool(int index) 
	{
		// Position equal to the list size is allowed because position 0 is "Undefined" and
		// positions 1 to size map to list indexes 0 to size-1.
		if(index>selectableTools.size())
			return;
		
		// Stored value is the tool's absolute index plus one so that 0 stays free for undefined;
		// for example position 2 whose tool has absolute index 5 stores 6.
		int absolutToolIndex;
		// Handling index 0 = undefined.
		if(index == 0)
			absolutToolIndex = 0;
		else
			absolutToolIndex = selectableTools.get(index-1).getAbsolutIndex()+1;
		
		model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedToolActive, absolutToolIndex);
	}

	@Override
	public synchronized void setInActiveTool(int index) 
	{
		if(index>selectableTools.size())
			return;
		// Same mapping as setActiveTool, written to the inactive tool sub-parameter.
		int absolutToolIndex;
		// Handling index 0 = undefined.
		if(index == 0)
			absolutToolIndex = 0;
		else
			absolutToolIndex = selectableTools.get(index-1).getAbsolutIndex()+1;

		model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedToolInactive, absolutToolIndex);
	}


	@Override
	public synchronized void setEnabled(boolean enable) 
	{
		model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.active, enable? 1 : 0,this);
		
		// Force update of GUI here.
		listener.setEnabled(enable);
	}

	@Override
	public synchronized void setInputLd2(boolean ld2) 
	{
		model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.inputIsLeftFlag, ld2? 1 : 0,this);
	}
	
	/**
	 * Return the info about this Controller
	 */
	@Override
	public int[] getRegistrationValues() 
	{
		// 62 is the channel that valueChanged reacts to.
		int [] registrationValues = { 62 };
		return registrationValues;
	}

	@Override
	public void registerModel(IModel model) 
	{
		this.model = model;
		model.addListener(this);
		
	}

	@Override
	public void init() 
	{
		// Only evaluates editability; combo contents are filled later by setSelectableTool or a
		// parameterChanged callback.
		checkEnableFeederSwapSettings();
	}

	@Override
	public void setView(IView Iview)
	{
	}
	
	private void checkEnableFeederSwapSettings() 
	{
		// Settings are editable only when feeder swap is unlocked and enabled in this version.
		listener.setPossibilityToEditSettings(modelLogic.feederSwapUnlocked(model) && Version.isEnabledFeederSwap());
	}

	@Override
	public synchronized void parameterChanged(int index, int value) {
		// Only parameters 181 and 192 trigger a refresh; 192 is also the count getSelectableUsers
		// builds its list from.
		if((index == 181
									|| index == 192) 
									&& listener != null){
			updateGui();
			checkEnableFeederSwapSettings();
		}
	}

	private void updateGui()
	{
		int selectedActiveUserIndex = model.getSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedUserActive);
		int selectedInactiveUserIndex = model.getSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedUserInactive);
		
		String []users = getSelectableUsers(); 
		String []tools = getSelectableTools();
		
		// With parameter 192 at 2 there are 4 entries, so a stored user index of 4 or more is
		// shown as position 0.
		int selectedUserMaxIndex = users.length;
		// Translates the stored tool values back to combo positions, the reverse of the tool
		// setters.
		int activeToolIndex = getSelectedToolIndex( model.getSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedToolActive)); 
		int inactiveToolIndex = getSelectedToolIndex(model.getSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedToolInactive));
		// Out of range user indexes fall back to "Undefined".
		selectedActiveUserIndex = selectedActiveUserIndex >= selectedUserMaxIndex ? 0 : selectedActiveUserIndex;
		selectedInactiveUserIndex = selectedInactiveUserIndex >= selectedUserMaxIndex ? 0 : selectedInactiveUserIndex;
		
		listener.setEnabled(model.getSubParameterBoolean(ParameterAbstraction.FEEDER_SWAP_INFO.active));
		listener.setInputSelectionLd2(model.getSubParameterBoolean(ParameterAbstraction.FEEDER_SWAP_INFO.inputIsLeftFlag) );

		listener.setComboBoxContent(ITemporaryFeederSwapViewCtrlEventListener.ComboxIdentifier.USER_ACTIVE, users, selectedActiveUserIndex);
		listener.setComboBoxContent(ITemporaryFeederSwapViewCtrlEventListener.ComboxIdentifier.USER_INACTIVE, users,selectedInactiveUserIndex);
		listener.setComboBoxContent(ITemporaryFeederSwapViewCtrlEventListener.ComboxIdentifier.TOOL_ACTIVE, tools,activeToolIndex);
		listener.setComboBoxContent(ITemporaryFeederSwapViewCtrlEventListener.ComboxIdentifier.TOOL_INACTIVE, tools, inactiveToolIndex);
		listener.setDirectionA(model.getSubParameterBoolean(ParameterAbstraction.FEEDER_SWAP_INFO.selectedDirectionAfterSwopIsA));
		
		// Hide or show input selection based on old feeder swap feature flag.
		listener.showInputSelection(Version.feederSwapOldInputSelectionIsEnabled());
	}
	
	/**
	 * @return String array with selectable users.
	 */
	private String[] getSelectableUsers(){
		// Size is the parameter plus two: "Undefined" plus parameter+1 users, so 2 gives
		// "Undefined", "User1", "User2", "User3".
		String[] users = new String[model.getParameter(192)+2];
		users[0] = "Undefined";
		for(int i=0;i<users.length-1;i++)
	    {
	      users[i+1] = "User"+(i+1);
	    }
		return users;
	}

	@Override
	public void valueChanged(int channel, int value) {
		if(channel == 62)
		{
			// For example value 0x2001 has bit 13 set and reports active, while 0x1FFF does not.
			boolean inAZone = false;
			// Bit 13 gives the active state.
			inAZone = (value & 0x2000) !=0;
			listener.setActive(inAZone);
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {
	}
	
	private String[] getSelectableTools() 
	{
		
		// Names keep the list order after "Undefined", so combo position i+1 is list index i,
		// which the tool setters depend on.
		String []toolNames = new String[selectableTools.size()+1];
		toolNames[0]="Undefined";
		for(int i=0;i<selectableTools.size();i++)
		{
			toolNames[i+1]=selectableTools.get(i).getName();
		}
		return toolNames;
	}
	/**
	 * Sets the tools that can be selected and refreshes the GUI.
	 * @param  selectableTools The selectable tools.
	 */
	@Override
	public synchronized void setSelectableTool(List<toolToolModel> selectableTools) 
	{
		// Keeps the caller's list, so later changes to it affect the index mapping.
		this.selectableTools = selectableTools;
		updateGui();
	}
	
	/**
	 * Get the index in the swing gui corresponding to the enumerator used by the machine to handle tools. 
	 * @param selectedIndex
	 * @return Index in the swing gui.
	 */
	private int getSelectedToolIndex(int selectedIndex) 
	{
		// A stored value v matches the tool with absolute index v-1, for example stored 6 and a
		// tool with absolute index 5 at list index 1 give position 2; tools whose program index is
		// 255 never match, and no match gives position 0.
		for(int i=0;i< selectableTools.size();i++)
		{
			// Special handle selectedIndex 0 = undefined
			if(selectableTools.get(i).getAbsolutIndex() == selectedIndex-1 && selectableTools.get(i).getToolProgramIndex() != 255)
				return i+1;
		}
		return 0;
	}


	@Override
	public void selectedToolChanged(toolToolModel toolModel) 
	{
	}
	
	@Override
	public void setSpeedMaxLimit(int max)
	{
		
	}
	@Override
	public void setShearEnabled(boolean enabled) {
	}

	@Override
	public void setDirectionA(boolean directionAIsActive) {
		// updateGui reads this value back and passes it to the listener's setDirectionA.
		model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedDirectionAfterSwopIsA, directionAIsActive);
	}

}
