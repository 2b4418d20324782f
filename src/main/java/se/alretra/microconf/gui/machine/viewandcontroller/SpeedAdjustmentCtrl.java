/*
 * Shows the bit flags of model parameter 94 as speed-adjustment options and writes the user's
 * changes back to that same parameter. The model drives the view: init and parameterChanged call
 * updateGUI, which reads parameter 94 and sets each control's selection and enabled state from one
 * bit. Every control shares one LogicAction, which flips the matching bit and stores the result
 * with setParameter. Live readings for indices 50 and 51 drive the progress bar, but only for
 * whichever joystick radio is selected. registerModel must run before init, any action or the
 * visibility check, because each of them reads the model field.
 */
package se.alretra.microconf.gui.machine.viewandcontroller;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.modelLogic;

public class SpeedAdjustmentCtrl extends JPanel implements LanguageManager.ILanguageListener, IModelListener, IView, IViewController, IHideableTabController {

	private static final long serialVersionUID = -8238745994397238968L;
	private IModel model;

	/**
	 * Kept as fields so languageChanged can retitle both panel borders after a language switch.
	 */
	private final TitledBorder selectionBorder;
	private final TitledBorder sourceBorder;
	/**
	 * Makes the left and right joystick radios exclusive, matching the single bit 7 that chooses
	 * between them.
	 */
	private final ButtonGroup closeGroup = new ButtonGroup();

	private final JRadioButton rdbtnLeftJoystic;
	private final JRadioButton rdbtnRightJoystic;
	/**
	 * Shared by every button; actionPerformed tells the buttons apart by comparing the event
	 * source against each field.
	 */
	private final Action logicAction = new LogicAction();
	private final JPanel functionPanel;
	private final JCheckBox chckbxEnableRotor;
	private final JCheckBox chckbxEnableTilt;
	private final JCheckBox chckbxEnableExtra1;
	private final JCheckBox chckbxEnableExtra2;
	private final JCheckBox chckbxEnableDubbelFeeder;
	private final JCheckBox chckbxEnablePwm2;
	private StringManager stringMgr;

	/**
	 * Bit positions inside parameter 94; for example, the value 2 (binary 10) has only
	 * ROTOR_SPEED_INDEX set.
	 */
	public static int ENABLE_SPEED_INDEX = 0;
	public static int ROTOR_SPEED_INDEX = 1;
	public static int TILT_SPEED_INDEX = 2;
	public static int EXTRA1_SPEED_INDEX = 3;
	public static int EXTRA2_SPEED_INDEX = 4;
	public static int DOUBLE_FEEDER_SPEED_INDEX = 5;
	public static int PWM2_SPEED_INDEX = 6;
	public static int RA3_SELECTED_SPEED_INDEX = 7;
	public static int EXPANSION2_SPEED_INDEX = 8;

	/**
	 * Shows the selected joystick's live input, inverted, on a 0 to 100 scale.
	 */
	private final JProgressBar progressBarPotentiometerInput;
	private final JCheckBox chckbxExpansion;
	private IViewController.IViewShowOrHideThisTabListener listener;
	private final String id;
	private final JCheckBox chckbxEnableSpeedAdjustment;
	private final JPanel sourcePanel;

	private JLabel lblNewLabel;

	public SpeedAdjustmentCtrl(GlassPane overlay) {

		id = "speedAdjustment";

		setLayout(new MigLayout("", "[430.00][][][]", "[][][][][]"));

		sourcePanel = new JPanel();
		sourceBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);

		UserHintTooltipLable lblNewLabel_2 = new UserHintTooltipLable("description.machine.logic.speed");
		add(lblNewLabel_2, "cell 0 0,growx");

		chckbxEnableSpeedAdjustment = new JCheckBox("Enable speed  adjustment ");
		add(chckbxEnableSpeedAdjustment, "cell 0 1");
		// setAction takes the button text from the action, which has no name, so this label is
		// replaced; languageChanged supplies the visible text.
		chckbxEnableSpeedAdjustment.setAction(logicAction);
		sourcePanel.setBorder(sourceBorder);
		add(sourcePanel, "cell 0 2,grow");
		sourcePanel.setLayout(new MigLayout("", "[][][][]", "[][]"));

		rdbtnLeftJoystic = new JRadioButton();
		rdbtnLeftJoystic.setAction(logicAction);
		closeGroup.add(rdbtnLeftJoystic);
		sourcePanel.add(rdbtnLeftJoystic, "cell 1 0");

		rdbtnRightJoystic = new JRadioButton();
		rdbtnRightJoystic.setAction(logicAction);
		closeGroup.add(rdbtnRightJoystic);
		sourcePanel.add(rdbtnRightJoystic, "cell 2 0");

		progressBarPotentiometerInput = new JProgressBar();
		progressBarPotentiometerInput.setMaximum(100);
		progressBarPotentiometerInput.setStringPainted(true);
		sourcePanel.add(progressBarPotentiometerInput, "cell 3 0");

		functionPanel = new JPanel();
		selectionBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		functionPanel.setBorder(selectionBorder);

