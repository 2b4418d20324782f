/*
 * Swing dialog that reflashes the cabin module and/or the tiltrotator module with firmware hex
 * images, optionally at versions picked from two combo boxes. The update button starts a worker
 * thread. That thread warns about feeder scaling and unsaved changes, may save first, and then
 * calls doBootload. The save path resumes through onSaveComplete once the ProgressDialog finishes.
 * doBootload hands the hex streams and two progress listeners to the communication handler, and
 * the listeners repaint the progress bars on the event thread. setModel and setCommhandler must be
 * called before openDialog, and the cancel/exit button reports bootloadOk to the
 * IBootloadDialogListener.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.InputStream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.MicroConf;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication.bootloader.BootloaderErrorCodes;
import se.alretra.microconf.system.communication.bootloader.IBootloaderModel;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.hexfiles.HexFileLoader;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.util.UiUtils;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.VersionComparable;
import se.alretra.microconf.system.util.event.IListener;

/**
 * Implements ISaveListener so the save started from the update flow can hand control back through
 * onSaveComplete, and ILanguageListener so all labels are rewritten when the language changes.
 */
public class BootloadDialog extends MicroDialog implements ProgressDialog.ISaveListener,
		LanguageManager.ILanguageListener {

	private static final long serialVersionUID = -4244725465655984234L;
	private final DialogManager dialogManager;
	private final JProgressBar cabinModuleProgressBar;
	private final JProgressBar tiltrotatorProgressBar;
	private final JButton btnCancelButton;
	private final JFrame parentFrame;
	/**
	 * Not set by the constructor but through setCommhandler; openDialog, the update button and
	 * doBootload dereference it, so it must be set first.
	 */
	private ICommunication commhandler;
	/**
	 * Set through setModel; checkVersion, the unsaved-changes check and the tiltrotator listener
	 * read system info from it.
	 */
	private IModel model;
	private final ProgressDialog saveDialog;
	private final JCheckBox chckbxBootCabinModule;
	private final JCheckBox chckbxBootTiltrotatorModule;
	private final JButton btnUpdateButton;
	private final IListener cabinModuleListener;
	private final IListener tiltrotatorModuleListener;
	/**
	 * Reset to false by openDialog and by every progress event. It becomes true only through an
	 * event-thread task queued after runBootloader returns true, so a progress event already
	 * queued cannot overwrite the success. The cancel/exit button passes it to the listener.
	 */
	private boolean bootloadOk;
	private final JLabel lblMessage;
	private final IBootloadDialogListener dlgListener;
	/**
	 * Cleared by each cabin progress event and set after the reconnect that follows a successful
	 * bootload.
	 */
	private boolean isReConnected;
	private final JComboBox versionComboBoxCabin;
	private final JComboBox versionComboBoxTiltrotator;
	/**
	 * Enables the two version combo boxes; while it is unticked both stay at their first entry.
	 */
	private final JCheckBox chckbxNewCheckBox;
	private final JLabel lblNewLabel;

	public BootloadDialog(JFrame frame, DialogManager dlgManager, IBootloadDialogListener listener) {
		super(frame, dlgManager);
		this.dialogManager = dlgManager;
		this.parentFrame = frame;
		this.dlgListener = listener;
		this.saveDialog = new ProgressDialog(frame, dlgManager, this);
		this.getContentPane().setLayout(
				new MigLayout("", "[304.00,grow][][grow]", "[1px][][][][][][][][][]"));

		lblMessage = new JLabel();
		lblMessage.setForeground(Color.RED);
		lblMessage.setFont(new Font("Tahoma", Font.PLAIN, 12));

		versionComboBoxCabin = new JComboBox();
		versionComboBoxCabin.setEnabled(false);
		getContentPane().add(versionComboBoxCabin, "flowx,cell 2 4,growx");
		// Filled with the "master" versions known to HexFileLoader. doBootload reads the selected
		// item for both the master and slave images.
		versionComboBoxCabin.setModel(new DefaultComboBoxModel<>(HexFileLoader.getModuleVersions("master")));
		this.chckbxBootCabinModule = new JCheckBox();
		getContentPane().add(this.chckbxBootCabinModule, "cell 0 4 3 1");

		this.cabinModuleProgressBar = new JProgressBar();
		this.cabinModuleProgressBar.setStringPainted(true);
		this.cabinModuleProgressBar.setIndeterminate(false);
		getContentPane().add(this.cabinModuleProgressBar, "cell 0 5 3 1,growx");

		this.tiltrotatorProgressBar = new JProgressBar();
		this.tiltrotatorProgressBar.setMinimumSize(new Dimension(350, 16));
		this.tiltrotatorProgressBar.setStringPainted(true);
		this.tiltrotatorProgressBar.setIndeterminate(false);
		getContentPane().add(this.tiltrotatorProgressBar, "cell 0 8 3 1,growx");

		this.chckbxBootTiltrotatorModule = new JCheckBox();
		getContentPane().add(this.chckbxBootTiltrotatorModule, "flowx,cell 0 7 3 1");

		this.btnUpdateButton = new JButton();

		this.btnCancelButton = new JButton();
		lblNewLabel = new UserHintTooltipLable("description.bootload.versions");
		getContentPane().add(lblNewLabel, "cell 1 3");
		
		chckbxNewCheckBox = new JCheckBox();
		chckbxNewCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				versionComboBoxTiltrotator.setEnabled(chckbxNewCheckBox.isSelected());
				versionComboBoxCabin.setEnabled(chckbxNewCheckBox.isSelected());
				// Unticking puts both combos back on index 0, so a later update uses the first
				// listed version instead of a stale manual choice.
				if(!chckbxNewCheckBox.isSelected()){
					versionComboBoxTiltrotator.setSelectedIndex(0);
					versionComboBoxCabin.setSelectedIndex(0);
				}
			}
		});
		getContentPane().add(chckbxNewCheckBox, "cell 2 3");

		// listener for cabin module
		this.cabinModuleListener = new IListener() {
			@Override
			public void eventOccured(final Object event) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						BootloadDialog.this.cabinModuleProgressBar.setIndeterminate(false);
						BootloadDialog.this.cabinModuleProgressBar.setStringPainted(true);
						BootloadDialog.this.isReConnected = false;
						BootloadDialog.this.bootloadOk = false;
						if (((IBootloaderModel) event).bootloadingIsDone()) {
							BootloadDialog.this.btnCancelButton.setEnabled(true);
							// The window may be closed again once this module has finished.
							BootloadDialog.this.setDefaultCloseOperation(HIDE_ON_CLOSE);
							BootloadDialog.this.cabinModuleProgressBar.setString(((IBootloaderModel) event)
									.getBootloaderStatus().toString()
									+ " "
									+ Integer.toString(((IBootloaderModel) event).getBootloaderProgress()) + "%");
						} else {
							BootloadDialog.this.cabinModuleProgressBar.setValue(((IBootloaderModel) event)
									.getBootloaderProgress());
						}
					}
				});
			}
		};

		// listener for tiltrotator
		this.tiltrotatorModuleListener = new IListener() {
			@Override
			public void eventOccured(final Object event) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						BootloadDialog.this.tiltrotatorProgressBar.setIndeterminate(false);
						BootloadDialog.this.tiltrotatorProgressBar.setStringPainted(true);
						BootloadDialog.this.tiltrotatorProgressBar.setString(null);
						BootloadDialog.this.bootloadOk = false;
						if (((IBootloaderModel) event).bootloadingIsDone()) {
							BootloaderErrorCodes bootloaderStatus = ((IBootloaderModel) event)
									.getBootloaderStatus();
							int bootloaderProgress = ((IBootloaderModel) event)
									.getBootloaderProgress();
							BootloadDialog.this.tiltrotatorProgressBar.setString(bootloaderStatus.toString()
									+ " " + Integer.toString(bootloaderProgress) + "%");
							try {
								// System info index 12 is parsed as an integer. A non-numeric
								// value throws NumberFormatException, so no popup is shown, but
								// cancel and closing are still re-enabled below.
								int tmBootloaderVersion = Integer.parseInt(
										BootloadDialog.this.model.getSystemInfo(12));
								// Example: version 2 with CRC_ERROR opens the CAN-traffic dialog.
								// Version 2 with COMMUNICATION_ERROR at progress 0 fails the
								// progress > 0 test and gets the plain "No response" message.
								// Version 3 with COMMUNICATION_ERROR also gets "No response".
								if (tmBootloaderVersion < 3 && 
									(bootloaderStatus == BootloaderErrorCodes.BOOTLOADER_CRC_ERROR || 
									 (bootloaderProgress > 0 && 
									  bootloaderStatus == BootloaderErrorCodes.BOOTLOADER_COMMUNICATION_ERROR))) {
									// showing problems with CAN traffic for QLM/QCM
									BootloadDialog.this.showQlmQcmCanError(bootloaderStatus);
								} else if (bootloaderStatus == BootloaderErrorCodes.BOOTLOADER_COMMUNICATION_ERROR) {
									JOptionPane.showMessageDialog(BootloadDialog.this, 
											"No response from tiltrotator module                 ", bootloaderStatus.toString(), JOptionPane.ERROR_MESSAGE);
								}
							} catch (NumberFormatException e ) {
								// don't care
							}
							BootloadDialog.this.btnCancelButton.setEnabled(true);
							BootloadDialog.this.setDefaultCloseOperation(HIDE_ON_CLOSE);
						} else {
							BootloadDialog.this.tiltrotatorProgressBar.setValue(((IBootloaderModel) event)
									.getBootloaderProgress());
						}
					}
				});
			}
		};

		this.btnUpdateButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs off the event thread so the warnings and doBootload, which waits for
				// runBootloader's result, do not freeze the dialog.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The scaling warning applies only when the device is not already in
						// bootloader mode and the cabin module is ticked. CANCEL aborts before
						// anything is saved or sent.
						VersionComparable cmVersionToLoad = new VersionComparable((String)versionComboBoxCabin.getSelectedItem());
						if(!commhandler.isBootloaderModeActive() && chckbxBootCabinModule.isSelected() &&
								Version.willBreakFeederScalingWhenBootloadingTo(cmVersionToLoad)){
							DialogManager.WarningResult res = DialogManager.userWarning(frame, "common.bootload_scaling_warning", false);
							if(res == DialogManager.WarningResult.CANCEL)
								return;
						}
						// On YES, command (4, 1) saves the data and the local-change flag is
						// cleared. The save progress dialog (9000 given as its timeout) is then
						// shown, and bootloading continues from onSaveComplete. NO bootloads
						// without saving, and any other answer aborts.
						if (!commhandler.isBootloaderModeActive()
								&& model.isLocallyModified()) {
							DialogManager.WarningResult res = DialogManager.userWarning(frame, "common.bootload_warning", true);

							switch (res) {
								case YES:
									// Save the data
									commhandler.sendCommand(4, 1);
									model.setLocallyChanged(false);
									// Show a save dialog
									saveDialog.open("common.saving", 9000);
									dlgManager.showDialogInUIThread(saveDialog, false);
									break;
								case NO:
									BootloadDialog.this.doBootload();
									break;
								default:
									break;
							}
						} else {
							BootloadDialog.this.doBootload();
						}
					}
				}).start();
			}
		});
		getContentPane().add(this.btnUpdateButton, "cell 0 9,alignx left");

		this.btnCancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (UiUtils.isDebugMode()) {
					// In debug mode a raw command is sent before the dialog closes.
					BootloadDialog.this.commhandler.sendRawData("C:0105=1#0000\n");
				}
				// Reports the outcome, then clears the dialog manager and hides this dialog.
				listener.onBootloadDone(BootloadDialog.this.bootloadOk);
				BootloadDialog.this.dialogManager.clear();
				BootloadDialog.this.dialogManager.hideDialog(BootloadDialog.this);
			}
		});
		this.getContentPane().add(this.btnCancelButton, "cell 2 9,alignx right");
		
		versionComboBoxTiltrotator = new JComboBox();
		versionComboBoxTiltrotator.setEnabled(false);
		getContentPane().add(versionComboBoxTiltrotator, "cell 2 7,growx");
		versionComboBoxTiltrotator.setModel(new DefaultComboBoxModel<>(HexFileLoader.getModuleVersions("slave")));

		LanguageManager.registerListener(this);
		languageChanged(LanguageManager.getLanguage());
	}

	/**
	 * Closing the window always reports failure, even after a successful bootload.
	 */
	public void windowClosing(WindowEvent e) {
		super.windowClosing(e);
		dlgListener.onBootloadDone(false);
	}

	/**
	 * Shows the CAN-traffic help text in a wrapped, read-only text area inside a scroll pane, with
	 * an image as the icon.
	 */
	private void showQlmQcmCanError(BootloaderErrorCodes bootloaderStatus) {
		JTextArea msg = new JTextArea(LanguageManager.getLanguage().getString("bootload.tm.bootloaderCanTrafficProblem"));
		msg.setSize(400, 300);
		msg.setEditable(false);
		msg.setEnabled(true);
		msg.setLineWrap(true);
		msg.setWrapStyleWord(true);
		JScrollPane scrollPane = new JScrollPane(msg);
		JOptionPane.showMessageDialog(this, 
				scrollPane, bootloaderStatus.toString(), JOptionPane.ERROR_MESSAGE,
				new ImageIcon(Toolkit.getDefaultToolkit().getImage(BootloadDialog.class.getResource("/se/alretra/microconf/images/qlmqcm_.png"))));
	}	

	@Override
	public void languageChanged(StringManager stringMgr) {
		this.lblMessage.setText(stringMgr.getString("common.warning"));
		this.chckbxBootCabinModule.setText(stringMgr.getString("bootload.cm"));
		this.chckbxBootTiltrotatorModule.setText(stringMgr.getString("bootload.tm"));
		this.btnUpdateButton.setText(stringMgr.getString("common.update"));
		this.btnCancelButton.setText(stringMgr.getString("common.cancel"));
		this.chckbxNewCheckBox.setText(stringMgr.getString("dialog.bootloader.enableversionselection"));
	}

	public void setModel(IModel newModel) {
		this.model = newModel;
	}

	/**
	 * Resets both bars and refreshes the version labels. When bootloader mode is already active,
	 * the tiltrotator box and cancel are disabled and closing is blocked.
	 */
	public void openDialog() {
		languageChanged(LanguageManager.getLanguage());
		checkVersion();
		this.tiltrotatorProgressBar.setIndeterminate(false);
		this.cabinModuleProgressBar.setIndeterminate(false);
		this.cabinModuleProgressBar.setString(null);
		this.cabinModuleProgressBar.setValue(0);
		this.tiltrotatorProgressBar.setString(null);
		this.tiltrotatorProgressBar.setValue(0);
		// If the device is already in bootloader mode, only the cabin path can be chosen, cancel
		// is disabled and the window stays open.
		this.chckbxBootTiltrotatorModule.setEnabled(!this.commhandler.isBootloaderModeActive());
		this.btnCancelButton.setEnabled(!this.commhandler.isBootloaderModeActive());
		setDefaultCloseOperation(!this.commhandler.isBootloaderModeActive() ? HIDE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
		setLocationRelativeTo(this.parentFrame);
		pack();
		this.bootloadOk = false;
	}

	/**
	 * Builds the version labels from system info 0 (cabin) and 1 (tiltrotator). When index 19
	 * equals "2", "-beta " plus index 22 or 21 is appended; for example "1.2.3", "2", "4" gives
	 * "1.2.3-beta 4". The labels set in languageChanged are overwritten here.
	 */
	private void checkVersion() {
		String cmSoftwareVersion = model.getSystemInfo(0) +
			("2".equals(model.getSystemInfo(19)) ? 
					"-beta " + model.getSystemInfo(22) : "");
		String tmSoftwareVersion = model.getSystemInfo(1) + 
		    ("2".equals(model.getSystemInfo(19)) ? 
					"-beta " + model.getSystemInfo(21) : "");
		
		if (cmSoftwareVersion == null || tmSoftwareVersion == null) {
			cmSoftwareVersion = "0.0.0";
			tmSoftwareVersion = "0.0.0";
		}

		StringManager sMgr = LanguageManager.getLanguage();
		this.chckbxBootCabinModule.setText(sMgr.getString("bootload.cm") + ": "
				+ cmSoftwareVersion);
		this.chckbxBootTiltrotatorModule.setText(sMgr.getString("bootload.tm") + ": "
				+ tmSoftwareVersion);
	}

	/**
	 * Only moves the cabin module bar.
	 */
	public void setProgress(int progress) {
		this.cabinModuleProgressBar.setValue(progress);
	}

	public void setCommhandler(ICommunication comm) {
		this.commhandler = comm;
	}

	/**
	 * Called by the save ProgressDialog; starts bootloading on a new thread, like the NO answer in
	 * the update flow.
	 */
	@Override
	public void onSaveComplete() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BootloadDialog.this.doBootload();
			}
		}).start();
	}

	/**
	 * Runs on a worker thread and returns only after runBootloader has finished.
	 */
	private void doBootload() {

		// When both boxes are ticked, the tiltrotator bar gets the indeterminate look and the
		// cabin bar is disabled.
		if (this.chckbxBootTiltrotatorModule.isSelected()) {
			this.tiltrotatorProgressBar.setIndeterminate(true);
			this.cabinModuleProgressBar.setEnabled(false);
			this.cabinModuleProgressBar.setString(null);
		} else if (this.chckbxBootCabinModule.isSelected()) {
			this.cabinModuleProgressBar.setIndeterminate(true);
			if (!this.chckbxBootTiltrotatorModule.isSelected()) {
				this.tiltrotatorProgressBar.setEnabled(false);
				this.tiltrotatorProgressBar.setString(null);
			}
		}

		// With nothing ticked, everything down to the final reset is skipped and no transfer
		// starts.
		if (this.chckbxBootCabinModule.isSelected() || this.chckbxBootTiltrotatorModule.isSelected()) {

			// All controls are locked while the transfer runs; the listeners re-enable cancel when
			// a module finishes.
			this.btnUpdateButton.setEnabled(false);
			this.chckbxBootCabinModule.setEnabled(false);
			this.chckbxBootTiltrotatorModule.setEnabled(false);
			this.btnCancelButton.setEnabled(false);
			// The window cannot be closed while the transfer runs.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

			this.cabinModuleProgressBar.setStringPainted(true);
			this.tiltrotatorProgressBar.setStringPainted(true);
			this.cabinModuleProgressBar.setString(null);
			this.tiltrotatorProgressBar.setString(null);
			this.tiltrotatorProgressBar.setValue(0);
			this.cabinModuleProgressBar.setValue(0);
			InputStream master, slave, tm;
			
			// Master and slave images both use the version chosen in the cabin combo; only the
			// tiltrotator image uses its own combo.
			master = HexFileLoader.getModuleHex("master", (String)versionComboBoxCabin.getSelectedItem());
			slave = HexFileLoader.getModuleHex("slave", (String)versionComboBoxCabin.getSelectedItem());
	        tm = HexFileLoader.getModuleHex("tiltrotator",(String)versionComboBoxTiltrotator.getSelectedItem());

			// The flags are passed tiltrotator first, then cabin. All three streams are passed
			// whether or not their module is ticked.
			if (this.commhandler.runBootloader(this.cabinModuleListener, this.tiltrotatorModuleListener,
			        this.chckbxBootTiltrotatorModule.isSelected(), this.chckbxBootCabinModule.isSelected(), master, slave, tm)) {
			    
				btnCancelButton.setText(LanguageManager.getLanguage().getString("common.exit"));
				this.chckbxBootCabinModule.setSelected(false);
				this.chckbxBootCabinModule.setEnabled(true);
				this.chckbxBootTiltrotatorModule.setSelected(false);
				this.chckbxBootTiltrotatorModule.setEnabled(true);
				// Posted to the event thread so it runs after any progress events still queued.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						BootloadDialog.this.bootloadOk = true;
					}
				});
				// After success the link is dropped, a blocking message asks the user to restart
				// the system, and then the application reconnects.
				this.commhandler.disconnect();
				JOptionPane.showMessageDialog(null, LanguageManager.getLanguage().getString("bootload.restartsystem"), "Bootload",
						JOptionPane.INFORMATION_MESSAGE);
				MicroConf.getMain().reconnect();
				this.isReConnected = true;
			}
		}
		// Runs whether the bootload succeeded, failed or was skipped, leaving the dialog ready for
		// another attempt.
		this.btnCancelButton.setEnabled(true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		this.btnUpdateButton.setEnabled(true);
		this.chckbxBootCabinModule.setSelected(false);
		this.chckbxBootCabinModule.setEnabled(true);
		this.chckbxBootTiltrotatorModule.setSelected(false);
		this.chckbxBootTiltrotatorModule.setEnabled(true);
	}

	/**
	 * Preselects the tiltrotator module before the dialog is used.
	 */
	public void setTmSelected(boolean selected) {
		this.chckbxBootTiltrotatorModule.setSelected(selected);
	}

	/**
	 * Preselects the cabin module before the dialog is used.
	 */
	public void setCmSelected(boolean selected) {
		this.chckbxBootCabinModule.setSelected(selected);
	}

	/**
	 * Builds a dialog with no frame, manager or listener just to display the CAN-traffic error
	 * popup.
	 */
	public static void main(String args[]) {
		new BootloadDialog(null, null, null).showQlmQcmCanError(BootloaderErrorCodes.BOOTLOADER_CRC_ERROR);
	}

	/**
	 * Receives the outcome when the dialog is closed through cancel/exit (bootloadOk) or through
	 * the window (always false).
	 */
	public interface IBootloadDialogListener {
		/** Called when dialog has closed */
		public void onBootloadDone(boolean success);
	}
}
