/*
 * Shows a three-column grid of twelve on/off rows, each made of a label, a SlideCheckBox and a
 * hint, and connects every switch to a SpecificSdoHandler. Flipping a switch queues an SdoData
 * write built from the switch's new state. The public setters work the other way: they turn a
 * received long into a boolean, store it and move the switch to match. Label and hint texts come
 * from LanguageManager, applied once at the end of construction and again on each language change.
 * Ground pressure is the only row that also reports to PropertyChangeListeners, through the
 * "groundPressureSlider" property.
 */
package se.alretra.microconf.gui.qsafe.viewandcontroller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.SlideCheckBox;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;

/**
 * Implements ILanguageListener so LanguageManager can push new texts; the constructor registers
 * the instance itself, and nothing in this class unregisters it.
 */
public class QcmPanelFunctionSliders extends JPanel implements LanguageManager.ILanguageListener  {

	private static final long serialVersionUID = 7367027521969411125L;
	
	/**
	 * Each row pairs a JLabel in column 0 with a hint in column 2. The label gets its text from a
	 * key in languageChanged, while the hint receives its key at construction and the
	 * StringManager later.
	 */
	protected final JLabel lblHitchlock;
	protected final UserHintTooltipLable hintHitchlock;
	
	protected final JLabel lblSensorMachineMount;
	protected final UserHintTooltipLable hintSensorMachineMount;
	
	protected final JLabel lblMachineBlockingOutput1;
	protected final UserHintTooltipLable hintMachineBlockingoutput1;
	
	protected final JLabel lblMachineBlockingValveFunctions1;
	protected final UserHintTooltipLable hintMachineBlockingValveFunctions1;
	
	protected final JLabel lblTiltrotatorHitch;
	protected final UserHintTooltipLable hintTiltrotatorHitch;
	
	protected final JLabel lblSensorTiltrotatorHitch;
	protected final UserHintTooltipLable hintSensorTiltrotatorHitch;
	
	protected final JLabel lblMachineBlockingOuptut2;
	protected final UserHintTooltipLable hintMachineBlockingOutput2;
	
	protected final JLabel lblMachineBlockingValveFunctions2;
	protected final UserHintTooltipLable hintMachineBlockingValveFunctions2;
	
	protected final JLabel lblQLM;
	protected final UserHintTooltipLable hintQLM;
	
	protected final JLabel lblSS9_2;
	protected final UserHintTooltipLable hintSS9_2;
	
	protected final JLabel lblGroundPressure;
	protected final UserHintTooltipLable hintGroundPressure;
	
	/**
	 * Unlike the other label and hint pairs these two are private, so subclasses can reach every
	 * row's label and hint except this one.
	 */
	private final JLabel lblInterruptAlarm;
	private final UserHintTooltipLable hintInterruptAlarm;
	
	/**
	 * One switch per row in column 1, changed by the user's clicks and by the setters below.
	 */
	private final SlideCheckBox slideMachineLock;
	private final SlideCheckBox slideSensorMachineMount;
	private final SlideCheckBox slideMachineBlockingOutput1;
	private final SlideCheckBox slideMachineBlockingValveFunctions1;
	private final SlideCheckBox slideTiltrotatorHitch;
	private final SlideCheckBox slideSensorTiltrotatorHitch;
	private final SlideCheckBox slideMachineBlockingOutput2;
	private final SlideCheckBox slideMachineBlockingValveFunctions2;
	private final SlideCheckBox slideQLM; 
	private final SlideCheckBox slideSS9_2;
	private final SlideCheckBox slideGroundPressure;
	private final SlideCheckBox slideInterruptAlarm;
	
	/**
	 * Each flag holds the last value passed to its setter, stored as data > 0. All start true
	 * until their setter runs, and nothing in this class reads them except the setter that writes
	 * them.
	 */
	private boolean machineLock = true;
	private boolean sensorMachineMount = true;
	private boolean machineBlockingOut1 = true;
	private boolean machineBlockingValve1 = true;
	private boolean tiltRotatorLock = true;
	private boolean sensorTiltrotatorLock = true;
	private boolean machineBlockingOut2 = true;
	private boolean machineBlockingValve2 = true;
	private boolean qlmEnable = true;
	private boolean SS9_2 = true;
	private boolean groundPressure = true;
	/**
	 * Kept apart from groundPressure: it is the value last passed to setGroundPressureSlideState
	 * and supplies the old value of the property event. Because it starts true, a first
	 * setGroundPressure(1) fires nothing.
	 */
	private boolean groundPressureSlideState = true;
	
