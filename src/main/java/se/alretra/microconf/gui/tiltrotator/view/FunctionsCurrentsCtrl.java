/*
 * Edits motor current settings for two pairs of functions in one Swing panel, and the constructor
 * flag picks which pair of functions and which block of model parameter indexes the four
 * FunctionCurrentSettings sub-panels are bound to. Each pair, top and bottom, has a toggle button
 * that locks symmetry: it registers every parameter of the A panel as master of the matching B
 * parameter in the model and stores the lock state in a pseudo-parameter, so parameterChanged can
 * restore it later. In the extra variant, a checkbox makes all extra feeder min/max currents
 * follow rotation feeder parameters 40 and 41. registerModel must run before init, before any lock
 * or unlock, and before any model callback, because all of them dereference the model field.
 */
package se.alretra.microconf.gui.tiltrotator.view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.MicroConf;
import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.components.FunctionCurrentSettings;
import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.TiltRotCurrentsPanel;
import se.alretra.microconf.gui.controller.IFocusChangedListener;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

/**
 * Serves as the view, its own controller, a model listener, a focus listener and a language
 * listener, so the model, the tab focus and language changes all call straight into this one
 * object.
 */
public class FunctionsCurrentsCtrl extends JPanel implements ItemListener, IView, IViewController, IModelListener, IFocusChangedListener, LanguageManager.ILanguageListener {

	private static final long serialVersionUID = -7951994212244639710L;
	
	/**
	 * The top pair sits in layout row 1 and the bottom pair in row 2, with A in column 0 and B in
	 * column 2.
	 */
	private final FunctionCurrentSettings topAPanel;
	private final FunctionCurrentSettings topBPanel;
	private final FunctionCurrentSettings bottomAPanel;
	private final FunctionCurrentSettings bottomBPanel;
	private final TiltRotCurrentsPanel currentsPanel;
	private final JToggleButton symTopLockBtn;
	
	/**
	 * Mirrors whether the top A-to-B slave links are currently registered in the model; the lock
	 * and unlock methods test it so that links are never added or removed twice.
	 */
	private boolean topIsSymmetrical;
	/**
	 * These per-panel indexes are only read again after construction for the calibration ones, in
	 * focusChanged.
	 */
	private int topAFeederMinParam;
	private int topAFeederMaxParam;
	private int topAOuterMinParam;
	private int topAOuterMaxParam;
	private int topACalibration;
	private int topBFeederMinParam;
	private int topBFeederMaxParam;
	private int topBOuterMinParam;
	private int topBOuterMaxParam;
	private int topBCalibration;
	private int bottomAFeederMinParam;
	private int bottomAFeederMaxParam;
	private int bottomAOuterMinParam;
	private int bottomAOuterMaxParam;
	private int bottomACalibration;
	private int bottomBFeederMinParam;
	private int bottomBFeederMaxParam;
	private int bottomBOuterMinParam;
	private int bottomBOuterMaxParam;
	private int bottomBCalibration;
	/**
	 * Chooses between the two index sets, the pseudo-parameter numbers and the title, for the
	 * whole life of the panel.
	 */
	private final boolean extraFunctions;
	private final JToggleButton symBottomLockBtn_1;
	private boolean bottomIsSymmetrical;
	/**
	 * Null until registerModel is called.
	 */
	IModel model;
	private final String id;
	private final JCheckBox sameAsRotationCheckBox;

