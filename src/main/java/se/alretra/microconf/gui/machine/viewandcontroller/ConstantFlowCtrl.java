/*
 * Builds the settings tab for constant flow: an enable checkbox, four output checkboxes with
 * warning labels beside them, a warning text and an LED that shows whether the function is active.
 * After a model is registered, parameter changes drive everything. Changes to 78–82 write back
 * which joystick button holds the constant flow function. A change to 219 shows or hides the tab.
 * Changes to 125, 180 and 219 re-check which output checkboxes may be ticked. Value 73 lights the
 * LED. registerModel and setViewShowOrHideThisTabListener must both run before parameter events
 * arrive, since the handlers use the model and the listener without null checks.
 */
package se.alretra.microconf.gui.machine.viewandcontroller;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.IOJoystickPanel;
import se.alretra.microconf.gui.components.LedRadioButton;
import se.alretra.microconf.gui.components.MpCheckBox;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.Version;

public class ConstantFlowCtrl extends JPanel implements LanguageManager.ILanguageListener, IModelListener, IView, IViewController, IHideableTabController {

	private static final long	serialVersionUID	= -8238745994397238968L;
	/**
	 * Fixed to "constantFlow". The same id is passed to every showMe call, so the tab controller
	 * can match this view.
	 */
	private final String		id;
	private IModel				model;
	private IViewShowOrHideThisTabListener	listener;

	
	/**
	 * Titled panel that holds the output checkboxes in column 0 and their warning labels in column
	 * 2, one row per output.
	 */
	private final JPanel panelAffectedFunctions;
	private final MpCheckBox checkBoxExtra1;
	private final MpCheckBox checkBoxExtra2;
	private final MpCheckBox checkBoxPwm5;
	private final MpCheckBox checkBoxPwm6;
	
	
	private final JCheckBox		chckbxEnable;
	private final JRadioButton	rdbtnActive;
	private final JLabel		lblActive;
	private final Component		horizontalGlue;
	private final JTextPane		textPane;
	private final JLabel lblExtra1DisabledWarning;
	private final JLabel lblPwm5DisabledWarning;
	private final JLabel lblPwm6DisabledWarning;
	/**
	 * Neither PWM6 label is added in the constructor. updateCheckboxEnabledState puts exactly one
	 * of them into cell 2 3.
	 */
	private final JLabel lblPwm6EnabledWarning;
	private final JLabel lblExtra2DisabledWarning;
	
	public ConstantFlowCtrl(GlassPane overlay, JFrame frame) {
		id = "constantFlow";
		final ImageIcon unselectedIcon = new ImageIcon(IOJoystickPanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
		final ImageIcon selectedIcon = new ImageIcon(IOJoystickPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));

		// Rows 0 to 3 hold the hint and warning text, the enable checkbox, the outputs panel and
		// the active indicator, in that order.
		setLayout(new MigLayout("", "[grow]", "[][][][]"));

		UserHintTooltipLable lblNewLabel = new UserHintTooltipLable(null);
		add(lblNewLabel, "flowx,cell 0 0");
		
		 chckbxEnable = new MpCheckBox("unlock.funcConstantFlow.safetyEnable", ParameterAbstraction.CONSTANT_FLOW_SETTINGS.enabled, true);
		add(chckbxEnable, "flowx,cell 0 1");
		
		 panelAffectedFunctions = new JPanel();
		panelAffectedFunctions.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(panelAffectedFunctions, "cell 0 2,grow");
		panelAffectedFunctions.setLayout(new MigLayout("", "[][][grow]", "[][][][][][grow]"));
		
		 checkBoxExtra1 = new MpCheckBox("EXTRA 1", ParameterAbstraction.CONSTANT_FLOW_SETTINGS.extra1, false);
		panelAffectedFunctions.add(checkBoxExtra1, "cell 0 0");
		
		 checkBoxExtra2 = new MpCheckBox("EXTRA 2", ParameterAbstraction.CONSTANT_FLOW_SETTINGS.extra2, false);
		panelAffectedFunctions.add(checkBoxExtra2, "cell 0 1");
		
		 checkBoxPwm5 = new MpCheckBox("PWM5", ParameterAbstraction.CONSTANT_FLOW_SETTINGS.pwm5, false);
		panelAffectedFunctions.add(checkBoxPwm5, "cell 0 2");
		
		 lblExtra1DisabledWarning= new JLabel("");
		panelAffectedFunctions.add(lblExtra1DisabledWarning, "cell 2 0");
		
		 lblPwm5DisabledWarning= new JLabel("");
		panelAffectedFunctions.add(lblPwm5DisabledWarning, "cell 2 2");
		
		 checkBoxPwm6 = new MpCheckBox("PWM6", ParameterAbstraction.CONSTANT_FLOW_SETTINGS.pwm6, false);
		panelAffectedFunctions.add(checkBoxPwm6, "cell 0 3");
		
		 lblPwm6DisabledWarning= new JLabel("");
		 lblPwm6EnabledWarning= new JLabel("");
		
		 lblExtra2DisabledWarning= new JLabel("");
		panelAffectedFunctions.add(lblExtra2DisabledWarning, "cell 2 1");
		
		
		 // The glue comes first in the flowx cell 0 3, so the label and LED after it are pushed to
		 // the right edge.
		 horizontalGlue = Box.createHorizontalGlue();
		add(horizontalGlue, "flowx,cell 0 3");
		
		lblActive = new JLabel("Active");
		add(lblActive, "cell 0 3");
		
		rdbtnActive = new LedRadioButton("", unselectedIcon, selectedIcon);
		rdbtnActive.setIcon(unselectedIcon);
		add(rdbtnActive, "cell 0 3");
		
		 textPane = new JTextPane();
		textPane.setEditable(false);
		textPane.setBackground(SystemColor.menu);
		add(textPane, "cell 0 0,growx");
		// Called once here so every label and the border title have text before any language event
		// arrives. Registering afterwards keeps them in step with later language switches.
		languageChanged(LanguageManager.getLanguage());
		
		LanguageManager.registerListener(this);

	}

