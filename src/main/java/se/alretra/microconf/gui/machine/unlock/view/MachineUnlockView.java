/*
 * Builds the Swing panel of the unlock tab and refreshes it whenever the controller reports a
 * lock-related change. initGui creates an UnlockPanel for each of thirteen functions, registers
 * the controller as a listener on each one, and places nine of them in a MigLayout grid.
 * updateState re-reads the panel values, then adds or removes the optional panels based on Version
 * checks and model sub parameters. This means the set of visible panels can change on each
 * refresh. While crawler PWM 5-6 is shown and unlocked, most of the other panels are disabled.
 */
package se.alretra.microconf.gui.machine.unlock.view;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.UnlockPanel;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.machine.unlock.controller.MachineUnlockControllerEventListener;
import se.alretra.microconf.gui.machine.unlock.controller.MachineUnlockViewEventListener;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.UnlockFunction;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.Version;

public class MachineUnlockView implements IView, MachineUnlockControllerEventListener {
	
	/**
	 * Root container: built by initGui, which the constructor calls, and returned by getComponent.
	 */
	private JPanel viewPanel;
	private static final long serialVersionUID = -1137673278690930534L;

	private IModel model;
	
	/**
	 * Registered as the listener on every panel in initGui and fixed for the life of the view.
	 */
	private final MachineUnlockViewEventListener controller;
	
	/**
	 * The CAN controls, auto control, constant flow and crawler 5-6 panels are not placed by
	 * initGui; they appear only when updateState adds them.
	 */
	private UnlockPanel unlockCrawler3_4Panel;
	private UnlockPanel machine3_4Panel;
	private UnlockPanel unlockWheelPanel;
	private UnlockPanel unlockShearPanel;
	private UnlockPanel unlockLogicPanel;
	private UnlockPanel unlockPwm5_6Panel;
	private UnlockPanel unlockCrawler5_6Panel;
	private UnlockPanel unlockPWM2Panel;
	private UnlockPanel unlockCrawler7_8Panel;
	private UnlockPanel machine7_8Panel;
	private UnlockPanel unlockAutoControlPanel;
	private UnlockPanel unlockConstantFlowPanel;
	private UnlockPanel unlockCanControlsPanel;


	public MachineUnlockView(MachineUnlockViewEventListener controller) {
		super();
		this.controller= controller;
		initGui();

	}
	
