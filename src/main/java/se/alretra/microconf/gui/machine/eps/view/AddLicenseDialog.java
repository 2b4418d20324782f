/*
 * Runs a two-step license wizard dialog. Step 1 looks up a 16-character key, which can be typed
 * into four 4-character boxes, pasted whole, or read from a file picked in a dialog. Step 2
 * activates the key against the backend using an email and the connected hardware serial, then
 * writes the manufacturer and signature to the target through the controller. Both steps do their
 * backend, file and controller work on a new thread and hand results back to the Swing event
 * thread with invokeLater, sharing one LicenseModel whose statuses decide what the two update
 * methods show. Step 2 is enabled only when a verification ends VERIFIED, and openDialog and
 * windowClosing both reset the GUI and the model.
 */
package se.alretra.microconf.gui.machine.eps.view;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.components.dialog.DialogManager;
import se.alretra.microconf.gui.machine.eps.controller.BackendResult;
import se.alretra.microconf.gui.machine.eps.controller.LicenseFileService;
import se.alretra.microconf.gui.machine.eps.controller.LicenseHttpsClientService;
import se.alretra.microconf.gui.machine.eps.controller.LicenseModel;
import se.alretra.microconf.system.util.event.IListener;

public class AddLicenseDialog extends MicroDialog implements IListener
{
    private static final long                  serialVersionUID = -1035239173209619134L;

    private final DialogManager                dialogManager;
    private final JFrame                       frame;

    /**
     * Loaded once per dialog instance from classpath images and scaled to 20x20 pixels by the
     * static helpers at the end of the class; the red cross and green check are swapped into the
     * two result labels to show failure or success.
     */
    private final ImageIcon                    redCrossImage          = getRedCrossImageScaled();
    private final ImageIcon                    greenCheckMarkImage    = getGreenCheckMarkImageScaled();
    private final ImageIcon                    pasteIcon              = getPasteIconScaled();

    /**
     * Last value read from the controller's license status after an unlock attempt: 0 leads to
     * NOT_ACTIVATED, 2 to INVALID_ACTIVATION and 1 to ACTIVATED in the model's embedded status.
     */
    private               int licenseStatus = 0;

    /**
     * Supplies the hardware serial number and the license status, and receives the manufacturer,
     * the signature parts and the verify commands during unlocking.
     */
    private final IEpsLicenseController        controller;

    private JTextField                         licenseInput1;
    private JTextField                         licenseInput2;
    private JTextField                         licenseInput3;
    private JTextField                         licenseInput4;
    private JTextField                         serialNumberTextField;
    private final JTextField                         emailInputTextField    = new JTextField();

    private JPanel                             generateSignaturePanelCard;

    /**
     * The four key boxes in left-to-right order. The same array is shared with every
     * TextLengthLimited document and AutomaticLicenseCaretSetter, which index into it to spread a
     * pasted key or to move focus between neighbouring boxes.
     */
    private final JTextField[]                 licenseInputParts = new JTextField[4];

    private JTextField                         manufacturerTextField;

    private JTextField                         licenseTypeTextField;

    /**
     * Holds every step 2 control; setPanelEnabled toggles it recursively, and it is enabled only
     * after a successful verification.
     */
    private final JPanel                             step2Panel             = new JPanel();

    private final JLabel                             lblStep1Status        = new JLabel("<html>Enter license key press \"Check License\". Verify that the manufacturer and license type are correct. If you have a engcon license file, press the file icon instead.</html>");
    private final JLabel                             lblStep2Status = new JLabel(
            "<html>Activate the ePS License tied to the specific hardware Serial Number</html>");

    private final JLabel                             step1OperationResultImage = new JLabel("");
    private final JProgressBar verifyProgressBar = new JProgressBar();
    private final JProgressBar activateProgressBar = new JProgressBar();
    private final JPanel                             verifyStatusPanel = new JPanel();
    private final JLabel                             step2OperationResultImage = new JLabel("");

    private final JButton                            btnActivateAndUnlockEPS        = new JButton("Activate/Unlock ePS 2");
    private final JPanel activatingStatusPanel = new JPanel();

    private final JLabel                             lblLicenseKeyHelp = new JLabel("<html>E.g: 6UNU MZ4A HK2R NCG9</html>");
    private final JLabel                             lblEmailHelp      = new JLabel("<html>Email Address tied to activation</html>");

    private final JButton                            btnVerifyLicense = new JButton("Verify License");

    /**
     * Kept as a field so the keyboard shortcut set up in the constructor toggles the backend URL
     * on the same instance that later verifies and activates.
     */
    LicenseHttpsClientService licenseHttpsClientService = new LicenseHttpsClientService();
    LicenseFileService licenseFileService = new LicenseFileService();

    /**
     * Shared between the worker threads, which fill it, and the event thread, which reads it in
     * invokeLater callbacks; openDialog and windowClosing reset it.
     */
    private final LicenseModel                       licenseModel  = new LicenseModel();

    /**
     * Last activation payload, rebuilt on each activation from the email box and the controller's
     * serial number, then serialized with Gson.
     */
    private UserInputLicenseActivation activationInput;

    /**
     * Its two public fields become the JSON body of the activation request, so serial 1234 appears
     * as hardwareSerialNumber 1234 next to the typed activatorEmail.
     */
    private class UserInputLicenseActivation {
        public String activatorEmail;
        public int hardwareSerialNumber;

        public UserInputLicenseActivation(String email , int hardwareSerialNumber) {

            this.activatorEmail = email;
            this.hardwareSerialNumber = hardwareSerialNumber;
        }
    }

    public AddLicenseDialog(IEpsLicenseController controller, JFrame parentFrame, DialogManager dlgManager)
    {
        super(parentFrame, dlgManager);

        this.frame = parentFrame;
        this.controller = controller;
        this.dialogManager = dlgManager;

        // The size is fixed because every child of the card is placed with absolute bounds; the
        // MigLayout only stretches the card into the single content cell.
        setSize(325, 484);
        getContentPane().setLayout(new MigLayout("", "[grow]", "[grow]"));
        // The shortcut is bound on the parent frame's root pane with WHEN_IN_FOCUSED_WINDOW.
        // Creating another dialog puts a new action under the same key name, replacing the earlier
        // instance's action.
        frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl shift D"), "toggleBackendLicenseURL");

        AbstractAction toggleBackendServer = new AbstractAction()
        {
            private static final long serialVersionUID = -5100167134375213746L;
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                licenseHttpsClientService.toggleBackendURL();
            }
        };

