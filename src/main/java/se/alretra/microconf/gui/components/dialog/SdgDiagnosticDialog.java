/*
 * Read-only view of an error count and seven error codes, laid out as labels and non-editable
 * fields in two columns. updateSdgDiagnostics maps a 1-based subIndex to a field: 1 is the count
 * in decimal, and 2 to 8 are error codes 1 to 7 in hex with a 0x prefix. openDialog shows the
 * dialog through the dialog manager and centres it over the frame. languageChanged changes only
 * the title, so the row labels keep their fixed English text.
 */
package se.alretra.microconf.gui.components.dialog;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.StringManager;

public class SdgDiagnosticDialog extends MicroDialog {
	private static final long serialVersionUID = 6650363376746762493L;
	private final JFrame frame;
	private final DialogManager dlgManager;
	private final JPanel sdgDiagnosticPanel;
	private final JTextField sdgDiagnosticNumberOfErrors;
	private final JTextField sdgDiagnosticErrorCode1;
	private final JTextField sdgDiagnosticErrorCode2;
	private final JTextField sdgDiagnosticErrorCode3;
	private final JTextField sdgDiagnosticErrorCode4;
	private final JTextField sdgDiagnosticErrorCode5;
	private final JTextField sdgDiagnosticErrorCode6;
	private final JTextField sdgDiagnosticErrorCode7;


	public SdgDiagnosticDialog(JFrame frame, DialogManager dlgManager) {
		super(frame, dlgManager);
		this.frame= frame;
		this.dlgManager = dlgManager;
		setSize(400, 250);
		sdgDiagnosticPanel = new JPanel();
		// Only two rows are declared, but the cell constraints place components in rows 0 to 7,
		// and MigLayout adds the extra rows with default constraints.
		sdgDiagnosticPanel.setLayout(new MigLayout("", "[grow][grow]", "[][]"));

		this.add(sdgDiagnosticPanel);

		JLabel lblErrorCount = new JLabel("Number of Errors");
		sdgDiagnosticPanel.add(lblErrorCount, "cell 0 0, alignx left");
		sdgDiagnosticNumberOfErrors = new JTextField("");
		addSdgErrorTextField(sdgDiagnosticNumberOfErrors, 0);

		JLabel lblError1 = new JLabel("Error Code 1");
		sdgDiagnosticPanel.add(lblError1, "cell 0 1, alignx left");
		sdgDiagnosticErrorCode1 = new JTextField("");
		addSdgErrorTextField(sdgDiagnosticErrorCode1, 1);

		JLabel lblError2 = new JLabel("Error Code 2");
		sdgDiagnosticPanel.add(lblError2, "cell 0 2, alignx left");
		sdgDiagnosticErrorCode2 = new JTextField("");
		addSdgErrorTextField(sdgDiagnosticErrorCode2, 2);

		JLabel lblError3 = new JLabel("Error Code 3");
		sdgDiagnosticPanel.add(lblError3, "cell 0 3, alignx left");
		sdgDiagnosticErrorCode3 = new JTextField("");
		addSdgErrorTextField(sdgDiagnosticErrorCode3, 3);

		JLabel lblError4 = new JLabel("Error Code 4");
		sdgDiagnosticPanel.add(lblError4, "cell 0 4, alignx left");
		sdgDiagnosticErrorCode4 = new JTextField("");
		addSdgErrorTextField(sdgDiagnosticErrorCode4, 4);

		JLabel lblError5 = new JLabel("Error Code 5");
		sdgDiagnosticPanel.add(lblError5, "cell 0 5, alignx left");
		sdgDiagnosticErrorCode5 = new JTextField("");
		addSdgErrorTextField(sdgDiagnosticErrorCode5, 5);

		JLabel lblError6 = new JLabel("Error Code 6");
		sdgDiagnosticPanel.add(lblError6, "cell 0 6, alignx left");
		sdgDiagnosticErrorCode6 = new JTextField("");
		addSdgErrorTextField(sdgDiagnosticErrorCode6, 6);

		JLabel lblError7 = new JLabel("Error Code 7");
		sdgDiagnosticPanel.add(lblError7, "cell 0 7, alignx left");
		sdgDiagnosticErrorCode7 = new JTextField("");
		addSdgErrorTextField(sdgDiagnosticErrorCode7, 7);
	}

	/**
	 * Puts the field in column 1 at row fieldNumber, beside the label placed at the same row in
	 * column 0. The 15 columns set its preferred width.
	 */
	private void addSdgErrorTextField(JTextField actualField, int fieldNumber) {
		actualField.setColumns(15);
		actualField.setEditable(false);
		sdgDiagnosticPanel.add(actualField, String.format("cell 1 %d", fieldNumber));
	}


	/**
	 * Updates only the window title. The field captions stay as set in the constructor.
	 */
	public void languageChanged(StringManager stringMgr) {
		setTitle(stringMgr.getString("machine.tabs.eml.sdg"));
	}


	/**
	 * Updates the values of the SDG DiagnosticTab.
	 *
	 * @param subIndex
	 *            Which field to update: 1=Number of errors, 2=ErrorCode1, ...
	 * @param value
	 *            The new value
	 */
	public void updateSdgDiagnostics(final int subIndex, final long value) {
		// %X gives uppercase hex without leading zeros, so 255 becomes "0xFF". A negative long
		// prints its full two's complement, so -1 becomes "0xFFFFFFFFFFFFFFFF". Each subIndex is
		// one above its error code number, and values outside 1 to 8 change nothing.
		String ValueAsHex = String.format("%X", value);

		if (subIndex == 1) {
			final String ValueAsString = String.valueOf(value);
			sdgDiagnosticNumberOfErrors.setText(ValueAsString);
		} else if (subIndex == 2) {
			sdgDiagnosticErrorCode1.setText("0x" + ValueAsHex);
		} else if (subIndex == 3) {
			sdgDiagnosticErrorCode2.setText("0x" + ValueAsHex);
		} else if (subIndex == 4) {
			sdgDiagnosticErrorCode3.setText("0x" + ValueAsHex);
		} else if (subIndex == 5) {
			sdgDiagnosticErrorCode4.setText("0x" + ValueAsHex);
		} else if (subIndex == 6) {
			sdgDiagnosticErrorCode5.setText("0x" + ValueAsHex);
		} else if (subIndex == 7) {
			sdgDiagnosticErrorCode6.setText("0x" + ValueAsHex);
		} else if (subIndex == 8) {
			sdgDiagnosticErrorCode7.setText("0x" + ValueAsHex);
		}
	}

	/**
	 * Shows the dialog first and then positions it relative to the parent frame.
	 */
	public void openDialog() {
		dlgManager.showDialogInUIThread(this, false);
		setLocationRelativeTo(frame);
	}
}
