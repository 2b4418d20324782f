/*
 * Shows a dialog with a serial number and a generated pin, which a remote operator uses to join a
 * support session, and drives the connection through a SyncManager. open() creates the
 * SyncManager, chooses the serial, fills the fields and starts connect. The SyncManager then
 * reports back through onConnected, onInitialized, onFailed, onDisconnected or onError. Abort,
 * window close and disconnect() cancel the manager and report an inactive state to the
 * ISupportDialogListener, while onInitialized hides the dialog and reports an active one. The
 * syncManager and model fields are set by open() and used by the callbacks, so open() has to run
 * first.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Random;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.ISupportDialogListener;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.machine.eml.AgwController;
import se.alretra.microconf.gui.machine.eps.controller.EpsController;
import se.alretra.microconf.gui.qsafe.viewandcontroller.NodeInfoQscCtrl;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.ISyncListener;
import se.alretra.microconf.system.communication2.SyncManager;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.util.EncryptUtils;
import se.alretra.microconf.system.util.SystemMaskUtils;

/***
 * Provides a user interface for support model synchronization requests.
 * 
 *
 */
public class SupportRequestDialog extends MicroDialog implements ISyncListener, LanguageManager.ILanguageListener {

    private static final long serialVersionUID = 5876095622636821244L;

    private final DialogManager dialogManager;
    private final JFrame frame;
    private final ISupportDialogListener supportListener;
    private final JLabel statusLabel;
    private final JTextField pinCodeValue;
    private final JTextField serialValue;
    /**
     * Set by open() and sent to the remote side once onConnected fires.
     */
    private IModel model;
    /**
     * A new instance is created on each open(). Only disconnect() sets it back to null, which is
     * why abort and retry check it before use.
     */
    private SyncManager syncManager;
    private final JButton abortBtn;
    private final JButton retryBtn;

    private final JLabel titleLabel;
    private final JLabel pinCodeLabel;
    private final JLabel serialLabel;
    /**
     * Generated once for each dialog instance, so repeated open() calls reuse the same pin unless
     * the debug branch has replaced it.
     */
    private String pinCode = EncryptUtils.generatePin();

