/*
 * Runs a calibration dialog for six CalibrationExecPanel instances, laid out as left and right
 * pairs in three rows; each included panel is started, finished or aborted by sending a command
 * over ICommunication. setup must run first, because it stores the model and communication handler
 * that calibrate, startCalibration and complete all use. calibrate reads current model values to
 * preselect panels and hides them; the next button then calls startCalibration, and a second
 * press, the abort or skip button, or closing the window calls complete. Model updates arrive
 * through valueChanged, and panel events through calibrationComplete and calibrationIncluded,
 * which decide when the next button is enabled.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.CalibrationExecPanel;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ParameterAbstraction;

public class CalibrationDialog extends MicroDialog implements
		IModelListener, CalibrationExecPanel.ICalibrationListener {

	private static final long serialVersionUID = 6390923002641583532L;
	
	/**
	 * Set through setCommunication from setup; startCalibration and complete send commands through
	 * it, so a null value there makes those calls fail.
	 */
	private ICommunication commMgr;
	
	private final DialogManager dialogManager;
	private final JFrame frame;
	/**
	 * Set by registerModel; calibrate, startCalibration, complete and the skip button read or
	 * write it, so setup must run before any of them.
	 */
	private IModel model;
	
	/**
	 * The last two constructor numbers of each panel match the pair of model value indices that
	 * calibrate reads and valueChanged tracks for it, for example 2 and 6 for this one.
	 */
	private final CalibrationExecPanel left1Panel;
	private final CalibrationExecPanel right1Panel;
	private final CalibrationExecPanel left2Panel;
	private final CalibrationExecPanel right2Panel;
	private final CalibrationExecPanel left3Panel;
	private final CalibrationExecPanel right3Panel;

	private final JLabel statusLabel;
	
	private final JButton abortBtn;
	private final JButton nextBtn;
	
	/**
	 * True between startCalibration and complete; it decides whether the next button starts or
	 * finishes a calibration.
	 */
	private boolean isCalibrating;
	/**
	 * When true, panels stay disabled for calibration for the whole session, and an abort keeps
	 * the dialog open instead of hiding it.
	 */
	private boolean forced;
	
	/**
	 * Latest reading of each panel's two tracked model values; valueChanged needs the partner
	 * value of a pair to decide on inclusion when only one of the two arrives.
	 */
	private int lastLeft1Ai;
	private int lastLeft2Ai;
	private int lastLeft3Ai;
	private int lastRight1Ai;
	private int lastRight2Ai;
	private int lastRight3Ai;
	private int lastLeft1IAi;
	private int lastLeft2IAi;
	private int lastLeft3IAi;
	private int lastRight1IAi;
	private int lastRight2IAi;
	private int lastRight3IAi;
	
	/**
	 * Holds one entry per panel started in startCalibration, false until that panel reports
	 * completion; it is cleared at each start.
	 */
	private final Map<JPanel, Boolean> panelsCalibrated = new HashMap<JPanel, Boolean>();
	/**
	 * Panels the user or code has marked as included, used to disable the next button once none
	 * remain.
	 */
	private final Set<JPanel> panelsIncluded = new HashSet<JPanel>();
	
	private final JButton skipCalibrationButton;

	public CalibrationDialog(final JFrame parentFrame, final DialogManager dlgManager) {
		super(parentFrame, dlgManager);
		frame = parentFrame;
		dialogManager = dlgManager;
		setSize(950, 400);
		
		// Column 0 and the first grow column hold the left panels together (span 2), column 2 the
		// right ones; row 0 is the status label, rows 1 to 3 the panels, row 4 the buttons.
		getContentPane().setLayout(new MigLayout("", "[][grow][grow]", "[][grow][grow][grow][]"));
		
		statusLabel = new JLabel();
		getContentPane().add(statusLabel, "cell 1 0 2 1,alignx center");
		
		left1Panel = new CalibrationExecPanel(this, 1, 2, 3, 2, 6);
		left1Panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(left1Panel, "cell 0 1 2 1,grow");
		
		right1Panel = new CalibrationExecPanel(this, 5, 6, 7, 5, 7);
		right1Panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(right1Panel, "cell 2 1,grow");
		
		left2Panel = new CalibrationExecPanel(this, 100, 101, 102, 48, 44);
		left2Panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(left2Panel, "cell 0 2 2 1,grow");
		
		right2Panel = new CalibrationExecPanel(this, 104, 105, 106, 49, 45);
		right2Panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(right2Panel, "cell 2 2,grow");
		
		left3Panel = new CalibrationExecPanel(this, 110, 111, 112, 50, 46);
		left3Panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(left3Panel, "cell 0 3 2 1,grow");
		
		right3Panel = new CalibrationExecPanel(this, 114, 115, 116, 51, 47);
		right3Panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(right3Panel, "cell 2 3,grow");

		abortBtn = new JButton();
		abortBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Aborting in forced mode resets the dialog to its pre-start state; otherwise
				// complete hides it.
				complete(true);
			}
		});
		getContentPane().add(abortBtn, "cell 0 4,alignx right");
		
		skipCalibrationButton = new JButton();
		getContentPane().add(skipCalibrationButton, "flowx,cell 1 4,alignx right");
		skipCalibrationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Lets the window hide when closed, then turns on two CAN control sub-parameters
				// before finishing the calibration without abort, so complete marks the model
				// locally changed and hides the dialog even in forced mode.
				setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.active, true);
				model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canJoystickEnabled, true);
				complete(false);
			}
		});

		nextBtn = new JButton();
		nextBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// One button serves two steps: the first press starts calibration and, once
				// enabled again by calibrationComplete, the second press finishes it.
				if (isCalibrating) {
					complete(false);
				} else {
					startCalibration();
				}
			}

		});
		getContentPane().add(nextBtn, "cell 2 4");
		
		// Closing is blocked until a later step switches to HIDE_ON_CLOSE; windowClosing still
		// runs and aborts.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	}
	
	/**
	 * Must be called before calibrate, because it stores the model and communication handler and
	 * registers the dialog and all panels with the model. It subscribes to both registration
	 * values of each of the six panels, and in forced mode disables calibration on every panel,
	 * which complete then leaves disabled.
	 */
	public void setup(final IModel model, final ICommunication commHandler, final boolean isForced) {
		this.registerModel(model);
		this.setCommunication(commHandler);
		this.forced = isForced;
		abortBtn.setEnabled(false);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		commHandler.registerForValue(this.left1Panel.getRegistrationValues()[0]);
		commHandler.registerForValue(this.left2Panel.getRegistrationValues()[0]);
		commHandler.registerForValue(this.left3Panel.getRegistrationValues()[0]);
		commHandler.registerForValue(this.right1Panel.getRegistrationValues()[0]);
		commHandler.registerForValue(this.right2Panel.getRegistrationValues()[0]);
		commHandler.registerForValue(this.right3Panel.getRegistrationValues()[0]);
		commHandler.registerForValue(this.left1Panel.getRegistrationValues()[1]);
		commHandler.registerForValue(this.left2Panel.getRegistrationValues()[1]);
		commHandler.registerForValue(this.left3Panel.getRegistrationValues()[1]);
		commHandler.registerForValue(this.right1Panel.getRegistrationValues()[1]);
		commHandler.registerForValue(this.right2Panel.getRegistrationValues()[1]);
		commHandler.registerForValue(this.right3Panel.getRegistrationValues()[1]);
		if (isForced) {
			left1Panel.enableCalibration(false);
			left2Panel.enableCalibration(false);
			left3Panel.enableCalibration(false);
			right1Panel.enableCalibration(false);
			right2Panel.enableCalibration(false);
			right3Panel.enableCalibration(false);
		}
	}

	/**
	 * Prepares the dialog before it is shown: loads localized texts, titles the six borders, reads
	 * each panel's two model values to preselect inclusion, and hides the panels until
	 * startCalibration shows them. Reading model here throws if setup has not run first.
	 */
	public void calibrate() {
		
		final StringManager sMgr1 = LanguageManager.getLanguage();
		
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		
		statusLabel.setText("<html>" + sMgr1.getString("calibration.prestart") + "</html>");
		nextBtn.setText(sMgr1.getString("calibration.start"));
		abortBtn.setText(sMgr1.getString("calibration.abort"));
		skipCalibrationButton.setText(sMgr1.getString("calibration.skip"));
		skipCalibrationButton.setToolTipText(sMgr1.getString("calibration.skip.tooltip"));

		((TitledBorder) left1Panel.getBorder()).setTitle("LA1");
		((TitledBorder) left2Panel.getBorder()).setTitle("LA2");
		((TitledBorder) left3Panel.getBorder()).setTitle("LA3");
		((TitledBorder) right1Panel.getBorder()).setTitle("RA1");
		((TitledBorder) right2Panel.getBorder()).setTitle("RA2");
		((TitledBorder) right3Panel.getBorder()).setTitle("RA3");
		
		// These indices are the same pairs that valueChanged watches, so the cached values start
		// from the model's current state.
		lastLeft1Ai = model.getValue(2);
		lastLeft1IAi = model.getValue(6);
		lastLeft2Ai = model.getValue(48);
		lastLeft2IAi = model.getValue(44);
		lastLeft3Ai = model.getValue(50);
		lastLeft3IAi = model.getValue(46);
		lastRight1Ai = model.getValue(5);
		lastRight1IAi = model.getValue(7);
		lastRight2Ai = model.getValue(49);
		lastRight2IAi = model.getValue(45);
		lastRight3Ai = model.getValue(51);
		lastRight3IAi = model.getValue(47);
		// A panel is included by default only if both of its inputs read above the threshold
		left1Panel.setIncluded((lastLeft1Ai > 5) && (lastLeft1IAi > 5));
		left2Panel.setIncluded((lastLeft2Ai > 5) && (lastLeft2IAi > 5));
		left3Panel.setIncluded((lastLeft3Ai > 5) && (lastLeft3IAi > 5));
		right1Panel.setIncluded((lastRight1Ai > 5) && (lastRight1IAi > 5));
		right2Panel.setIncluded((lastRight2Ai > 5) && (lastRight2IAi > 5));
		right3Panel.setIncluded((lastRight3Ai > 5) && (lastRight3IAi > 5));
		
		// Every panel starts inactive, whatever calibration state a previous session left behind.
		left1Panel.activateCalibration(false);
		left2Panel.activateCalibration(false);
		left3Panel.activateCalibration(false);
		right1Panel.activateCalibration(false);
		right2Panel.activateCalibration(false);
		right3Panel.activateCalibration(false);
		
		left1Panel.setVisible(false);
		left2Panel.setVisible(false);
		left3Panel.setVisible(false);
		right1Panel.setVisible(false);
		right2Panel.setVisible(false);
		right3Panel.setVisible(false);
		
		nextBtn.setEnabled(true);

		// Positioning happens last, after the size and content are set.
		setLocationRelativeTo(frame);
		
	}

	/**
	 * Adds this dialog as a model listener before storing the model, then hands the same model to
	 * each of the six panels.
	 */
	@Override
	public void registerModel(final IModel newModel) {
		newModel.addListener(this);
		this.model = newModel;
		left1Panel.registerModel(newModel);
		left2Panel.registerModel(newModel);
		left3Panel.registerModel(newModel);
		right1Panel.registerModel(newModel);
		right2Panel.registerModel(newModel);
		right3Panel.registerModel(newModel);
	}

	public void setCommunication(final ICommunication comm) {
		this.commMgr = comm;
	}

	@Override
	public void parameterChanged(int index, int value) {
		// Do nothing
	}

	/**
	 * Caches each tracked value and includes its panel once both values of the pair are at least
	 * 5, unless the user has already changed that panel's inclusion. It only ever sets inclusion
	 * to true; a falling value never excludes a panel. Indices not listed are ignored.
	 */
	@Override
	public void valueChanged(int index, int value) {
		if (index == 2) {
			lastLeft1Ai = value;
			if (value >= 5 && lastLeft1IAi >= 5 && !left1Panel.userChangedInclusion()) {
				left1Panel.setIncluded(true);
			}
		} else if (index == 6) {
			lastLeft1IAi = value;
			if (value >= 5 && lastLeft1Ai >= 5 && !left1Panel.userChangedInclusion()) {
				left1Panel.setIncluded(true);
			}
		} else if (index == 48) {
			lastLeft2Ai = value;
			if (value >= 5 && lastLeft2IAi >= 5 && !left2Panel.userChangedInclusion()) {
				left2Panel.setIncluded(true);
			}
		} else if (index == 44) {
			lastLeft2IAi = value;
			if (value >= 5 && lastLeft2Ai >= 5 && !left2Panel.userChangedInclusion()) {
				left2Panel.setIncluded(true);
			}
		} else if (index == 50) {
			lastLeft3Ai = value;
			if (value >= 5 && lastLeft3IAi >= 5 && !left3Panel.userChangedInclusion()) {
				left3Panel.setIncluded(true);
			}
		} else if (index == 46) {
			lastLeft3IAi = value;
			if (value >= 5 && lastLeft3Ai >= 5 && !left3Panel.userChangedInclusion()) {
				left3Panel.setIncluded(true);
			}
		} else if (index == 5) {
			lastRight1Ai = value;
			if (value >= 5 && lastRight1IAi >= 5 && !right1Panel.userChangedInclusion()) {
				right1Panel.setIncluded(true);
			}
		} else if (index == 7) {
			lastRight1IAi = value;
			if (value >= 5 && lastRight1Ai >= 5 && !right1Panel.userChangedInclusion()) {
				right1Panel.setIncluded(true);
			}
		} else if (index == 49) {
			lastRight2Ai = value;
			if (value >= 5 && lastRight2IAi >= 5 && !right2Panel.userChangedInclusion()) {
				right2Panel.setIncluded(true);
			}
		} else if (index == 45) {
			lastRight2IAi = value;
			if (value >= 5 && lastRight2Ai >= 5 && !right2Panel.userChangedInclusion()) {
				right2Panel.setIncluded(true);
			}
		} else if (index == 51) {
			lastRight3Ai = value;
			if (value >= 5 && lastRight3IAi >= 5 && !right3Panel.userChangedInclusion()) {
				right3Panel.setIncluded(true);
			}
		} else if (index == 47) {
			lastRight3IAi = value;
			if (value >= 5 && lastRight3Ai >= 5 && !right3Panel.userChangedInclusion()) {
				right3Panel.setIncluded(true);
			}
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {
		// Do nothing
	}

	/**
	 * Marks the reporting panel done and enables the next button only when every entry in
	 * panelsCalibrated is true. For example with two panels started, the first report returns
	 * early on the other's false entry, and the second report enables the button.
	 */
	@Override
	public void calibrationComplete(final CalibrationExecPanel source) {
		panelsCalibrated.put(source, true);
		for (final Boolean b : panelsCalibrated.values()) {
			if (!b.booleanValue()) {
				return;
			}
		}
		nextBtn.setEnabled(true);
	}
	
	/**
	 * Called for finish, abort, skip and window close. The command sent to each included panel
	 * depends on inclusion alone, not on isCalibrating, so closing before starting still sends
	 * abort commands. Outside forced mode panels are re-enabled for calibration.
	 */
	private void complete(final boolean abort) {
		statusLabel.setText(LanguageManager.getLanguage().getString("calibration.postcomplete"));
		// Command value 2 aborts the calibration, 0 finishes it
		if (left1Panel.isIncluded()) {
			left1Panel.activateCalibration(false);
			commMgr.sendCommand(5, abort ? 2 : 0);
		}
		if (right1Panel.isIncluded()) {
			right1Panel.activateCalibration(false);
			commMgr.sendCommand(6, abort ? 2 : 0);
		}
		if (left2Panel.isIncluded()) {
			left2Panel.activateCalibration(false);
			commMgr.sendCommand(47, abort ? 2 : 0);
		}
		if (right2Panel.isIncluded()) {
			right2Panel.activateCalibration(false);
			commMgr.sendCommand(48, abort ? 2 : 0);
		}
		if (left3Panel.isIncluded()) {
			left3Panel.activateCalibration(false);
			commMgr.sendCommand(49, abort ? 2 : 0);
		}
		if (right3Panel.isIncluded()) {
			right3Panel.activateCalibration(false);
			commMgr.sendCommand(50, abort ? 2 : 0);
		}
		// In forced mode the panels stay disabled, as set up in setup.
		if (!forced) {
			left1Panel.enableCalibration(true);
			left2Panel.enableCalibration(true);
			left3Panel.enableCalibration(true);
			right1Panel.enableCalibration(true);
			right2Panel.enableCalibration(true);
			right3Panel.enableCalibration(true);
		}
		nextBtn.setEnabled(true);
		isCalibrating = false;
		// A forced session cannot be left by aborting: the dialog stays open with close blocked
		// and the button text back to start. Every other case hides the dialog, and only a finish
		// or skip marks the model as locally changed.
		if (forced && abort) {
			abortBtn.setEnabled(false);
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			nextBtn.setText(LanguageManager.getLanguage().getString("calibration.start"));
		} else {
			if (!abort) {
				model.setLocallyChanged(true);
			}
			dialogManager.hideDialog(this);
		}
	}

	/**
	 * Shows the panels and, for each included panel, activates it, resets its calibration in the
	 * model, records it as not done and sends the start command, all under the same index. The
	 * next button stays disabled until calibrationComplete sees every started panel done.
	 */
	private void startCalibration() {
		
		final StringManager sMgr1 = LanguageManager.getLanguage();

		isCalibrating = true;
		statusLabel.setText(sMgr1.getString("calibration.precomplete"));
		nextBtn.setText(sMgr1.getString("calibration.complete"));
		abortBtn.setEnabled(true);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		// Clearing first stops entries from an earlier session from blocking or allowing the next
		// button.
		panelsCalibrated.clear();
		
		left1Panel.setVisible(true);
		left2Panel.setVisible(true);
		left3Panel.setVisible(true);
		right1Panel.setVisible(true);
		right2Panel.setVisible(true);
		right3Panel.setVisible(true);
		
		// Command value 1 starts the calibration
		if (left1Panel.isIncluded()) {
			left1Panel.activateCalibration(true);
			model.resetCalibration(5);
			panelsCalibrated.put(left1Panel, false);
			commMgr.sendCommand(5, 1);
		}
		if (right1Panel.isIncluded()) {
			right1Panel.activateCalibration(true);
			model.resetCalibration(6);
			panelsCalibrated.put(right1Panel, false);
			commMgr.sendCommand(6, 1);
		}
		if (left2Panel.isIncluded()) {
			left2Panel.activateCalibration(true);
			model.resetCalibration(47);
			panelsCalibrated.put(left2Panel, false);
			commMgr.sendCommand(47, 1);
		}
		if (right2Panel.isIncluded()) {
			right2Panel.activateCalibration(true);
			model.resetCalibration(48);
			panelsCalibrated.put(right2Panel, false);
			commMgr.sendCommand(48, 1);
		}
		if (left3Panel.isIncluded()) {
			left3Panel.activateCalibration(true);
			model.resetCalibration(49);
			panelsCalibrated.put(left3Panel, false);
			commMgr.sendCommand(49, 1);
		}
		if (right3Panel.isIncluded()) {
			right3Panel.activateCalibration(true);
			model.resetCalibration(50);
			panelsCalibrated.put(right3Panel, false);
			commMgr.sendCommand(50, 1);
		}
		// Outside forced mode panels cannot change their calibration setting while it runs;
		// complete enables them again.
		if (!forced) {
			left1Panel.enableCalibration(false);
			left2Panel.enableCalibration(false);
			left3Panel.enableCalibration(false);
			right1Panel.enableCalibration(false);
			right2Panel.enableCalibration(false);
			right3Panel.enableCalibration(false);
		}
		// Requests the second constructor number of each panel: 2, 101 and 111 for the left ones,
		// 6, 105 and 115 for the right ones.
		commMgr.askParameter(2);
		commMgr.askParameter(101);
		commMgr.askParameter(111);
		commMgr.askParameter(6);
		commMgr.askParameter(105);
		commMgr.askParameter(115);
		nextBtn.setEnabled(false);
	}

	/**
	 * Keeps panelsIncluded in step with each panel's inclusion. Including enables the next button
	 * at once; excluding enables it only while at least one panel remains, and removing a panel
	 * that is not in the set leaves it unchanged.
	 */
	@Override
	public void calibrationIncluded(final CalibrationExecPanel source, final boolean included) {
		if (included) {
			panelsIncluded.add(source);
			nextBtn.setEnabled(true);
		} else {
			panelsIncluded.remove(source);
			nextBtn.setEnabled(panelsIncluded.size() != 0);
		}
	}
	
	/**
	 * Any close of the window is treated as an abort; with DO_NOTHING_ON_CLOSE set, the window
	 * stays open but complete still runs.
	 */
	@Override
	public void windowClosing(final WindowEvent e) {
		super.windowClosing(e);
		complete(true);
	}
	
	/**
	 * Every CalibrationDialog compares equal to any other, so equality-based lookups treat all
	 * instances as one.
	 */
	@Override
	public boolean equals(final Object o) {
		return (o instanceof CalibrationDialog);
	}
}
