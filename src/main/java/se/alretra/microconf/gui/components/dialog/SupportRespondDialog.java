/*
 * Swing dialog that collects a pin code, serial number, user name and password, opens a remote
 * support connection and shows its progress. respondAction reads the fields, stores or removes the
 * saved credentials in user Preferences, and asks CommunicationFactory for a remote connection,
 * passing this dialog as both the remote listener and the connection-state listener. The
 * connection callbacks update the status label. initDone hands the downloaded model and the
 * communication handler to the IRequestListener, hides the dialog and calls onSupportState. The
 * respond, abort, disconnect and close paths share commHandler, and the inSupport flag keeps a
 * second connection from starting until one of those paths clears it.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.ISupportDialogListener;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.CommunicationFactory;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.IConnectionStateListener;
import se.alretra.microconf.system.communication2.RemoteModelCommunication;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * A dialog for supporting purposes. Lets the user respond to a remote support
 * request.
 * 
 */
public class SupportRespondDialog extends MicroDialog implements IConnectionStateListener,
        RemoteModelCommunication.IRemoteListener, LanguageManager.ILanguageListener {

    private static final long serialVersionUID = 9095611023784169197L;
    private final DialogManager dialogManager;
    private final JFrame frame;
    private final ISupportDialogListener supportListener;
    private final IRequestListener reqListener;
    /**
     * Set by respondAction before connect is called. The abort, disconnect and windowClosing paths
     * disconnect it and set it back to null, and initDone passes it on to the request listener.
     */
    private ICommunication commHandler;
    private final JTextField pinCodeValue;
    private final JTextField serialValue;
    private final JLabel statusLabel;
    private final JTextField userValue;
    private final JPasswordField passwordValue;
    private final JCheckBox saveBox;

    private final JLabel titleLabel;
    private final JLabel pinCodeLabel;
    private final JLabel serialLabel;
    private final JLabel userLabel;
    private final JLabel passwordLabel;
    private final JLabel saveLabel;
    private final JButton abortBtn;
    private final JButton btnRespond;
    /**
     * Set to true when respondAction starts a connection. Cleared by open, disconnect,
     * windowClosing, connectionFailed and connectionLost, but not by initDone or the abort button.
     */
    private boolean inSupport;

    /**
     * Creates the new dialog.
     */
    public SupportRespondDialog(final ISupportDialogListener dlgListener, final JFrame parentFrame,
            final DialogManager dlgManager, final IRequestListener listener) {
        super(parentFrame, dlgManager);

        this.supportListener = dlgListener;
        this.frame = parentFrame;
        this.dialogManager = dlgManager;
        this.reqListener = listener;

        setSize(350, 250);
        // The layout has two growable columns and nine rows. The last row grows and aligns to the
        // bottom, so the buttons in row 8 sit at the foot of the dialog.
        getContentPane().setLayout(new MigLayout("", "[grow][grow]", "[][][][][][][][][grow,bottom]"));

        // Title
        titleLabel = new JLabel();
        // The title spans both columns of row 0. Its text, like that of every label and button, is
        // set later by languageChanged.
        getContentPane().add(titleLabel, "cell 0 0 2 1,alignx center");

        // Pin code row
        pinCodeLabel = new JLabel();
        getContentPane().add(pinCodeLabel, "cell 0 1,alignx right");

        pinCodeValue = new JTextField();
        getContentPane().add(pinCodeValue, "cell 1 1");
        pinCodeValue.setColumns(6);

        // Serial number row
        serialLabel = new JLabel();
        getContentPane().add(serialLabel, "cell 0 2,alignx right");

        serialValue = new JTextField();
        // Pressing Enter in the serial field starts a connection exactly as the Respond button
        // does.
        serialValue.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent arg0) {
                respondAction();
            }
        });
        getContentPane().add(serialValue, "cell 1 2");
        serialValue.setColumns(6);

        // Username row
        userLabel = new JLabel();
        getContentPane().add(userLabel, "cell 0 3,alignx right");

        userValue = new JTextField();
        getContentPane().add(userValue, "cell 1 3,alignx left");
        userValue.setColumns(10);

        // Password row
        passwordLabel = new JLabel();
        getContentPane().add(passwordLabel, "cell 0 4,alignx right");

        passwordValue = new JPasswordField();
        getContentPane().add(passwordValue, "cell 1 4,alignx left");
        passwordValue.setColumns(10);

        // Save password row
        saveLabel = new JLabel();
        getContentPane().add(saveLabel, "cell 0 5,alignx right");

        saveBox = new JCheckBox();
        getContentPane().add(saveBox, "cell 1 5,alignx left");

        // Status row
        final JSeparator separator = new JSeparator();
        getContentPane().add(separator, "cell 0 6 2 1,growx");

        statusLabel = new JLabel();
        getContentPane().add(statusLabel, "cell 0 7 2 1,alignx center");

        abortBtn = new JButton();
        getContentPane().add(abortBtn, "cell 0 8,alignx right");
        // The dialog is hidden and the listener is told the support state is off even when no
        // connection exists. inSupport is left unchanged here and is reset the next time open
        // runs.
        abortBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (commHandler != null) {
                    commHandler.disconnect();
                    commHandler = null;
                }
                dialogManager.hideDialog(SupportRespondDialog.this);
                supportListener.onSupportState(false, false);
            }
        });

        btnRespond = new JButton();
        getContentPane().add(btnRespond, "cell 1 8,alignx left");
        btnRespond.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                respondAction();
            }
        });

        // Hiding instead of disposing keeps the same instance reusable through open. The
        // windowClosing override still runs its cleanup.
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        // Registers for later language switches. open also calls languageChanged directly, so the
        // texts are current each time the dialog is reopened.
        LanguageManager.registerListener(this);
    }

    /**
     * Gets pin and serial from input boxes, saves user data and starts a new
     * connection.
     */
    public void respondAction() {
        MicroLogger.getLogger().info("[SUPPORT] respondAction, inSupport=" + inSupport);
        // Ignores repeated clicks or Enter presses while a connection attempt or session is
        // active.
        if (inSupport) {
            return;
        }

        // Credentials are saved or removed before the connection is attempted, so this happens
        // whether or not the connection later succeeds.
        savePassword();

        // Begin connection
        int serial = 0;
        String pincode = pinCodeValue.getText();
        try {
            // Any text that is not a plain integer leaves serial at 0. For example, an empty
            // field, "12a" or " 140" with a leading space all give 0.
            serial = Integer.valueOf(serialValue.getText());
        } catch (final NumberFormatException e) {
            // Do nothing, serial is already 0
        }

        // Preferences
        final Preferences prefs = Preferences.userRoot().node("se/alretra/microconf");
        // microconf connected to our test module
        if ((prefs.getInt("debug", 0) == 1) && (pinCodeValue.getText().length() == 0)
                && (serialValue.getText().length() == 0)) {
            // These fixed values apply only when the debug preference equals 1 and both fields are
            // empty. Any typed value takes precedence.
            serial = 140;
            pincode = "4321";
        }
        // inSupport - prevents starting another connection while one is in progress
        inSupport = true;
        MicroLogger.getLogger().info("[SUPPORT] respondAction, setting inSupport");
        // commHandler is assigned before connect is called, so initDone can pass the handler on.
        // The password characters are copied into a String for the factory.
        commHandler = CommunicationFactory.connectRemote(serial, pincode, this.userValue.getText(),
                new String(this.passwordValue.getPassword()), this);
        commHandler.connect(this);
    }

    /**
     * Opens the dialog.
     */
    public void open() {
        // Runs on the Swing event thread. It only resets the fields and positions the dialog; it
        // does not make the dialog visible.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                languageChanged(LanguageManager.getLanguage()); // Update language
                MicroLogger.getLogger().info("[SUPPORT] open, clearing inSupport");
                inSupport = false; // allow for a new connection
                statusLabel.setText(LanguageManager.getLanguage().getString("remote.respond.start"));
                userValue.setText("");
                passwordValue.setText("");
                // Refills the user and password fields from stored preferences and sets the save
                // box to match.
                loadPassword(); // Load saved remote password
                setLocationRelativeTo(frame);
            }
        });
    }

    /**
     * Behaves as if the abort button is called.
     */
    public void disconnect() {
        MicroLogger.getLogger().info("[SUPPORT] disconnect, clearing inSupport");
        inSupport = false;
        // The listener is notified and the dialog hidden only when a connection handler exists.
        // Otherwise the call only clears inSupport.
        if (commHandler != null) {
            commHandler.disconnect();
            commHandler = null;
            supportListener.onSupportState(false, false);
            dialogManager.hideDialog(this);
        }
    }

    @Override
    public void windowClosing(final WindowEvent e) {
        super.windowClosing(e);
        MicroLogger.getLogger().info("[SUPPORT] windowClosing, clearing inSupport");
        inSupport = false;
        if (commHandler != null) {
            commHandler.disconnect();
            commHandler = null;
        }
        // The listener is told the support state is off even if no connection was open.
        supportListener.onSupportState(false, false);
    }

    @Override
    public void autoBtConnectStarted() {
        // Do nothing
    }

    @Override
    public void connectionEstablished(final boolean inBootloader, final boolean isUsb) {
        // The connection is up but still waiting for the remote side, so only the status text
        // changes.
        this.statusLabel.setText(LanguageManager.getLanguage().getString("remote.waiting"));
    }

    @Override
    public void connectionInitalized() {
        this.statusLabel.setText(LanguageManager.getLanguage().getString("remote.status.connected"));
    }

    @Override
    public void connectionFailed() {
        MicroLogger.getLogger().info("[SUPPORT] connectionFailed, clearing inSupport");
        inSupport = false;
        // The dialog stays open, with inSupport cleared, so the user can edit the fields and
        // respond again.
        this.statusLabel.setText(LanguageManager.getLanguage().getString("remote.status.failed"));
    }

    @Override
    public void connectionLost(final int errCode) {
        // Unmapped codes give null and take the first branch below. For example, code 4 becomes
        // the user-error text wrapped in brackets and inserted into the lost-connection format
        // string.
        final String errStr = codeToString(errCode);

        MicroLogger.getLogger().info("[SUPPORT] connectionLost, clearing inSupport");
        inSupport = false;
        if ((errStr == null) || (errStr.length() == 0)) {
            this.statusLabel.setText(String.format(LanguageManager.getLanguage().getString("remote.status.lost"), ""));
        } else {
            this.statusLabel.setText(String.format(LanguageManager.getLanguage().getString("remote.status.lost"), "["
                    + errStr + "]"));
        }
        // Shows the dialog again through the dialog manager so the user sees why the connection
        // ended.
        dialogManager.showDialogInUIThread(SupportRespondDialog.this, false);
    }

    @Override
    public void deviceFound(final String deviceId) {
        // No need to handle these events
    }

    @Override
    public void listChoices() {
        // No need to handle these events
    }

    @Override
    public void discoveryComplete() {
        // No need to handle these events
    }

    @Override
    public void usbScanComplete() {
        // No need to handle these events
    }

    @Override
    public void initDone(final IModel model) {
        // Order matters: the listener receives the model and the live handler before the dialog is
        // hidden and the support state is reported. commHandler is not cleared here.
        this.reqListener.onConnected(model, this.commHandler);
        dialogManager.hideDialog(SupportRespondDialog.this);
        supportListener.onSupportState(false, true);
    }

    @Override
    public void languageChanged(final StringManager stringMgr) {
        // Update all strings
        titleLabel.setText(stringMgr.getString("remote.respond.title"));
        pinCodeLabel.setText(stringMgr.getString("remote.pincode"));
        serialLabel.setText(stringMgr.getString("remote.serial"));
        userLabel.setText(stringMgr.getString("remote.respond.user"));
        passwordLabel.setText(stringMgr.getString("remote.respond.password"));
        saveLabel.setText(stringMgr.getString("remote.respond.save"));
        abortBtn.setText(stringMgr.getString("remote.abort"));
        btnRespond.setText(stringMgr.getString("remote.respond.respond"));
    }

    /**
     * Maps only codes 3, 4, 5, 8 and 9 to localized error texts. Every other code returns null.
     */
    private String codeToString(final int errCode) {
        String id = null;
        switch (errCode) {
            case 3:
                id = "remote.error.serial";
                break;
            case 4:
                id = "remote.error.user";
                break;
            case 5:
                id = "remote.error.pin";
                break;
            case 8:
                id = "remote.error.remote";
                break;
            case 9:
                id = "remote.error.inuse";
                break;
            default:
                break;
        }

        if (id != null) {
            return LanguageManager.getLanguage().getString(id);
        }

        return null;
    }

    private void loadPassword() {
        final Preferences prefs = Preferences.userRoot().node("se/alretra/microconf/info");
        this.userValue.setText(prefs.get("remote_user", ""));
        this.passwordValue.setText(prefs.get("remote_pwd", ""));
        // The save box is ticked exactly when a non-empty password was stored, so the box reflects
        // whether saving was chosen last time.
        if (this.passwordValue.getPassword().length > 0) {
            this.saveBox.setSelected(true);
        } else {
            this.saveBox.setSelected(false);
        }
    }

    private void savePassword() {
        final Preferences prefs = Preferences.userRoot().node("se/alretra/microconf/info");
        // When checked, both the user name and the password are written as entered. When
        // unchecked, only the password is removed and a previously saved user name stays.
        if (this.saveBox.isSelected()) {
            prefs.put("remote_user", this.userValue.getText());
            prefs.put("remote_pwd", new String(this.passwordValue.getPassword()));
        } else {
            prefs.remove("remote_pwd");
        }
    }

    /**
     * Listener class for getting notifications when and if a connection has been
     * established.
     * 
     */
    public interface IRequestListener {

        /**
         * Called when a connection succeeded and the model under support has been
         * downloaded.
         * 
         * @param model
         *            Model representing the model under support
         * @param commHandler
         *            {@link ICommunication} handler for the connection
         */
        public void onConnected(IModel model, ICommunication commHandler);
    }

}
