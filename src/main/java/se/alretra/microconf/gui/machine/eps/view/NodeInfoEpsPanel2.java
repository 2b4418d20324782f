/*
 * Shows the C2C node's software version, hardware revision, serial number, error code, EPS major
 * version and license state as read-only fields, with a button that opens an AddLicenseDialog. The
 * EPS view pushes values in through the setters. The serial number is also handed to the dialog,
 * so a license is added for the node currently shown. setHaveEpsLicense and changeForEpsVersion
 * both drive the license row; changeForEpsVersion also asks the controller for the license status,
 * and the last call made decides whether the add button is visible. Texts follow the language
 * manager, which this panel registers with.
 */
package se.alretra.microconf.gui.machine.eps.view;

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

public class NodeInfoEpsPanel2 extends JPanel implements LanguageManager.ILanguageListener {
	
	private static final long serialVersionUID = 7367057762902424825L;
	
	protected final JLabel lblSwVersion;
	protected final JTextField textFieldSwVersion;
	
	protected final JLabel lblSerialNr;
	protected final JTextField textFieldSerialNr;
	
	protected final JLabel lblHWrevision;
	protected final JTextField textFieldHwRevision;

	protected final JLabel lblEpsErrorCode;
	protected final JTextField textFieldErrorCode;
	protected final UserHintTooltipLable hintEpsError;
	
	
	protected final JLabel lblEpsVersion;
	protected final JTextField textFieldEpsVersion;

	protected final JLabel lblEpsLicense;
	protected final JTextField textFieldEpsLicense;
	protected final JLabel lblEpsLicenseStatus;
	/**
	 * Green check for licensed and red cross for unlicensed, both taken already scaled from
	 * AddLicenseDialog.
	 */
	private final ImageIcon haveEpsLicenseImage = AddLicenseDialog.getGreenCheckMarkImageScaled();
    private final ImageIcon noEpsLicenseImage = AddLicenseDialog.getRedCrossImageScaled();

	
	private final JButton addLicenseButton;

	private final IEpsViewEventListener controller;
	
	private final JFrame frame;

	private final DialogManager dialogManager;
	
