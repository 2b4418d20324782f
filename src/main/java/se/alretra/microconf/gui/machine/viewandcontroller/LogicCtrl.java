/*
 * Builds the Swing panel for the machine "logic" tab and keeps its widgets in step with an IModel
 * in both directions. updateGUI reads inhibit settings, parameter 92's DO3/DO4 bits, the CV1
 * rules, the tool-lock maximum and the four PWM PDiv values into the widgets; the model calls it
 * through parameterChanged, and init and keyReleased call it too. User edits go back to the model
 * through the shared LogicAction for buttons and check boxes, and through keyReleased when Enter
 * is pressed in a text field. registerModel must run before init or any model callback, because
 * those paths use the model without a null check. languageChanged re-labels everything from the
 * current StringManager.
 */
package se.alretra.microconf.gui.machine.viewandcontroller;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.MpCheckBox;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.machine.feederswap.view.TemporaryFeederSwapView;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.UnlockFunction;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.BiMap;
import se.alretra.microconf.system.util.SubParameter;
import se.alretra.microconf.system.util.SystemMaskUtils;
import se.alretra.microconf.system.util.Version;

/**
 * The panel is its own model listener, language listener and key listener for all five text
 * fields, so every edit and model change is handled in the methods below.
 */
public class LogicCtrl extends JPanel implements LanguageManager.ILanguageListener, IModelListener, IView, IViewController, IHideableTabController, KeyListener{

	private static final long serialVersionUID = -8238745994397238968L;
	
	/**
	 * Null until registerModel runs; languageChanged checks for null because the constructor calls
	 * it first, but updateGUI, LogicAction and keyReleased do not check.
	 */
	private IModel model;
	
	private final TitledBorder logicBorder;
	private final TitledBorder inhibitBorder;
	
	/**
	 * Each group makes its buttons mutually exclusive: levelGroup for positive/negative logic,
	 * closeGroup for close high/low, do3ActiveStateGroup for the DO3 active state.
	 */
	private final ButtonGroup levelGroup = new ButtonGroup();
	private final ButtonGroup closeGroup = new ButtonGroup();
	private final ButtonGroup do3ActiveStateGroup = new ButtonGroup();
	
	/**
	 * A JCheckBox despite its name; in updateGUI its selection decides whether the close-high/low
	 * and positive/negative buttons are enabled.
	 */
	private final JCheckBox rdbtnInhibitOn;
	private final JRadioButton rdbtnCloseHigh;
	private final JRadioButton rdbtnCloseLow;
	/**
	 * One action instance serves every button and check box; LogicAction.actionPerformed tells
	 * them apart by event source.
	 */
	private final Action logicAction = new LogicAction();
	private final JPanel expansionLogicPanel;
	private final JCheckBox chckbxEnableDo3;
	private final JCheckBox chckbxEnableDo4;
	private final JRadioButton rdbtnDo3ActiveStateHigh;
	private final JRadioButton rdbtnDo3ActiveStateLow;
	private final JRadioButton rdbtnDo4ActiveStateHigh;
	private final JRadioButton rdbtnDo4ActiveStateLow;

	private StringManager stringMgr;
	private final JRadioButton positiveLogic;
	private final JRadioButton negativeLogic;
	/**
	 * Stays null until setViewShowOrHideThisTabListener runs, and parameterChanged uses it when
	 * parameter 89 changes.
	 */
	private IViewShowOrHideThisTabListener listener;
	private final String id;
	private final SpeedAdjustmentCtrl speedAdjustmentPanel;
	private final TitledBorder speedAdjustmentBorder;
	private final JPanel systemInhibitPanel;
	private final MpCheckBox mpCheckBox;
	private final JPanel mainPanel;
	private final JScrollPane scrollPane;
	private final JPanel DO1Panel;
	private final JPanel federSwapPanel;
	private final MpCheckBox mpCheckBoxSwap;
	private final JPanel toolLockFeederMaxPanel;
	private final JLabel toolLockFeederMaxUnitLabel ;
	private final JLabel lblToolLockFeederMaxHint ;
	private final JTextField toolLockFeederMaxValue;
	private final JPanel pwmPanel;
	private final UserHintTooltipLable pwmPDivTooltipLabel;
	private final JLabel lblPwmPDiv;
	/**
	 * True while an Enter commit is being processed; keyReleased returns at once while it is set,
	 * so key releases that arrive during the commit are ignored.
	 */
	private boolean textChanging;
	/**
	 * The text field background captured before any typing; keyTyped turns a field yellow and a
	 * commit restores this colour.
	 */
	private final Color defaultColor;
	private final UserHintTooltipLable userHintTooltipLable;
	private final JLabel lblPDivPwm1;
	private final JLabel lblPDivPwm2;
	private final JLabel lblPDivPwm3;
	private final JLabel lblPDivPwm4;
	private final JTextField textFieldPwm1PDiv;
	private final JTextField textFieldPwm2PDiv;
	private final JTextField textFieldPwm3PDiv;
	private final JTextField textFieldPwm4PDiv;
	/**
	 * Links each PWM PDiv text field to its sub-parameter, so keyReleased can commit any of the
	 * four fields through one code path.
	 */
	private final BiMap<JTextField, SubParameter> pDivMap;
	
