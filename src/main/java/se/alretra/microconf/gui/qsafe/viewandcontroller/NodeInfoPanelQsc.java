/*
 * Shows read-only identity data for one node: software version, hardware revision, serial number
 * and an active-fault text, with a warning icon and a hint next to the fault row. Outside code
 * fills the fields through the string setters and controls row visibility and the icon's enabled
 * state separately. Label texts are applied at construction and again on every LanguageManager
 * change.
 */
package se.alretra.microconf.gui.qsafe.viewandcontroller;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public class NodeInfoPanelQsc extends JPanel implements LanguageManager.ILanguageListener {
    private static final long serialVersionUID = 7367057762902424825L;
    protected final String nodeName;
    protected final JLabel lblSwVersion;
    protected final JTextField textFieldSwVersion;
    protected final JLabel lblSerialNr;
    protected final JTextField textFieldSerialNr;
    protected final JTextField textFieldActiveFault;
    protected final JLabel lblActiveFault;
    protected final JLabel lblHWrevision;
    protected final JTextField textFieldHwRevision;
    /**
     * The warning icon's enabled state is toggled through setActiveFaultIconEnabled, and it starts
     * disabled.
     */
    private final JLabel lblQcmWarningIndicator;

    private final UserHintTooltipLable hintActiveFault;

    public NodeInfoPanelQsc(String nodeName) {

        this.nodeName = nodeName;
        // Column 2 is used only by the warning icon and column 3 only by the fault hint.
        setLayout(new MigLayout("", "[][][][grow]", "[][][][][]"));

        lblSwVersion = new JLabel();
        add(lblSwVersion, "cell 0 0, alignx trailing");

        textFieldSwVersion = new JTextField();
        textFieldSwVersion.setColumns(10);
        textFieldSwVersion.setEditable(false);
        add(textFieldSwVersion, "cell 1 0");

        lblHWrevision = new JLabel();
        add(lblHWrevision, "cell 0 1,alignx trailing");

        textFieldHwRevision = new JTextField();
        textFieldHwRevision.setEditable(false);
        textFieldHwRevision.setColumns(10);
        add(textFieldHwRevision, "cell 1 1");

        lblSerialNr = new JLabel();
        add(lblSerialNr, "cell 0 2,alignx trailing");

        textFieldSerialNr = new JTextField();
        textFieldSerialNr.setEditable(false);
        textFieldSerialNr.setColumns(10);
        add(textFieldSerialNr, "cell 1 2");

        lblActiveFault = new JLabel();
        add(lblActiveFault, "cell 0 3, alignx trailing");

        textFieldActiveFault = new JTextField();
        textFieldActiveFault.setEditable(false);
        textFieldActiveFault.setColumns(10);
        add(textFieldActiveFault, "cell 1 3");

        lblQcmWarningIndicator = new JLabel("");
        // The image is loaded from the classpath when each panel is built.
        lblQcmWarningIndicator.setIcon(new ImageIcon(NodeInfoPanelQsc.class.getResource("/se/alretra/microconf/images/QCMWarningIndicator.png")));
        add(lblQcmWarningIndicator, "cell 2 3");

        hintActiveFault = new UserHintTooltipLable("info.qcm.activeFaultHint");
        // This hint allows much longer lines than the other hints, so long fault explanations wrap
        // less.
        hintActiveFault.setMaxLineLength(2500);

        add(hintActiveFault, "cell 3 3");
        JSeparator separatorTwo = new JSeparator();
        // The separator spans ten columns, more than the four the layout declares, so it stretches
        // across the whole row.
        add(separatorTwo, "cell 0 4 10 1,growx,aligny center");
        setActiveFaultIconEnabled(false);
        // Texts are applied before registering, so the labels are set even if no language change
        // follows.
        languageChanged(LanguageManager.getLanguage());
        LanguageManager.registerListener(this);
    }

    @Override
    public void languageChanged(StringManager stringMgr) {
        lblActiveFault.setText(stringMgr.getString("info.qcm.activeFault"));
        lblSwVersion.setText(stringMgr.getString("common.softwareVersion"));
        lblHWrevision.setText(stringMgr.getString("common.hardwareRevision"));
        lblSerialNr.setText(stringMgr.getString("common.serialNumber"));
        // The hint is passed the new language explicitly; without this, its text would not change.
        hintActiveFault.languageChanged(stringMgr);
    }

    /**
     * Only the four label-and-field pairs are toggled; the warning icon and the hint stay visible.
     */
    public void setInfoVisible(boolean visible) {
        setSwVersionVisible(visible);
        setHwRevisionVisible(visible);
        setSerialNumberVisible(visible);
        setActiveFaultVisible(visible);
    }

    /**
     * This changes the enabled state, not visibility, so the icon remains on screen either way.
     */
    public void setActiveFaultIconEnabled(boolean enabled) {
        lblQcmWarningIndicator.setEnabled(enabled);

    }

    public void setSwVersionVisible(boolean visible) {
        lblSwVersion.setVisible(visible);
        textFieldSwVersion.setVisible(visible);
    }

    public void setHwRevisionVisible(boolean visible) {
        lblHWrevision.setVisible(visible);
        textFieldHwRevision.setVisible(visible);
    }

    public void setSerialNumberVisible(boolean visible) {
        lblSerialNr.setVisible(visible);
        textFieldSerialNr.setVisible(visible);
    }

    /**
     * Hides the fault label and field only, leaving the icon and hint in place.
     */
    public void setActiveFaultVisible(boolean visible) {
        lblActiveFault.setVisible(visible);
        textFieldActiveFault.setVisible(visible);
    }

    public void setSwVersion(String version) {
        textFieldSwVersion.setText(version);
    }

    public void setHwRevision(String hwRevision) {
        textFieldHwRevision.setText(hwRevision);
    }

    public void setSerialNumber(String serialNumber) {
        textFieldSerialNr.setText(serialNumber);
    }

    public void setActiveFault(String activeFault) {
        textFieldActiveFault.setText(activeFault);
    }

}
