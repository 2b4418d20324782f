/*
 * Connects tool views with the device model and the tool collection. Views register in a
 * tiltrotator list or a shear list and receive cloned tool lists, the selected tool, speed-limit
 * events and shear-enabled events. View actions such as create, rename, select, swap or set
 * parameter go to the ToolCollection. registerModel must run before init, since init reads and
 * writes parameters through the stored model. A model listener reacts to parameters 124 or 125
 * (shear tab visibility), 65 (speed limit) and 96 (shear enabled).
 */
package se.alretra.microconf.gui.tool.tiltrotor.controller;

import java.util.ArrayList;
import java.util.List;

import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.tool.tiltrotor.view.IToolViewEventListener;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.tool.ToolCollection;
import se.alretra.microconf.system.model.tool.toolToolModel;

/**
 * keep track of the changed parameters in the <code>ToolModel</code> and update the <code>ToolView</code> accordingly.
 */
public class ToolViewCtrl implements IViewController, IToolViewEventListener, ToolCollection.ToolCollectionListener, IHideableTabController {
	/**
	 * Set by registerModel; init, setPercentageLimit and isHideableTabVisible need it to be
	 * non-null.
	 */
	IModel model;
	/**
	 * Each list gets only the events for its own tool kind, so a listener added to both lists
	 * receives both.
	 */
	List<IToolCtrlEventListener> tiltrotatorControllerlistenerList = new ArrayList<>();
	List<IToolCtrlEventListener> shearControllerlistenerList = new ArrayList<>();
	/**
	 * Built with this controller, which implements ToolCollectionListener and handles the *Changed
	 * callbacks below.
	 */
	ToolCollection toolCollection = new ToolCollection(this);
	/**
	 * Set by setViewShowOrHideThisTabListener; shear tab visibility is pushed only once it exists.
	 */
	private IViewShowOrHideThisTabListener iViewShowOrHideThisTabListener;

	@Override
	public int[] getRegistrationValues() {
		return null;
	}


	public void addTiltrotatorToolListener(IToolCtrlEventListener listener) {
		this.tiltrotatorControllerlistenerList.add(listener);
	}
	public void addShearControllerlistener(IToolCtrlEventListener shearControllerlistener) {
		this.shearControllerlistenerList.add(shearControllerlistener);
	}


	public void removeTiltrotatorToolListener(IToolCtrlEventListener listener) {
		this.tiltrotatorControllerlistenerList.remove(listener);
	}
	public void removeShearControllerlistener(IToolCtrlEventListener shearControllerlistener) {
		this.shearControllerlistenerList.remove(shearControllerlistener);
	}

	@Override
	public void registerModel(IModel model) {
		this.model = model;
		// Of this listener's callbacks, only parameterChanged acts; the value, alarm and model
		// callbacks do nothing.
		model.addListener(new IModelListener() {


			@Override
			public void valueChanged(int index, int value) {

			}

			@Override
			public void parameterChanged(int index, int parameterValue) {
				// A change to either visibility parameter re-evaluates the shear tab, but only
				// after a tab listener has been set.
				if (index == 124 || index == 125) {
					if (iViewShowOrHideThisTabListener != null) {
						updateHideOrShowShearToolState();
					}
				} else if (index == 65) {
					if (tiltrotatorControllerlistenerList != null) {
						sendSetSpeedMaxLimitEvent(tiltrotatorControllerlistenerList, parameterValue);
					}
				} else if (index == 96) {
					// Any nonzero value enables the second shear group, so 2 gives true and 0
					// gives false.
					sendSetShearEnabledEvent(shearControllerlistenerList, parameterValue != 0);
				}

			}

			@Override
			public void alarmChanged(Alarm alarm) {

			}

			@Override
			public void registerModel(IModel model) {

			}
		});
	}

	@Override
	public void init() {
		// The collection is loaded from the model first; then each view group gets its cloned tool
		// list before its selected tool.
		toolCollection.init(model);
		handleSelectableToolsChanged(tiltrotatorControllerlistenerList, toolCollection.getAllTiltrotatorTools());
		handleSelectableToolsChanged(shearControllerlistenerList,toolCollection.getAllShearTools());

		handelSelectedToolChanged(toolCollection.getSelectedTiltrotatorTool(), tiltrotatorControllerlistenerList);
		handelSelectedToolChanged(toolCollection.getSelectedsShearTool(), shearControllerlistenerList);

		// keep the speed limit within 100..150, otherwise reset it to 150
		if(model.getParameter(65)<100 ||
			model.getParameter(65)>150){
			// A stored 90 or 200 is rewritten to 150, while 120 is kept. This clamp runs only in
			// init.
			model.setParameter(65, 150, true);
		}
		// Views get the limit as read back after any reset.
		sendSetSpeedMaxLimitEvent(tiltrotatorControllerlistenerList,model.getParameter(65));
	}

	private void updateHideOrShowShearToolState() {
		// Without a model the tab is reported hidden.
		boolean state = false;
		// For example, 124=1 with 125=0x0001 shows the tab, while 125=0x8001 or 124=0 hides it.
		if (model != null) {
			// visible when parameter 124 is set and bit 0x8000 of parameter 125 is clear
			state =
				model.getParameter(124) != 0 &&
				(model.getParameter(125) & 0x8000) == 0;
		}
		// Only shear listeners that are IViews are shown or hidden, by their view id; the tab
		// listener must already be set.
		for (IToolCtrlEventListener listener : shearControllerlistenerList) {
			if (listener instanceof IView) {
				iViewShowOrHideThisTabListener.showMe(((IView)listener).getId(), state);
			}
		}
	}

