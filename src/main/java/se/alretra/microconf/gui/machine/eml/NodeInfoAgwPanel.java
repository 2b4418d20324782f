/*
 * Swing panel that shows read-only node information for an AGW gateway and its EPS license state,
 * with a button that opens an AddLicenseDialog. The information covers software version, hardware
 * revision, serial number, error code and AGW type. Outside code pushes values in through the
 * setters; the panel does not pull them from the model, because its IModelListener callbacks are
 * empty. Labels are localized through LanguageManager once at construction and again on each
 * language change. License display is driven by two methods: showLicenseFields asks the
 * IEpsLicenseController for a status, and setHasEpsLicense sets the text, icon and button
 * directly.
 */
package se.alretra.microconf.gui.machine.eml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.components.dialog.DialogManager;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.machine.eps.view.AddLicenseDialog;
import se.alretra.microconf.gui.machine.eps.view.IEpsLicenseController;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.CanControlProject;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.BiMap;

public class NodeInfoAgwPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener {

    private static final long serialVersionUID = -5981010601777928235L;

    protected final JLabel lblSwVersion;
    protected final JLabel lblHWrevision;
    protected final JLabel lblSerialNr;
    protected final JLabel lblErrorCode;
    private final JLabel lblAgwIdentity;

    protected final JTextField textFieldSwVersion;
    protected final JTextField textFieldHwRevision;
    protected final JTextField textFieldSerialNr;
    protected final JTextField textFieldErrorCode;
    private final JTextField textFieldAgwIdentity;

    protected final JLabel lblEpsLicense;
    protected final JTextField textFieldEpsLicense;
    protected final JLabel lblEpsLicenseStatus;
    /**
     * Both icons are created once per panel and swapped on lblEpsLicenseStatus by
     * setHasEpsLicense.
     */
    private final ImageIcon haveEpsLicenseImage = AddLicenseDialog.getGreenCheckMarkImageScaled();
    private final ImageIcon noEpsLicenseImage = AddLicenseDialog.getRedCrossImageScaled();

    private final AddLicenseDialog addLicenseDialog;
    private final JButton addLicenseButton;
    private final IEpsLicenseController controller;

    protected final UserHintTooltipLable hintEmlError;

    /**
     * Maps each CanControlProject's position in values() to its type; the constructor fills it
     * once.
     */
    private final BiMap<Integer, Integer> indexToAgwTypeBiMap;

    private IModel model;