	/**
	 * The grid order comes only from the cell constraints, not from the order of construction.
	 * Rows 0 to 8 of column 0 hold shear, PWM 2, wheel, crawler 3-4, machine 3-4, PWM 5-6, crawler
	 * 7-8, machine 7-8 and logic.
	 */
	public void initGui(){

		viewPanel = new JPanel();
		// Two columns, with the second one growing, and thirteen rows, with only the first one
		// growing. Rows 9 to 11 and cell 1 0 are left for the panels that updateState adds.
		viewPanel.setLayout(new MigLayout("", "[left][grow]", "[grow][][][][][][][][][][][][]"));
		
		unlockCrawler3_4Panel = new UnlockPanel("unlock.func1", UnlockFunction.CRAWLER, "PWM 3-4", false, "description.machine.unlock.crawler.pwm3_4"); //$NON-NLS-1$ //$NON-NLS-2$
		unlockCrawler3_4Panel.addListener(controller);
		viewPanel.add(unlockCrawler3_4Panel, "cell 0 3,grow"); //$NON-NLS-1$
		
		// Created without a grid cell; updateState decides whether it is shown.
		unlockCanControlsPanel = new UnlockPanel("unlock.canControls", UnlockFunction.CAN_CONTROLS, null, false, "description.machine.unlock.canControls"); //$NON-NLS-1$
		unlockCanControlsPanel.addListener(controller);
		
		unlockWheelPanel = new UnlockPanel("unlock.func5", UnlockFunction.WHEEL, "PWM 3", false, "description.machine.unlock.wheelControl"); //$NON-NLS-1$
		unlockWheelPanel.addListener(controller);
		viewPanel.add(unlockWheelPanel, "cell 0 2,grow"); //$NON-NLS-1$
		
		unlockShearPanel = new UnlockPanel("unlock.func3", UnlockFunction.SHEAR, "PWM 1-2", false, "description.machine.unlock.Shear"); //$NON-NLS-1$ //$NON-NLS-2$
		unlockShearPanel.addListener(controller);
		machine3_4Panel = new UnlockPanel("unlock.func2", UnlockFunction.EXPANSION, "PWM 3-4", false, "description.machine.unlock.machineFunction.pwm3_4"); //$NON-NLS-1$ //$NON-NLS-2$
		machine3_4Panel.addListener(controller);
		viewPanel.add(machine3_4Panel, "cell 0 4,grow"); //$NON-NLS-1$
		viewPanel.add(unlockShearPanel, "cell 0 0,grow"); //$NON-NLS-1$
		unlockPwm5_6Panel = new UnlockPanel("unlock.func4", UnlockFunction.CATPWM, "PWM 5-6", false, "description.machine.unlock.joystickEmulation"); //$NON-NLS-1$ //$NON-NLS-2$
		unlockPwm5_6Panel.addListener(controller);
		machine7_8Panel = new UnlockPanel("unlock.func2", UnlockFunction.EXPANSION_EM, "PWM 7-8", false, "description.machine.unlock.machineFunction.pwm7_8"); //$NON-NLS-1$ //$NON-NLS-2$
		machine7_8Panel.addListener(controller);
		unlockCrawler7_8Panel = new UnlockPanel("unlock.func1", UnlockFunction.CRAWLER_EXPANSION_MODULE, "PWM 7-8", false, "description.machine.unlock.crawler.pwm7_8"); //$NON-NLS-1$ //$NON-NLS-2$
		unlockCrawler7_8Panel.addListener(controller);
		viewPanel.add(unlockCrawler7_8Panel, "cell 0 6,grow"); //$NON-NLS-1$
		// Uses growx instead of grow, so this panel stretches horizontally only.
		viewPanel.add(unlockPwm5_6Panel, "cell 0 5,growx"); //$NON-NLS-1$
		
		unlockLogicPanel = new UnlockPanel("unlock.func6", UnlockFunction.LOGIC, null, false, "description.machine.unlock.logic"); //$NON-NLS-1$
		unlockLogicPanel.addListener(controller);
		viewPanel.add(unlockLogicPanel, "cell 0 8,grow"); //$NON-NLS-1$
		
		unlockPWM2Panel = new UnlockPanel("unlock.func2", UnlockFunction.PWM2, " PWM 2", false, "description.machine.unlock.machineFunction.pwm2"); //$NON-NLS-1$
		unlockPWM2Panel.addListener(controller);
		viewPanel.add(unlockPWM2Panel, "cell 0 1,grow"); //$NON-NLS-1$
		viewPanel.add(machine7_8Panel, "cell 0 7,grow"); //$NON-NLS-1$
		
		unlockAutoControlPanel = new UnlockPanel("unlock.autoControl", UnlockFunction.AUTO_CONTROL, null, false, "description.machine.unlock.autoControl"); //$NON-NLS-1$
		unlockAutoControlPanel.addListener(controller);
		
		unlockConstantFlowPanel = new UnlockPanel("unlock.funcConstantFlow", UnlockFunction.CONSTANT_FLOW, null, false, "description.machine.unlock.constantFlow"); //$NON-NLS-1$
		unlockConstantFlowPanel.addListener(controller);
		
		// Uses the same description key as the PWM 5-6 panel.
		unlockCrawler5_6Panel = new UnlockPanel("unlock.func1", UnlockFunction.CRAWLER_PWM_5_6, "PWM 5-6", false, "description.machine.unlock.joystickEmulation"); //$NON-NLS-1$ //$NON-NLS-2$
		unlockCrawler5_6Panel.addListener(controller);
		
	}

	@Override
	public String getTitle() {
		return "machine.tabs.unlock"; //$NON-NLS-1$
	}

	@Override
	public void reset() {

	}

	@Override
	public JComponent getComponent() {
		return viewPanel;
	}

	@Override
	public String getId() {
		return "unlock"; //$NON-NLS-1$
	}


