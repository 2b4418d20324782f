/*
 * Shows one lockable function as a row: a translated function label with an optional output name,
 * a lock/unlock button and a status icon. The button asks the MachineUnlockViewEventListener set
 * through addListener whether the function is locked, then hands it a lock event. When the panel
 * is encoded, it first prompts for an unlock code. Button text and icon follow the controller's
 * state, so addListener must be called before initCurrentValues; until then the button has no
 * text. The encoded flag also picks which pair of icons stands for locked and unlocked, and the
 * size they are scaled to.
 */
package se.alretra.microconf.gui.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.machine.unlock.controller.MachineUnlockViewEventListener;
import se.alretra.microconf.gui.machine.viewandcontroller.ExpansionSlashCrawlerCurrentCtrl;
import se.alretra.microconf.system.model.UnlockFunction;
import se.alretra.microconf.system.util.UiUtils;

/**
 * GUI-component for locks and displays the status for each lock.
 * Used in the machine unlock window.
 */
public class UnlockPanel extends JPanel implements LanguageManager.ILanguageListener {

	private static final long serialVersionUID = -1137673278690930534L;
	/**
	 * Pixel size the lock icons are scaled to when the panel is encoded; UNLOCKED_IMAGE_SIZE is
	 * used for the upgrade icons otherwise.
	 */
	private static final int LOCKED_IMAGE_SIZE = 30;
	private static final int UNLOCKED_IMAGE_SIZE = 22;
	private final String function;
	private final JButton unlockButton;
	private final JLabel functionLabel;
	private final JLabel unlockedStatus;
	/**
	 * Default icons only; the constructor replaces both with scaled images chosen by the encoded
	 * flag.
	 */
	private ImageIcon upgradeUnlocked = new ImageIcon(
			ExpansionSlashCrawlerCurrentCtrl.class
					.getResource("/se/alretra/microconf/images/upgrade-unlocked.png"));
	private ImageIcon upgradeLocked = new ImageIcon(
			ExpansionSlashCrawlerCurrentCtrl.class
					.getResource("/se/alretra/microconf/images/upgrade-locked.png"));
	private MachineUnlockViewEventListener controller;
	/**
	 * The function the controller is asked about; setLockfunction can replace it, while the label
	 * key in function stays fixed.
	 */
	private UnlockFunction unlockfunction;
	private final String outputName;
	private final JLabel iconLable;