	/**
	 * Builds every sub-panel first and calls languageChanged last, because that call sets text on
	 * all of the components; the model is still null at that point, so the DO3/DO4 labels get
	 * their short form.
	 */
	public LogicCtrl(GlassPane overlay, JFrame frame, TemporaryFeederSwapView temporaryFeederSwapView) {
		this.id = "logic";
		setLayout(new MigLayout("", "[grow]", "[]"));

		inhibitBorder = new TitledBorder(null, "", TitledBorder.LEADING,
				TitledBorder.TOP, null, null);
		
		speedAdjustmentBorder = new TitledBorder(null, "", TitledBorder.LEADING,
				TitledBorder.TOP, null, null);
		
		scrollPane = new JScrollPane();
		// Scrolls 16 pixels per wheel notch or arrow click instead of the scroll bar's default
		// step.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		add(scrollPane, "cell 0 0,grow");
		
		mainPanel = new JPanel();
		scrollPane.setViewportView(mainPanel);
		// The main panel holds one sub-panel per row, placed by its cell index.
		mainPanel.setLayout(new MigLayout("", "[grow]", "[][][grow][grow][grow][grow][grow][grow]"));
		
		systemInhibitPanel = new JPanel();
		mainPanel.add(systemInhibitPanel, "cell 0 0,grow");
		systemInhibitPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "System Inhibit", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		systemInhibitPanel.setLayout(new MigLayout("", "[][][][]", "[][][]"));
		
		UserHintTooltipLable lblNewLabel = new UserHintTooltipLable("description.machine.logic.inhibit");
		systemInhibitPanel.add(lblNewLabel, "cell 0 0");
		
		// setAction with an action that has no name clears the button text, so all texts are set
		// later in languageChanged.
		rdbtnInhibitOn = new JCheckBox();
		rdbtnInhibitOn.setAction(logicAction);
		systemInhibitPanel.add(rdbtnInhibitOn, "cell 0 1");
		
		positiveLogic = new JRadioButton();
		negativeLogic = new JRadioButton();
		
		systemInhibitPanel.add(positiveLogic, "cell 1 1");
		rdbtnCloseHigh = new JRadioButton();
		rdbtnCloseHigh.setAction(logicAction);
		closeGroup.add(rdbtnCloseHigh);
		systemInhibitPanel.add(rdbtnCloseHigh, "cell 2 1");

		systemInhibitPanel.add(negativeLogic, "cell 1 2");
		// Both logic buttons share the action and levelGroup; a selection writes bit 1 of
		// parameter 95 through SystemMaskUtils.
		positiveLogic.setAction(logicAction);
		negativeLogic.setAction(logicAction);
		levelGroup.add(positiveLogic);
		levelGroup.add(negativeLogic);

		rdbtnCloseLow = new JRadioButton();
		rdbtnCloseLow.setAction(logicAction);
		closeGroup.add(rdbtnCloseLow);
		systemInhibitPanel.add(rdbtnCloseLow, "cell 2 2");
		
		expansionLogicPanel = new JPanel();
		mainPanel.add(expansionLogicPanel, "cell 0 1,grow");
		expansionLogicPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Expansion Logic", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		expansionLogicPanel.setLayout(new MigLayout("", "[][grow]", "[][][][]"));
		
		UserHintTooltipLable lblNewLabel_1 = new UserHintTooltipLable("description.machine.logic.expansionlogic");
		expansionLogicPanel.add(lblNewLabel_1, "cell 0 1");
		
		// This constructor text is replaced when setAction is applied on the next line, so the
		// label shown comes from languageChanged and updateGUI.
		chckbxEnableDo3 = new JCheckBox("Enable Do3 when expansion 1 is activated");
		chckbxEnableDo3.setAction(logicAction);
		expansionLogicPanel.add(chckbxEnableDo3, "cell 0 2");
		
		rdbtnDo3ActiveStateHigh = new JRadioButton("");
		rdbtnDo3ActiveStateHigh.setAction(logicAction);
		expansionLogicPanel.add(rdbtnDo3ActiveStateHigh, "flowx,cell 1 2");
		
		rdbtnDo3ActiveStateLow = new JRadioButton("");
		rdbtnDo3ActiveStateLow.setAction(logicAction);
		expansionLogicPanel.add(rdbtnDo3ActiveStateLow, "cell 1 2");
		do3ActiveStateGroup.add(rdbtnDo3ActiveStateHigh);
		do3ActiveStateGroup.add(rdbtnDo3ActiveStateLow);
		
		chckbxEnableDo4 = new JCheckBox("Enable Do4 when expansion 2 is activated");
		chckbxEnableDo4.setAction(logicAction);
		expansionLogicPanel.add(chckbxEnableDo4, "cell 0 3");
		
		rdbtnDo4ActiveStateHigh = new JRadioButton("");
		rdbtnDo4ActiveStateHigh.setAction(logicAction);
		expansionLogicPanel.add(rdbtnDo4ActiveStateHigh, "flowx,cell 1 3");
		
		rdbtnDo4ActiveStateLow = new JRadioButton("");
		rdbtnDo4ActiveStateLow.setAction(logicAction);
		expansionLogicPanel.add(rdbtnDo4ActiveStateLow, "cell 1 3");

		// The speed-adjustment sub-panel gets its model in registerModel and its tab listener in
		// setViewShowOrHideThisTabListener; its border title is localized in languageChanged.
		this.speedAdjustmentPanel = new SpeedAdjustmentCtrl(overlay);
		mainPanel.add(speedAdjustmentPanel, "cell 0 2,grow");
		speedAdjustmentPanel.setBorder(speedAdjustmentBorder);
		
		DO1Panel = new JPanel();
		DO1Panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CV1", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		mainPanel.add(DO1Panel, "cell 0 3,grow");
		DO1Panel.setLayout(new MigLayout("", "[241px]", "[25px]"));
						
		// The CV1 box is bound to its own sub-parameter; updateGUI sets whether it is visible and
		// whether it is enabled.
		mpCheckBox = new MpCheckBox("machine.logic.enableCV1",
				ParameterAbstraction.CONTROL_VALVE_CONFIGURATION.enabled);
		mpCheckBox.setSuffix("(X1:13)");
		DO1Panel.add(mpCheckBox, "cell 0 0,alignx left,aligny top");
		
		federSwapPanel = new JPanel();
		federSwapPanel.setLayout(new MigLayout("", "[]", "[][]"));
		federSwapPanel.setBorder(new TitledBorder(null, "Feeder swap", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		// Shown only when Version.isEnabledFeederSwap() is true; updateGUI applies that on every
		// refresh.
		mpCheckBoxSwap = new MpCheckBox("machine.logic.feederswap.checkbox", ParameterAbstraction.FEEDER_SWAP_INFO.unlocked);
		federSwapPanel.add(mpCheckBoxSwap, "cell 0 0");
		
		// The temporary feeder swap view is embedded under the checkbox; this class does nothing
		// more with it.
		federSwapPanel.add(temporaryFeederSwapView.getComponent(), "cell 0 1");
		mainPanel.add(federSwapPanel, "cell 0 4,grow");
		
		toolLockFeederMaxPanel = new JPanel();
		// The cast works because a new JPanel uses FlowLayout by default; the panel is
		// left-aligned.
		FlowLayout flowLayout = (FlowLayout) toolLockFeederMaxPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		toolLockFeederMaxPanel.setBorder(new TitledBorder(null, "Tool lock feeder max", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		toolLockFeederMaxUnitLabel = new JLabel("");
		lblToolLockFeederMaxHint = new JLabel("");
		
		toolLockFeederMaxValue = new JTextField();
		toolLockFeederMaxValue.addKeyListener(this);

		userHintTooltipLable = new UserHintTooltipLable("description.machine.logic.toollockfeedermax");

		toolLockFeederMaxPanel.add(userHintTooltipLable);
		// FlowLayout ignores the cell strings, so the components appear in the order they are
		// added: hint icon, value, unit, hint text.
		toolLockFeederMaxPanel.add(toolLockFeederMaxValue, "cell 0 0");
		toolLockFeederMaxPanel.add(toolLockFeederMaxUnitLabel, "cell 0 0");
		toolLockFeederMaxPanel.add(lblToolLockFeederMaxHint, "cell 0 0");
		toolLockFeederMaxValue.setColumns(5);
		// Captured right after the field is created, before keyTyped can have coloured it.
		defaultColor = toolLockFeederMaxValue.getBackground(); 
		mainPanel.add(toolLockFeederMaxPanel, "cell 0 6,grow");
		
		pwmPanel = new JPanel();
		pwmPanel.setBorder(new TitledBorder(null, "PWM1-4", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		pwmPanel.setLayout(new MigLayout("", "[][][]", "[][][][][]"));
		
		pwmPDivTooltipLabel = new UserHintTooltipLable("description.machine.logic.pwmpdivtooltip");
		pwmPanel.add(pwmPDivTooltipLabel, "cell 0 0");
		
		lblPwmPDiv = new JLabel("");
		pwmPanel.add(lblPwmPDiv, "cell 0 0");
		
		mainPanel.add(pwmPanel, "cell 0 7,grow");
		
		lblPDivPwm1 = new JLabel("PWM1");
		lblPDivPwm1.setHorizontalAlignment(SwingConstants.TRAILING);
		pwmPanel.add(lblPDivPwm1, "cell 0 1,alignx trailing");
		
		textFieldPwm1PDiv = new JTextField();
		pwmPanel.add(textFieldPwm1PDiv, "cell 1 1,growx");
		textFieldPwm1PDiv.setColumns(10);
		// Each PDiv field uses this panel as its key listener; pressing Enter commits the value
		// through pDivMap.
		textFieldPwm1PDiv.addKeyListener(this);
		
		lblPDivPwm2 = new JLabel("PWM2");
		pwmPanel.add(lblPDivPwm2, "cell 0 2,alignx trailing");
		
		textFieldPwm2PDiv = new JTextField();
		pwmPanel.add(textFieldPwm2PDiv, "cell 1 2,growx");
		textFieldPwm2PDiv.setColumns(10);
		textFieldPwm2PDiv.addKeyListener(this);
		
		lblPDivPwm3 = new JLabel("PWM3(a,b)");
		pwmPanel.add(lblPDivPwm3, "cell 0 3,alignx trailing");
		
		textFieldPwm3PDiv = new JTextField();
		pwmPanel.add(textFieldPwm3PDiv, "cell 1 3,growx");
		textFieldPwm3PDiv.setColumns(10);
		textFieldPwm3PDiv.addKeyListener(this);
		
		lblPDivPwm4 = new JLabel("PWM4(a,b)");
		pwmPanel.add(lblPDivPwm4, "cell 0 4,alignx trailing");
		
		textFieldPwm4PDiv = new JTextField();
		pwmPanel.add(textFieldPwm4PDiv, "cell 1 4,growx");
		textFieldPwm4PDiv.setColumns(10);
		textFieldPwm4PDiv.addKeyListener(this);
		
		logicBorder = new TitledBorder(null, "", TitledBorder.LEADING,
				TitledBorder.TOP, null, null);
	
		// Each field is registered as a key and its sub-parameter as a value; keyReleased reads
		// this map in the key-to-value direction.
		pDivMap = new BiMap<JTextField, SubParameter>();
		pDivMap.put(textFieldPwm1PDiv, ParameterAbstraction.EXPANSION_CURRENT_CONTROLLER_MODE.pwm1PDiv);
		pDivMap.put(textFieldPwm2PDiv, ParameterAbstraction.EXPANSION_CURRENT_CONTROLLER_MODE.pwm2PDiv);
		pDivMap.put(textFieldPwm3PDiv, ParameterAbstraction.EXPANSION_CURRENT_CONTROLLER_MODE.pwm3PDiv);
		pDivMap.put(textFieldPwm4PDiv, ParameterAbstraction.EXPANSION_CURRENT_CONTROLLER_MODE.pwm4PDiv);
		
		// Applies the current language at once, then subscribes so later language switches
		// re-label the panel.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);

	}

	/**
	 * Must run before init, because updateGUI uses the model; the speed-adjustment sub-panel is
	 * attached to the same model.
	 */
	public void registerModel(IModel model) {
		this.model = model;
		model.addListener(this);
		speedAdjustmentPanel.registerModel(model);
	}

	/**
	 * Delegates to the speed-adjustment sub-panel; this panel adds no values of its own.
	 */
	public int[] getRegistrationValues() {
		return speedAdjustmentPanel.getRegistrationValues();
	}

	/**
	 * The StringManager is kept because updateGUI reuses it for the DO3/DO4 labels; the two border
	 * casts depend on the constructor having given those panels TitledBorders.
	 */
	public void languageChanged(StringManager stringMgr) {
		this.stringMgr = stringMgr;
		((TitledBorder) federSwapPanel.getBorder()).setTitle(stringMgr.getString("machine.logic.feederswap.title"));
		((TitledBorder) toolLockFeederMaxPanel.getBorder()).setTitle(stringMgr.getString("machine.logic.toollockmax.title"));
		speedAdjustmentBorder.setTitle(stringMgr.getString("machine.tabs.speedAdjustment"));
		inhibitBorder.setTitle(stringMgr.getString("machine.logic.inhibit"));
		logicBorder.setTitle(stringMgr.getString("machine.logic.logic"));
		rdbtnInhibitOn.setText(stringMgr.getString("machine.logic.inhibit_on"));
		positiveLogic.setText(stringMgr.getString("machine.logic.logic_pos"));
		negativeLogic.setText(stringMgr.getString("machine.logic.logic_neg"));
		rdbtnCloseHigh.setText(stringMgr.getString("machine.logic.close_high"));
		rdbtnCloseLow.setText(stringMgr.getString("machine.logic.close_low"));
		rdbtnDo3ActiveStateHigh.setText(stringMgr.getString("machine.logic.enableDo.ActiveHigh"));
		rdbtnDo3ActiveStateLow.setText(stringMgr.getString("machine.logic.enableDo.ActiveLow"));
		rdbtnDo4ActiveStateHigh.setText(stringMgr.getString("machine.logic.enableDo.ActiveHigh"));
		rdbtnDo4ActiveStateLow.setText(stringMgr.getString("machine.logic.enableDo.ActiveLow"));
		
		// When the CRAWLER function is unlocked, the DO3/DO4 labels get a left/right crawler
		// suffix, for example "<enableDo3> (<left>)"; updateGUI repeats this check so the labels
		// follow unlock changes.
		if (model != null && !modelLogic.isFunctionLocked(model, UnlockFunction.CRAWLER)) {
			chckbxEnableDo3.setText(stringMgr.getString("machine.logic.enableDo3") + " (" + stringMgr.getString("machine.crawler.left") + ")");
			chckbxEnableDo4.setText(stringMgr.getString("machine.logic.enableDo4") + " (" + stringMgr.getString("machine.crawler.right") + ")");
		} else {
			chckbxEnableDo3.setText(stringMgr.getString("machine.logic.enableDo3"));
			chckbxEnableDo4.setText(stringMgr.getString("machine.logic.enableDo4"));
		}
		
		// The hint is wrapped in parentheses so it reads as a note after the unit label.
		lblToolLockFeederMaxHint.setText("(" + stringMgr.getString("machine.logic.toollockmax.hint") + ")");
		
		lblPwmPDiv.setText(stringMgr.getString("description.machine.logic.pwmpdivtitle"));
	
	}

	/**
	 * Rebuilds every widget state from the model; it is called from init, from parameterChanged on
	 * every change and after each Enter commit.
	 */
	private void updateGUI() {
		int value;
		value = model.getParameter(90);
		// A non-zero inhibitWhenAcive selects close-low and zero selects close-high, which matches
		// what LogicAction writes for each button.
		rdbtnInhibitOn.setSelected(model.getSubParameter(ParameterAbstraction.INHIBIT_SIGNAL_SETTINGS.enabled) > 0);
		rdbtnCloseLow.setSelected(model.getSubParameter(ParameterAbstraction.INHIBIT_SIGNAL_SETTINGS.inhibitWhenAcive) > 0);
		rdbtnCloseHigh.setSelected(model.getSubParameter(ParameterAbstraction.INHIBIT_SIGNAL_SETTINGS.inhibitWhenAcive) == 0);
		
		// When SystemMaskUtils reports bit 1 of parameter 95 set, negative logic is shown;
		// otherwise positive logic.
		positiveLogic.setSelected(!SystemMaskUtils.bitIsSet(model, 95, 1));
		negativeLogic.setSelected(SystemMaskUtils.bitIsSet(model, 95, 1));
		
		// The close and logic choices can only be changed while the inhibit checkbox is ticked.
		rdbtnCloseHigh.setEnabled(rdbtnInhibitOn.isSelected());
		rdbtnCloseLow.setEnabled(rdbtnInhibitOn.isSelected());
		positiveLogic.setEnabled(rdbtnInhibitOn.isSelected());
		negativeLogic.setEnabled(rdbtnInhibitOn.isSelected());
		
		//updating enableDo settings
		value = model.getParameter(92);
		// Bits of parameter 92: 0x01 enables DO3, 0x02 enables DO4, 0x04 set means DO3 active low,
		// 0x08 set means DO4 active low; for example 0x05 shows DO3 enabled and active low, DO4
		// disabled and active high.
		chckbxEnableDo3.setSelected((value & 0x01) == 0x01);
		chckbxEnableDo4.setSelected((value & 0x02) == 0x02);
		rdbtnDo3ActiveStateHigh.setSelected((value & 0x04) == 0x00);
		rdbtnDo3ActiveStateLow.setSelected((value & 0x04) == 0x04);
		rdbtnDo4ActiveStateHigh.setSelected((value & 0x08) == 0x00);
		rdbtnDo4ActiveStateLow.setSelected((value & 0x08) == 0x08);
		
		// enableDo3 is only selectable while the wheel function is locked
		chckbxEnableDo3.setEnabled(modelLogic.isFunctionLocked(model, UnlockFunction.WHEEL));

		// The state buttons are usable only when their checkbox is both ticked and enabled, so
		// while WHEEL is unlocked the DO3 states stay greyed out even if bit 0x01 is set.
		rdbtnDo3ActiveStateHigh.setEnabled((chckbxEnableDo3.isSelected() && chckbxEnableDo3.isEnabled()));
		rdbtnDo3ActiveStateLow.setEnabled((chckbxEnableDo3.isSelected() && chckbxEnableDo3.isEnabled()));
		rdbtnDo4ActiveStateHigh.setEnabled((chckbxEnableDo4.isSelected() && chckbxEnableDo4.isEnabled()));
		rdbtnDo4ActiveStateLow.setEnabled((chckbxEnableDo4.isSelected() && chckbxEnableDo4.isEnabled()));
		
		// Same labelling rule as in languageChanged; this relies on stringMgr, which the
		// constructor always sets.
		if (!modelLogic.isFunctionLocked(model, UnlockFunction.CRAWLER)) {
			chckbxEnableDo3.setText(stringMgr.getString("machine.logic.enableDo3") + " (" + stringMgr.getString("machine.crawler.left") + ")");
			chckbxEnableDo4.setText(stringMgr.getString("machine.logic.enableDo4") + " (" + stringMgr.getString("machine.crawler.right") + ")");
		} else {
			chckbxEnableDo3.setText(stringMgr.getString("machine.logic.enableDo3"));
			chckbxEnableDo4.setText(stringMgr.getString("machine.logic.enableDo4"));
		}
		
		// The unit reads % when the PWM feeder is enabled and mA otherwise;
		// updateToolLockFeederMaxValueFromParameter converts the number to match.
		if (model.getSubParameterBoolean(ParameterAbstraction.PWM_FEEDER_INFO.pwmFeederenabled)){
			toolLockFeederMaxUnitLabel.setText("%");
		} else {
			toolLockFeederMaxUnitLabel.setText("mA");	
		}		
		
		// Both checkboxes are shown or hidden by Version flags on every refresh.
		mpCheckBox.setVisible(Version.isEnabledForceCV1());
		mpCheckBoxSwap.setVisible(Version.isEnabledFeederSwap());
			
		// The CV1 checkbox is only enabled when PWM5 or PWM6 is enabled
		// and none of the other PWM outputs is unlocked or connected.
		boolean pwm_2 = modelLogic.pwm2Unlocked(model);	
		boolean pwm_3_4_crawler = modelLogic.crawlerUnlocked(model);
		boolean pwm_3_4_exp = modelLogic.expansionUnlocked(model);
		boolean pwm_7_8_crawler = modelLogic.crawlerExpansionModuleUnlocked(model);
		boolean pwm_7_8_exp = modelLogic.expansionModuleConnected(model);
		boolean pwm_5_6_unlocked = modelLogic.pwm56Unlocked(model);
		// PWM5 and PWM6 count only when the PWM5/6 group is unlocked and that output's own enable
		// flag is set; for example PWM5 enabled while PWM2 is unlocked still leaves CV1 disabled.
		boolean pwm_5 =  pwm_5_6_unlocked && model.getSubParameterBoolean(ParameterAbstraction.CAT_PWM_INFO.pwm5Enabled);
		boolean pwm_6 =  pwm_5_6_unlocked && model.getSubParameterBoolean(ParameterAbstraction.CAT_PWM_INFO.pwm6Enabled);
		
		//controlvalve

		mpCheckBox.setEnabled( (pwm_5 | pwm_6) && !(pwm_3_4_crawler | pwm_3_4_exp | pwm_2 | pwm_7_8_crawler | pwm_7_8_exp));
	 
		
		// enable or disable Tool lock feeder max 
		if (Version.isEnabledToolLockFeederMaxConfiguration()){
			// With the option on, the field shows parameter 218 and can be edited; in percent mode
			// 1800 is shown as 100.
			updateToolLockFeederMaxValueFromParameter(model.getParameter(218));
			toolLockFeederMaxValue.setEditable(true);
			toolLockFeederMaxValue.setEnabled(true);
		} else {
			// With the option off, the field shows a fixed 1800, or 100 in percent mode, and
			// cannot be edited.
			updateToolLockFeederMaxValueFromParameter(1800);
			toolLockFeederMaxValue.setEditable(false);
			toolLockFeederMaxValue.setEnabled(false);
		}
	
		// refresh PDiv fields
		textFieldPwm1PDiv.setText(Integer.toString(model.getSubParameter(ParameterAbstraction.EXPANSION_CURRENT_CONTROLLER_MODE.pwm1PDiv)));
		textFieldPwm2PDiv.setText(Integer.toString(model.getSubParameter(ParameterAbstraction.EXPANSION_CURRENT_CONTROLLER_MODE.pwm2PDiv)));
		textFieldPwm3PDiv.setText(Integer.toString(model.getSubParameter(ParameterAbstraction.EXPANSION_CURRENT_CONTROLLER_MODE.pwm3PDiv)));
		textFieldPwm4PDiv.setText(Integer.toString(model.getSubParameter(ParameterAbstraction.EXPANSION_CURRENT_CONTROLLER_MODE.pwm4PDiv)));
	
	}

	/**
	 * Every model change ends in a full updateGUI; only parameters 89, 91 and 193 get extra
	 * handling first.
	 */
	public void parameterChanged(int index, int value) {
		if (index==89)
			listener.showMe(id, modelLogic.logicUnlocked(model));
		// A change to parameter 91 rewrites the four PDiv fields from their sub-parameters,
		// discarding any uncommitted text in them.
		if (index == 91){
			textFieldPwm1PDiv.setText(Integer.toString(model.getSubParameter(ParameterAbstraction.EXPANSION_CURRENT_CONTROLLER_MODE.pwm1PDiv)));
			textFieldPwm2PDiv.setText(Integer.toString(model.getSubParameter(ParameterAbstraction.EXPANSION_CURRENT_CONTROLLER_MODE.pwm2PDiv)));
			textFieldPwm3PDiv.setText(Integer.toString(model.getSubParameter(ParameterAbstraction.EXPANSION_CURRENT_CONTROLLER_MODE.pwm3PDiv)));
			textFieldPwm4PDiv.setText(Integer.toString(model.getSubParameter(ParameterAbstraction.EXPANSION_CURRENT_CONTROLLER_MODE.pwm4PDiv)));
		}
		// When parameter 193 becomes 3, both special-control enable sub-parameters are cleared in
		// the model.
		if(index == 193 && value == 3)
		{
			model.setSubParameter(ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.EC_35_enabled, 0);
			model.setSubParameter(ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.EC_55_enabled, 0);
		}
		updateGUI();
	}

	/**
	 * Dispatches on the event source and writes exactly one setting per click; it does not call
	 * updateGUI.
	 */
	private class LogicAction extends AbstractAction {

		private static final long serialVersionUID = 6337905838534392044L;

		/**
		 * The parameter 90 value read first is overwritten in the DO branches and not used by the
		 * others.
		 */
		public void actionPerformed(ActionEvent e) {
			int value = model.getParameter(90);
			// The boolean overload of setSubParameter stores the checkbox state directly.
			if (e.getSource() == rdbtnInhibitOn) {
				model.setSubParameter(ParameterAbstraction.INHIBIT_SIGNAL_SETTINGS.enabled, ((JCheckBox)e.getSource()).isSelected());
			} else if (e.getSource() == rdbtnCloseHigh) {
				// Close-high writes false and close-low writes true, the reverse of the check in
				// updateGUI.
				model.setSubParameter(ParameterAbstraction.INHIBIT_SIGNAL_SETTINGS.inhibitWhenAcive, false);
			} else if (e.getSource() == rdbtnCloseLow) {
				model.setSubParameter(ParameterAbstraction.INHIBIT_SIGNAL_SETTINGS.inhibitWhenAcive, true);
			}else if(e.getSource() == negativeLogic) {
				SystemMaskUtils.setBit(model, 95, 1, true);
			} else if(e.getSource() == positiveLogic) {
				SystemMaskUtils.setBit(model, 95, 1, false);
			} else if(e.getSource() == chckbxEnableDo3) {
				// Read-modify-write keeps the other bits of parameter 92: ticking DO3 on 0x06
				// gives 0x07, and unticking DO4 on 0x07 gives 0x05.
				value = model.getParameter(92);
				if(((JCheckBox)e.getSource()).isSelected())
					value |= 0x01;
				else
					value &= ~0x01;
				model.setParameter(92, value, true);
			} else if(e.getSource() == chckbxEnableDo4) {
				value = model.getParameter(92);
				if(((JCheckBox)e.getSource()).isSelected())
					value |= 0x02;
				else
					value &= ~0x02;
				model.setParameter(92, value, true);
			} else if(e.getSource() == rdbtnDo3ActiveStateHigh) {
				value = model.getParameter(92);
				// Active high is stored as a cleared 0x04 bit; for example 0x07 becomes 0x03.
				value &= ~0x04;
				model.setParameter(92, value, true);
			} else if(e.getSource() == rdbtnDo3ActiveStateLow) {
				value = model.getParameter(92);
				value |= 0x04;
				model.setParameter(92, value, true);
			} else if(e.getSource() == rdbtnDo4ActiveStateHigh) {
				value = model.getParameter(92);
				value &= ~0x08;
				model.setParameter(92, value, true);
			} else if(e.getSource() == rdbtnDo4ActiveStateLow) {
				value = model.getParameter(92);
				value |= 0x08;
				model.setParameter(92, value, true);
			}
		
		}
	}



	/**
	 * The first full refresh; registerModel must have run already.
	 */
	public void init() {
		updateGUI();

	}

	/**
	 * The panel is its own view, so the view passed in is ignored.
	 */
	public void setView(IView view) {}



	/**
	 * The listener is passed to the speed-adjustment sub-panel as well, and this tab is hidden at
	 * once until parameterChanged sees parameter 89.
	 */
	public void setViewShowOrHideThisTabListener(IViewShowOrHideThisTabListener listener) {
		this.speedAdjustmentPanel.setViewShowOrHideThisTabListener(listener);
		this.listener = listener;
		this.listener.showMe(id, false);
	}

	/**
	 * Returns the string key, not translated text; the caller resolves it.
	 */
	public String getTitle() {
		return "machine.tabs.logic";
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean isHideableTabVisible() {
		// The tab is visible if logic is unlocked in the model or the speed-adjustment sub-panel
		// wants to be visible; this needs a registered model.
		return modelLogic.logicUnlocked(model) || speedAdjustmentPanel.isHideableTabVisible();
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
	public void valueChanged(int index, int value) {
	}

	@Override
	public void alarmChanged(Alarm alarm) {
	}

	@Override
	public void keyTyped(KeyEvent evt) {
		// Any typed key marks the field yellow to show an uncommitted edit; the cast holds because
		// this listener is only added to text fields.
		JTextField field = (JTextField)evt.getSource();
		field.setBackground(Color.YELLOW);
	}

	@Override
	public void keyPressed(KeyEvent e) {
	
	}

	@Override
	public void keyReleased(KeyEvent evt) {
		// Ignores key releases while a commit is running.
		if (textChanging) {
			return;
		}
		// Only Enter commits; other keys leave the text pending and the field yellow.
		if (evt.getKeyCode() == KeyEvent.VK_ENTER){
			if (evt.getSource() == toolLockFeederMaxValue){
				textChanging = true;
				// Empty text writes nothing and leaves the field yellow; textChanging is still
				// reset below.
				if (toolLockFeederMaxValue.getText().length() > 0){
					try {
						// In percent mode the input is scaled by 18 before clamping, so 50 becomes
						// 900.
						int inputValue = Integer.valueOf(toolLockFeederMaxValue.getText());
						if (model.getSubParameterBoolean(ParameterAbstraction.PWM_FEEDER_INFO.pwmFeederenabled)){
							inputValue = inputValue * 18;
						}
						// The stored value is clamped to 200..1800: percent 150 becomes 2700 and
						// then 1800, percent 5 becomes 90 and then 200, and a plain 100 becomes
						// 200.
						inputValue = inputValue > 1800 ? 1800 : inputValue; 
						inputValue = inputValue <  200 ?  200 : inputValue; 
						model.setParameter(218, inputValue, true);
						// The refresh shows the clamped value, so a stored 200 reads back as 11 in
						// percent mode.
						updateGUI();
					}
					catch (NumberFormatException e) {
						// Non-numeric text is replaced by the current stored value instead of
						// being written.
						updateToolLockFeederMaxValueFromParameter(model.getParameter(218));
					}
					// The yellow marker is cleared after both a successful commit and a rejected
					// one.
					toolLockFeederMaxValue.setBackground(defaultColor);
				}
			 textChanging = false;
			} else {
				
				// Any other source is treated as a PDiv field; its sub-parameter comes from
				// pDivMap.
				JTextField pwmXPDivField = (JTextField) evt.getSource();
				SubParameter pwmXPDivSubParameter = pDivMap.getValueForKey(pwmXPDivField);
				
				textChanging = true;
				if (pwmXPDivField.getText().length() > 0){
					try {
						int inputValue = Integer.valueOf(pwmXPDivField.getText());
						// PDiv values are clamped to 0..15, so 20 is stored as 15 and -3 as 0.
						inputValue = inputValue > 15 ? 15 : inputValue; 
						inputValue = inputValue <  0 ?  0 : inputValue; 
						model.setSubParameter(pwmXPDivSubParameter, inputValue);
						updateGUI();
					}
					catch (NumberFormatException e) {
						// Non-numeric input is replaced by the stored sub-parameter value.
						pwmXPDivField.setText(Integer.toString(model.getSubParameter(pwmXPDivSubParameter)));
					}
					pwmXPDivField.setBackground(defaultColor);
				}
				 textChanging = false;
			}
		}
	}

	/**
	 * Percent mode uses integer division by 18, so 1000 shows as 55; committing 55 stores 990, so
	 * a display and commit round trip can change the stored value.
	 */
	private void updateToolLockFeederMaxValueFromParameter(int valueInMa) {
		if(model.getSubParameterBoolean(ParameterAbstraction.PWM_FEEDER_INFO.pwmFeederenabled)){
			toolLockFeederMaxValue.setText(String.valueOf(valueInMa / 18));
		}else {
			toolLockFeederMaxValue.setText(String.valueOf(valueInMa));
		}
	}
	
}