	/**
	 * Created once in the constructor and reused each time the add button is pressed.
	 */
	private final AddLicenseDialog addLicenseDialog;
	
	
	public NodeInfoEpsPanel2(IEpsViewEventListener controller, JFrame frame, DialogManager dialogManager) {
		this.controller = controller;
		this.frame = frame;
		this.dialogManager = dialogManager;
		this.addLicenseDialog = new AddLicenseDialog(this.controller, this.frame, this.dialogManager);
	
		// Captions go in column 0, values in column 1, and the hint and license icon in column 2.
		// The separator in row 7 spans all four columns.
		setLayout(new MigLayout("", "[][][][grow]", "[][][][][][][][]"));
		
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
		
		lblEpsErrorCode = new JLabel();
		add(lblEpsErrorCode, "cell 0 3, alignx trailing");
		 
		textFieldErrorCode = new JTextField();
		textFieldErrorCode.setEditable(false);
		textFieldErrorCode.setColumns(10);
		add(textFieldErrorCode, "cell 1 3");

		// The hint is built from this string key and refreshed whenever the language or the EPS
		// version changes.
		hintEpsError = new UserHintTooltipLable("eps.c2c.errorCodeHintEps2");
		hintEpsError.setMaxLineLength(1000);
		add(hintEpsError, "cell 2 3");
		
		lblEpsVersion = new JLabel();
		add(lblEpsVersion, "cell 0 4, alignx trailing");
		 
		textFieldEpsVersion = new JTextField();
		textFieldEpsVersion.setEditable(false);
		textFieldEpsVersion.setColumns(10);
		add(textFieldEpsVersion, "cell 1 4");
		
		lblEpsLicense = new JLabel();
		add(lblEpsLicense, "cell 0 5, alignx trailing");

		textFieldEpsLicense = new JTextField();
		textFieldEpsLicense.setEditable(false);
		textFieldEpsLicense.setColumns(10);
		add(textFieldEpsLicense, "cell 1 5");

		
		lblEpsLicenseStatus = new JLabel();
		lblEpsLicenseStatus.setIcon(noEpsLicenseImage);
		add(lblEpsLicenseStatus, "cell 2 5");
		
		addLicenseButton = new JButton();
		addLicenseButton.setVerticalAlignment(SwingConstants.BOTTOM);
		addLicenseButton.setHorizontalAlignment(SwingConstants.LEFT);
		addLicenseButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				addLicenseDialog.openDialog();
			}
		});
		add(addLicenseButton, "cell 1 6 1 1, growx");
		
		JSeparator separator = new JSeparator();
		add(separator, "cell 0 7 4 1, growx, aligny center");


		// Starts in the unlicensed state, showing "No license", the red cross and the add button,
		// until the controller reports otherwise.
		setHaveEpsLicense(false);
		// languageChanged asks the controller for the EPS major version, so the controller must
		// answer queries while this panel is being constructed.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		lblSwVersion.setText(stringMgr.getString("common.softwareVersion"));
		lblHWrevision.setText(stringMgr.getString("common.hardwareRevision"));
		lblSerialNr.setText(stringMgr.getString("common.serialNumber"));
		lblEpsErrorCode.setText(stringMgr.getString("common.errorCode"));
		lblEpsVersion.setText(stringMgr.getString("eps.c2c.epsVersion"));
		lblEpsLicense.setText(stringMgr.getString("eps.c2c.epsLicense"));
		addLicenseButton.setText(stringMgr.getString("eps.c2c.addLicense"));

		// Both branches refresh the error hint with the new strings.
		if (controller.getEpsVersionMajor() == 2) {
			hintEpsError.languageChanged(stringMgr);
		} else {
			hintEpsError.languageChanged(stringMgr);
		}
	}
	
		
	public void setInfoVisible(boolean visible) {
		setSwVersionVisible(true);
		setHwRevisionVisible(true);
		setSerialNumberVisible(true);
		setActiveFaultVisible(true);
	}

	/**
	 * Shows the license caption, field and icon only for EPS version 2. The add button follows the
	 * controller's license status.
	 */
	public void changeForEpsVersion(boolean isEps2) {
		lblEpsLicense.setVisible(isEps2);
		textFieldEpsLicense.setVisible(isEps2);
		lblEpsLicenseStatus.setVisible(isEps2);
		if(isEps2) {
			
			// Status -1 hides the button and shows "Unknown", status 1 hides the button, and any
			// other status shows it. The status is read again for each test.
			if(controller.getEpsLicenseStatus() == -1) {
				addLicenseButton.setVisible(false);
				textFieldEpsLicense.setText("Unknown");
			}
			else if (controller.getEpsLicenseStatus() == 1) {
				addLicenseButton.setVisible(false);
			}
			else {
				addLicenseButton.setVisible(true);
			}
			
			// Refreshes the error hint for the current language after the version switch.
			hintEpsError.languageChanged(LanguageManager.getLanguage());
		}
		else {
			addLicenseButton.setVisible(false);
			hintEpsError.languageChanged(LanguageManager.getLanguage());
		}
	}

	/**
	 * Sets the text, icon and add button together. A call made after changeForEpsVersion(false)
	 * can still show the button, because this method does not check the version.
	 */
	public void setHaveEpsLicense(boolean haveLicense) {
		if(haveLicense) {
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
		textFieldErrorCode.setVisible(visible);
	}

	public void setEpsVersion(String version) {
		if(version != null) {
			String majorNumber = "" + version.charAt(0);
			textFieldEpsVersion.setText(majorNumber);		
		}
	}
	
	public void setSwVersion(String version) {
		textFieldSwVersion.setText(version);
	}
	
	public void setHwRevision(String hwRevision) {
		textFieldHwRevision.setText(hwRevision);
	}
	
	/**
	 * Also passes the serial number to the license dialog, so the dialog works with the node
	 * currently shown.
	 */
	public void setSerialNumber(String serialNumber) {
		textFieldSerialNr.setText(serialNumber);
		addLicenseDialog.setSerialNumber(serialNumber);
	}

	public void setError(String error) {
		textFieldErrorCode.setText(error);
	}

	
}
