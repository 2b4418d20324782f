/*
 * Runs the dialog that connects to a device, first through a USB scan and then, if needed, through
 * a Bluetooth device picked from a list. connect() clears the usbDone and btDone flags, shows the
 * dialog and passes this object to the ICommunication as its state listener. The communication
 * layer then reports progress through the callbacks deviceFound, usbScanComplete,
 * discoveryComplete, connectionEstablished and connectionInitalized, which mostly post their
 * widget updates with SwingUtilities.invokeLater. A device in bootloader mode is handed to
 * BootloadDialog, and its onBootloadDone resumes reading the module data. setCommunication and
 * setModel must be called before connect, because the callbacks dereference both.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jd2xx.JD2XX;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.MachinetypeStorage;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.IConnectionStateListener;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.util.UiUtils;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * Serves four roles at once: selection listener of its own device list, connection-state listener,
 * bootload listener and language listener. All four read and write the same flags below.
 */
public class ConnectionDialog extends MicroDialog implements ListSelectionListener, IConnectionStateListener,
		BootloadDialog.IBootloadDialogListener, LanguageManager.ILanguageListener {

	private static final long serialVersionUID = -1005739573209619134L;

	/**
	 * Receives the final outcome of the dialog. CONNECTED comes only from connectionInitalized;
	 * DISCONNECTED comes from a failure, a lost link, the Offline button or closing the window.
	 */
	public interface DialogListener {
		public enum ConnectionState {
			CONNECTED, DISCONNECTED
		}

		public void onConnectionState(ConnectionState state);
	}

	private ICommunication commHandler;

	private final DialogManager dialogManager;
	private final DialogListener dialogListener;

	private final JButton btnOffline;
	private final JButton btnRetry;
	private final JProgressBar progressBar;
	private final JLabel lblConnecting;
	private final JFrame frame;
	private final JList deviceList;

	private final BootloadDialog bootloadDialog;

	/**
	 * True from connect() until a link is established, fails or is lost. usbScanComplete,
	 * listChoices and discoveryComplete change the UI only while it is set.
	 */
	private boolean isConnecting;
	/**
	 * Set when the USB scan ends, a USB link comes up or the user picks a list entry. It switches
	 * the label from the USB search text to the Bluetooth text, and it lets the failure states
	 * reveal the device list.
	 */
	private boolean usbDone;
	/**
	 * Set when the Bluetooth search completes or a Bluetooth link is established. usbScanComplete
	 * uses it to pick the discovery-complete prompt over the plain choice list.
	 */
	private boolean btDone;

	private IModel model;

	/**
	 * Lays out a two-column MigLayout: the label on row 0, the scrolling device list on row 1, the
	 * indeterminate progress bar on row 2, and Retry (left) and Offline (right) on row 3. The list
	 * starts hidden, and closing stays disabled until connecting() enables it.
	 */
	public ConnectionDialog(JFrame parentFrame, DialogManager dlgManager, DialogListener listener) {
		super(parentFrame, dlgManager);
		this.frame = parentFrame;
		this.dialogManager = dlgManager;
		this.dialogListener = listener;
		this.bootloadDialog = new BootloadDialog(parentFrame, dlgManager, this);

		setSize(400, 200);
		getContentPane().setLayout(new MigLayout("", "[grow][grow]", "[20px][grow][20px][30px]"));
		lblConnecting = new JLabel();
		getContentPane().add(lblConnecting, "cell 0 0 2 1,alignx center");

		deviceList = new JList();
		deviceList.setVisibleRowCount(3);
		deviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		deviceList.setModel(new DefaultListModel());
		deviceList.addListSelectionListener(this);
		deviceList.setVisible(false);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getViewport().setView(deviceList);
		getContentPane().add(scrollPane, "cell 0 1 2 1,grow");

		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		getContentPane().add(progressBar, "cell 0 2 2 1,growx");

		// Retry reruns connect(), which resets both flags and empties the list.
		btnRetry = new JButton();
		btnRetry.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				connect();
			}
		});
		getContentPane().add(btnRetry, "cell 0 3,alignx left");

		// Offline stops both scans and any link before reporting DISCONNECTED, then clears every
		// dialog held by the manager, not only this one.
		btnOffline = new JButton();
		btnOffline.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				if (commHandler != null) {
					commHandler.cancelBluetoothScan();
					commHandler.cancelUsbScan();
					commHandler.disconnectApplicationModel();
					commHandler.disconnect();
				}
				dialogListener.onConnectionState(DialogListener.ConnectionState.DISCONNECTED);
				dialogManager.clear();
			}
		});
		getContentPane().add(btnOffline, "cell 1 3,alignx right");

		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		LanguageManager.registerListener(this);
		// Applies the current language once, so the buttons have text before any change event
		// arrives.
		languageChanged(LanguageManager.getLanguage());
	}

	public void setCommunication(ICommunication comm) {
		commHandler = comm;
		bootloadDialog.setCommhandler(comm);
	}

	public void setModel(IModel newModel) {
		model = newModel;
		bootloadDialog.setModel(newModel);
	}

	public void connect() {
		isConnecting = true;

		// Clearing both flags keeps results from an earlier attempt from skipping the USB phase in
		// connecting() or usbScanComplete.
		usbDone = false;
		btDone = false;

		connecting();

		/* the connection dialog should always allowed to be visible */
		dialogManager.showDialogInUIThread(this, false);

		/* Clear all items in the list */
		deviceList.setModel(new DefaultListModel());
		deviceList.invalidate();

		// Registers this dialog for the new attempt; results arrive later through the callbacks
		// below.
		commHandler.connect(this);
		languageChanged(LanguageManager.getLanguage());
	}

	/**
	 * While usbDone is false, the label shows the USB search text followed by "(0)" when
	 * JD2XX.dllLoaded is set and "(1)" otherwise, and Offline and closing are enabled. Once
	 * usbDone is set, the Bluetooth text is shown and the close and Offline settings stay as they
	 * are, so after valueChanged they remain disabled.
	 */
	private void connecting() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (usbDone) {
					lblConnecting.setText(LanguageManager.getLanguage().getString(
							"connection.connecting.bluetooth"));
				} else {
					lblConnecting.setText(LanguageManager.getLanguage().getString("connection.searching.usb")
							+ "(" + (JD2XX.dllLoaded ? "0" : "1") + ")");
					btnOffline.setEnabled(true);
					setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				}
				progressBar.setVisible(true);
				progressBar.invalidate();
				btnRetry.setEnabled(false);
				setLocationRelativeTo(frame);
			}
		});

	}

	/**
	 * Locks the dialog (list disabled, no Offline, no Retry, no closing) while the application
	 * model is connected and its parameters are read. The dialog stays up until
	 * connectionInitalized hides it.
	 */
	private void initializingModuleData() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				deviceList.setEnabled(false);
				deviceList.invalidate();
				progressBar.setVisible(true);
				btnOffline.setEnabled(false);
				setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				btnRetry.setEnabled(false);
				commHandler.connectApplicationModel(null);
				lblConnecting.setText(LanguageManager.getLanguage().getString("common.reading_parameters"));
			}
		});
	}

	/**
	 * Ends the attempt and enables Retry, Offline and closing. The device list is revealed only
	 * when usbDone is set, so a failure during the USB phase shows just the message.
	 */
	private void connectFailed() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				isConnecting = false;
				lblConnecting.setText(LanguageManager.getLanguage().getString("connection.failed"));
				progressBar.setVisible(false);
				btnRetry.setEnabled(true);
				btnOffline.setEnabled(true);
				setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				if (usbDone) {
					deviceList.setEnabled(true);
					deviceList.setVisible(true);
					deviceList.invalidate();
				}
				setLocationRelativeTo(frame);
			}
		});
	}

	/**
	 * Same end state as connectFailed but with the disconnected text; connectionLost calls it
	 * after it has torn the link down.
	 */
	private void disconnected() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				isConnecting = false;
				lblConnecting.setText(LanguageManager.getLanguage().getString("common.disconnected"));
				progressBar.setVisible(false);
				btnRetry.setEnabled(true);
				btnOffline.setEnabled(true);
				setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				if (usbDone) {
					deviceList.setEnabled(true);
					deviceList.setVisible(true);
					deviceList.invalidate();
				}
				setLocationRelativeTo(frame);
			}
		});
	}

	/**
	 * Picking an entry starts a Bluetooth connect to that device id, and a null value is ignored.
	 * usbDone is set before connecting() runs its queued update, so the label shows the Bluetooth
	 * text and the dialog stays uncloseable.
	 */
	@Override
	public void valueChanged(ListSelectionEvent evt) {
		/* get the selected bluetooth module */
		String value = (String) deviceList.getSelectedValue();
		if (value != null) {
			/* disable back button, disable the list, stop usb scan, connect to BT, start progress bar */
			btnOffline.setEnabled(false);
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			deviceList.setEnabled(false);
			deviceList.setVisible(true);
			commHandler.cancelUsbScan();
			usbDone = true;
			commHandler.connect(value);
			connecting();
		}

	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		btnRetry.setText(stringMgr.getString("common.retry"));
		btnOffline.setText(stringMgr.getString("common.offline"));
	}

	/**
	 * Called when a link comes up. A USB link sets usbDone and a Bluetooth link sets btDone. In
	 * bootloader mode BootloadDialog opens instead of the data read, and initializingModuleData
	 * runs later from onBootloadDone.
	 */
	@Override
	public void connectionEstablished(final boolean inBootloader, final boolean isUsb) {
		isConnecting = false;
		if (isUsb) {
			lblConnecting.setText(LanguageManager.getLanguage().getString("connection.connecting.usb"));
			usbDone = true;
		} else {
			btDone = true;
		}
		// The model is marked not locally changed here, and again in connectionInitalized after
		// the read.
		model.setLocallyChanged(false);
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (inBootloader) {
					bootloadDialog.openDialog();
					dialogManager.showDialogInUIThread(bootloadDialog, false);
				} else {
					initializingModuleData();
				}
			}
		});
		// With a USB link up, any running Bluetooth search is cancelled.
		if (isUsb) {
			commHandler.cancelBluetoothScan();
		}
	}

	/**
	 * Final success step: empties the list, bumps usage counters, reports CONNECTED and hides this
	 * dialog.
	 */
	@Override
	public void connectionInitalized() {
		DialogListener.ConnectionState state = DialogListener.ConnectionState.CONNECTED;

		deviceList.setModel(new DefaultListModel());
		model.setLocallyChanged(false);
		int serial = getSerialNumber();
		MachinetypeStorage.Machine m = MachinetypeStorage.getMachinetype(serial);
		// A missing or unparsable serial falls back to 100000 and is never counted as new. For
		// example, serial 4711 with no stored machine type increments newcabinmodulecounter, while
		// serial 100000 does not.
		if ((serial < 100000) && (m == null)) {
			UiUtils.incStatCounter("newcabinmodulecounter");
		}
		UiUtils.incStatCounter("connectioninitalizedcounter");
		dialogListener.onConnectionState(state);
		dialogManager.hideDialog(this);
	}

	/**
	 * Parses system-info entry 8 of the model as a decimal integer. A parse failure is logged as
	 * severe, and the default 100000 is returned.
	 */
	private int getSerialNumber() {
		int serialNo = 100000;
		String value = model.getSystemInfo(8);
		try {
			if (value != null) {
				serialNo = Integer.valueOf(value);
			}
		} catch (NumberFormatException e) {
			MicroLogger.getLogger().severe("Invalid serial number <" + value + "> received from machine!");
		}
		return serialNo;
	}

	/**
	 * Reports DISCONNECTED immediately, then queues the failure UI.
	 */
	@Override
	public void connectionFailed() {
		dialogListener.onConnectionState(DialogListener.ConnectionState.DISCONNECTED);
		connectFailed();
	}

	/**
	 * Runs entirely on the UI thread: reports DISCONNECTED, hides the bootload dialog, disconnects
	 * and shows this dialog again in the disconnected state. An IllegalStateException from hiding
	 * is only logged, so the disconnect still happens.
	 */
	@Override
	public void connectionLost(final int errCode) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				deviceList.setModel(new DefaultListModel());
				dialogListener.onConnectionState(DialogListener.ConnectionState.DISCONNECTED);
				try {
					dialogManager.hideDialog(bootloadDialog);
				} catch (IllegalStateException e) {
					MicroLogger.getLogger().log(Level.INFO, e.getMessage());
				}
				commHandler.disconnect();
				disconnected();
				dialogManager.showDialogInUIThread(ConnectionDialog.this, false);
			}
		});
	}

	/**
	 * Appends each reported id to the current list model on the UI thread; ids are not
	 * de-duplicated.
	 */
	@Override
	public void deviceFound(final String deviceId) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				((DefaultListModel) deviceList.getModel()).addElement(deviceId);
				deviceList.invalidate();
			}
		});
	}

	/**
	 * Acts only after the USB phase of an active attempt. It shows the no-USB text with the same
	 * (0)/(1) suffix and enables the list while the progress bar keeps running.
	 */
	@Override
	public void listChoices() {
		if (isConnecting && usbDone) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					lblConnecting.setText(LanguageManager.getLanguage().getString("connection.nousb") + "("
							+ (JD2XX.dllLoaded ? "0" : "1") + ")");
					deviceList.setEnabled(true);
					deviceList.setVisible(true);
					setLocationRelativeTo(frame);
				}
			});
		}
	}

	/**
	 * Always records btDone. The switch to the selection prompt (progress bar hidden, Retry
	 * enabled) happens only once USB is also done during an active attempt; otherwise
	 * usbScanComplete calls this method again later.
	 */
	@Override
	public void discoveryComplete() {
		System.out.println("discoveryComplete");
		btDone = true;
		if (isConnecting && usbDone) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					lblConnecting.setText(LanguageManager.getLanguage().getString("connection.selectbt"));
					deviceList.setVisible(true);
					deviceList.setEnabled(true);
					deviceList.invalidate();
					progressBar.setValue(0);
					progressBar.setVisible(false);
					progressBar.invalidate();
					btnRetry.setEnabled(true);
					setLocationRelativeTo(frame);
				}
			});
		}
	}

	/**
	 * Whichever search ends last shows the final prompt. For example, if Bluetooth finishes first,
	 * btDone is already true when USB ends, so discoveryComplete runs with usbDone set. If USB
	 * finishes first, listChoices shows the interim list.
	 */
	@Override
	public void usbScanComplete() {
		usbDone = true;
		if (isConnecting) {
			if (btDone) {
				discoveryComplete();
			} else {
				listChoices();
			}
		}
	}

	/**
	 * Resumes reading the module data only when bootloading succeeded and the link is still
	 * connected; otherwise the dialog is left unchanged.
	 */
	@Override
	public void onBootloadDone(final boolean ok) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (ok && (commHandler != null) && commHandler.isConnected()) {
					initializingModuleData();
				}
			}
		});
	}

	/**
	 * After the base class handling, performs the same teardown as the Offline button.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		super.windowClosing(e);

		if (commHandler != null) {
			commHandler.cancelBluetoothScan();
			commHandler.cancelUsbScan();
			commHandler.disconnectApplicationModel();
			commHandler.disconnect();
		}
		dialogListener.onConnectionState(DialogListener.ConnectionState.DISCONNECTED);
		dialogManager.clear();
	}

	/**
	 * Shows the Bluetooth connecting text and the progress bar without touching the list, Offline
	 * or the close setting.
	 */
	@Override
	public void autoBtConnectStarted() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				lblConnecting.setText(LanguageManager.getLanguage().getString(
						"connection.connecting.bluetooth"));
				progressBar.setVisible(true);
				progressBar.invalidate();
				btnRetry.setEnabled(false);
				setLocationRelativeTo(frame);
			}
		});
	}

}