		add(functionPanel, "cell 0 3,growx");
		functionPanel.setLayout(new MigLayout("", "[][grow]", "[][]"));

		chckbxEnableRotor = new JCheckBox("");
		chckbxEnableRotor.setAction(logicAction);
		// flowx makes this cell flow horizontally, so every checkbox added to cell 0 0 sits in one
		// row.
		functionPanel.add(chckbxEnableRotor, "flowx,cell 0 0");

		chckbxEnableTilt = new JCheckBox("");
		chckbxEnableTilt.setAction(logicAction);
		functionPanel.add(chckbxEnableTilt, "cell 0 0");

		chckbxEnableExtra1 = new JCheckBox("");
		chckbxEnableExtra1.setAction(logicAction);
		functionPanel.add(chckbxEnableExtra1, "cell 0 0");

		chckbxEnableExtra2 = new JCheckBox("");
		chckbxEnableExtra2.setAction(logicAction);
		functionPanel.add(chckbxEnableExtra2, "cell 0 0");

		chckbxEnableDubbelFeeder = new JCheckBox("");
		chckbxEnableDubbelFeeder.setAction(logicAction);
		functionPanel.add(chckbxEnableDubbelFeeder, "cell 0 0");

		chckbxEnablePwm2 = new JCheckBox("");
		chckbxEnablePwm2.setAction(logicAction);
		functionPanel.add(chckbxEnablePwm2, "cell 0 0");

		chckbxExpansion = new JCheckBox("Expansion2");

		functionPanel.add(chckbxExpansion, "cell 0 0");
		chckbxExpansion.setAction(logicAction);