	/**
	 * Every panel's values are refreshed first, including the panels that are currently hidden.
	 * After that, each optional panel is placed in its fixed cell or removed from the grid.
	 */
	@Override
	public void updateState(IModel model) {
		unlockCrawler3_4Panel.initCurrentValues();
		machine3_4Panel.initCurrentValues();
		unlockWheelPanel.initCurrentValues();
		unlockShearPanel.initCurrentValues();
		unlockLogicPanel.initCurrentValues();
		unlockPwm5_6Panel.initCurrentValues();
		unlockPWM2Panel.initCurrentValues();
		unlockAutoControlPanel.initCurrentValues();
		unlockConstantFlowPanel.initCurrentValues();
		unlockCrawler5_6Panel.initCurrentValues();
		
		unlockCanControlsPanel.initCurrentValues();
		// If the expansion module software is out of date, both PWM 7-8 panels are removed and not
		// refreshed. Otherwise they are refreshed and shown in rows 6 and 7.
		if(Version.expansionModuleCMSoftwareIsOutOfDate()){
			showEmCrawlerUnlockPanel(false);
		}
		else{
			unlockCrawler7_8Panel.initCurrentValues();
			machine7_8Panel.initCurrentValues();
			showEmCrawlerUnlockPanel(true);
		}
		// Auto control and constant flow follow the same pattern: they are shown in rows 9 and 10
		// when their Version check passes and removed otherwise.
		if (Version.isAvailableCanRemoteControl()){
			viewPanel.add(unlockAutoControlPanel, "cell 0 9,grow"); //$NON-NLS-1$
			unlockAutoControlPanel.initCurrentValues();
		}
		else{
			viewPanel.remove(unlockAutoControlPanel);
		}
		if (Version.isAvailableConstantFlow()){
			viewPanel.add(unlockConstantFlowPanel, "cell 0 10,grow"); //$NON-NLS-1$
		}
		else{
			viewPanel.remove(unlockConstantFlowPanel);
		}
		// Showing the crawler 5-6 panel in row 11 needs both the version check and a valid value
		// for the crawler PWM 5-6 enabled sub parameter.
		if (Version.isAvailableCrawlerPwm56() && model.subParameterBooleanHasValidValue(ParameterAbstraction.CRAWLER_PWM_5_6_SETTINGS.enabled)) {
			viewPanel.add(unlockCrawler5_6Panel, "cell 0 11,grow"); //$NON-NLS-1$
			if (model != null) {
				// While crawler PWM 5-6 is unlocked, the panels below are disabled; PWM 5-6, CAN
				// controls and the crawler 5-6 panel are left alone. This matches the controller,
				// which locks everything except CATPWM. Enabled state is set only on this path, so
				// it keeps its last value when the crawler 5-6 panel is hidden.
				boolean enable = !modelLogic.crawlerPwm56Unlocked(model);
				
				unlockWheelPanel.setEnabled(enable);
				unlockCrawler3_4Panel.setEnabled(enable);
				machine3_4Panel.setEnabled(enable);
				unlockWheelPanel.setEnabled(enable);
				unlockShearPanel.setEnabled(enable);
				unlockLogicPanel.setEnabled(enable);
				unlockPWM2Panel.setEnabled(enable);
				unlockCrawler7_8Panel.setEnabled(enable);
				machine7_8Panel.setEnabled(enable);
				unlockAutoControlPanel.setEnabled(enable);
				unlockConstantFlowPanel.setEnabled(enable);
			}
		}
		else{
			viewPanel.remove(unlockCrawler5_6Panel);
		}
		// CAN controls goes in column 1 beside the shear panel. It needs a valid value for the CAN
		// controls active sub parameter as well as the version check.
		if (Version.isAvailableCanControls() && model.subParameterBooleanHasValidValue(ParameterAbstraction.CAN_CONTROLS_SETTINGS.active)){
			viewPanel.add(unlockCanControlsPanel, "cell 1 0,grow");
		}
		else{
			viewPanel.remove(unlockCanControlsPanel);
		}

	}

	/**
	 * The two 7-8 panels are added or removed together, always in rows 6 and 7, so they come back
	 * in the same place.
	 */
	private void showEmCrawlerUnlockPanel(boolean show){
		if(show){
			viewPanel.add(unlockCrawler7_8Panel, "cell 0 6,grow"); //$NON-NLS-1$
			viewPanel.add(machine7_8Panel, "cell 0 7,grow"); //$NON-NLS-1$
		}
		else{
			viewPanel.remove(unlockCrawler7_8Panel);
			viewPanel.remove(machine7_8Panel);
		}
	}
	
	
}