	public UnlockPanel(final String unlockFunction, final UnlockFunction unlockfunction, final String outputName, final boolean encoded) {
		this.outputName = outputName;
		setLayout(new MigLayout("", "[217.00px,right][25px][97.00px,center][25][50px,left][left]", "[]"));

		this.unlockfunction = unlockfunction;
		this.function = unlockFunction;
		functionLabel = new JLabel();
		add(functionLabel, "cell 0 0,alignx trailing");
		unlockButton = new JButton();
		unlockButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				// The state is read at click time and passed on with the function. Only unlocking
				// an encoded function needs a code; locking, or any non-encoded function, goes
				// straight to the controller.
				final boolean isLocked = controller.isFunctionLocked(unlockfunction);
				if (!isLocked || !encoded || checkCode()) {
					controller.handleLockEvent(unlockfunction, isLocked);
				}
			}
		});
		iconLable = new JLabel("");
		add(iconLable, "cell 1 0,alignx right");
		add(unlockButton, "cell 2 0,growx");

		unlockedStatus = new JLabel();
		add(unlockedStatus, "cell 4 0");
		// Runs before addListener, so controller is still null here and only the function label
		// gets its text.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
		
		if (encoded) {
			upgradeUnlocked = new ImageIcon(new ImageIcon(RampPanel.class.getResource("/se/alretra/microconf/images/symlock-small-inactive.png")).getImage().getScaledInstance(LOCKED_IMAGE_SIZE, LOCKED_IMAGE_SIZE, java.awt.Image.SCALE_SMOOTH));
			upgradeLocked = new ImageIcon(new ImageIcon(RampPanel.class.getResource("/se/alretra/microconf/images/symlock-small-active.png")).getImage().getScaledInstance(LOCKED_IMAGE_SIZE, LOCKED_IMAGE_SIZE, java.awt.Image.SCALE_SMOOTH));
		} else {
			upgradeUnlocked = new ImageIcon(new ImageIcon(RampPanel.class.getResource("/se/alretra/microconf/images/upgrade-unlocked.png")).getImage().getScaledInstance(UNLOCKED_IMAGE_SIZE, UNLOCKED_IMAGE_SIZE, java.awt.Image.SCALE_SMOOTH));
			upgradeLocked = new ImageIcon(new ImageIcon(RampPanel.class.getResource("/se/alretra/microconf/images/upgrade-locked.png")).getImage().getScaledInstance(UNLOCKED_IMAGE_SIZE, UNLOCKED_IMAGE_SIZE, java.awt.Image.SCALE_SMOOTH));
		}
	}
	
	@Override
	public void setEnabled(boolean isEnabled) {
		unlockButton.setEnabled(isEnabled);
	}

	public UnlockPanel(final String unlockFunction, final UnlockFunction unlockfunction, final String outputName, final boolean encoded, final String userHintTextKey) {
		// The hint label goes into cell 1 0, the same cell as the icon label.
		this(unlockFunction, unlockfunction, outputName, encoded);
		
		final UserHintTooltipLable lblNewLabel = new UserHintTooltipLable(userHintTextKey);
		add(lblNewLabel, "cell 1 0,alignx left");
	}

	/**
	 * Debug mode skips the dialog entirely. A cancelled dialog returns null and fails without a
	 * message, while a wrong code shows an error dialog before failing. The code is checked by the
	 * controller, so it must already be set.
	 */
	private boolean checkCode() {
		if (UiUtils.isDebugMode()) {
			return true;
		}

		final String code = JOptionPane.showInputDialog(this, LanguageManager.getLanguage().getString("machine.unlockpanel.codedialog.info"), LanguageManager.getLanguage().getString("machine.unlockpanel.codedialog.title"), JOptionPane.INFORMATION_MESSAGE);

		if (code != null && controller.validateUnlockCode(unlockfunction, code)) {
			return true;
		} else {
			if (code != null) {
				JOptionPane.showMessageDialog(this, LanguageManager.getLanguage().getString("machine.unlockpanel.codedialog.incorrectcode"), LanguageManager.getLanguage().getString("machine.unlockpanel.codedialog.title"), JOptionPane.INFORMATION_MESSAGE);
			}
			return false;
		}
	}

	public void setLockfunction(final UnlockFunction unlockfunction) {
		this.unlockfunction = unlockfunction;
	}

	public void addListener(final MachineUnlockViewEventListener controller) {
		this.controller = controller;
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		if (controller != null) {
			if (controller.isFunctionLocked(unlockfunction)) {
				unlockButton.setText(stringMgr.getString("unlock.unlock"));
			} else {
				unlockButton.setText(stringMgr.getString("unlock.lock"));
			}
		}
		// For example, outputName "OUT1" gives the label text "<translated function> [OUT1]"; a
		// null outputName adds nothing.
		final String output = (outputName != null) ?  " [" + outputName + "]" : "";
		functionLabel.setText(stringMgr.getString(function) + output);
	}
	
	/**
	 * The controller is used without a null check, so addListener must come first. Unlike
	 * languageChanged, this also sets the status icon, which changes only when this method runs.
	 */
	public void initCurrentValues() {
		final boolean isLocked = controller.isFunctionLocked(unlockfunction);
		StringManager stringMgr = LanguageManager.getLanguage();

		if (isLocked) {
			unlockButton.setText(stringMgr.getString("unlock.unlock"));
		} else {
			unlockButton.setText(stringMgr.getString("unlock.lock"));
		}
		
		unlockedStatus.setIcon(isLocked? upgradeLocked : upgradeUnlocked);
	}
}