	@Override
	public void registerModel(IModel newModel) {
		// Listener registration comes first, then the inverted pairing of 219 with 220 is set on
		// the model.
		model = newModel;
		newModel.addListener(this);
		model.addInvertedParameter(219, 220);
	}
	
	@Override
	public void setViewShowOrHideThisTabListener(IViewShowOrHideThisTabListener listener) {
		this.listener = listener;
		// The tab starts hidden. It is only shown later, when parameter 219 changes and
		// constantFlowLocked returns true.
		listener.showMe(id, false);
	}

	@Override
	public String getTitle() {
		return "unlock.funcConstantFlow";
	}

	@Override
	public boolean isHideableTabVisible() {
		// Needs a registered model, because the model field is passed straight through.
		return modelLogic.constantFlowLocked(model);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void init() {
	}

	@Override
	public void setView(IView view) {
	}

	@Override
	public void parameterChanged(int index, int value) {
		switch (index) {
			case 78:
			case 79:
			case 80:
			case 81:
			case 82:
				// Only when the firmware version offers constant flow does a change to any button
				// assignment recompute the owning button and store it. For example, if parameter
				// 80 now holds the function, index 4 is written.
				if (Version.isAvailableConstantFlow()) {
					model.setSubParameter(ParameterAbstraction.CONSTANT_FLOW_SETTINGS.constantFlowButtonIndex, getSelectedButtonIndex());
				}
				break;
				
				
				
			case 219:
				listener.showMe(id, modelLogic.constantFlowLocked(model));
				// falls through to refresh the checkbox states
			case 125:
			case 180:
				this.updateCheckboxEnabledState();
				break;
				

		}
	}

	
	/**
	 * Recomputes from the model each time, so the result does not depend on which parameter
	 * triggered the call. An output checkbox is enabled only while both that output and constant
	 * flow itself are on.
	 */
	private void updateCheckboxEnabledState() {
		final boolean pwm5Enabled = model.getSubParameter( ParameterAbstraction.CAT_PWM_INFO.pwm5Enabled)!=0;
		final boolean pwm6Enabled = model.getSubParameter( ParameterAbstraction.CAT_PWM_INFO.pwm6Enabled)!=0;
		// The PWM feeder counts as enabled only if PWM5 is also enabled. With the feeder flag set
		// but PWM5 off, EXTRA 1 and EXTRA 2 stay disabled and show their warnings.
		final boolean pwmFeederEnabled = model.getSubParameter(ParameterAbstraction.PWM_FEEDER_INFO.pwmFeederenabled)!=0 && pwm5Enabled;
		final boolean constantFlowEnabled = model.getSubParameter(ParameterAbstraction.CONSTANT_FLOW_SETTINGS.enabled)!=0;
		
		this.checkBoxExtra1.setEnabled(pwmFeederEnabled && constantFlowEnabled);
		this.checkBoxExtra2.setEnabled(pwmFeederEnabled&& constantFlowEnabled);
		this.checkBoxPwm5.setEnabled(pwm5Enabled&& constantFlowEnabled);
		this.checkBoxPwm6.setEnabled(pwm6Enabled&& constantFlowEnabled);	
		
		// The warnings depend only on whether the output is on, not on the constant flow flag, so
		// they stay visible even while constant flow is disabled.
		this.lblExtra1DisabledWarning.setVisible(!pwmFeederEnabled);
		this.lblExtra2DisabledWarning.setVisible(!pwmFeederEnabled);
		this.lblPwm5DisabledWarning.setVisible(!pwm5Enabled);		
		
		
		// The opposite label is removed first so cell 2 3 never holds both. Adding a label that is
		// already present moves it rather than duplicating it.
		if(pwm6Enabled){
			panelAffectedFunctions.remove(this.lblPwm6DisabledWarning);
			panelAffectedFunctions.add(this.lblPwm6EnabledWarning, "cell 2 3");

		}else{
			panelAffectedFunctions.remove(lblPwm6EnabledWarning);
			panelAffectedFunctions.add(lblPwm6DisabledWarning, "cell 2 3");

		}
	}

	/**
	 * Returns 0 when no assignment matches. Checks run in the order 79, 81, 78, 80, 82, and a
	 * later match overwrites an earlier one. So if 79 and 80 both match, the result is 4, not 1.
	 */
	private int getSelectedButtonIndex() {
		final int user1Mask = 31;
		int index = 0;
		final int constantFlow = 28;
		// Only the low five bits of each assignment parameter are compared with the constant flow
		// code.
		if ((model.getParameter(79) & user1Mask) == constantFlow) {
			index = 1;
		}
		if ((model.getParameter(81) & user1Mask) == constantFlow) {
			index = 2;
		}
		if ((model.getParameter(78) & user1Mask) == constantFlow) {
			index = 3;
		}
		if ((model.getParameter(80) & user1Mask) == constantFlow) {
			index = 4;
		}
		if ((model.getParameter(82) & user1Mask) == constantFlow) {
			index = 5;
		}
		return index;
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		((TitledBorder) this.panelAffectedFunctions.getBorder()).setTitle(LanguageManager.getLanguage().getString("machine.speed.selections"));
		
		textPane.setText(LanguageManager.getLanguage().getString("unlock.funcConstantFlow.warning"));
		// The label text joins two translated strings with a space, the function name followed by
		// the "active" word.
		this.lblActive.setText(LanguageManager.getLanguage().getString("unlock.funcConstantFlow") + " " + LanguageManager.getLanguage().getString("tiltrot.tabs.feederswap.activeborder"));
		
		
		lblExtra1DisabledWarning.setText(LanguageManager.getLanguage().getString("unlock.funcConstantFlow.pwmFeederDisabledMsg"));
		lblExtra2DisabledWarning.setText(LanguageManager.getLanguage().getString("unlock.funcConstantFlow.pwmFeederDisabledMsg"));
		lblPwm5DisabledWarning.setText(LanguageManager.getLanguage().getString("unlock.funcConstantFlow.pwm5DisabledMsg"));
		lblPwm6DisabledWarning.setText(LanguageManager.getLanguage().getString("unlock.funcConstantFlow.pwm6DisabledMsg"));
		lblPwm6EnabledWarning.setText(LanguageManager.getLanguage().getString("unlock.funcConstantFlow.pwm6EnabledMsg"));
		
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public int[] getRegistrationValues() {
		if (Version.isAvailableConstantFlow()) {
			// Subscribes to value 73 only when the version supports constant flow. Otherwise it
			// returns an empty array.
			return new int[] { 73 };
		} else {
			return new int[] {};
		}
	}

	@Override
	public void valueChanged(int index, int value) {
		switch (index) {
			case 73:
				// Only bit 0 of value 73 drives the LED, and any other bits are ignored. For
				// example, 0x03 lights it and 0x02 does not.
				rdbtnActive.setSelected((value & 0x01) != 0);
				break;
		}
	}

	@Override
	public void reset() {
	}

	@Override
	public void alarmChanged(Alarm alarm) {
	}

}
