/*
 * Extends the node info panel with an AGW row, which shows a read-only type name decoded from an
 * identity value, and with an EPS enable checkbox whose item events go to a listener supplied by
 * the caller. Every label, including the ones inherited from the base panel, takes its text from
 * the current language at construction and again on each later language change.
 */
package se.alretra.microconf.gui.info.view.nodeInfo;

import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public class NodeInfoAgwPanel extends NodeInfoPanel implements
		LanguageManager.ILanguageListener {

	private static final long serialVersionUID = -5981010601777928235L;
	private final JLabel lblEnableEps;
	private final JCheckBox checkBoxEnableEps;

	private final JLabel lblAgwIdentity = new JLabel("");
	private final JTextField textFieldAgwIdentity;

	public NodeInfoAgwPanel(final ItemListener itemListener) {
		super("AGW");

		add(lblAgwIdentity, "cell 0 4, alignx trailing");

		textFieldAgwIdentity = new JTextField();
		textFieldAgwIdentity.setEditable(false);
		textFieldAgwIdentity.setColumns(10);
		add(textFieldAgwIdentity, "cell 1 4,growx");

		lblAgwIdentity.setVisible(true);
		textFieldAgwIdentity.setVisible(true);

		lblEnableEps = new JLabel("");
		add(lblEnableEps, "cell 0 5, alignx trailing");

		checkBoxEnableEps = new JCheckBox("");
		add(checkBoxEnableEps, "cell 1 5, alignx left");
		checkBoxEnableEps.addItemListener(itemListener);

		// Fills the label texts before registering for changes, so the labels are never left
		// blank; the inherited labels must already exist after the super call.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);

	}

	/**
	 * For example, 0x05 & 0x1C gives 0x04, which shifts right to 1 and selects the second name;
	 * codes 2 to 7 all show "Unknown".
	 */
	public void setAgwType(long agwIdentity) {
		// AGW type is encoded in bits 2-4 of the identity
		long typeCode = (agwIdentity & 0x1C) >> 2;
		
		if ( typeCode == 0 ) {
			textFieldAgwIdentity.setText("Volvo");
		} else if(typeCode == 1) {
			textFieldAgwIdentity.setText("Doosan");
		} else {
			textFieldAgwIdentity.setText("Unknown");
			
		}
	}

	public JCheckBox getEnableEpsCheckbox() {
		return checkBoxEnableEps;
	}

	/**
	 * Only the checkbox is toggled, because the identity field is never editable.
	 */
	public void allowChanges(boolean allowChanges) {
		checkBoxEnableEps.setEnabled(allowChanges);
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		// Sets the base panel's labels here too, so this panel decides their text keys.
		lblEnableEps.setText(stringMgr.getString("eps.general.epsEnabled"));
		lblSwVersion.setText(stringMgr.getString("eps.c2c.softwareVersion"));
		lblHWrevision
				.setText(stringMgr.getString("eps.c2c.hardwareRevision"));
		lblSerialNr.setText(stringMgr.getString("eps.c2c.serialNumber"));
		lblErrorRegister.setText(stringMgr.getString("eps.c2c.errorCode"));
		lblAgwIdentity.setText(stringMgr.getString("info.agw.agwType"));

	}

}
