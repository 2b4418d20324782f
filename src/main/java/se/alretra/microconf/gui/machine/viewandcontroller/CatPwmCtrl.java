/*
 * Tab for the two PWM outputs, 5 and 6, that packs its settings into bits of model parameters and
 * unpacks them again. Parameter 180 holds the two enable bits (values 2 and 4), a six-bit deadband
 * at bits 3–8 and a six-bit max-minus-50 at bits 9–14. Parameter 125 holds the feeder flag at bit
 * 15 and the feeder direction at bit 14. Widget handlers read the current word, change only their
 * bits and write it back, while parameterChanged for 180, 125 or 63 reruns init to reload every
 * widget. Values 64 and 65 feed the read-only duty fields, and modelInitialized hides controls the
 * connected version lacks.
 */
package se.alretra.microconf.gui.machine.viewandcontroller;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Bindings;

import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.MpCheckBox;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.components.ValueSlider;
import se.alretra.microconf.gui.components.dialog.DialogManager;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ModelChangeListener;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.Version;

public class CatPwmCtrl extends JPanel implements LanguageManager.ILanguageListener, IModelListener, ValueSlider.Listener, IView, IViewController,
		IHideableTabController, ModelChangeListener {

	private static final long serialVersionUID = -4429394089138616646L;
	/**
	 * Assigned only in registerModel; the checkbox listeners, actions, slider callbacks and init
	 * all dereference it, so registerModel must run before any of them.
	 */
	private IModel model;
	private final JTextField dutyPwm5Value;
	private final JTextField dutyPwm6Value;
	private final ValueSlider startSlider;
	private final ValueSlider stopSlider;
	private final JCheckBox pwm5Checkbox;
	private final JCheckBox pwm6Checkbox;
	private JLabel pwmDirectionLabel;
	private JLabel activatePwm5Label;
	private JLabel activatePwm6Label;
	private JLabel startLabel;
	private JLabel stopLabel;
	private final ButtonGroup directionGroup = new ButtonGroup();
	private JRadioButton directionA;
	private JRadioButton directionB;
	private final DirectionAction directionAction = new DirectionAction();
	private final FeederAction feederAction = new FeederAction();
	private JCheckBox pwm5AsFeederCheckbox;
	private JPanel panel_1;
	private JSeparator separator_2;
	private JCheckBox chckbxSafetyValve;
	/**
	 * Stored by setViewShowOrHideThisTabListener; parameterChanged calls it for index 180, so it
	 * must be set before that parameter changes.
	 */
	private IViewController.IViewShowOrHideThisTabListener listener;
	private String id;
	private JLabel lblAnvndSkerhetsblock;
	private JLabel lblNewLabel;
	private MpCheckBox checkBox;
	private UserHintTooltipLable userHintTooltipLable;
	private ValueSlider minSlider;
	private JLabel lblMin;
	private JLabel lblA;
	private JLabel lblNewLabel_1;
	private JLabel lblNewLabel_2;
	private MpCheckBox mpchckbxReversePwmPolarity;
	private UserHintTooltipLable hintReversePolarity;

	public CatPwmCtrl(GlassPane overlay, final JFrame frame) {
		// Registers for modelInitialized, which is where checkVersion hides version-dependent
		// controls.
		Main.addModelChangeListener(this);
		id = "cat_pwm";
		setLayout(new MigLayout("", "[][100px][138.00][][]", "[][][][][][16.00][][][]"));

		pwm5Checkbox = new JCheckBox();
		pwm5Checkbox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				// Reads the whole parameter 180 word so that only bit value 2 (PWM5 enable)
				// changes; the other flag and both slider fields are written back untouched.
				int value = model.getParameter(180);
				// The warning appears only when the box becomes ticked while the bit is still
				// clear in the model; when init ticks it to mirror a bit that is already set, no
				// dialog appears and the same word is written back.
				if (evt.getStateChange() == ItemEvent.SELECTED && (value & 2) != 2) {
					if (DialogManager.userWarning(frame, "common.pwm_warning", false) != DialogManager.WarningResult.YES) {
						// Unticking fires this listener again with a deselect event, which writes
						// the word with the bit cleared.
						pwm5Checkbox.setSelected(false);
						return;
					}
				}
				// Example: word 0b110 with the box unticked becomes 0b100, which keeps PWM6
				// enabled.
				value &= ~2;
				value |= (evt.getStateChange() == ItemEvent.SELECTED) ? 2 : 0;
				model.setParameter(180, value, true);
			}
		});
		add(pwm5Checkbox, "cell 0 0");

		activatePwm5Label = new JLabel();
		add(activatePwm5Label, "flowx,cell 1 0,alignx left");

		pwm6Checkbox = new JCheckBox();
		pwm6Checkbox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				int value = model.getParameter(180);
				// Same flow as the PWM5 listener, but on bit value 4.
				if (evt.getStateChange() == ItemEvent.SELECTED && (value & 4) != 4) {
					if (DialogManager.userWarning(frame, "common.pwm_warning", false) != DialogManager.WarningResult.YES) {
						pwm6Checkbox.setSelected(false);
						return;
					}
				}
				value &= ~4;
				value |= (evt.getStateChange() == ItemEvent.SELECTED) ? 4 : 0;
				model.setParameter(180, value, true);
			}
		});
		dutyPwm5Value = new JTextField();
		dutyPwm5Value.setEditable(false);
		add(dutyPwm5Value, "cell 2 0");
		dutyPwm5Value.setColumns(4);

		// Its action is FeederAction, and its enabled state follows pwm5Checkbox through
		// initDataBindings; the text given here is replaced in languageChanged.
		pwm5AsFeederCheckbox = new JCheckBox("dd");
		pwm5AsFeederCheckbox.setAction(feederAction);
		add(pwm5AsFeederCheckbox, "cell 3 0");

		pwmDirectionLabel = new JLabel();
		add(pwmDirectionLabel, "flowx,cell 4 0,aligny center");
		add(pwm6Checkbox, "cell 0 1");

		activatePwm6Label = new JLabel();
		add(activatePwm6Label, "cell 1 1,alignx left");
		dutyPwm6Value = new JTextField();
		dutyPwm6Value.setEditable(false);
		add(dutyPwm6Value, "cell 2 1");
		dutyPwm6Value.setColumns(4);

		chckbxSafetyValve = new JCheckBox();
		add(chckbxSafetyValve, "cell 0 2");
		// Shares FeederAction with the feeder checkbox; the action tells the two apart by event
		// source.
		chckbxSafetyValve.setAction(feederAction);

		lblAnvndSkerhetsblock = new JLabel();
		// This text is overwritten by languageChanged from the string table.
		lblAnvndSkerhetsblock.setText("Anv\u00E4nd s\u00E4kerhetsblock");
		add(lblAnvndSkerhetsblock, "cell 1 2");

		checkBox = new MpCheckBox("machine.pwm.preforme_startup_sequence", ParameterAbstraction.PWM_FEEDER_INFO.pwmStartupProcedureDisabled, true,
				true);

		lblNewLabel = new UserHintTooltipLable("description.machine.joystickemulation.usesafetyvalve");
		add(lblNewLabel, "cell 3 2");
		add(checkBox, "cell 0 3 3 1");

		userHintTooltipLable = new UserHintTooltipLable("description.machine.joystickemulation.perform.startup");
		add(userHintTooltipLable, "cell 3 3");

		mpchckbxReversePwmPolarity = new MpCheckBox("machine.pwm.reverse_pwm_polarity", ParameterAbstraction.CAT_PWM_POLARITY_SETTINGS.enabled, true,
				false);
		mpchckbxReversePwmPolarity.setText("Reverse PWM Polarity");
		add(mpchckbxReversePwmPolarity, "cell 0 4 3 1");

		hintReversePolarity = new UserHintTooltipLable("machine.pwm.reverse_pwm_polarity_hint");
		add(hintReversePolarity, "cell 3 4");

		separator_2 = new JSeparator();
		add(separator_2, "cell 0 5 5 1,growx");

		panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Gr\u00E4nsv\u00E4rden PWM signal", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		add(panel_1, "cell 0 6 4 1,grow");
		panel_1.setLayout(new MigLayout("", "[][][][][][][8.00][][]", "[][][][]"));

		startLabel = new JLabel();
		panel_1.add(startLabel, "cell 0 1,alignx right");
		
		lblA = new UserHintTooltipLable("description.machine.joystickemulation.signal.deadband");
		panel_1.add(lblA, "cell 8 1");
		
		lblNewLabel_1 = new UserHintTooltipLable("description.machine.joystickemulation.signal.min");
		panel_1.add(lblNewLabel_1, "cell 8 2");
		// The max slider spans 50–98 % and is stored as the value minus 50 in six bits, so 98
		// stores 48.
		stopSlider = new ValueSlider(null, 50, 98, "%");

		panel_1.add(stopSlider, "cell 1 3 7 1,growx");
		stopSlider.addValueListener(this);
		// The deadband slider spans 0–48 %, which fits the six-bit field at bits 3–8.
		startSlider = new ValueSlider(null, 0, 48, "%");
		panel_1.add(startSlider, "cell 1 1 7 1,growx");

		startSlider.addValueListener(this);

		lblMin = new JLabel();
		lblMin.setText("Min");
		panel_1.add(lblMin, "cell 0 2,alignx right");

		// Disabled because it only displays 100 minus the max slider, a value set in init.
		minSlider = new ValueSlider(null, 0, 48, "%");
		minSlider.setEnabled(false);
		panel_1.add(minSlider, "cell 1 2 7 1,growx");
		startSlider.addValueListener(this);
		stopLabel = new JLabel();
		panel_1.add(stopLabel, "cell 0 3,alignx right");
		// Each slider is given the other as its limit slider, which ties the deadband and max
		// ranges together.
		startSlider.setMaxLimitValueSlider(stopSlider);
		stopSlider.setMinLimitValueSlider(startSlider);
		
		lblNewLabel_2 = new UserHintTooltipLable("description.machine.joystickemulation.signal.max");
		panel_1.add(lblNewLabel_2, "cell 8 3");
		// Called once here so the labels have text before any language change; it must come after
		// every label it sets has been created.
		languageChanged(LanguageManager.getLanguage());

		LanguageManager.registerListener(this);

		JPanel panel = new JPanel();
		add(panel, "cell 4 0,growx,aligny center");
		panel.setLayout(new MigLayout("ins 0", "[][]", "[]"));
		directionA = new JRadioButton();
		directionA.setAction(directionAction);
		directionA.setText("A");
		directionGroup.add(directionA);
		panel.add(directionA, "cell 0 0");

		directionB = new JRadioButton("B");
		directionB.setAction(directionAction);
		directionB.setText("B");
		directionGroup.add(directionB);
		panel.add(directionB, "cell 1 0");

		// Must run last, after directionA and directionB exist, because the bindings attach to
		// them.
		initDataBindings();

	}

	/**
	 * Shows the startup-sequence checkbox, the polarity checkbox and their hints only when Version
	 * reports each feature available; it runs from modelInitialized.
	 */
	private void checkVersion() {
		boolean startUpSeq =	Version.performStartupSequence_4_4_0();
		checkBox.setVisible(startUpSeq);
		userHintTooltipLable.setVisible(startUpSeq);
		
		
		boolean polarityChangable = Version.isAvailablePwmPolarityChange();
		
		mpchckbxReversePwmPolarity.setVisible(polarityChangable);
		hintReversePolarity.setVisible(polarityChangable);
		
	}

	@Override
	public void registerModel(IModel newModel) {
		this.model = newModel;
		// Uses the addListener overload without an index array; parameterChanged filters by index
		// itself.
		newModel.addListener(this);
	}

	@Override
	public int[] getRegistrationValues() {
		// Indexes 64 and 65 are the two values valueChanged(int, int) turns into the PWM5 and PWM6
		// duty text.
		return new int[] { 64, 65 };
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		activatePwm5Label.setText(stringMgr.getString("machine.pwm.activate_pwm5"));
		activatePwm6Label.setText(stringMgr.getString("machine.pwm.activate_pwm6"));
		startLabel.setText(stringMgr.getString("calibration.deadband"));
		stopLabel
				.setText("Max");
		pwmDirectionLabel.setText(stringMgr.getString("machine.pwm.pwm_feeder_direction"));
		pwm5AsFeederCheckbox.setText(stringMgr.getString("machine.pwm.pwm5_as_feeder"));
		((TitledBorder) panel_1.getBorder()).setTitle(stringMgr.getString("machine.pwm.range_settings_boarder"));
		lblAnvndSkerhetsblock.setText(stringMgr.getString("machine.pwm.usesafetyvalve"));
	}

	@Override
	public void parameterChanged(int index, int value) {
		// A change to 180 also recomputes whether the tab is shown, through
		// modelLogic.pwm56Unlocked.
		if (index == 180) {
			init();
			listener.showMe(id, modelLogic.pwm56Unlocked(model));
		} else if (index == 125) {
			init();
		} else if (index == 63) {
			init();
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {

	}

	@Override
	public void valueChanged(int index, int value) {
		if (index == 64) {
			// Adds 8 before dividing by 10, so 741 shows 74 and 742 shows 75.
			dutyPwm5Value.setText(String.valueOf((value + 8) / 10));
		} else if (index == 65) {
			dutyPwm6Value.setText(String.valueOf((value + 8) / 10));
		}
	}

	@Override
	public void valueChanged(ValueSlider source, int value, boolean sendToSystem) {
		// Slider changes without the send flag are not written to the model.
		if (sendToSystem == false) {
			return;
		}
		if (source == startSlider) {
			int modelValue = model.getParameter(180);
			// Clears the six deadband bits 3–8 before inserting the new value; for example, 20
			// becomes 20 << 3 = 160 in the word.
			modelValue &= ~(0x3f << 3);
			modelValue |= ((value & 0x3f) << 3);
			model.setParameter(180, modelValue, true);
		} else if (source == stopSlider) {
			int modelValue = model.getParameter(180);
			modelValue &= ~(0x3f << 9);
			// Stores max minus 50 at bits 9–14, so a slider at 90 puts 40 << 9 = 20480 into the
			// word.
			modelValue |= (((value - 50) & 0x3f) << 9);
			model.setParameter(180, modelValue, true);
		}
	}

	private final class DirectionAction extends AbstractAction {
		private static final long serialVersionUID = -350776149990202439L;

		public DirectionAction() {
		}

		public void actionPerformed(ActionEvent evt) {
			// Option A clears bit 14 of parameter 125 and option B sets it; all other bits are
			// kept.
			if (evt.getSource() == directionA) {
				int modelValue = model.getParameter(125);
				modelValue &= ~(1 << 14);
				model.setParameter(125, modelValue, true);
			} else if (evt.getSource() == directionB) {
				int modelValue = model.getParameter(125);
				modelValue |= (1 << 14);
				model.setParameter(125, modelValue, true);
			}

		}

	}

	private final class FeederAction extends AbstractAction {
		private static final long serialVersionUID = -8435189672812945329L;

		public FeederAction() {
		}

		public void actionPerformed(ActionEvent evt) {
			// Bit 15 of parameter 125 mirrors the feeder checkbox.
			if (evt.getSource() == pwm5AsFeederCheckbox) {
				int value = model.getParameter(125);
				if (pwm5AsFeederCheckbox.isSelected()) {
					value |= (1 << 15);
				} else {
					value &= ~(1 << 15);
				}
				model.setParameter(125, value, true);

				// Written after parameter 125 so that modelLogic.needControlValve works on the
				// updated model; the result, 1 or 0, goes to parameter 63.
				model.setParameter(63, modelLogic.needControlValve(model) ? 1 : 0, true);
			} else if (evt.getSource() == chckbxSafetyValve) {
				// Writes the checkbox state straight to the control-valve sub-parameter that init
				// reads back.
				model.setSubParameter(ParameterAbstraction.CONTROL_VALVE_CONFIGURATION.catPwmMode, chckbxSafetyValve.isSelected());
			}

		}

	}

	protected void initDataBindings() {
		BeanProperty<JCheckBox, Boolean> jCheckBoxBeanProperty = BeanProperty.create("selected");
		BeanProperty<JCheckBox, Boolean> jCheckBoxBeanProperty_1 = BeanProperty.create("enabled");
		// READ bindings copy from source to target only. The feeder checkbox is enabled only while
		// PWM5 is ticked, and the direction buttons and label are enabled only while the feeder
		// checkbox is ticked.
		AutoBinding<JCheckBox, Boolean, JCheckBox, Boolean> autoBinding_2 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, pwm5Checkbox,
				jCheckBoxBeanProperty, pwm5AsFeederCheckbox, jCheckBoxBeanProperty_1);
		autoBinding_2.bind();
		BeanProperty<JRadioButton, Boolean> jRadioButtonBeanProperty = BeanProperty.create("enabled");
		AutoBinding<JCheckBox, Boolean, JRadioButton, Boolean> autoBinding_4 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, pwm5AsFeederCheckbox,
				jCheckBoxBeanProperty, directionB, jRadioButtonBeanProperty);
		autoBinding_4.bind();
		AutoBinding<JCheckBox, Boolean, JRadioButton, Boolean> autoBinding_3 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, pwm5AsFeederCheckbox,
				jCheckBoxBeanProperty, directionA, jRadioButtonBeanProperty);
		autoBinding_3.bind();
		BeanProperty<JLabel, Boolean> jLabelBeanProperty = BeanProperty.create("enabled");
		AutoBinding<JCheckBox, Boolean, JLabel, Boolean> autoBinding_5 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, pwm5AsFeederCheckbox,
				jCheckBoxBeanProperty, pwmDirectionLabel, jLabelBeanProperty);
		autoBinding_5.bind();
	}

	@Override
	public String getTitle() {
		return "machine.tabs.pwm";
	}

	@Override
	public void reset() {

	}

	@Override
	public void init() {
		// Reloads every widget from the model. Giving a checkbox a new state here fires its item
		// listener, which writes parameter 180 back with the same bits.
		int value = model.getParameter(180);
		pwm5Checkbox.setSelected((value & 2) == 2);
		pwm6Checkbox.setSelected((value & 4) == 4);

		// Reverses the slider encoding: bits 3–8 give the deadband and bits 9–14 plus 50 give the
		// max. The min display is 100 minus the max, so a max of 90 shows 10.
		startSlider.setValue((value >> 3) & 0x3f);
		stopSlider.setValue(((value >> 9) & 0x3f) + 50);
		minSlider.setValue(100-stopSlider.getValue());

		value = model.getParameter(125);
		pwm5AsFeederCheckbox.setSelected((value & (1 << 15)) == (1 << 15));
		// Bit 14 selects exactly one of the two radio buttons.
		directionA.setSelected((value & (1 << 14)) == 0);
		directionB.setSelected((value & (1 << 14)) == (1 << 14));
		chckbxSafetyValve.setSelected(model.getSubParameter(ParameterAbstraction.CONTROL_VALVE_CONFIGURATION.catPwmMode) == 1);

		// When PWM5 is reported off, the feeder-enabled sub-parameter is cleared as well.
		if (model.getSubParameter(ParameterAbstraction.CAT_PWM_INFO.pwm5Enabled) == 0) {
			model.setSubParameter(ParameterAbstraction.PWM_FEEDER_INFO.pwmFeederenabled, false);
		}
	}

	@Override
	public void setView(IView view) {

	}

	@Override
	public void setViewShowOrHideThisTabListener(IViewShowOrHideThisTabListener listener) {
		this.listener = listener;
		// The tab starts hidden; parameterChanged for 180 later shows or hides it.
		listener.showMe(id, false);
	}

	@Override
	public boolean isHideableTabVisible() {
		// Uses the same rule as parameterChanged for index 180.
		return modelLogic.pwm56Unlocked(model);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void modelInitialized(IModel model) {
		checkVersion();
	}

}