        frame.getRootPane().getActionMap().put("toggleBackendLicenseURL", toggleBackendServer);


        // Step 2 is disabled again after initializeComponents so the recursive disable reaches the
        // step 2 children, which are added after the initial GUI update inside
        // initializeComponents.
        initializeComponents();

        /* Initially disable step 2*/
        setPanelEnabled(step2Panel, false);

        // The card takes the single grow cell, so it fills the dialog's content pane.
        getContentPane().add(generateSignaturePanelCard, "cell 0 0,grow");
    }

    /**
     * Builds both step panels with absolute positions, wires the key boxes' length-limiting
     * documents and focus listeners, and attaches the button actions. Each status area shares
     * space with a progress bar, and only one of the two is visible at a time.
     */
    private void initializeComponents()
    {
        generateSignaturePanelCard = new JPanel();
        // With a null layout each child's setBounds decides its place, so moving or resizing one
        // control means adjusting its neighbours' bounds by hand.
        generateSignaturePanelCard.setLayout(null);

        /* Panel for finding out if manufacturer & license type */
        JPanel step1Panel = new JPanel();
        step1Panel.setBounds(0, 7, 305, 220);
        generateSignaturePanelCard.add(step1Panel);
        step1Panel.setLayout(null);

        this.licenseInput1 = new JTextField();
        licenseInput1.setBounds(82, 16, 35, 20);
        step1Panel.add(this.licenseInput1);
        licenseInput1.setFont(new Font("Monospaced", Font.PLAIN, 12));
        licenseInput1.setColumns(6);
        licenseInputParts[0] = licenseInput1;

        // Each box gets its own length-limited document that knows its index. The array is passed
        // by reference, so the boxes stored in the following lines are visible to this document
        // before any input can arrive.
        licenseInput1.setDocument(new TextLengthLimited(4, licenseInputParts, 0));
        this.licenseInput2 = new JTextField();
        licenseInput2.setBounds(127, 16, 35, 20);
        step1Panel.add(this.licenseInput2);
        licenseInput2.setFont(new Font("Monospaced", Font.PLAIN, 11));
        licenseInput2.setColumns(6);
        licenseInputParts[1] = licenseInput2;

        licenseInput2.setDocument(new TextLengthLimited(4, licenseInputParts, 1));
        this.licenseInput3 = new JTextField();
        licenseInput3.setBounds(172, 16, 35, 20);
        step1Panel.add(this.licenseInput3);
        licenseInput3.setFont(new Font("Monospaced", Font.PLAIN, 11));
        licenseInput3.setColumns(6);
        licenseInputParts[2] = licenseInput3;

        licenseInput3.setDocument(new TextLengthLimited(4, licenseInputParts, 2));
        this.licenseInput4 = new JTextField();
        licenseInput4.setBounds(217, 16, 35, 20);
        step1Panel.add(this.licenseInput4);
        licenseInput4.setFont(new Font("Monospaced", Font.PLAIN, 11));
        licenseInput4.setColumns(6);
        licenseInputParts[3] = licenseInput4;

        licenseInput4.setDocument(new TextLengthLimited(4, licenseInputParts, 3));

        JLabel lblManufacturer = new JLabel("Manufacturer:");
        lblManufacturer.setBounds(6, 94, 75, 14);
        step1Panel.add(lblManufacturer);
        lblManufacturer.setHorizontalAlignment(SwingConstants.CENTER);

        UserHintTooltipLable tooltipManufacturer = new UserHintTooltipLable("common.license.manufacturer.hint");
        tooltipManufacturer.setBounds(257, 91, 20, 20);
        step1Panel.add(tooltipManufacturer);

        lblLicenseKeyHelp.setBounds(82, 37, 170, 14);
        step1Panel.add(lblLicenseKeyHelp);
        lblLicenseKeyHelp.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblLicenseKeyHelp.setVerticalAlignment(SwingConstants.TOP);

        btnVerifyLicense.setBounds(82, 55, 111, 23);
        step1Panel.add(btnVerifyLicense);

        this.manufacturerTextField = new JTextField();
        manufacturerTextField.setBounds(82, 91, 170, 20);
        step1Panel.add(this.manufacturerTextField);
        this.manufacturerTextField.setEditable(false);
        manufacturerTextField.setColumns(6);

        JLabel lblLicenseKey = new JLabel("License Key:");
        lblLicenseKey.setBounds(11, 20, 66, 14);
        step1Panel.add(lblLicenseKey);
        lblLicenseKey.setHorizontalAlignment(SwingConstants.CENTER);

        JLabel lblLicenseType = new JLabel("License type:");
        lblLicenseType.setBounds(12, 125, 65, 14);
        step1Panel.add(lblLicenseType);
        lblLicenseType.setHorizontalAlignment(SwingConstants.CENTER);

        this.licenseTypeTextField = new JTextField();
        licenseTypeTextField.setBounds(81, 122, 170, 20);
        step1Panel.add(this.licenseTypeTextField);
        this.licenseTypeTextField.setEditable(false);
        licenseTypeTextField.setColumns(6);

        UserHintTooltipLable tooltipLicenseType = new UserHintTooltipLable("common.license.type.hint");
        tooltipLicenseType.setBounds(256, 122, 20, 20);
        step1Panel.add(tooltipLicenseType);

        // The status panel (y 150 to 220) overlaps the progress bar at y 170, which is why
        // setCurrentlyVerifyingView shows one and hides the other.
        verifyStatusPanel.setBounds(43, 150, 233, 70);
        step1Panel.add(verifyStatusPanel);
        verifyStatusPanel.setLayout(new BoxLayout(verifyStatusPanel, BoxLayout.X_AXIS));

        step1OperationResultImage.setAlignmentX(Component.RIGHT_ALIGNMENT);
        step1OperationResultImage.setIcon(greenCheckMarkImage);

        lblStep1Status.setAlignmentX(Component.RIGHT_ALIGNMENT);
        lblStep1Status.setVerticalAlignment(SwingConstants.BOTTOM);
        verifyStatusPanel.add(step1OperationResultImage);
        verifyStatusPanel.add(Box.createRigidArea(new Dimension(6, 0)));
        verifyStatusPanel.add(lblStep1Status);
        lblStep1Status.setFont(new Font("Tahoma", Font.ITALIC, 11));

        JLabel lblStepVerify = new JLabel("Step 1. Verify ePS License");
        lblStepVerify.setBounds(0, 0, 144, 14);
        step1Panel.add(lblStepVerify);
        lblStepVerify.setFont(new Font("Tahoma", Font.BOLD, 11));


        verifyProgressBar.setBounds(43, 170, 233, 14);
        step1Panel.add(verifyProgressBar);
        verifyProgressBar.setIndeterminate(true);

        JButton btnPasteFromClipboard = new JButton("");
        btnPasteFromClipboard.setToolTipText("Paste contents from clipboard (Easier than manually filling).");
        btnPasteFromClipboard.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // Box 1 is emptied first because the whole-key split in TextLengthLimited only
                // runs while box 1 is empty; the other boxes are cleared so none of them keeps old
                // characters.
                if (licenseInput1.getText().length() > 0)
                {
                    licenseInput1.setText("");
                    licenseInput2.setText("");
                    licenseInput3.setText("");
                    licenseInput4.setText("");
                }

                // Pasting into box 1 routes the clipboard text through its TextLengthLimited
                // document. That document either splits a 16-character key over all four boxes or
                // inserts the text only if it fits the 4-character limit.
                licenseInput1.paste();
            }
        });
        btnPasteFromClipboard.setBounds(255, 14, 30, 24);
        btnPasteFromClipboard.setBorder(BorderFactory.createEmptyBorder());
        btnPasteFromClipboard.setIcon(pasteIcon);
        btnPasteFromClipboard.setBorderPainted(false);
        step1Panel.add(btnPasteFromClipboard);


        JButton btnChooseFile = new JButton("");
        btnChooseFile.setToolTipText("Select license from an Engcon license file");
        btnChooseFile.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // Reads the license from a file instead of the boxes, so no key format check is
                // done on this path.
                resetLicenseKeyHelp();
                verifyEpsLicense(true);
            }
        });
        btnChooseFile.setBounds(14, 37, 30, 24);
        btnChooseFile.setBorder(BorderFactory.createEmptyBorder());
        btnChooseFile.setIcon(UIManager.getIcon("FileView.fileIcon"));
        btnChooseFile.setBorderPainted(false);
        step1Panel.add(btnChooseFile);

        JLabel lblLicenseKeyHelp_1 = new JLabel("<html>Paste</html>");
        lblLicenseKeyHelp_1.setVerticalAlignment(SwingConstants.TOP);
        lblLicenseKeyHelp_1.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblLicenseKeyHelp_1.setBounds(257, 37, 38, 11);
        step1Panel.add(lblLicenseKeyHelp_1);
        verifyProgressBar.setVisible(false);

        btnVerifyLicense.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // The format check runs on the event thread before any background work; when it
                // fails, the help label turns red and no request is made.
                if (validLicenseInput())
                {
                    resetLicenseKeyHelp();
                    verifyEpsLicense(false);
                }
                else
                {
                    showUserWrongLicenseFormat();
                }
            }
        });

        // Listeners are added after setDocument, so they attach to the length-limited documents;
        // replacing a box's document later would detach its listener.
        licenseInput4.getDocument().addDocumentListener(new AutomaticLicenseCaretSetter(licenseInputParts, 3));
        licenseInput3.getDocument().addDocumentListener(new AutomaticLicenseCaretSetter(licenseInputParts, 2));
        licenseInput2.getDocument().addDocumentListener(new AutomaticLicenseCaretSetter(licenseInputParts, 1));
        licenseInput1.getDocument().addDocumentListener(new AutomaticLicenseCaretSetter(licenseInputParts, 0));

        JSeparator separator = new JSeparator();
        separator.setBounds(-3, 0, 308, 3);
        generateSignaturePanelCard.add(separator);

        JSeparator separator_1 = new JSeparator();
        separator_1.setBounds(0, 230, 308, 3);
        generateSignaturePanelCard.add(separator_1);

        // Applies the model's current verify status to step 1 before the step 2 controls are
        // built.
        updateGuiAfterVerificationAttempt(licenseModel);

        /* Panel for activating/unlocking ePS */
        step2Panel.setBorder(null);
        // Step 2 sits below the separator at y 230 and uses its own null layout, so its children's
        // bounds are relative to this panel.
        step2Panel.setBounds(0, 250, 305, 203);
        generateSignaturePanelCard.add(step2Panel);
        step2Panel.setLayout(null);

        JLabel lblHardwareSerial = new JLabel("Serial Number:");
        lblHardwareSerial.setBounds(7, 59, 95, 14);
        step2Panel.add(lblHardwareSerial);
        lblHardwareSerial.setHorizontalAlignment(SwingConstants.RIGHT);

        UserHintTooltipLable tooltipEmailAddress = new UserHintTooltipLable("common.license.email.hint");
        tooltipEmailAddress.setBounds(282, 16, 20, 20);
        step2Panel.add(tooltipEmailAddress);

        UserHintTooltipLable tooltipSerialNumber = new UserHintTooltipLable("common.license.serialnumber.hint");
        tooltipSerialNumber.setBounds(282, 56, 20, 20);
        step2Panel.add(tooltipSerialNumber);

        // Not editable; setSerialNumber fills it, or the disconnected handler below replaces it
        // with a disconnected text.
        this.serialNumberTextField = new JTextField();
        serialNumberTextField.setBounds(108, 56, 170, 20);
        step2Panel.add(this.serialNumberTextField);
        this.serialNumberTextField.setEditable(false);
        serialNumberTextField.setColumns(6);

        JLabel lblEmailAddress = new JLabel("Email Address:");
        lblEmailAddress.setBounds(6, 19, 96, 14);
        step2Panel.add(lblEmailAddress);
        lblEmailAddress.setHorizontalAlignment(SwingConstants.RIGHT);

        /* Filled with the activator's email when the verified license is already activated. */
        emailInputTextField.setBounds(108, 16, 170, 20);
        step2Panel.add(this.emailInputTextField);
        emailInputTextField.setColumns(6);

        lblEmailHelp.setBounds(108, 37, 180, 14);
        step2Panel.add(lblEmailHelp);
        lblEmailHelp.setVerticalAlignment(SwingConstants.TOP);
        lblEmailHelp.setFont(new Font("Tahoma", Font.PLAIN, 11));

        JLabel lblSerialNumber = new JLabel("<html>Verify by checking hardware</html>");
        lblSerialNumber.setBounds(108, 77, 170, 20);
        step2Panel.add(lblSerialNumber);
        lblSerialNumber.setVerticalAlignment(SwingConstants.TOP);
        lblSerialNumber.setFont(new Font("Tahoma", Font.BOLD, 11));


        btnActivateAndUnlockEPS.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // A target status of 1 means the feature is already unlocked, so the button,
                // relabelled Finish after success, only clears the dialog manager. Otherwise the
                // email must pass validEmailInput unless the model is already ACTIVATED, in which
                // case the box holds the backend's activator email and the unlock proceeds without
                // a fresh check.
                if(controller.getEpsLicenseStatus() == 1) {
                    /* Already unlocked, close dialog */
                    dialogManager.clear();
                } else if (!validEmailInput() && licenseModel.activateStatus != LicenseModel.ActivateLicenseStatus.ACTIVATED)
                {
                    showUserWrongEmailFormat();
                }
                else
                {
                    resetEmailHelp();
                    unlockEps(licenseModel);
                }
            }
        });
        btnActivateAndUnlockEPS.setBounds(121, 169, 174, 23);
        step2Panel.add(btnActivateAndUnlockEPS);

        activatingStatusPanel.setBounds(43, 98, 233, 53);
        activatingStatusPanel.setLayout(new BoxLayout(activatingStatusPanel, BoxLayout.X_AXIS));
        step2Panel.add(activatingStatusPanel);

        step2OperationResultImage.setAlignmentX(Component.CENTER_ALIGNMENT);
        step2OperationResultImage.setIcon(getGreenCheckMarkImageScaled());

        lblStep2Status.setAlignmentX(Component.CENTER_ALIGNMENT);
        lblStep2Status.setFont(new Font("Tahoma", Font.ITALIC, 11));
        activatingStatusPanel.add(step2OperationResultImage);
        activatingStatusPanel.add(Box.createRigidArea(new Dimension(6, 0)));
        activatingStatusPanel.add(lblStep2Status);

        activateProgressBar.setBounds(43, 115, 233, 14);
        step2Panel.add(activateProgressBar);
        activateProgressBar.setIndeterminate(true);

        JLabel lblStepActivateunlock = new JLabel("Step 2. Activate/Unlock ePS");
        lblStepActivateunlock.setBounds(0, 0, 158, 14);
        step2Panel.add(lblStepActivateunlock);
        lblStepActivateunlock.setFont(new Font("Tahoma", Font.BOLD, 11));

        activateProgressBar.setVisible(false);

    }

    /**
     * Moves focus between the four key boxes as they fill or empty, so typing and backspacing flow
     * across the boxes as if they were one field.
     */
    private class AutomaticLicenseCaretSetter implements DocumentListener
    {
        JTextField[] arrayOfAllLicenseInputBoxes;
        int thisLicenseInputBoxIndex;

        AutomaticLicenseCaretSetter(JTextField[] arrayOfAllLicenseInputBoxes, int thisLicenseInputBoxIndex)
        {
            this.arrayOfAllLicenseInputBoxes = arrayOfAllLicenseInputBoxes;
            this.thisLicenseInputBoxIndex = thisLicenseInputBoxIndex;
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
            Document newDocumentState = e.getDocument();
            int changeLength = e.getLength();

            int currentCaretPosition = arrayOfAllLicenseInputBoxes[thisLicenseInputBoxIndex].getCaretPosition();
            System.out.println(String.format("insert Update on license textField. changeLength %d currentCaretPosition %d",
                    changeLength, currentCaretPosition));

            /* Move focus to the next license field when this one is filled */
            if (thisLicenseInputBoxIndex < 3 & currentCaretPosition == 3)
            {
                // Box 3 is excluded by the index check because it has no right neighbour; only
                // focus moves, and the inserted text stays in this box.
                arrayOfAllLicenseInputBoxes[thisLicenseInputBoxIndex + 1].requestFocusInWindow();
            }
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            // When a deletion of at most one character leaves a box other than the first empty,
            // focus goes back to the previous box. For example, backspacing the last character in
            // box 2 moves focus to box 1.
            if (e.getDocument().getLength() == 0 && thisLicenseInputBoxIndex != 0 && (e.getLength() == 1 || e.getLength() == 0))
            {
                arrayOfAllLicenseInputBoxes[thisLicenseInputBoxIndex - 1].requestFocusInWindow();
            }

        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
        }
    }

    /**
     * Document for one key box that strips whitespace, uppercases input and accepts at most limit
     * characters; box 0 can also take a whole 16-character key and spread it over all four boxes.
     */
    private class TextLengthLimited extends PlainDocument
    {
        private static final long serialVersionUID = -5016422002622953852L;

        private final int                    limit;
        JTextField[] arrayOfAllLicenseInputBoxes;
        int thisLicenseInputBoxIndex;

        TextLengthLimited(int limit, JTextField[] arrayOfAllLicenseInputBoxes, int thisLicenseInputBoxIndex)
        {
            super();
            this.limit = limit;
            this.arrayOfAllLicenseInputBoxes = arrayOfAllLicenseInputBoxes;
            this.thisLicenseInputBoxIndex = thisLicenseInputBoxIndex;
        }

        @Override
        public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
        {
            // A null insert is ignored rather than passed on to PlainDocument.
            if (str == null)
            {
                return;
            }

            // Normalization happens before any length check, so "6unu mz4a hk2r ncg9" becomes
            // "6UNUMZ4AHK2RNCG9", which has 16 characters and qualifies for the split below.
            str = str.replaceAll("\\s+", "").toUpperCase();

            /* If we are at start of paste input we paste whole license */
            if (thisLicenseInputBoxIndex == 0 & getLength() == 0 & str.length() == 16)
            {
                // Box 0 keeps characters 0-3, and boxes 1-3 get 4-7, 8-11 and 12-15 through
                // setText, which passes through their own limited documents; focus ends in the
                // last box.
                super.insertString(offset, str.substring(0, 4), attr);
                arrayOfAllLicenseInputBoxes[1].setText(str.substring(4, 8));
                arrayOfAllLicenseInputBoxes[2].setText(str.substring(8, 12));
                arrayOfAllLicenseInputBoxes[3].setText(str.substring(12, 16));
                arrayOfAllLicenseInputBoxes[3].requestFocusInWindow();

                /* Normal single char/paste insert code */
            }
            else if ((getLength() + str.length()) <= limit)
            {
                // A string that would push the box past the limit is dropped whole, not truncated.
                // For example, a box holding 3 characters rejects a 2-character paste, since 3 + 2
                // = 5 > 4.
                super.insertString(offset, str, attr);
            }

        }
    }

    /**
     * Classifies a backend or file result against the connected hardware serial and writes the
     * verify status, activate status and failure message into the model. It touches no Swing
     * component, so it can run on the worker thread.
     */
    private void verifyLicense(int hardwareSerialNumber, BackendResult result, LicenseModel licenseModel)
    {
        // An empty licenseData becomes null; the error message is copied first so each failure
        // path below can keep it or override it.
        licenseModel.licenseBackendData = result.licenseData.orElse(null);
        licenseModel.failureMessage = result.errorMessage;

        if(licenseModel.licenseBackendData == null) {
            /* failed to connect or standard http error */
            licenseModel.verifyStatus = LicenseModel.VerifyLicenseStatus.VERIFICATION_FAILED;
            return;
        }

        /* These steps will also trigger if the hardware serialnumber is 0 */
        if(licenseModel.licenseBackendData.revoked) {
            licenseModel.verifyStatus = LicenseModel.VerifyLicenseStatus.VERIFICATION_FAILED;

            licenseModel.failureMessage = "This license has been revoked";
            return;
        }

        /* If all good... and activated, like if the database says activated and was retrieved ok */
        if(licenseModel.licenseBackendData.licenseKey != null) {

            // A set licenseKey means the license is already activated. It counts as verified and
            // ACTIVATED only when its stored serial equals the connected one, for example stored
            // 1234 and connected 1234.
            if (licenseModel.licenseBackendData.hardwareSerialNumber == hardwareSerialNumber) {
                /* OK! Same hardware serial that this license is tied to */
                licenseModel.activateStatus = LicenseModel.ActivateLicenseStatus.ACTIVATED;
                licenseModel.verifyStatus = LicenseModel.VerifyLicenseStatus.VERIFIED;
            }
            else
            {
                /* Hardware serial did not match the licensed serial. Not activated */
                licenseModel.verifyStatus = LicenseModel.VerifyLicenseStatus.VERIFICATION_FAILED;

                // Serial 0 is reported as no hardware connection, and the activate status is left
                // as it was; any other differing serial is marked ACTIVATED_WITH_DIFFERENT_ID.
                if(hardwareSerialNumber == 0) {
                    licenseModel.failureMessage = "You are not connected to the hardware. Reconnect and retry.";
                }
                else {
                    licenseModel.failureMessage = "This license has already been activated to hardware with a different serial number.";
                    licenseModel.activateStatus = LicenseModel.ActivateLicenseStatus.ACTIVATED_WITH_DIFFERENT_ID;
                }
            }
        } else {
            /* Verified, not activated */
            licenseModel.verifyStatus = LicenseModel.VerifyLicenseStatus.VERIFIED;
        }


    }

    /**
     * Runs on the unlock worker thread. Only a NOT_ACTIVATED model triggers a backend activation;
     * other statuses pass through, and ACTIVATED_WITH_DIFFERENT_ID only gets its failure message
     * rewritten with the licensed serial.
     */
    private void activateLicenseIfNotActivated(LicenseModel licenseModel)
    {
        if (licenseModel.activateStatus == LicenseModel.ActivateLicenseStatus.NOT_ACTIVATED)
        {
            // The activation key is expected as four whitespace-separated groups, such as "6UNU
            // MZ4A HK2R NCG9", and the request takes them as four separate parts.
            String[] licenseParts = licenseModel.licenseBackendData.activationKey.split("\\s+");
            Gson gson = new Gson();

            // The email comes from the box as typed, and the serial is read from the controller at
            // the moment of activation.
            activationInput = new UserInputLicenseActivation(emailInputTextField.getText(),
                    controller.getHardwareSerialNumber());
            BackendResult result = licenseHttpsClientService.activateLicense(licenseParts[0], licenseParts[1],
                    licenseParts[2], licenseParts[3], gson.toJson(activationInput));

            // If the backend returns no data, the model keeps the data from verification, which
            // for a not yet activated license has a null licenseKey. The check below then records
            // ACTIVATION_FAILED with the backend's error message.
            licenseModel.licenseBackendData = result.licenseData.orElse(licenseModel.licenseBackendData);

            /* Activation did not go OK */
            if(licenseModel.licenseBackendData.licenseKey == null) {
                licenseModel.activateStatus = LicenseModel.ActivateLicenseStatus.ACTIVATION_FAILED;
                licenseModel.failureMessage = result.errorMessage;
                return;
            }

            /* OK! All good */
            licenseModel.activateStatus = LicenseModel.ActivateLicenseStatus.ACTIVATED;

        }
            // For example, a license tied to serial 5678 while 1234 is connected reports 5678 in
            // the message.
            if(licenseModel.activateStatus == LicenseModel.ActivateLicenseStatus.ACTIVATED_WITH_DIFFERENT_ID) {
                licenseModel.failureMessage =  String.format("This license has been activated to another hardware serial number than the one you are connected to: %d", licenseModel.licenseBackendData.hardwareSerialNumber);
            }
    }

    /**
     * Cuts the model's licenseKey into 16 chunks of 8 hex digits, so the key needs at least 128
     * characters. The byte order of each chunk is reversed before parsing: "11223344" becomes
     * "44332211", which is parsed as 0x44332211.
     */
    private Long[] signatureInHexTo16Longs(String hexString)
    {
        Long signatureSplit[] = new Long[16];

        for (int i = 0; i < 16; i++)
        {
            // Chunk i covers characters 8i to 8i+7, for example i = 2 covers 16 to 23; substring's
            // end index is exclusive, hence the +1 below.
            int beginIndex = (i * 8);
            int endIndex = ((i * 8) + 7);

            String partOfLicense = licenseModel.licenseBackendData.licenseKey.substring(beginIndex, endIndex + 1);

            /* Reverse the byte order of each 4-byte part */
            List<String> subStringList = Arrays.asList(partOfLicense.substring(0, 2), partOfLicense.substring(2, 4),
                    partOfLicense.substring(4, 6), partOfLicense.substring(6, 8));
            Collections.reverse(subStringList);

            String partOfLicenseCorrectOrder = String.join("", subStringList);

            // Eight hex digits stay within the unsigned 32-bit range, so parseLong cannot overflow
            // here and values above 0x7FFFFFFF stay positive.
            signatureSplit[i] = Long.parseLong(partOfLicenseCorrectOrder, 16);
        }

        return signatureSplit;
    }

    /**
     * Starts a thread so the file dialog or HTTPS call does not block the event thread. The GUI
     * clearing is queued first and the result display is queued after verifyLicense, so the event
     * thread runs them in that order.
     */
    private void verifyEpsLicense(boolean fromFile)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Clears the previous lookup and step 2 and shows the progress bar; because this
                // is queued, the lookup below may start before it runs.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        manufacturerTextField.setText("");
                        licenseTypeTextField.setText("");
                        resetGuiStep2();
                        setCurrentlyVerifyingView(true);
                    }
                });

                BackendResult backendResult = null;

                // Both sources yield a BackendResult, so verifyLicense handles file and network
                // results alike.
                if(fromFile) {
                    backendResult = licenseFileService.getLicenseDataFromFileDialog(frame);
                } else {
                    backendResult = licenseHttpsClientService.getLicenseData(licenseInputParts[0].getText(),
                            licenseInputParts[1].getText(), licenseInputParts[2].getText(), licenseInputParts[3].getText());
                }

                // The serial is read from the controller at this point, so the match check uses
                // the hardware connected when verification runs.
                verifyLicense(controller.getHardwareSerialNumber(), backendResult, licenseModel);

                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setCurrentlyVerifyingView(false);
                        updateGuiAfterVerificationAttempt(licenseModel);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs this sequence on a worker thread: activate with the backend if needed, pause the
     * controller's background SDO list, write the manufacturer and the 16 signature parts, ask the
     * target to verify, request a status update, read the status back, then resume the background
     * list and show the outcome.
     */
    private void unlockEps(LicenseModel licenseModel)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setCurrentlyActivatingView(true);
                    }
                });

                /* Do we need to activate the license too activate ePS */
                activateLicenseIfNotActivated(licenseModel);

                // Any status other than ACTIVATED stops here, before anything is written to the
                // target, and the failure is shown with the progress bar hidden.
                if (licenseModel.activateStatus != LicenseModel.ActivateLicenseStatus.ACTIVATED) {

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateGuiAfterActivationAttempt(licenseModel);
                            setCurrentlyActivatingView(false);
                        }
                    });
                    return;
                }

                // Background SDO polling is paused during the writes and status reads and turned
                // back on after the status read.
                controller.setRunBackgroundSdoList(false);

                /* Write manufacturer and license signature to the target */
                controller.writeManufacturer(licenseModel
                        .licenseBackendData.manufacturer.saeId);
                // The signature is converted only after activation, since an activated license is
                // what carries the licenseKey hex string.
                Long[] signatureInLongs = signatureInHexTo16Longs(licenseModel.licenseBackendData.licenseKey);

                // Target parts are numbered 1 to 16 while the array runs 0 to 15, hence
                // signatureInLongs[i-1].
                for(int i =  1; i<17;i++) {
                    controller.setEps2LicensePart(signatureInLongs[i-1], i);
                }

                /* Let the target verify the license and read back the resulting status */
                try {
                    // Each two-second sleep gives the target time to process the previous command
                    // before the next step, so the check takes at least four seconds.
                    controller.setVerifyLicense(1);
                    /* Sleep, allow eps thread to activate feature access */
                    Thread.sleep(2000);
                    controller.sendUpdateLicenseStatusSdo();
                    /* Sleep, allow eps thread to activate feature access */
                    Thread.sleep(2000);
                    licenseStatus = controller.getEpsLicenseStatus();

                    // A status other than 0, 1 or 2 changes neither the embedded status nor the
                    // failure message.
                    if(licenseStatus == 0) {
                        licenseModel.activateEmbeddedStatus = LicenseModel.ActivateEmbeddedStatus.NOT_ACTIVATED;
                        licenseModel.failureMessage = "Failed to unlock ePS on target.";
                    } else if (licenseStatus == 2) {
                        licenseModel.activateEmbeddedStatus = LicenseModel.ActivateEmbeddedStatus.INVALID_ACTIVATION;
                        licenseModel.failureMessage = "Failed to unlock ePS. Target could not verify license. Try again.";
                    } else if (licenseStatus == 1) {
                        licenseModel.activateEmbeddedStatus = LicenseModel.ActivateEmbeddedStatus.ACTIVATED;
                    }

                } catch (InterruptedException e) {
                    licenseModel.activateEmbeddedStatus = LicenseModel.ActivateEmbeddedStatus.INVALID_ACTIVATION;
                    licenseModel.failureMessage = "Failed to unlock ePS. Target could not verify license. Try again.";
                    e.printStackTrace();
                }

                // Reached both on the normal path and after an interruption, since the catch block
                // does not leave the method.
                controller.setRunBackgroundSdoList(true);

                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateGuiAfterActivationAttempt(licenseModel);
                        setCurrentlyActivatingView(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Maps the verify status onto step 1. NOT_VERIFIED resets the whole dialog, and
     * VERIFICATION_FAILED shows the red cross and the message with step 2 off. VERIFIED shows the
     * green check, manufacturer, type and normalized key, then enables step 2.
     */
    private void updateGuiAfterVerificationAttempt(LicenseModel licenseModel)
    {
        if (licenseModel.verifyStatus == LicenseModel.VerifyLicenseStatus.NOT_VERIFIED)
        {
            resetGui();
        }
        else if (licenseModel.verifyStatus == LicenseModel.VerifyLicenseStatus.VERIFICATION_FAILED)
        {
            setFailedFirstStepGui(licenseModel.failureMessage);
            setPanelEnabled(step2Panel, false);
        }
        else if (licenseModel.verifyStatus == LicenseModel.VerifyLicenseStatus.VERIFIED)
        {
            setSucceededFirstStepGui(
                    "Valid license. Make sure you have correct license type and manufacturer before activating/unlocking license.");

            // The boxes are refilled from the backend's activation key, so a license loaded from a
            // file also appears in the key boxes; the key must hold four whitespace-separated
            // groups.
            String[] licenseParts = licenseModel.licenseBackendData.activationKey.split("\\s+");
            licenseInputParts[0].setText(licenseParts[0]);
            licenseInputParts[1].setText(licenseParts[1]);
            licenseInputParts[2].setText(licenseParts[2]);
            licenseInputParts[3].setText(licenseParts[3]);

            // An already activated license replaces the first message and copies the activator's
            // email into step 2, which lets the activate button skip the email check.
            if (licenseModel.activateStatus == LicenseModel.ActivateLicenseStatus.ACTIVATED)
            {
                setSucceededFirstStepGui(
                        "Valid license. This license has already been activated (See email in step 2) but ePS has not been unlocked. Proceed to step 2.");
                emailInputTextField.setText(licenseModel.licenseBackendData.activatorEmail);
            }
            setPanelEnabled(step2Panel, true);
        }
    }

    /**
     * Runs on the event thread after unlockEps. Success needs both the backend activation and the
     * target's embedded status to be ACTIVATED; every other combination except NOT_ACTIVATED shows
     * the model's failure message.
     */
    private void updateGuiAfterActivationAttempt(LicenseModel licenseModel)
    {

        if (licenseModel.activateStatus == LicenseModel.ActivateLicenseStatus.NOT_ACTIVATED)
        {
            lblStep2Status.setText("<html>Activate the license and unlock ePS functionality.</html>");
            step2OperationResultImage.setVisible(false);
        }
        else if (licenseModel.activateStatus == LicenseModel.ActivateLicenseStatus.ACTIVATED && licenseModel.activateEmbeddedStatus == LicenseModel.ActivateEmbeddedStatus.ACTIVATED)
        {
            setSucceededSecondStepGui("ePS is unlocked");
        }
        else {
            setFailedSecondStepGui(licenseModel.failureMessage);
        }
    }

    /**
     * Turns a numeric license type into display text: 1 gets a label, and any other value is shown
     * as its number, for example 3 gives "3".
     */
    private String getLicenseType(int licenseType)
    {
        switch (licenseType)
        {
            case 1:
                return "ePS license (1)";
            default:
                return "" + licenseType;
        }
    }

    /**
     * Clears manufacturer and type so a failed lookup never leaves values from an earlier success;
     * the message is wrapped in HTML so the label wraps long text.
     */
    private void setFailedFirstStepGui(String message)
    {
        step1OperationResultImage.setIcon(redCrossImage);
        step1OperationResultImage.setVisible(true);
        manufacturerTextField.setText("");
        licenseTypeTextField.setText("");

        lblStep1Status.setText(String.format("<html> %s </html>", message));
    }

    /**
     * Joins the four boxes and requires exactly 16 characters from A-Z and 0-9. Because the
     * documents uppercase input, typed lowercase letters pass, while symbols typed into a box fail
     * here.
     */
    private boolean validLicenseInput()
    {
        String license = licenseInput1.getText() + licenseInput2.getText() + licenseInput3.getText()
                + licenseInput4.getText();

        if (license.length() != 16)
        {
            return false;
        }

        /* Check only uppercase alphanumeric characters A-Z 0-9 */
        return license.matches("[A-Z0-9]+");
    }

    /**
     * Replaces the example key in the help label with a red error text until resetLicenseKeyHelp
     * runs before the next lookup.
     */
    private void showUserWrongLicenseFormat()
    {
        lblLicenseKeyHelp.setText("Wrong license format.");
        lblLicenseKeyHelp.setForeground(Color.red);
    }

    private void resetLicenseKeyHelp()
    {
        lblLicenseKeyHelp.setText("<html>E.g: 6UNU MZ4A HK2R NCG9</html>");
        lblLicenseKeyHelp.setForeground(Color.black);
    }

    private void showUserWrongEmailFormat()
    {
        lblEmailHelp.setText("Invalid email");
        lblEmailHelp.setForeground(Color.red);
    }

    private void resetEmailHelp()
    {
        lblEmailHelp.setText("<html>Email Address tied to activation</html>");
        lblEmailHelp.setForeground(Color.black);
    }

    /**
     * The pattern allows one or more local-part characters from the listed set, one @, and a
     * domain of letters, digits, dots and hyphens; spaces anywhere make it fail.
     */
    private boolean validEmailInput()
    {
        /* Crude check, e.g. "x@x" passes here */
        return emailInputTextField.getText().matches("^[a-zA-Z0-9_!#$%&\u2019*+/=?`{|}~^.-]+@[a-zA-Z0-9.-]+$");
    }

    /**
     * Reads the manufacturer and type names from the model, so it must only run after the model
     * holds backend data.
     */
    private void setSucceededFirstStepGui(String message)
    {
        /* Verified */
        step1OperationResultImage.setIcon(greenCheckMarkImage);
        step1OperationResultImage.setVisible(true);
        manufacturerTextField.setText(licenseModel.licenseBackendData.manufacturer.name);
        licenseTypeTextField.setText(licenseModel.licenseBackendData.licenseType.name);

        lblStep1Status.setText(String.format("<html> %s </html>", message));
    }

    private void setFailedSecondStepGui(String message)
    {
        step2OperationResultImage.setIcon(redCrossImage);
        step2OperationResultImage.setVisible(true);

        lblStep2Status.setText(String.format("<html> %s </html>", message));
    }

    private void setSucceededSecondStepGui(String message)
    {

        step2OperationResultImage.setIcon(greenCheckMarkImage);
        step2OperationResultImage.setVisible(true);
        // The button text becomes Finish; its action then sees status 1 from the controller and
        // closes the dialog.
        btnActivateAndUnlockEPS.setText("Finish");

        lblStep2Status.setText(String.format("<html> %s </html>", message));
    }

    /**
     * Returns both steps to their initial look: empty boxes, default help texts, hidden result
     * icons, hidden progress bars and step 2 disabled. It does not touch the model, which callers
     * reset separately.
     */
    private void resetGui()
    {
        licenseInput1.setText("");
        licenseInput2.setText("");
        licenseInput3.setText("");
        licenseInput4.setText("");
        lblStep1Status.setText(
                "<html>Enter license key press \"Verify License\". Verify that the manufacturer and license type is correct. If you have an Engcon license file, press the file icon instead.</html>");
        resetLicenseKeyHelp();
        resetEmailHelp();
        step1OperationResultImage.setVisible(false);
        manufacturerTextField.setText("");
        licenseTypeTextField.setText("");
        setPanelEnabled(step2Panel, false);
        setCurrentlyVerifyingView(false);
        setCurrentlyActivatingView(false);
        resetGuiStep2();
    }

    /**
     * Clears step 2 for a new verification and restores the button label that a successful unlock
     * changes.
     */
    private void resetGuiStep2()
    {
        emailInputTextField.setText("");
        step2OperationResultImage.setVisible(false);
        lblStep2Status.setText("<html>Activate the ePS License tied to the specific hardware Serial Number</html>");
        btnActivateAndUnlockEPS.setText("Activate/Unlock ePS 2");
        setPanelEnabled(step2Panel, false);
    }

    /**
     * Recurses into nested JPanels, such as the status panel inside step 2, so their children
     * change too, then sets the child itself.
     */
    private void setPanelEnabled(JPanel panel, Boolean isEnabled)
    {
        panel.setEnabled(isEnabled);

        Component[] components = panel.getComponents();

        for (Component c : components)
        {
            if (c instanceof JPanel)
            {
                setPanelEnabled((JPanel) c, isEnabled);
            }
            c.setEnabled(isEnabled);
        }
    }

    /**
     * The strings "0" and "-" mean no hardware is connected, and then the serial box shows the
     * disconnected text and the activate button is disabled; any other value is shown as it is.
     */
    public void setSerialNumber(String hardwareSerialNumber)
    {
        if (!"0".equals(hardwareSerialNumber) && !"-".equals(hardwareSerialNumber))
        {
            serialNumberTextField.setText(hardwareSerialNumber);
        }
        else
        {
            setDisconnectedFromC2C();
            return;
        }
        return;
    }

    /**
     * Disables only the activate button, not the whole step 2 panel, so a later setPanelEnabled or
     * setCurrentlyActivatingView call can enable it again.
     */
    public void setDisconnectedFromC2C()
    {
        serialNumberTextField.setText("Disconnected (Can't unlock).");
        btnActivateAndUnlockEPS.setEnabled(false);
    }

    /**
     * Swaps the step 1 status panel for its progress bar and disables the verify button during a
     * lookup, so a second lookup cannot start.
     */
    private void setCurrentlyVerifyingView(boolean varifying)
    {
        verifyStatusPanel.setVisible(!varifying);
        verifyProgressBar.setVisible(varifying);
        btnVerifyLicense.setEnabled(!varifying);
    }

    /**
     * Works like the verifying view but for step 2, and it also disables the activate button, so
     * neither step can start during an unlock.
     */
    private void setCurrentlyActivatingView(boolean varifying)
    {
        activatingStatusPanel.setVisible(!varifying);
        activateProgressBar.setVisible(varifying);
        btnVerifyLicense.setEnabled(!varifying);
        btnActivateAndUnlockEPS.setEnabled(!varifying);
    }

    /**
     * Loads the image from the classpath and returns a smooth-scaled 20x20 copy; the other two
     * helpers do the same for their images.
     */
    public static ImageIcon getGreenCheckMarkImageScaled()
    {
        ImageIcon icon = new ImageIcon(
                AddLicenseDialog.class.getResource("/se/alretra/microconf/images/upgrade-unlocked.png"));

        return new ImageIcon(icon.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
    }

    public static ImageIcon getRedCrossImageScaled()
    {
        ImageIcon icon = new ImageIcon(
                AddLicenseDialog.class.getResource("/se/alretra/microconf/images/upgrade-locked.png"));

        return new ImageIcon(icon.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
    }

    public static ImageIcon getPasteIconScaled()
    {
        ImageIcon icon = new ImageIcon(AddLicenseDialog.class.getResource("/se/alretra/microconf/images/paste-icon.png"));

        return new ImageIcon(icon.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
    }

    /**
     * Queues the dialog with the manager, then clears the GUI and the model and centres the dialog
     * on the parent frame.
     */
    public void openDialog()
    {
        dialogManager.enqueueDialog(this);
        resetGui();
        licenseModel.resetLicenseModel();
        setLocationRelativeTo(frame);
    }

    @Override
    public void eventOccured(Object event)
    {

    }

    /**
     * Clears the form and the model on close so a reopened dialog does not show a previous
     * license.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        resetGui();
        licenseModel.resetLicenseModel();
    }
}