	/**
	 * Both branches pass the tool on unchanged, so a null selection reaches listeners as null.
	 */
	private void handelSelectedToolChanged(toolToolModel tool, List<IToolCtrlEventListener> listener) {
		if(tool != null) {
			sendSelectedToolChangedEvent(listener,tool);
		} else {
			sendSelectedToolChangedEvent(listener,null);
		}
	}

	@Override
	public void setView(IView view) {

	}

	@Override
	public void setViewShowOrHideThisTabListener(IViewController.IViewShowOrHideThisTabListener iViewShowOrHideThisTabListener) {
		this.iViewShowOrHideThisTabListener = iViewShowOrHideThisTabListener;

		// Evaluates visibility right away, so the shear tab starts in the state the model gives.
		updateHideOrShowShearToolState();
	}

	@Override
	public int createNewTool(String name,boolean isTiltrotatorTool) {
		if(isTiltrotatorTool) {
			toolCollection.createTiltrotatorTool();
		}
		else {
			toolCollection.createShearTool();
		}
		// Always returns 0, whichever kind of tool is created.
		return 0;
	}

	@Override
	public void setToolName(int toolIndex,String name) {
		// Names are stored in upper case, so "blade" becomes "BLADE".
		toolCollection.setToolName(toolIndex, name.toUpperCase());
	}

	@Override
	public void setToolParameter(int toolIndex, int toolParameterIndex, int value) {
		// toolIndex is the absolute index the views send, such as ShearToolSettingsPanel's
		// selectedToolAbsoluteIndex.
		toolCollection.setToolParameter(toolIndex, toolParameterIndex, value);
	}

	@Override
	public void removeTool(int toolIndex) {
		toolCollection.removeTool(toolIndex);
	}

	@Override
	public void setSelectedTool(int selectedToolIndex, boolean isTiltrotatorTool) {
		if(isTiltrotatorTool) {
			toolCollection.setSelectedTiltrotatorTool(selectedToolIndex);
		}else {
			toolCollection.setSelectedShearTool(selectedToolIndex);
		}
	}

	private void handleSelectableToolsChanged(List<IToolCtrlEventListener> listener,List<toolToolModel> toolModels ) {
		// Listeners get a new list of clone() results instead of the collection's own instances,
		// and all listeners in the group share this one list.
		List<toolToolModel> clonedList = new ArrayList<>();
		for(toolToolModel abstractToolModel:toolModels) {
			clonedList.add(abstractToolModel.clone());
		}
		sendSetSelectableToolEvent(listener, clonedList);
	}

	@Override
	public void tiltrotatorSelectedToolChanged() {
		// A selection change resends the tool list as well as the selected tool; a collection
		// change resends only the list.
		handleSelectableToolsChanged(tiltrotatorControllerlistenerList,toolCollection.getAllTiltrotatorTools());
		handelSelectedToolChanged(toolCollection.getSelectedTiltrotatorTool(), tiltrotatorControllerlistenerList);
	}


	@Override
	public void tiltrotatorToolCollectionChanged() {
		handleSelectableToolsChanged(tiltrotatorControllerlistenerList,toolCollection.getAllTiltrotatorTools());
	}

	@Override
	public void swapPlaces(int index1, int index2){
		toolCollection.swap(index1, index2);
	}


	@Override
	public void shearToolCollectionChanged() {
		handleSelectableToolsChanged(shearControllerlistenerList,toolCollection.getAllShearTools());
	}

	@Override
	public void shearSelectedToolChanged() {
		handleSelectableToolsChanged(shearControllerlistenerList,toolCollection.getAllShearTools());
		handelSelectedToolChanged(toolCollection.getSelectedsShearTool(), shearControllerlistenerList);
	}

	@Override
	public void focusReceived(boolean tiltrotatorToolSettings) {
	}

	@Override
	public void setPercentageLimit(int value) {
		// Writes the value without a range check and sends no speed-limit event itself. Views
		// learn the new limit only if the model reports parameter 65 through parameterChanged.
		model.setParameter(65, value, true);
	}

	private void sendSetSelectableToolEvent(List<IToolCtrlEventListener> listeners,List<toolToolModel> toolModels) {
		for (IToolCtrlEventListener iToolCtrlEventListener : listeners) {
			iToolCtrlEventListener.setSelectableTool(toolModels);
		}
	}

	private void sendSelectedToolChangedEvent(List<IToolCtrlEventListener> listeners,toolToolModel toolModel) {
		for (IToolCtrlEventListener iToolCtrlEventListener : listeners) {
			iToolCtrlEventListener.selectedToolChanged(toolModel);
		}
	}

	private void sendSetSpeedMaxLimitEvent(List<IToolCtrlEventListener> listeners,int max) {
		for (IToolCtrlEventListener iToolCtrlEventListener : listeners) {
			iToolCtrlEventListener.setSpeedMaxLimit(max);
		}
	}

	private void sendSetShearEnabledEvent(List<IToolCtrlEventListener> listeners, boolean enabled) {
		for (IToolCtrlEventListener iToolCtrlEventListener : listeners) {
			iToolCtrlEventListener.setShearEnabled(enabled);
		}
	}

	@Override
	public boolean isHideableTabVisible() {
		// Uses the same rule as updateHideOrShowShearToolState, but requires registerModel to have
		// run.
		return model.getParameter(124) != 0  &&
		(model.getParameter(125) & 0x8000) == 0;
	}

	@Override
	public String getId() {
		// Returns the id of the first shear listener that is an IView, or null when there is none.
		for (IToolCtrlEventListener listener : shearControllerlistenerList) {
			if (listener instanceof IView) {
				return ((IView) listener).getId();
			}
		}
		return null;
	}
}
