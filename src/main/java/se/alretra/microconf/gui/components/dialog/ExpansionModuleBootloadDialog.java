/*
 * Shows a dialog that flashes a firmware image from HexFileLoader onto the "expansion" module and
 * displays the progress. Before calling openDialog, the caller must supply a model with setModel
 * and a communication handler with setCommhandler, because openDialog reads both. A bootload
 * starts from the update button or from onSaveComplete. Both run doBootload on a new thread, which
 * locks the controls, passes the chosen hex stream to runBootloader and gets progress back through
 * tiltrotatorModuleListener. The cancel button and window closing both report the outcome to the
 * supplied bootload listener.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.InputStream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication.bootloader.IBootloaderModel;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.hexfiles.HexFileLoader;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.util.event.IListener;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ExpansionModuleBootloadDialog extends MicroDialog implements ProgressDialog.ISaveListener, LanguageManager.ILanguageListener {
	private static final long serialVersionUID = -4244725465655984234L;
	private final DialogManager dialogManager;
	private final JProgressBar progressBar;
	private final JButton btnCancelButton;
	private final JFrame parentFrame;
	private ICommunication commhandler;
	private final JButton btnUpdateButton;
	// Progress callback passed to runBootloader. Its events may arrive on any thread, so each
	// update is queued onto the event thread with invokeLater.
	private final IListener tiltrotatorModuleListener;
	IModel model;
	// Reset to false by every openDialog and set to true only when runBootloader returns true. The
	// cancel button reports this value.
	private boolean bootloadOk;
	private final JLabel lblMessage;
	private final BootloadDialog.IBootloadDialogListener dlgListener;
	private final JLabel versionLable;
	// Stays disabled unless the checkbox is ticked. Its selected item decides which hex image
	// doBootload loads.
	private final JComboBox versionComboBoxExpansion;
	private final JCheckBox checkBox;
	private final UserHintTooltipLable userHintTooltipLable;



	public ExpansionModuleBootloadDialog(JFrame frame, DialogManager dlgManager, BootloadDialog.IBootloadDialogListener listener) {
		
		super(frame, dlgManager);
		dialogManager = dlgManager;
		parentFrame = frame;
		dlgListener = listener;
		getContentPane().setLayout(new MigLayout("", "[252.00,grow][][grow]", "[1px][][][][][][][][][]"));
		
		lblMessage = new JLabel();
		lblMessage.setForeground(Color.RED);
		lblMessage.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		
		
		userHintTooltipLable = new UserHintTooltipLable("description.bootload.versions");
		getContentPane().add(userHintTooltipLable, "cell 1 6");
		
		checkBox = new JCheckBox();
		// Ticking the box allows a manual version choice. Unticking it disables the combo and sets
		// it back to index 0, so doBootload then uses the first version that getModuleVersions
		// listed.
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {

				versionComboBoxExpansion.setEnabled(checkBox.isSelected());
				versionComboBoxExpansion.setEnabled(checkBox.isSelected());
				if(!checkBox.isSelected()) {
					versionComboBoxExpansion.setSelectedIndex(0);
					versionComboBoxExpansion.setSelectedIndex(0);
				}
			}
		});
		getContentPane().add(checkBox, "cell 2 6");
		
		versionLable = new JLabel("");
		getContentPane().add(versionLable, "flowx,cell 0 7 3 1");
		
		progressBar = new JProgressBar();
		progressBar.setMinimumSize(new Dimension(350, 16));
		
		progressBar.setStringPainted(true);
		progressBar.setIndeterminate(false);
		getContentPane().add(progressBar, "cell 0 8 3 1,growx");
				
		btnUpdateButton = new JButton();
		btnCancelButton = new JButton();

		tiltrotatorModuleListener = new IListener() {
			@Override
			public void eventOccured(final Object event) {

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						progressBar.setIndeterminate(false);
						progressBar.setStringPainted(true);
						progressBar.setString(null);

						// On completion the bar shows the status text plus the final percentage
						// instead of a plain value, and cancel and window closing are allowed
						// again. Before completion only the value moves. For example, progress 42
						// on the default 0 to 100 range fills the bar to 42%.
						if (((IBootloaderModel) event).bootloadingIsDone()) {
							String statusMessage = ((IBootloaderModel) event).getBootloaderStatus().toString();
							String progressNumber = Integer.toString(((IBootloaderModel) event).getBootloaderProgress());

							progressBar.setString(statusMessage + " " + progressNumber + "%");
							btnCancelButton.setEnabled(true);
							setDefaultCloseOperation(HIDE_ON_CLOSE);
						} else {
							progressBar.setValue(((IBootloaderModel) event).getBootloaderProgress());
						}
					}
				});
			}
		};

		// The button disables itself at once so a second click cannot start a parallel run.
		// runBootloader returns its result only when it is done, so it runs on a worker thread to
		// keep the event thread responsive.
		btnUpdateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnUpdateButton.setEnabled(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						doBootload();
					}
				}).start();
			}
		});
		getContentPane().add(btnUpdateButton, "cell 0 9,alignx left");
		btnCancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reports bootloadOk, which is true only after a successful run since the last
				// openDialog, and then hides the dialog.
				listener.onBootloadDone(bootloadOk);
				dialogManager.hideDialog(ExpansionModuleBootloadDialog.this);
			}
		});
		getContentPane().add(btnCancelButton, "cell 2 9,alignx right");
		versionComboBoxExpansion = new JComboBox();
		versionComboBoxExpansion.setEnabled(false);
		versionComboBoxExpansion.setModel(new DefaultComboBoxModel(HexFileLoader.getModuleVersions("expansion")));
		getContentPane().add(versionComboBoxExpansion, "cell 2 7,growx");
	
		
		LanguageManager.registerListener(this);
		languageChanged(LanguageManager.getLanguage());
	}


	// Closing the window always reports false to the listener, even when a run succeeded.
	@Override
	public void windowClosing(WindowEvent e) {
		super.windowClosing(e);
		dlgListener.onBootloadDone(false);
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		lblMessage.setText(stringMgr.getString("common.warning"));
		btnUpdateButton.setText(stringMgr.getString("common.update"));
		btnCancelButton.setText(stringMgr.getString("common.cancel"));
		checkBox.setText(stringMgr.getString("dialog.bootloader.enableversionselection"));
	}

	public void setModel(IModel newModel) {
		this.model = newModel;
	}

	// Prepares the dialog for a new run without showing it. If the device is already in bootloader
	// mode, cancel and window closing are disabled, so the dialog cannot be left until a bootload
	// finishes.
	public void openDialog() {
		languageChanged(LanguageManager.getLanguage());
		checkVersion();
		progressBar.setIndeterminate(false);
		progressBar.setString(null);
		progressBar.setValue(0);
		btnCancelButton.setEnabled(!commhandler.isBootloaderModeActive());
		setDefaultCloseOperation(commhandler.isBootloaderModeActive() ? DO_NOTHING_ON_CLOSE : HIDE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parentFrame);
		bootloadOk = false;
	}

	private void checkVersion() {
		StringManager sMgr = LanguageManager.getLanguage();
		// Uses system info entry 25 as the version. When entry 26 equals "2", "-beta " is
		// appended, so "1.2.3" with "2" gives "1.2.3-beta ".
		String emSoftwareVersion = model.getSystemInfo(25) + ("2".equals(model.getSystemInfo(26)) ? "-beta " : "");
		if(emSoftwareVersion == null) {
			emSoftwareVersion = "0.0.0";
		}
		versionLable.setText(sMgr.getString("bootload.em") + ": " + emSoftwareVersion);	
	}

	public void setProgress(int progress) {
	}
	
	public void setCommhandler(ICommunication comm){
		commhandler = comm;
	}
	
	// ProgressDialog calls this from propertyChange on the event thread, so the bootload is moved
	// to its own thread.
	@Override
	public void onSaveComplete() {
		// saving finished, start bootloading
		new Thread(new Runnable() {
			@Override
			public void run() {
				doBootload();
			}
		}).start();

	}

	// Runs off the event thread. The lockdown is queued first, and invokeLater keeps its order, so
	// it is applied before any progress update the listener queues. The combo selection is then
	// read, the hex stream is opened and runBootloader is called. A final queued block re-enables
	// the controls and, only on success, relabels cancel to the exit text and sets bootloadOk.
	private void doBootload(){
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressBar.setIndeterminate(true);
				btnUpdateButton.setEnabled(false);
				btnCancelButton.setEnabled(false);
				setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				progressBar.setStringPainted(true);
				progressBar.setString(null);
				progressBar.setValue(0);
			}
		});

		InputStream em = HexFileLoader.getModuleHex("expansion", (String) versionComboBoxExpansion.getSelectedItem());

		final boolean ok = commhandler.runBootloader(tiltrotatorModuleListener, em, 2);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if(ok) {
					btnCancelButton.setText(LanguageManager.getLanguage().getString("common.exit"));
					bootloadOk = true;
				}
				btnCancelButton.setEnabled(true);
				setDefaultCloseOperation(HIDE_ON_CLOSE);
				btnUpdateButton.setEnabled(true);
			}
		});
	}
}