		// Runs once straight away because the setAction calls left the labels blank, then
		// registers so later language switches also relabel.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);

	}

	@Override
	public void registerModel(IModel newModel) {
		this.model = newModel;
		newModel.addListener(this);
	}

	@Override
	public int[] getRegistrationValues() {
		// These are the same two indices that valueChanged reacts to, one for each joystick
		// source.
		return new int[] { 50, 51 };
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		this.stringMgr = stringMgr;
		sourceBorder.setTitle(stringMgr.getString("machine.speed.source"));
		selectionBorder.setTitle(stringMgr.getString("machine.speed.selections"));
		rdbtnLeftJoystic.setText(stringMgr.getString("machine.speed.source.left"));

		rdbtnRightJoystic.setText(stringMgr.getString("machine.speed.source.right"));

		chckbxEnableRotor.setText(stringMgr.getString("machine.speed.selections.rotor"));

		chckbxEnableTilt.setText(stringMgr.getString("machine.speed.selections.tilt"));

		chckbxEnableExtra1.setText(stringMgr.getString("machine.speed.selections.extra1"));

		chckbxEnableExtra2.setText(stringMgr.getString("machine.speed.selections.extra2"));

		chckbxEnableDubbelFeeder.setText(stringMgr.getString("machine.speed.selections.doublefeeder"));

		chckbxEnablePwm2.setText(stringMgr.getString("machine.speed.selections.pwm2"));

		chckbxExpansion.setText("PWM3");
		chckbxEnableSpeedAdjustment.setText(stringMgr.getString("machine.speed.enable"));

	}

	/**
	 * Rebuilds the whole view from parameter 94, whatever changed. Calling setSelected does not
	 * fire an ActionEvent, so LogicAction is not triggered again. Example: 129 (bits 0 and 7)
	 * selects the right joystick with all controls enabled; 128 also selects the right joystick,
	 * but every control is disabled.
	 */
	private void updateGUI() {

		// parameter 94 holds the speed adjustment bit flags
		int value = model.getParameter(94);

		rdbtnRightJoystic.setSelected(bitIsSet(value, RA3_SELECTED_SPEED_INDEX));
		rdbtnLeftJoystic.setSelected(!bitIsSet(value, RA3_SELECTED_SPEED_INDEX));

		chckbxEnableRotor.setSelected(bitIsSet(value, ROTOR_SPEED_INDEX));

		chckbxEnableTilt.setSelected(bitIsSet(value, TILT_SPEED_INDEX));

		chckbxEnableExtra1.setSelected(bitIsSet(value, EXTRA1_SPEED_INDEX));

		chckbxEnableExtra2.setSelected(bitIsSet(value, EXTRA2_SPEED_INDEX));

		chckbxEnableDubbelFeeder.setSelected(bitIsSet(value, DOUBLE_FEEDER_SPEED_INDEX));

		chckbxEnablePwm2.setSelected(bitIsSet(value, PWM2_SPEED_INDEX));
		chckbxExpansion.setSelected(bitIsSet(value, EXPANSION2_SPEED_INDEX));

		chckbxEnableSpeedAdjustment.setSelected(bitIsSet(value, ENABLE_SPEED_INDEX));

		// Disabling a panel does not cascade to its children in Swing, so the lines below disable
		// each control one by one.
		functionPanel.setEnabled(chckbxEnableSpeedAdjustment.isSelected());
		sourcePanel.setEnabled(chckbxEnableSpeedAdjustment.isSelected());

		rdbtnRightJoystic.setEnabled(chckbxEnableSpeedAdjustment.isSelected());
		rdbtnLeftJoystic.setEnabled(chckbxEnableSpeedAdjustment.isSelected());

		chckbxEnableRotor.setEnabled(chckbxEnableSpeedAdjustment.isSelected());

		chckbxEnableTilt.setEnabled(chckbxEnableSpeedAdjustment.isSelected());

		chckbxEnableExtra1.setEnabled(chckbxEnableSpeedAdjustment.isSelected());

		chckbxEnableExtra2.setEnabled(chckbxEnableSpeedAdjustment.isSelected());

		chckbxEnableDubbelFeeder.setEnabled(chckbxEnableSpeedAdjustment.isSelected());

		chckbxEnablePwm2.setEnabled(chckbxEnableSpeedAdjustment.isSelected());
		chckbxExpansion.setEnabled(chckbxEnableSpeedAdjustment.isSelected());
	}

	private boolean bitIsSet(int value, int bit) {
		// Masks out the bit and compares it to the mask; for value 10 (binary 1010) and bit 3, the
		// mask is 8 and 10 & 8 = 8, so the result is true.
		return ((value & (1 << bit)) == (1 << bit));
	}

	private int setBit(int value, int bit, boolean state) {
		// Clears or sets one bit and leaves the others alone; for example, value 5 with bit 1 set
		// gives 7, and value 5 with bit 0 cleared gives 4.
		if (!state) {
			value &= ~(1 << bit);
		} else {
			value |= (1 << bit);
		}
		return value;
	}

	@Override
	public void parameterChanged(int index, int value) {
		updateGUI();

	}

	@Override
	public void valueChanged(int index, int value) {
		// A reading from 0 to 1023 is scaled to a percentage by integer division, readings above
		// 1010 are snapped to 100, and the result is inverted. So 0 shows 100, 100 gives 9 and
		// shows 91, 512 gives 50 and shows 50, and 1015 shows 0.
		if ((index == 50 && rdbtnLeftJoystic.isSelected()) || (index == 51 && rdbtnRightJoystic.isSelected())) {
			int percent = (value * 100) / 1023;
			if (value > 1010)
				percent = 100;
			percent = 100 - percent;
			progressBarPotentiometerInput.setValue(percent);
			progressBarPotentiometerInput.setString(String.valueOf(percent) + " %"); //$NON-NLS-1$
		}
	}

	/**
	 * Performs a read-modify-write of parameter 94: it reads the current value, finds the bit that
	 * the clicked control owns, and stores the new value.
	 */
	private class LogicAction extends AbstractAction {
		private static final long serialVersionUID = 6337905838534392044L;

		@Override
		public void actionPerformed(ActionEvent e) {

			int value = model.getParameter(94);
			int bit = Integer.MAX_VALUE;
			boolean active = false;
			// A checkbox's new state is its selection after the click; the radios override this
			// below, because left always clears bit 7 and right always sets it.
			if (e.getSource() instanceof JCheckBox) {
				active = ((JCheckBox) e.getSource()).isSelected();
			}

			if (e.getSource() == rdbtnLeftJoystic) {
				bit = RA3_SELECTED_SPEED_INDEX;
				active = false;
			} else if (e.getSource() == rdbtnRightJoystic) {
				bit = RA3_SELECTED_SPEED_INDEX;
				active = true;
			}

			else if (e.getSource() == chckbxEnableRotor)
				bit = ROTOR_SPEED_INDEX;

			else if (e.getSource() == chckbxEnableTilt)
				bit = TILT_SPEED_INDEX;

			else if (e.getSource() == chckbxEnableExtra1)
				bit = EXTRA1_SPEED_INDEX;

			else if (e.getSource() == chckbxEnableExtra2)
				bit = EXTRA2_SPEED_INDEX;

			else if (e.getSource() == chckbxEnableDubbelFeeder)
				bit = DOUBLE_FEEDER_SPEED_INDEX;

			else if (e.getSource() == chckbxEnablePwm2)
				bit = PWM2_SPEED_INDEX;
			else if (e.getSource() == chckbxExpansion)
				bit = EXPANSION2_SPEED_INDEX;

			else if (e.getSource() == chckbxEnableSpeedAdjustment)
				bit = ENABLE_SPEED_INDEX;

			// Integer.MAX_VALUE marks a source that matched no control, in which case nothing is
			// written to the model.
			if (bit != Integer.MAX_VALUE) {
				value = setBit(value, bit, active);
				model.setParameter(94, value, true);
			}
		}

	}// END Action

	@Override
	public void init() {
		updateGUI();

	}

	@Override
	public void setView(IView view) {

	}

	@Override
	public void setViewShowOrHideThisTabListener(IViewShowOrHideThisTabListener listener) {

	}

	@Override
	public String getTitle() {
		return "machine.tabs.speedAdjustment";
	}

	@Override
	public void reset() {

	}

	@Override
	public boolean isHideableTabVisible() {
		return modelLogic.speedAdjustmentUnlocked(model);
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
	public void alarmChanged(Alarm alarm) {

	}

}