    /**
     * Creates the new dialog.
     * 
     * @param listener
     *            the {@link ISupportDialogListener} for callback when done
     */
    public SupportRequestDialog(final ISupportDialogListener listener, final JFrame parentFrame,
            final DialogManager dlgManager) {
        super(parentFrame, dlgManager);

        this.supportListener = listener;
        this.frame = parentFrame;
        this.dialogManager = dlgManager;

        setSize(350, 200);
        // Two growing columns and six rows: title, pin, serial, separator, status, and a
        // bottom-aligned button row.
        getContentPane().setLayout(new MigLayout("", "[grow][grow]", "[][][][][][grow,bottom]"));

        this.titleLabel = new JLabel();
        getContentPane().add(titleLabel, "cell 0 0 2 1,alignx center");

        this.pinCodeLabel = new JLabel();
        getContentPane().add(this.pinCodeLabel, "cell 0 1,alignx right");

        this.pinCodeValue = new JTextField();
        this.pinCodeValue.setEditable(false);
        getContentPane().add(this.pinCodeValue, "cell 1 1");
        this.pinCodeValue.setColumns(4);

        this.serialLabel = new JLabel();
        getContentPane().add(this.serialLabel, "cell 0 2,alignx right");

        this.serialValue = new JTextField();
        this.serialValue.setEditable(false);
        getContentPane().add(this.serialValue, "cell 1 2");
        this.serialValue.setColumns(6);

        final JSeparator separator = new JSeparator();
        getContentPane().add(separator, "cell 0 3 2 1,growx");

        this.statusLabel = new JLabel();
        getContentPane().add(this.statusLabel, "cell 0 4 2 1,alignx center");

        this.abortBtn = new JButton();
        getContentPane().add(this.abortBtn, "cell 0 5,alignx right");
        this.abortBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Cancels any running sync, hides the dialog and reports the session as inactive
                // (second flag false). windowClosing and disconnect() use the same sequence.
                if (syncManager != null) {
                    syncManager.cancel();
                }
                dialogManager.hideDialog(SupportRequestDialog.this);
                supportListener.onSupportState(true, false);
            }
        });

        this.retryBtn = new JButton();
        this.retryBtn.setEnabled(false);
        getContentPane().add(this.retryBtn, "cell 1 5,alignx left");
        this.retryBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (syncManager != null) {
                    // Reconnects with the serial and pin still shown in the fields, so a retry
                    // keeps the same credentials. The buttons then return to their waiting state.
                    syncManager.connect(Integer.valueOf(serialValue.getText()), pinCodeValue.getText());
                    statusLabel.setText("Waiting for remote operator...");
                    retryBtn.setEnabled(false);
                    abortBtn.setEnabled(true);
                }
            }
        });

        // Stays registered for the dialog's lifetime, so the labels follow language changes even
        // while the dialog is hidden.
        LanguageManager.registerListener(this);
    }

    @Override
    public void windowClosing(final WindowEvent e) {
        // Closing through the window frame is handled like abort: the sync is cancelled and the
        // listener is told the session is inactive.
        super.windowClosing(e);
        if (syncManager != null) {
            syncManager.cancel();
        }
        supportListener.onSupportState(true, false);
    }

    /**
     * Opens the dialog. This method starts the sync process to provide a remote
     * operator a serial number and a pin code (generated).
     * 
     * @param comm
     *            Communication handler passed to the sync manager
     * @param reqModel
     *            The model to provide for a support session
     * @param epsCtrl
     *            Controller representing eps. Will be used by the support session.
     * @param agwCtrl
     *            Controller representing agw. Will be used by the support session.
     * @param qcmCtrl
     *            Controller representing Q-Safe. Will be used by the support session.
     * @return Returns the sync manager handling the sync process
     */
    public SyncManager open(final ICommunication comm, final IModel reqModel, final EpsController epsCtrl,
            final AgwController agwCtrl, final NodeInfoQscCtrl qcmCtrl) {
        // Labels are refreshed first so their texts match the current language when the dialog
        // appears.
        this.languageChanged(LanguageManager.getLanguage());
        // This dialog is passed in as the listener, so the connection callbacks below report back
        // here.
        this.syncManager = new SyncManager(comm, this, epsCtrl, agwCtrl, qcmCtrl);
        this.model = reqModel;

        // The serial comes from reqModel.getSystemInfo(8). A null or empty value falls through to
        // the checks below.
        String serialNumber = reqModel.getSystemInfo(8);

        // Preferences
        final Preferences prefs = Preferences.userRoot().node("se/alretra/microconf");
        // When the debug preference is 1 and the serial is either missing or one that
        // SystemMaskUtils treats as a lab module, a fixed test serial and pin replace the real
        // ones. The null test comes first, so the Integer conversion never receives null.
        if ((prefs.getInt("debug", 0) == 1) && ((serialNumber == null) || SystemMaskUtils.isLabModule(new Integer(serialNumber)))) { // Allow testing from lab module
            serialNumber = "140";
            pinCode = "4321";
        }

        // Without a serial, a random one from 10000 to 18999 is used. For example, nextInt
        // returning 250 gives 10250.
        if ((serialNumber == null) || serialNumber.isEmpty()) {
            serialNumber = String.valueOf(10000 + new Random().nextInt(9000));
        }

        this.abortBtn.setEnabled(true);
        this.retryBtn.setEnabled(false);
        // Hiding instead of disposing keeps the same dialog usable for a later open().
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        this.serialValue.setText(serialNumber);
        this.pinCodeValue.setText(pinCode);

        try {
            // A serial that is not a valid int goes to onError. That call goes through
            // onDisconnected, which queues its status change on the event thread instead of
            // applying it here.
            this.syncManager.connect(Integer.valueOf(serialNumber), pinCode);
        } catch (final NumberFormatException e) {
            onError(0);
        }
        this.statusLabel.setText(LanguageManager.getLanguage().getString("remote.request.waiting"));

        this.setLocationRelativeTo(this.frame);

        return this.syncManager;
    }

    /**
     * Disconnects the underlying sync manager.
     */
    public void disconnect() {
        // Acts only while a manager exists. Setting it to null makes a second call a no-op and
        // makes retry do nothing.
        if (this.syncManager != null) {
            this.syncManager.cancel();
            this.syncManager = null;
            supportListener.onSupportState(true, false);
            dialogManager.hideDialog(this);
        }
    }

    @Override
    public void onConnected() {
        // Runs once the connection is up: the model stored by open() is pushed to the remote side,
        // and the status then waits for initialization.
        this.syncManager.sendModel(this.model);
        this.statusLabel.setText(LanguageManager.getLanguage().getString("remote.waiting"));
    }

    @Override
    public void onFailed(final FailReason reason) {

        // Swing updates are queued with invokeLater, so they run on the event dispatch thread
        // whichever thread reports the failure.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                abortBtn.setEnabled(true);
                retryBtn.setEnabled(true);
                setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                // NONETWORK gets its own message. Every other reason shares the generic
                // support-failed text.
                switch (reason) {
                    case NONETWORK:
                        statusLabel.setText(LanguageManager.getLanguage().getString("remote.error.noserver"));
                        break;
                    default:
                        statusLabel.setText(LanguageManager.getLanguage().getString("remote.error.supportfailed"));
                }
                // The dialog is shown again with retry enabled, and the manager is cancelled, so
                // retry calls connect on the same manager again.
                dialogManager.showDialogInUIThread(SupportRequestDialog.this, false);
                syncManager.cancel();
            }
        });
    }

    @Override
    public void onInitialized() {
        // Success path: the status is set, the dialog is hidden and the listener is told the
        // session is active (second flag true).
        this.statusLabel.setText(LanguageManager.getLanguage().getString("remote.status.online"));
        dialogManager.hideDialog(this);
        supportListener.onSupportState(true, true);
    }

    @Override
    public void onDisconnected() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The remote side is gone. The dialog comes back with both buttons enabled, so the
                // user can retry on the same manager or abort.
                statusLabel.setText(LanguageManager.getLanguage().getString("remote.error.remotelost"));
                abortBtn.setEnabled(true);
                retryBtn.setEnabled(true);
                setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                dialogManager.showDialogInUIThread(SupportRequestDialog.this, false);
                syncManager.cancel();
            }
        });
    }

    @Override
    public void onError(final int errorCode) {
        // Every error code is handled the same way as a lost connection. The code itself is never
        // inspected.
        this.onDisconnected();
    }

    @Override
    public void languageChanged(final StringManager stringMgr) {
        this.titleLabel.setText(stringMgr.getString("remote.request.title"));
        this.pinCodeLabel.setText(stringMgr.getString("remote.pincode"));
        this.serialLabel.setText(stringMgr.getString("remote.serial"));
        this.abortBtn.setText(stringMgr.getString("remote.abort"));
        this.retryBtn.setText(stringMgr.getString("remote.retry"));
    }

}
