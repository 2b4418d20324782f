/*
 * Builds a Swing row where the user types a code for one unlock function, and shows a locked or
 * unlocked icon for that function. The constructor lays out a label, a text field and a status
 * label in three MigLayout columns, fills in the label text and registers for language changes. A
 * controller must be set with addListener before initCurrentValues runs or Enter is released in
 * the field, because both call it without a null check. On Enter, the text either relocks the
 * function or is checked as an unlock code, the icon is refreshed and the field is cleared.
 */
package se.alretra.microconf.gui.components;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.machine.unlock.controller.MachineUnlockViewEventListener;
import se.alretra.microconf.gui.machine.viewandcontroller.ExpansionSlashCrawlerCurrentCtrl;
import se.alretra.microconf.system.model.UnlockFunction;
import se.alretra.microconf.system.util.log.MicroLogger;

public class UnlockCodePanel extends JPanel implements LanguageManager.ILanguageListener, KeyListener, FocusListener {
	
	/* Instance Data Structures */
	private static final long serialVersionUID = -1137673278690930534L;
	private final String function;
    private final JTextField unlockValue;
    private final JLabel functionLabel;
    private final JLabel unlockedStatus;
    private final ImageIcon upgradeUnlocked = new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class.getResource("/se/alretra/microconf/images/upgrade-unlocked.png")); //$NON-NLS-1$
    private final ImageIcon upgradeLocked = new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class.getResource("/se/alretra/microconf/images/upgrade-locked.png")); //$NON-NLS-1$
	
    MachineUnlockViewEventListener controller;
    private final UnlockFunction unlockfunction;
	
    /**
     * Basic constructor
     * @param unlockFunctionText String language
     * @param unlockfunction UnlockFunction
     */
	public UnlockCodePanel(String unlockFunctionText, UnlockFunction unlockfunction) {
		
		// grid layout manager
		setLayout(new MigLayout("", "[150px,right][100px,center][grow,left]", "[]")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// declaring instance global unlockfunction
		this.unlockfunction = unlockfunction;
		
		// setting function's language
		function = unlockFunctionText;
		
		functionLabel = new JLabel();
		add(functionLabel, "cell 0 0,alignx trailing"); //$NON-NLS-1$
		
		unlockValue = new JTextField();
		add(unlockValue, "cell 1 0,growx"); //$NON-NLS-1$
		unlockValue.setColumns(20);
		
		unlockValue.addKeyListener(this);
		unlockValue.addFocusListener(this);
		
		unlockedStatus = new JLabel();
		add(unlockedStatus, "cell 2 0"); //$NON-NLS-1$
		
        // Called once directly so the label has text before any language change is announced.
        languageChanged(LanguageManager.getLanguage());
        
        LanguageManager.registerListener(this);
	}
	
	/**
	 * Add the specific MachineUnlockViewEventListener controller
	 * @param listener MachineUnlockViewEventListener
	 */
	public void addListener(MachineUnlockViewEventListener listener) {
		controller = listener;
	}
	
	/**
	 * Update the strings in the panel.
	 * @see LanguageManager.ILanguageListener
	 */
	@Override
	public void languageChanged(StringManager stringMgr) {
		// The "unlock.basefunction" string is used as a format pattern and the looked-up function
		// text is substituted into it, so the constructor's text argument is a string key rather
		// than display text.
		functionLabel.setText(String.format(stringMgr.getString("unlock.basefunction"), stringMgr.getString(function)));  //$NON-NLS-1$
	}

	/**
	 * Initiates the panel
 	 */
	public void initCurrentValues() {
		if (controller.isFunctionLocked(unlockfunction)) {
			unlockedStatus.setIcon(upgradeLocked);
		} else {
			unlockedStatus.setIcon(upgradeUnlocked);
		}
	}

	@Override
	public void keyPressed(KeyEvent evt) {
	}

	@Override
	public void keyReleased(KeyEvent evt) {
		
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			// Only the exact, case-sensitive text LOCK relocks the function; it is never sent for
			// validation.
			if ("LOCK".equals(unlockValue.getText())) { //$NON-NLS-1$
				controller.handleLockEvent(unlockfunction, false);
				// The icon is read back from the controller rather than assumed, so it shows
				// whatever state handleLockEvent left.
				unlockedStatus.setIcon(controller.isFunctionLocked(unlockfunction)? upgradeLocked : upgradeUnlocked);
			} else {
				try {
					if (controller.validateUnlockCode(unlockfunction, unlockValue.getText())) controller.handleLockEvent(unlockfunction, true);
					unlockedStatus.setIcon(controller.isFunctionLocked(unlockfunction)? upgradeLocked : upgradeUnlocked);
				} catch (NumberFormatException exp) {
					MicroLogger.getLogger().fine("Non-numerical unlock code supplied."); //$NON-NLS-1$
				}
			}
			// Runs after every Enter, whether the code was valid or not.
			unlockValue.setText(""); //$NON-NLS-1$
		}
	}

	@Override
	public void keyTyped(KeyEvent evt) {
	}

	@Override
	public void focusGained(FocusEvent evt) {
	}

	/**
	 * Resets field if the focus is lost
	 */
	@Override
	public void focusLost(FocusEvent evt) {
		unlockValue.setText(""); //$NON-NLS-1$
	}
}
