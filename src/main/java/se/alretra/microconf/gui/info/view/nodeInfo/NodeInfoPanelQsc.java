/*
 * Builds a read-only info panel for one node, showing software version, hardware revision, serial
 * number and active fault. Each value is a label plus a non-editable text field in a MigLayout
 * grid, with a warning icon and a hint label beside the fault field and a separator below. Values
 * are pushed in from outside through the setX methods, which only replace the field text, so any
 * formatting is the caller's job. Visibility is switched per label/field pair, while the warning
 * icon is greyed out through setEnabled rather than hidden. Label texts follow the current
 * language through LanguageManager.
 */
package se.alretra.microconf.gui.info.view.nodeInfo;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public class NodeInfoPanelQsc extends JPanel implements LanguageManager.ILanguageListener{
	
	private static final long serialVersionUID = 7367057762902424825L;
	
	protected final String nodeName;
	/**
	 * These fields are protected so that subclasses can relabel or reposition them.
	 */
	protected final JLabel lblSwVersion;
	protected final JTextField textFieldSwVersion;
	protected final JLabel lblSerialNr;
	protected final JTextField textFieldSerialNr;
	protected final JTextField textFieldActiveFault;
	protected final JLabel lblActiveFault;
	protected final JLabel lblHWrevision;
	protected final JTextField textFieldHwRevision;
	private final JLabel lblQcmWarningIndicator;
	
	public NodeInfoPanelQsc(String nodeName){
		this.nodeName = nodeName;
		// The layout has four columns, of which only the last grows with the panel's width, and
		// five rows: four info rows and the separator row.
		setLayout(new MigLayout("", "[][][][grow]", "[][][][][]"));
		
		//Software Version
		lblSwVersion = new JLabel();
		add(lblSwVersion, "cell 0 0, alignx trailing");
		
		textFieldSwVersion = new JTextField();
		textFieldSwVersion.setColumns(10);
		// Fields are not editable because they only display values reported by the node.
		textFieldSwVersion.setEditable(false);
		add(textFieldSwVersion, "cell 1 0");
		
		//Hardware Revision
		lblHWrevision = new JLabel();
		add(lblHWrevision, "cell 0 1,alignx trailing");
		
		textFieldHwRevision = new JTextField();
		textFieldHwRevision.setEditable(false);
		textFieldHwRevision.setColumns(10);
		add(textFieldHwRevision, "cell 1 1");
		
		//Serial Number
		lblSerialNr = new JLabel();
		add(lblSerialNr, "cell 0 2,alignx trailing");

		textFieldSerialNr = new JTextField();
		textFieldSerialNr.setEditable(false);
		textFieldSerialNr.setColumns(10);
		add(textFieldSerialNr, "cell 1 2");
		
		//Active Fault
		lblActiveFault = new JLabel();
		add(lblActiveFault, "cell 0 3, alignx trailing");
		
		textFieldActiveFault = new JTextField();
		textFieldActiveFault.setEditable(false);
		textFieldActiveFault.setColumns(10);
		add(textFieldActiveFault, "cell 1 3");
		
		lblQcmWarningIndicator = new JLabel("");
		// The leading slash makes getResource look up the image from the classpath root instead of
		// relative to this class's package.
		lblQcmWarningIndicator.setIcon(new ImageIcon(NodeInfoPanelQsc.class.getResource("/se/alretra/microconf/images/QCMWarningIndicator.png")));
		add(lblQcmWarningIndicator,"cell 2 3");
		
		final UserHintTooltipLable hintActiveFault = new UserHintTooltipLable("info.qcm.activeFaultHint");
		// The hint goes in column 3, the growing column, to the right of the warning icon in
		// column 2.
		add(hintActiveFault,"cell 3 3");
		
		JSeparator separatorTwo = new JSeparator();
		// The span of 10 columns and 1 row makes the separator stretch across every column of row
		// 4.
		add(separatorTwo, "cell 0 4 10 1,growx,aligny center");
		
		//Disable QCMwarning icon initially
		setActiveFaultIconEnabled(false);
		
		// Labels are filled for the current language before the panel registers, so they are never
		// blank at start.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}
	
	@Override
	public void languageChanged(StringManager stringMgr) {
		lblSwVersion.setText(stringMgr.getString("info.qcm.softwareVersion"));
		lblHWrevision.setText(stringMgr.getString("info.qcm.hardwareVersion"));
		lblSerialNr.setText(stringMgr.getString("info.qcm.serialNumber"));
		lblActiveFault.setText(stringMgr.getString("info.qcm.activeFault"));
	}
	
	/**
	 * Shows all four label/field pairs by calling each pair's visibility setter with true.
	 */
	public void setInfoVisible(boolean visible) {
		setSwVersionVisible(true);
		setHwRevisionVisible(true);
		setSerialNumberVisible(true);
		setActiveFaultVisible(true);
	}
	
	/**
	 * A disabled JLabel paints a greyed-out version of its icon, so false dims the warning symbol
	 * while it still takes up its grid cell.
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
	
	public void setActiveFaultVisible(boolean visible) {
		lblActiveFault.setVisible(visible);
		textFieldActiveFault.setVisible(visible);
	}

	/**
	 * The text is shown exactly as given; callers build the version string themselves.
	 */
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