	/**
	 * Create the panel.
	 */
	public FunctionsCurrentsCtrl(GlassPane overlay, boolean extraCurves) {
		// For example, the id is "func_currents_extra" when extraCurves is true and
		// "func_currents" otherwise.
		id = "func_currents"+(extraCurves?"_extra":"");
		this.extraFunctions = extraCurves;
		// Three columns with a fixed 32px middle column for the lock buttons; the rows are the
		// header, the top pair, the bottom pair and the currents panel.
		setLayout(new MigLayout("", "[grow][32px,center][grow]", "[][grow][grow][]"));
		
		String outerTitle;
		String feederTitle;
		// Across the four panels the feeder and outer indexes step by 2 and the calibration index
		// by 1: topA here uses 48/49, 32/33 and 141 in extra mode, while topB uses 50/51, 34/35
		// and 142.
		if(extraCurves) {
			outerTitle = "tiltrot.currents.tiltrotator";
			feederTitle = "tiltrot.currents.feeder";
			topAFeederMinParam = 48;
			topAFeederMaxParam = 49;
			topAOuterMinParam = 32;
			topAOuterMaxParam = 33;
			topACalibration = 141;
			topAPanel = new FunctionCurrentSettings("tiltrot.currents.frametitle.extra1_a", outerTitle, feederTitle, topAFeederMinParam, topAFeederMaxParam, topAOuterMinParam, topAOuterMaxParam, topACalibration, 15, 21);
		} else {
			outerTitle = "tiltrot.currents.tiltrotator";
			feederTitle = "tiltrot.currents.feeder";
			topAFeederMinParam = 40;
			topAFeederMaxParam = 41;
			topAOuterMinParam = 24;
			topAOuterMaxParam = 25;
			topACalibration = 137;
			topAPanel = new FunctionCurrentSettings("tiltrot.currents.frametitle.rotation_a", outerTitle, feederTitle, topAFeederMinParam, topAFeederMaxParam, topAOuterMinParam, topAOuterMaxParam, topACalibration, 15, 17);
		}
		
		// The English text is only a default; languageChanged replaces it with the localized
		// string.
		sameAsRotationCheckBox = new JCheckBox("Use rotation feeder settings");
		// An ActionListener fires on user clicks but not on setSelected, so the setSelected call
		// inside setExtraFeederCurrentsSameAsRotation does not loop back here.
		sameAsRotationCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				setExtraFeederCurrentsSameAsRotation(sameAsRotationCheckBox.isSelected());
				
			}
		});
		
		JButton btnNewButton = new JButton("Wizard");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The wizard dialog is not opened while
				// MicroConf.stupidGlobalRemoteSupportIsActiveFlag is set.
				if(!MicroConf.stupidGlobalRemoteSupportIsActiveFlag)  {
					Main.stupidGlobalShowCurrentCalibrationDialog();
				}
			}
		});
		// Cell 0 0 holds the wizard button in the normal variant and the checkbox in the extra
		// variant; the other component is created but never added.
		if(!extraCurves) {
			add(btnNewButton, "cell 0 0");
		} else {
			add(sameAsRotationCheckBox, "cell 0 0");
		}
		
		add(topAPanel, "cell 0 1,growx,aligny center");
		
		if(extraCurves) {
			outerTitle = "tiltrot.currents.tiltrotator";
			feederTitle = "tiltrot.currents.feeder";
			topBFeederMinParam = 50;
			topBFeederMaxParam = 51;
			topBOuterMinParam = 34;
			topBOuterMaxParam = 35;
			topBCalibration = 142;
			topBPanel = new FunctionCurrentSettings("tiltrot.currents.frametitle.extra1_b", outerTitle, feederTitle, topBFeederMinParam, topBFeederMaxParam, topBOuterMinParam, topBOuterMaxParam, topBCalibration, 15, 22);
		} else {
			outerTitle = "tiltrot.currents.tiltrotator";
			feederTitle = "tiltrot.currents.feeder";
			topBFeederMinParam = 42;
			topBFeederMaxParam = 43;
			topBOuterMinParam = 26;
			topBOuterMaxParam = 27;
			topBCalibration = 138;
			topBPanel = new FunctionCurrentSettings("tiltrot.currents.frametitle.rotation_b", outerTitle, feederTitle, topBFeederMinParam, topBFeederMaxParam, topBOuterMinParam, topBOuterMaxParam, topBCalibration, 15, 18);
		}
		
		add(topBPanel, "cell 2 1,growx,aligny center");
		
		if(extraCurves) {
			outerTitle = "tiltrot.currents.tiltrotator";
			feederTitle = "tiltrot.currents.feeder";
			bottomAFeederMinParam = 52;
			bottomAFeederMaxParam = 53;
			bottomAOuterMinParam = 36;
			bottomAOuterMaxParam = 37;
			bottomACalibration = 143;
			bottomAPanel = new FunctionCurrentSettings("tiltrot.currents.frametitle.extra2_a", outerTitle, feederTitle, bottomAFeederMinParam, bottomAFeederMaxParam, bottomAOuterMinParam, bottomAOuterMaxParam, bottomACalibration, 15, 23);
		
		} else {
			outerTitle = "tiltrot.currents.tiltrotator";
			feederTitle = "tiltrot.currents.feeder";
			bottomAFeederMinParam = 44;
			bottomAFeederMaxParam = 45;
			bottomAOuterMinParam = 28;
			bottomAOuterMaxParam = 29;
			bottomACalibration = 139;
			bottomAPanel = new FunctionCurrentSettings("tiltrot.currents.frametitle.tilt_a", outerTitle, feederTitle, bottomAFeederMinParam, bottomAFeederMaxParam, bottomAOuterMinParam, bottomAOuterMaxParam, bottomACalibration, 15, 19);
		}
		add(bottomAPanel, "cell 0 2,growx,aligny center");
		
		if(extraCurves) {
			outerTitle = "tiltrot.currents.tiltrotator";
			feederTitle = "tiltrot.currents.feeder";
			bottomBFeederMinParam = 54;
			bottomBFeederMaxParam = 55;
			bottomBOuterMinParam = 38;
			bottomBOuterMaxParam = 39;
			bottomBCalibration = 144;
			bottomBPanel = new FunctionCurrentSettings("tiltrot.currents.frametitle.extra2_b", outerTitle, feederTitle, bottomBFeederMinParam, bottomBFeederMaxParam, bottomBOuterMinParam, bottomBOuterMaxParam, bottomBCalibration, 15, 24);
		} else {
			outerTitle = "tiltrot.currents.tiltrotator";
			feederTitle = "tiltrot.currents.feeder";
			bottomBFeederMinParam = 46;
			bottomBFeederMaxParam = 47;
			bottomBOuterMinParam = 30;
			bottomBOuterMaxParam = 31;
			bottomBCalibration = 140;
			bottomBPanel = new FunctionCurrentSettings("tiltrot.currents.frametitle.tilt_b", outerTitle, feederTitle, bottomBFeederMinParam, bottomBFeederMaxParam, bottomBOuterMinParam, bottomBOuterMaxParam, bottomBCalibration, 15, 20);
		}
		add(bottomBPanel, "cell 2 2,growx,aligny center");
		
		JPanel commandPanel = new JPanel();
		// The command panel spans rows 1 and 2 of the middle column, so the top lock button lines
		// up between the top pair and the bottom lock button between the bottom pair.
		add(commandPanel, "cell 1 1 1 2,grow");
		commandPanel.setLayout(new MigLayout("ins 0,gap 0", "[grow]", "[grow][32px][][grow]"));
		
		JPanel func1Panel = new JPanel();
		commandPanel.add(func1Panel, "cell 0 0,alignx center,aligny center");
		func1Panel.setLayout(new MigLayout("ins 0", "[]", "[][]"));
		
		symTopLockBtn = new JToggleButton();
		func1Panel.add(symTopLockBtn, "cell 0 1");
		// The item listener also fires when setSelected is called from code, which is why the lock
		// methods set their flag before calling setSelected.
		symTopLockBtn.addItemListener(this);
		symTopLockBtn.setMargin(new Insets(2, 2, 2, 2));
		symTopLockBtn.setPreferredSize(new Dimension(32, 32));
		symTopLockBtn.setFocusable(false);
		symTopLockBtn.setSelectedIcon(new ImageIcon(FunctionsCurrentsCtrl.class.getResource("/se/alretra/microconf/images/symlock-active.png")));
		symTopLockBtn.setIcon(new ImageIcon(FunctionsCurrentsCtrl.class.getResource("/se/alretra/microconf/images/symlock-inactive.png")));
		
		JPanel lockPanel = new JPanel();
		commandPanel.add(lockPanel, "cell 0 1,alignx center,aligny center");
		lockPanel.setLayout(new MigLayout("ins 0", "[]", "[]"));
		
		JPanel func2Panel = new JPanel();
		commandPanel.add(func2Panel, "cell 0 3,alignx center,aligny center");
		func2Panel.setLayout(new MigLayout("ins 0", "[]", "[][]"));
		
		symBottomLockBtn_1 = new JToggleButton();
		func2Panel.add(symBottomLockBtn_1, "cell 0 1");
		symBottomLockBtn_1.addItemListener(this);
		symBottomLockBtn_1.setMargin(new Insets(2, 2, 2, 2));
		symBottomLockBtn_1.setPreferredSize(new Dimension(32, 32));
		symBottomLockBtn_1.setFocusable(false);
		symBottomLockBtn_1.setSelectedIcon(new ImageIcon(FunctionsCurrentsCtrl.class.getResource("/se/alretra/microconf/images/symlock-active.png")));
		symBottomLockBtn_1.setIcon(new ImageIcon(FunctionsCurrentsCtrl.class.getResource("/se/alretra/microconf/images/symlock-inactive.png")));
		
		currentsPanel = new TiltRotCurrentsPanel();
		add(currentsPanel, "cell 0 3 3 1,alignx center,growy");
		
		// Registered for the life of the application; nothing here unregisters it.
		LanguageManager.registerListener(this);

	}

	@Override
	public void registerModel(IModel newModel) {
		// Each sub-panel and the currents panel get the same model, and this panel subscribes to
		// its callbacks.
		this.model = newModel;
		newModel.addListener(this);
		topAPanel.registerModel(newModel);
		topBPanel.registerModel(newModel);
		bottomAPanel.registerModel(newModel);
		bottomBPanel.registerModel(newModel);  
		currentsPanel.registerModel(newModel);
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		if(evt.getSource() == symTopLockBtn) {
			// Turning the lock off always unlinks, but turning it on with differing A and B values
			// asks for confirmation first. On cancel, setSelected(false) fires a DESELECTED event
			// that reaches unlockSymmetryOnTop, which returns at once because topIsSymmetrical is
			// still false.
			if(evt.getStateChange() == ItemEvent.DESELECTED) {
				unlockSymmetryOnTop();
			} else if(evt.getStateChange() == ItemEvent.SELECTED) {
				if(topCanBeSymmetrical()) {
					lockSymmetryOnTop();
				} else {
					StringManager sMgr = LanguageManager.getLanguage();
					if(JOptionPane.showConfirmDialog(this,
							sMgr.getString("common.symmetry_warning"),
							sMgr.getString("common.warning"),
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
						lockSymmetryOnTop();
					} else {
						symTopLockBtn.setSelected(false);
					}
				}
			}
		} else if(evt.getSource() == symBottomLockBtn_1) {
			if(evt.getStateChange() == ItemEvent.DESELECTED) {
				unlockSymmetryOnBottom();
			} else if(evt.getStateChange() == ItemEvent.SELECTED) {
				if(bottomCanBeSymmetrical()) {
					lockSymmetryOnBottom();
				} else {
					StringManager sMgr = LanguageManager.getLanguage();
					if(JOptionPane.showConfirmDialog(this,
							sMgr.getString("common.symmetry_warning"),
							sMgr.getString("common.warning"),
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
						lockSymmetryOnBottom();
					} else {
						symBottomLockBtn_1.setSelected(false);
					}
				}
			}
		}
	}

	@Override
	public int[] getRegistrationValues() {
		// The first four indexes are the ones valueChanged maps to panel activation; the two
		// variants differ only in those four.
		if(extraFunctions) {
			return new int[] {21, 22, 23, 24, 2, 5, 8, 29, 64, 3, 4, 15};
		}
		return new int[] {19, 20, 17, 18, 2, 5, 8, 29, 64, 3, 4, 15};
	}

	@Override
	public void parameterChanged(int index, int value) {
		// Lock states come back as pseudo-parameters: the top lock is 100001 in the normal variant
		// and 100002 in the extra variant, and the bottom lock is 100005 or 100004. 100007, the
		// feeder-follow flag, is only handled in the extra variant.
		if((extraFunctions && index == 100002) ||
			(!extraFunctions && index == 100001)) {
			if(value == 0) {
				unlockSymmetryOnTop();
			} else {
				lockSymmetryOnTop();
			}
		} else if((extraFunctions && index == 100004) ||
					(!extraFunctions && index == 100005)) {
			if(value == 0) {
				unlockSymmetryOnBottom();
			} else {
				lockSymmetryOnBottom();
			}
		} else if(extraFunctions && index == 100007) {
			setExtraFeederCurrentsSameAsRotation(value != 0);
		}
	}

	@Override
	public void valueChanged(int index, int value) {
		// Strictly greater: a value of exactly 100 deactivates the panel.
		boolean activate = value > 100;
		if(extraFunctions) {
			if(index == 21) {
				topAPanel.activate(activate);
			} else if(index == 22) {
				topBPanel.activate(activate);
			} else if(index == 23) {
				bottomAPanel.activate(activate);
			} else if(index == 24) {
				bottomBPanel.activate(activate);
			} 
		} else {
			// In the normal variant, 17 and 18 drive the top pair and 19 and 20 the bottom pair,
			// matching the last constructor argument of each panel.
			if(index == 19) {
				bottomAPanel.activate(activate);
			} else if(index == 20) {
				bottomBPanel.activate(activate);
			} else if(index == 17) {
				topAPanel.activate(activate);
			} else if(index == 18) {
				topBPanel.activate(activate);
			} 
		}
	}


	/**
	 * With state true, all four panels and both lock buttons are disabled. With state false, a B
	 * panel stays disabled while its pair is symmetry-locked, so unchecking does not reopen a
	 * slaved panel.
	 */
	private void setExtraFeederCurrentsSameAsRotation(boolean state) {
		topAPanel.setEnabled(!state);
		topBPanel.setEnabled(!state && !topIsSymmetrical);
		bottomAPanel.setEnabled(!state);
		bottomBPanel.setEnabled(!state && !bottomIsSymmetrical);
		symBottomLockBtn_1.setEnabled(!state);
		symTopLockBtn.setEnabled(!state);
		
		// The guard avoids touching the checkbox when this call came from its own click.
		if(sameAsRotationCheckBox.isSelected() != state) {
			sameAsRotationCheckBox.setSelected(state);
		}
		
		// Unlike the lock flags, this write passes true as the third argument.
		model.setParameter(100007, state ? 1 : 0, true);
		// All extra feeder min/max currents follow the rotation feeder min (40) and max (41)
		if(state) {
			// Rotation feeder min 40 drives 48, 50, 52 and 54, and max 41 drives 49, 51, 53 and
			// 55.
			model.addSlaveParameter(40, 48);
			model.addSlaveParameter(40, 50);
			model.addSlaveParameter(41, 49);
			model.addSlaveParameter(41, 51);
			
			model.addSlaveParameter(40, 52);
			model.addSlaveParameter(40, 54);
			model.addSlaveParameter(41, 53);
			model.addSlaveParameter(41, 55);
		} else {
			model.removeSlaveParameter(40, 48);
			model.removeSlaveParameter(40, 50);
			model.removeSlaveParameter(41, 49);
			model.removeSlaveParameter(41, 51);
			
			model.removeSlaveParameter(40, 52);
			model.removeSlaveParameter(40, 54);
			model.removeSlaveParameter(41, 53);
			model.removeSlaveParameter(41, 55);
		}
	}

	private void lockSymmetryOnBottom() {
		// The early return stops duplicate slave links when both parameterChanged and
		// itemStateChanged request a lock.
		if(bottomIsSymmetrical) return;
		model.setParameter(extraFunctions?100004:100005, 1, false);
		bottomBPanel.setEnabled(false);
		int[] aParams = bottomAPanel.getParameters();
		int[] bParams = bottomBPanel.getParameters();
		// Links are paired by position and driven by the A array length, so both panels must list
		// their parameters in the same order and count.
		for(int i=0; i<aParams.length; i++) {
			model.addSlaveParameter(aParams[i], bParams[i]);
		}
		// The flag is set before setSelected so the resulting SELECTED event finds the lock
		// already in place.
		bottomIsSymmetrical = true;
		symBottomLockBtn_1.setSelected(true);
	}

	private void lockSymmetryOnTop() {
		if(topIsSymmetrical) return;
		model.setParameter(extraFunctions?100002:100001, 1, false);
		topBPanel.setEnabled(false);
		int[] aParams = topAPanel.getParameters();
		int[] bParams = topBPanel.getParameters();
		for(int i=0; i<aParams.length; i++) {
			model.addSlaveParameter(aParams[i], bParams[i]);
		}
		topIsSymmetrical = true;
		symTopLockBtn.setSelected(true);
	}

	private void unlockSymmetryOnBottom() {
		// Does nothing unless a lock is active, so a reverted toggle or a zero flag from the model
		// leaves the links alone.
		if(!bottomIsSymmetrical) return;
		model.setParameter(extraFunctions?100004:100005, 0, false);
		bottomBPanel.setEnabled(true);
		int[] aParams = bottomAPanel.getParameters();
		int[] bParams = bottomBPanel.getParameters();
		for(int i=0; i<aParams.length; i++) {
			model.removeSlaveParameter(aParams[i], bParams[i]);
		}
		// The flag is cleared before setSelected so the DESELECTED event this may fire returns
		// early.
		bottomIsSymmetrical = false;
		symBottomLockBtn_1.setSelected(false);
	}

	private void unlockSymmetryOnTop() {
		if(!topIsSymmetrical) return;
		model.setParameter(extraFunctions?100002:100001, 0, false);
		topBPanel.setEnabled(true);
		int[] aParams = topAPanel.getParameters();
		int[] bParams = topBPanel.getParameters();
		for(int i=0; i<aParams.length; i++) {
			model.removeSlaveParameter(aParams[i], bParams[i]);
		}
		topIsSymmetrical = false;
		symTopLockBtn.setSelected(false);
	}

	private boolean bottomCanBeSymmetrical() {
		// True only when every top A parameter already holds the same model value as its B
		// counterpart.
		boolean isSame = true;
		if(isSame && !arePanelsSame(bottomAPanel, bottomBPanel)) isSame=false;
		return isSame;
	}

	private boolean topCanBeSymmetrical() {
		boolean isSame = true;
		if(isSame && !arePanelsSame(topAPanel, topBPanel)) isSame=false;
		return isSame;
	}

	private boolean arePanelsSame(FunctionCurrentSettings panelA, FunctionCurrentSettings panelB) {
		// Compares by position across panel A's parameter list and returns true when that list is
		// empty.
		for(int i=0; i<panelA.getParameters().length; i++) {
			if(model.getParameter(panelA.getParameters()[i]) != model.getParameter(panelB.getParameters()[i])) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void init() {
		// The sub-panels load their values first, because the symmetry checks below read those
		// same parameters from the model.
		topAPanel.initCurrentValues();
		topBPanel.initCurrentValues();
		bottomAPanel.initCurrentValues();
		bottomBPanel.initCurrentValues();
		currentsPanel.initCurrentValues();
		
		if(topCanBeSymmetrical()) {
			// Clearing the flag forces lockSymmetryOnTop to run even when a lock was already
			// active, so the flag write and the slave links are registered again against the
			// current model.
			topIsSymmetrical = false;
			lockSymmetryOnTop();
		} else {
			unlockSymmetryOnTop();
		}
		
		if(bottomCanBeSymmetrical()) {
			bottomIsSymmetrical = false;
			lockSymmetryOnBottom();
		} else {
			unlockSymmetryOnBottom();
		}
		
		if(extraFunctions) {
			// In the extra variant the feeder-follow state is derived from the current values
			// rather than from the stored 100007 flag.
			setExtraFeederCurrentsSameAsRotation(extraAndRotationCanBeSymetrical());
		}
	}

	private boolean extraAndRotationCanBeSymetrical() {
		// True only if all eight extra feeder min/max values equal rotation feeder min 40 or max
		// 41; a single mismatch turns it false.
		boolean same = true;
		
		same &= model.getParameter(48) == model.getParameter(40);
		same &= model.getParameter(50) == model.getParameter(40);
		same &= model.getParameter(49) == model.getParameter(41);
		same &= model.getParameter(51) == model.getParameter(41);
		
		same &= model.getParameter(52) == model.getParameter(40);
		same &= model.getParameter(54) == model.getParameter(40);
		same &= model.getParameter(53) == model.getParameter(41);
		same &= model.getParameter(55) == model.getParameter(41);
		
		return same;
	}

	@Override
	public String getTitle() {
		// Returns a language key, not display text.
		if(extraFunctions) return "tiltrot.tabs.extra_current";
		return "tiltrot.tabs.tiltrot_current";
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void setView(IView view) {
		
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void alarmChanged(Alarm alarm) {
		
	}

	@Override
	public void focusChanged(boolean hasFocus) {
		// When the tab loses focus, each of the four calibration parameters of this variant is
		// written as 0, with false as the third argument.
		if(!hasFocus) {
			model.setParameter(topACalibration, 0, false);
			model.setParameter(topBCalibration, 0, false);
			model.setParameter(bottomACalibration, 0, false);
			model.setParameter(bottomBCalibration, 0, false);
		}
		
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		// Only the checkbox text is refreshed here; the other texts passed on as keys are not
		// touched.
		sameAsRotationCheckBox.setText(stringMgr.getString("tiltrot.currents.extraSameAsRotation"));
	}

}