	/**
	 * Holds the listeners added through this panel's own add and remove methods;
	 * setGroundPressureSlideState is the only method that fires through it.
	 */
	private final PropertyChangeSupport support;
	
	/**
	 * Follows the same rule as the other flags: starts true and is written only by
	 * setInterruptAlarm.
	 */
	private boolean interruptAlarm = true;
	
	/**
	 * Builds the rows top to bottom, each in the same order: the label in column 0 aligned
	 * trailing, the switch in column 1 with its listener, then the hint in column 2. The handler
	 * is captured by every listener but not used during construction itself, so it only has to be
	 * usable by the first click.
	 */
	public QcmPanelFunctionSliders(final SpecificSdoHandler qcmSdoHandler) {
		support = new PropertyChangeSupport(this);
		// Three unconstrained columns; every component is placed by an explicit "cell column row"
		// constraint, using rows 0 through 11.
		setLayout(new MigLayout("", "[][][]", "[][][][][][][][][][][][][]"));
		
		lblHitchlock = new JLabel();
		add(lblHitchlock, "cell 0 0,alignx trailing");
		
		slideMachineLock = new SlideCheckBox();
		slideMachineLock.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The listener reads the state from the event source rather than from the stored
				// field, so it sends whatever the switch shows after the click. Selected maps to 1
				// and deselected to 0; for example, unticking this switch queues SdoData(15,
				// 0x3000, 2, 1, "enableLock", 0, true).
				JCheckBox cb = (JCheckBox) event.getSource();
				long enable = cb.isSelected() ? 1 : 0;
				// Only queues the write, and the stored machineLock flag is not updated here, so
				// it keeps the value from the last setMachineLock call.
				qcmSdoHandler.addSdoToQueue(new SdoData(15, 0x3000, 2, 1, "enableLock", enable, true));
			}
		});
		add(slideMachineLock, "cell 1 0");
		
		// The hint gets its text key here; every one of the twelve hints is given the same maximum
		// line length of 400.
		hintHitchlock = new UserHintTooltipLable("info.qcm.hitchLockHint");
		hintHitchlock.setMaxLineLength(400);
		add(hintHitchlock, "cell 2 0");
		
		lblSensorMachineMount = new JLabel("Test");
		add(lblSensorMachineMount, "cell 0 1,alignx trailing");
		
		slideSensorMachineMount = new SlideCheckBox();
		slideSensorMachineMount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				long enable = cb.isSelected() ? 1 : 0;
				// Same pattern as the first row, with 14 as the third argument. Across the rows
				// the third values are 2, 14, 5, 7, 1, 15, 6, 8, 11, 4, 3 and 16, all different,
				// so each switch writes its own entry.
				qcmSdoHandler.addSdoToQueue(new SdoData(15, 0x3000, 14, 1, "sensorMachineMountEnabled", enable, true));
			}
		});
		add(slideSensorMachineMount, "cell 1 1");
		
		hintSensorMachineMount = new UserHintTooltipLable("info.qcm.sensorMachineMountHint");
		hintSensorMachineMount.setMaxLineLength(400);
		add(hintSensorMachineMount, "cell 2 1");
		
		lblMachineBlockingOutput1 = new JLabel("test");
		add(lblMachineBlockingOutput1, "cell 0 2,alignx trailing");
		
		slideMachineBlockingOutput1 = new SlideCheckBox();
		slideMachineBlockingOutput1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				long enable = cb.isSelected() ? 1 : 0;
				qcmSdoHandler.addSdoToQueue(new SdoData(15, 0x3000, 5, 1, "enableMovmentInhibit1", enable, true));
			}
		});
		add(slideMachineBlockingOutput1, "cell 1 2");
		
		hintMachineBlockingoutput1 = new UserHintTooltipLable("info.qcm.machineBlockingOutput1Hint");
		hintMachineBlockingoutput1.setMaxLineLength(400);
		add(hintMachineBlockingoutput1, "cell 2 2");
		
		lblMachineBlockingValveFunctions1 = new JLabel("");
		add(lblMachineBlockingValveFunctions1, "cell 0 3,alignx trailing");
		
		slideMachineBlockingValveFunctions1 = new SlideCheckBox();
		slideMachineBlockingValveFunctions1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				long enable = cb.isSelected() ? 1 : 0;
				qcmSdoHandler.addSdoToQueue(new SdoData(15, 0x3000, 7, 1, "enableMovementInhibit1Valve", enable, true));
			}
		});
		add(slideMachineBlockingValveFunctions1, "cell 1 3");
		
		hintMachineBlockingValveFunctions1 = new UserHintTooltipLable("info.qcm.machineBlockingValveFunctions1Hint");
		hintMachineBlockingValveFunctions1.setMaxLineLength(400);
		add(hintMachineBlockingValveFunctions1, "cell 2 3");
		
		lblTiltrotatorHitch = new JLabel("");
		add(lblTiltrotatorHitch, "cell 0 4,alignx trailing");
		
		slideTiltrotatorHitch = new SlideCheckBox();
		slideTiltrotatorHitch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				long enable = cb.isSelected() ? 1 : 0;
				qcmSdoHandler.addSdoToQueue(new SdoData(15, 0x3000, 1, 1, "enableTiltRotatorLock", enable, true));
			}
		});
		add(slideTiltrotatorHitch, "cell 1 4");
		
		hintTiltrotatorHitch = new UserHintTooltipLable("info.qcm.tiltrotatorHitchHint");
		hintTiltrotatorHitch.setMaxLineLength(400);
		add(hintTiltrotatorHitch, "cell 2 4");
		
		lblSensorTiltrotatorHitch = new JLabel("test");
		add(lblSensorTiltrotatorHitch, "cell 0 5,alignx trailing");
		
		slideSensorTiltrotatorHitch = new SlideCheckBox();
		slideSensorTiltrotatorHitch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				long enable = cb.isSelected() ? 1 : 0;
				qcmSdoHandler.addSdoToQueue(new SdoData(15, 0x3000, 15, 1, "enableTiltrotatorSensor", enable, true));
			}
		});
		add(slideSensorTiltrotatorHitch, "cell 1 5");
		
		hintSensorTiltrotatorHitch = new UserHintTooltipLable("info.qcm.sensorTiltrotatorHitchHint");
		hintSensorTiltrotatorHitch.setMaxLineLength(400);
		add(hintSensorTiltrotatorHitch, "cell 2 5");
		
		lblMachineBlockingOuptut2 = new JLabel("test");
		add(lblMachineBlockingOuptut2, "cell 0 6,alignx trailing");
		
		slideMachineBlockingOutput2 = new SlideCheckBox();
		slideMachineBlockingOutput2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				long enable = cb.isSelected() ? 1 : 0;
				qcmSdoHandler.addSdoToQueue(new SdoData(15, 0x3000, 6, 1, "enableMovementInhibit2", enable, true));
			}
		});
		add(slideMachineBlockingOutput2, "cell 1 6");
		
		hintMachineBlockingOutput2 = new UserHintTooltipLable("info.qcm.machineBlockingOutput2Hint");
		hintMachineBlockingOutput2.setMaxLineLength(400);
		add(hintMachineBlockingOutput2, "cell 2 6");
		
		lblMachineBlockingValveFunctions2 = new JLabel("test");
		add(lblMachineBlockingValveFunctions2, "cell 0 7,alignx trailing");
		
		slideMachineBlockingValveFunctions2 = new SlideCheckBox();
		slideMachineBlockingValveFunctions2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				long enable = cb.isSelected() ? 1 : 0;
				qcmSdoHandler.addSdoToQueue(new SdoData(15, 0x3000, 8, 1, "enableMovementInhibitValve2", enable, true));
			}
		});
		add(slideMachineBlockingValveFunctions2, "cell 1 7");
		
		hintMachineBlockingValveFunctions2 = new UserHintTooltipLable("info.qcm.machineBlockingValveFunctions2Hint");
		hintMachineBlockingValveFunctions2.setMaxLineLength(400);
		add(hintMachineBlockingValveFunctions2, "cell 2 7");
		
		lblQLM = new JLabel();
		add(lblQLM, "cell 0 8,alignx trailing");
		
		slideQLM = new SlideCheckBox();
		slideQLM.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				long enable = cb.isSelected() ? 1 : 0;
				qcmSdoHandler.addSdoToQueue(new SdoData(15, 0x3000, 11, 1, "enableQlm", enable, true));
			}
		});
		add(slideQLM, "cell 1 8");
		
		hintQLM = new UserHintTooltipLable("info.qcm.QLMHint");
		hintQLM.setMaxLineLength(400);
		add(hintQLM, "cell 2 8");
		

		lblSS9_2 = new JLabel("New label");
		add(lblSS9_2, "cell 0 9,alignx trailing");

		slideSS9_2 = new SlideCheckBox();
		slideSS9_2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				// Unlike the other rows, this switch queues a write only when it is turned off,
				// and always with the fixed value 0. Turning it on queues nothing from this panel.
				if(!cb.isSelected()) {
					qcmSdoHandler.addSdoToQueue(new SdoData(15, 0x3000, 4, 1, "disableSyncWithSS9", 0, true));
				}
			}
		});
		add(slideSS9_2, "cell 1 9");

		hintSS9_2 = new UserHintTooltipLable("info.qcm.connectionSS9_2Hint");
		hintSS9_2.setMaxLineLength(400);
		add(hintSS9_2, "cell 2 9");
		
		lblGroundPressure = new JLabel();
		add(lblGroundPressure, "cell 0 10,alignx trailing");
		
		slideGroundPressure = new SlideCheckBox();
		slideGroundPressure.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				long enable = cb.isSelected() ? 1 : 0;
				// Clicking this switch queues the write but does not call
				// setGroundPressureSlideState, so property listeners hear about ground pressure
				// only through setGroundPressure.
				qcmSdoHandler.addSdoToQueue(new SdoData(15, 0x3000, 3, 1, "enableGroundSensor", enable, true));
			}
		});
		add(slideGroundPressure, "cell 1 10");
		
		hintGroundPressure = new UserHintTooltipLable("info.qcm.groundPressureHint");
		hintGroundPressure.setMaxLineLength(400);
		add(hintGroundPressure, "cell 2 10");
		
		lblInterruptAlarm = new JLabel();
		add(lblInterruptAlarm, "cell 0 11,alignx trailing");
		
		slideInterruptAlarm = new SlideCheckBox();
		slideInterruptAlarm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				long enable = cb.isSelected() ? 1 : 0;
				qcmSdoHandler.addSdoToQueue(new SdoData(15, 0x3000, 16, 1, "enableInterruptAlarm", enable, true));
			}
		});
		add(slideInterruptAlarm, "cell 1 11");
		
		hintInterruptAlarm = new UserHintTooltipLable("info.qcm.interruptAlarmHint");
		hintInterruptAlarm.setMaxLineLength(400);
		add(hintInterruptAlarm, "cell 2 11");
		
		// Order matters here. Texts are filled in for the current language before registering, so
		// the labels show their keyed text immediately and never the strings passed to the JLabel
		// constructors. Registering last also means a language callback can never reach a field
		// that is still null.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	//-----------------------------------------------------------------
	//-- Setters
	//-----------------------------------------------------------------

	public void setMachineLock(final long data) {
		// Any positive value counts as on; zero and negatives count as off. For example, 1 gives
		// true while 0 and -1 give false. The remaining setters follow the same rule: store the
		// flag, then move the switch to it.
		machineLock = data > 0;
		slideMachineLock.setSelected(machineLock);
	}
	
	public void setSensorMachineMount(final long data) {
		sensorMachineMount = data > 0;
		slideSensorMachineMount.setSelected(sensorMachineMount);
	}
	
	public void setMachineBlockingOut1(final long data) {
		machineBlockingOut1 = data > 0;
		slideMachineBlockingOutput1.setSelected(machineBlockingOut1);
	}
	
	public void setMachineBlockingValve1(final long data) {
		machineBlockingValve1 = data > 0;
		slideMachineBlockingValveFunctions1.setSelected(machineBlockingValve1);
	}
	
	public void setTiltRotatorLock(final long data) {
		tiltRotatorLock = data > 0;
		slideTiltrotatorHitch.setSelected(tiltRotatorLock);
	}
	
	public void setSensorTiltrotatorLock(final long data) {
		sensorTiltrotatorLock = data > 0;
		slideSensorTiltrotatorHitch.setSelected(sensorTiltrotatorLock);
	}
	
	public void setMachineBlockingOut2(final long data) {
		machineBlockingOut2 = data > 0;
		slideMachineBlockingOutput2.setSelected(machineBlockingOut2);
	}
	
	public void setMachineBlockingValve2(final long data) {
		machineBlockingValve2 = data > 0;
		slideMachineBlockingValveFunctions2.setSelected(machineBlockingValve2);
	}
	
	public void setQlmEnabled(final long data) {
		qlmEnable = data > 0;
		slideQLM.setSelected(qlmEnable);
	}
	
	public void setSS9_2(final long data) {
		SS9_2 = data > 0;
		slideSS9_2.setSelected(SS9_2);
	}
	
	public void setGroundPressure(final long data) {
		groundPressure = data > 0;
		slideGroundPressure.setSelected(groundPressure);
		// Also passes the new state on as "groundPressureSlider". PropertyChangeSupport drops the
		// event when the old and new values are equal, so two calls with 0 in a row notify only on
		// the first, and only if the stored slide state was true before.
		setGroundPressureSlideState(groundPressure);
	}
	
	public void setInterruptAlarm(final long data) {
		interruptAlarm = data > 0;
		slideInterruptAlarm.setSelected(interruptAlarm);
	}
	
	
	/**
	 * These override the versions inherited from Component, so a listener added here is kept in
	 * support and hears only what support fires.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
	     this.support.addPropertyChangeListener(listener);
	   }

	   public void removePropertyChangeListener(PropertyChangeListener listener) {
	     this.support.removePropertyChangeListener(listener);
	   }


	/**
	 * Public, so callers can fire the property without touching the switch or the groundPressure
	 * flag; the switch itself is not changed here.
	 */
	public void setGroundPressureSlideState(boolean newValue) {
		boolean oldValue = groundPressureSlideState;
		groundPressureSlideState = newValue;
	    support.firePropertyChange("groundPressureSlider", oldValue, newValue);
	}
	
	//-----------------------------------------------------------------
	//-- INTERFACE: ILanguageListener
	//-----------------------------------------------------------------
	
	@Override
	public void languageChanged(final StringManager stringMgr) {
		// Called once from the constructor and then by LanguageManager. Sets each label from its
		// key and hands the same StringManager to the matching hint, so both text columns switch
		// language together. The rows are handled in layout order, and a row left out here would
		// keep its constructor text.
		lblHitchlock.setText(stringMgr.getString("info.qcm.hitchLock"));
		hintHitchlock.languageChanged(stringMgr);
		
		lblSensorMachineMount.setText(stringMgr.getString("info.qcm.sensorMachineMount"));
		hintSensorMachineMount.languageChanged(stringMgr);
		
		lblMachineBlockingOutput1.setText(stringMgr.getString("info.qcm.machineBlockingOutput1"));
		hintMachineBlockingoutput1.languageChanged(stringMgr);
		
		lblMachineBlockingValveFunctions1.setText(stringMgr.getString("info.qcm.machineBlockingValveFunctions1"));
		hintMachineBlockingValveFunctions1.languageChanged(stringMgr);
		
		lblTiltrotatorHitch.setText(stringMgr.getString("info.qcm.tiltrotatorHitch"));
		hintTiltrotatorHitch.languageChanged(stringMgr);
		
		lblSensorTiltrotatorHitch.setText(stringMgr.getString("info.qcm.sensorTiltrotatorHitch"));
		hintSensorTiltrotatorHitch.languageChanged(stringMgr);
		
		lblMachineBlockingOuptut2.setText(stringMgr.getString("info.qcm.machineBlockingOutput2"));
		hintMachineBlockingOutput2.languageChanged(stringMgr);
		
		lblMachineBlockingValveFunctions2.setText(stringMgr.getString("info.qcm.machineBlockingValveFunctions2"));
		hintMachineBlockingValveFunctions2.languageChanged(stringMgr);
		
		lblQLM.setText(stringMgr.getString("info.qcm.QLM"));
		hintQLM.languageChanged(stringMgr);
		
		lblSS9_2.setText(stringMgr.getString("info.qcm.connectionSS9_2"));
		hintSS9_2.languageChanged(stringMgr);
		
		lblGroundPressure.setText(stringMgr.getString("info.qcm.groundPressure"));
		hintGroundPressure.languageChanged(stringMgr);
		
		lblInterruptAlarm.setText(stringMgr.getString("info.qcm.interruptAlarm"));
		hintInterruptAlarm.languageChanged(stringMgr);
   }

}
