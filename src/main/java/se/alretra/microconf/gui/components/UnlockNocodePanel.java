/*
 * Shows one unlock function as a Swing row: a name label, a toggle button and a lock-state icon. A
 * click flips the lock state through the controller and then reports a lock or unlock event. The
 * panel registers as a language listener, so the label and button text follow the current
 * language. The controller must be set with addListener before any click or initCurrentValues
 * call, because both use it without a null check.
 */
package se.alretra.microconf.gui.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.machine.unlock.controller.MachineUnlockViewEventListener;
import se.alretra.microconf.gui.machine.viewandcontroller.ExpansionSlashCrawlerCurrentCtrl;
import se.alretra.microconf.system.model.UnlockFunction;

public class UnlockNocodePanel extends JPanel implements LanguageManager.ILanguageListener {

	private static final long serialVersionUID = -1137673278690930534L;
	/**
	 * Key looked up in the StringManager for the label text.
	 */
	private final String function;
	private final JButton unlockButton;
	private final JLabel functionLabel;
	private final JLabel unlockedStatus;
	private final ImageIcon upgradeUnlocked = new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class.getResource("/se/alretra/microconf/images/upgrade-unlocked.png"));
	private final ImageIcon upgradeLocked = new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class.getResource("/se/alretra/microconf/images/upgrade-locked.png"));
	private MachineUnlockViewEventListener controller;
	private UnlockFunction unlockfunction;
	
	public UnlockNocodePanel(String unlockFunction, UnlockFunction unlockfunction) {	
		
		
		// Three columns in one row: a 150px right-aligned label, a 100px centered button and a
		// growing left-aligned status icon.
		this.setLayout(new MigLayout("","[150px,right][100px,center][grow,left]","[]"));
		this.unlockfunction=unlockfunction;
		this.function = unlockFunction;
		functionLabel = new JLabel();
		this.add(functionLabel,"cell 0 0,alignx trailing");
		
		unlockButton=new JButton();
		unlockButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				// Flips the lock state first, so the check below reads the new state: a now-locked
				// function sends a lock event, a now-unlocked one an unlock event.
				controller.lockFunction(unlockfunction,!controller.isFunctionLocked(unlockfunction));
				if (controller.isFunctionLocked(unlockfunction)) {
					controller.handleLockEvent(unlockfunction, false);
				} else {
					controller.handleLockEvent(unlockfunction, true);
				}
			}
		});	
		this.add(unlockButton,"cell 1 0");
		unlockedStatus = new JLabel();
		this.add(unlockedStatus,"cell 2 0");
		// Only the label gets text here, because the controller is still null and languageChanged
		// skips the button.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	/**
	 * Changes the function that languageChanged and initCurrentValues read.
	 */
	public void setLockfunction(UnlockFunction unlockfunction) {
		this.unlockfunction=unlockfunction;
	}
	
	public void addListener(MachineUnlockViewEventListener controller) {
		this.controller=controller;
	}
		
	@Override
	public void languageChanged(StringManager stringMgr) {
		// Skipped while no controller is attached, which leaves the button text unchanged.
		if (controller!=null) {
			// The button names the action a click would take, so a locked function shows the
			// unlock text.
			if (controller.isFunctionLocked(unlockfunction)) {
				unlockButton.setText(stringMgr.getString("unlock.unlock"));
			} else {
				unlockButton.setText(stringMgr.getString("unlock.lock"));
			}
		}
		functionLabel.setText(stringMgr.getString(function));
	}

	public void initCurrentValues() {
		boolean isLocked = controller.isFunctionLocked(unlockfunction);
		System.out.println("UnlockNocodePanel.initCurrentValues() "+isLocked);
		StringManager stringMgr= LanguageManager.getLanguage();
		if (isLocked) {
			unlockButton.setText(stringMgr.getString("unlock.unlock"));
		} else {
			unlockButton.setText(stringMgr.getString("unlock.lock"));
		}
		// The icon is set only here, so after a click it keeps showing the state from the last
		// call.
		unlockedStatus.setIcon(isLocked ? upgradeLocked : upgradeUnlocked);
	}

}