    public NodeInfoAgwPanel(IEpsLicenseController ctrl, JFrame epsGui, DialogManager dialogMgr) {
        super();

        // Four columns, with the last one growing; components are placed by explicit cell
        // coordinates, and row 5 stays empty between the AGW identity row and the license row.
        setLayout(new MigLayout("", "[][][][grow]", "[][][][][][][][]"));

        controller = ctrl;

        // Node software version
        lblSwVersion = new JLabel();
        add(lblSwVersion, "cell 0 0, alignx trailing");

        textFieldSwVersion = new JTextField();
        textFieldSwVersion.setColumns(10);
        textFieldSwVersion.setEditable(false);
        add(textFieldSwVersion, "cell 1 0");

        // Node HW revision
        lblHWrevision = new JLabel();
        add(lblHWrevision, "cell 0 1,alignx trailing");

        textFieldHwRevision = new JTextField();
        textFieldHwRevision.setEditable(false);
        textFieldHwRevision.setColumns(10);
        add(textFieldHwRevision, "cell 1 1");

        // Node serial number
        lblSerialNr = new JLabel();
        add(lblSerialNr, "cell 0 2,alignx trailing");

        textFieldSerialNr = new JTextField();
        textFieldSerialNr.setEditable(false);
        textFieldSerialNr.setColumns(10);
        add(textFieldSerialNr, "cell 1 2");

        // EML error code
        lblErrorCode = new JLabel();
        add(lblErrorCode, "cell 0 3, alignx trailing");

        textFieldErrorCode = new JTextField();
        textFieldErrorCode.setEditable(false);
        textFieldErrorCode.setColumns(10);
        add(textFieldErrorCode, "cell 1 3");

        hintEmlError = new UserHintTooltipLable("info.agw.agwErrorCodeHint");
        hintEmlError.setMaxLineLength(1000);
        add(hintEmlError, "cell 2 3");

        // Created once and reused on every button press; setSerialNumber keeps its serial number
        // in step with the panel.
        addLicenseDialog = new AddLicenseDialog(controller, epsGui, dialogMgr);

        indexToAgwTypeBiMap = new BiMap<Integer, Integer>();
        initializeIndexToAgwTypeBiMap();

        // AGW identity
        lblAgwIdentity = new JLabel("");
        add(lblAgwIdentity, "cell 0 4, alignx trailing");

        textFieldAgwIdentity = new JTextField();
        textFieldAgwIdentity.setEditable(false);
        textFieldAgwIdentity.setColumns(10);
        add(textFieldAgwIdentity, "cell 1 4,growx");

        lblAgwIdentity.setVisible(true);
        textFieldAgwIdentity.setVisible(true);

        // EPS license
        lblEpsLicense = new JLabel();
        add(lblEpsLicense, "cell 0 6, alignx trailing");

        textFieldEpsLicense = new JTextField();
        textFieldEpsLicense.setEditable(false);
        textFieldEpsLicense.setColumns(10);
        add(textFieldEpsLicense, "cell 1 6, growx");

        lblEpsLicenseStatus = new JLabel();
        lblEpsLicenseStatus.setIcon(noEpsLicenseImage);
        add(lblEpsLicenseStatus, "cell 2 6");

        // Add license button
        addLicenseButton = new JButton();
        addLicenseButton.setVerticalAlignment(SwingConstants.BOTTOM);
        addLicenseButton.setHorizontalAlignment(SwingConstants.LEFT);
        addLicenseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addLicenseDialog.openDialog();
            }
        });
        add(addLicenseButton, "cell 1 7 1 1, growx");

        // The panel starts in the unlicensed state, which also makes the add-license button
        // visible until showLicenseFields or setHasEpsLicense(true) hides it.
        setHasEpsLicense(false);

        // Separator
        JSeparator separator = new JSeparator();
        add(separator, "cell 0 8 4 1, growx, aligny center");

        // Sets all label texts immediately, then registers so that later language switches relabel
        // them; languageChanged never touches the value texts written by the setters.
        languageChanged(LanguageManager.getLanguage());
        LanguageManager.registerListener(this);

    }


    /**
     * Identity 0 and identity 1 map to two fixed vendor names; any other value, including a
     * negative one, shows Unknown. These strings are not localized.
     */
    public void setAgwType(long agwIdentity) {
        if (agwIdentity == 0) {
            textFieldAgwIdentity.setText("Volvo");
        }
        else if (agwIdentity == 1) {
            textFieldAgwIdentity.setText("EAI");
        }
        else {
            textFieldAgwIdentity.setText("Unknown");
        }
    }


    @Override
    public void languageChanged(StringManager stringMgr) {
        lblSwVersion.setText(stringMgr.getString("common.softwareVersion"));
        lblHWrevision.setText(stringMgr.getString("common.hardwareRevision"));
        lblSerialNr.setText(stringMgr.getString("common.serialNumber"));
        this.lblErrorCode.setText(stringMgr.getString("common.errorCode"));
        lblAgwIdentity.setText(stringMgr.getString("info.agw.agwType"));
        lblEpsLicense.setText(stringMgr.getString("eps.c2c.epsLicense"));
        addLicenseButton.setText(stringMgr.getString("eps.c2c.addLicense"));
    }


    /**
     * Keys follow the declaration order of CanControlProject: the first constant gets key 0, the
     * second key 1, and so on, each paired with its getType value.
     */
    private void initializeIndexToAgwTypeBiMap() {
        int ix = 0;
        for (CanControlProject project : CanControlProject.values()) {
            indexToAgwTypeBiMap.put(ix++, project.getType());
        }
    }


    /**
     * Status -1 hides the button and shows Unknown, status 1 hides the button, and any other
     * status shows it; otherwise the text and icon stay as setHasEpsLicense left them. A later
     * setHasEpsLicense(false) makes the button visible again even after showLicenseFields(false),
     * so call order matters.
     */
    public void showLicenseFields(boolean show) {
        lblEpsLicense.setVisible(show);
        textFieldEpsLicense.setVisible(show);
        lblEpsLicenseStatus.setVisible(show);

        // Only show EPS license button if AGW does not have license
        if (show) {

            // License status not available
            if (controller.getEpsLicenseStatus() == -1) {
                addLicenseButton.setVisible(false);
                textFieldEpsLicense.setText("Unknown");
            }
            else if (controller.getEpsLicenseStatus() == 1) {
                addLicenseButton.setVisible(false);
            }
            else {
                addLicenseButton.setVisible(true);
            }
        }
        else {
            addLicenseButton.setVisible(false);
        }
    }


    /**
     * Sets the text, icon and button together, so the three agree after this call.
     */
    public void setHasEpsLicense(boolean hasLicense) {
        if (hasLicense) {
            textFieldEpsLicense.setText("Licensed");
            lblEpsLicenseStatus.setIcon(haveEpsLicenseImage);
            addLicenseButton.setVisible(false);
        }
        else {
            textFieldEpsLicense.setText("No license");
            lblEpsLicenseStatus.setIcon(noEpsLicenseImage);
            addLicenseButton.setVisible(true);
        }

    }


    @Override
    public void parameterChanged(int mainIndex, int subIndex) {}


    @Override
    public void valueChanged(int index, int subIndex) {

    }


    @Override
    public void alarmChanged(Alarm alarm) {}


    @Override
    public void registerModel(IModel mdl) {
        model = mdl;
        model.addListener(this);
    }


    /**
     * Also passes the serial number to the license dialog, so the dialog has the serial of the
     * node shown here.
     */
    public void setSerialNumber(String serialNr) {
        textFieldSerialNr.setText(serialNr);
        addLicenseDialog.setSerialNumber(serialNr);
    }


    public void setSwVersion(String swVersion) {
        textFieldSwVersion.setText(swVersion);
    }


    public void setHwRevision(String hwRevision) {
        textFieldHwRevision.setText(hwRevision);
    }


    public void setError(String error) {
        textFieldErrorCode.setText(error);
    }

}
