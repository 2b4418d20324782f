/*
 * Shows an information icon beside a localized "new version" message and an OK button that hands
 * control to a bootload dialog. open() must run before OK is pressed, because it stores the
 * bootload dialog and communication handle that the OK listener reads. On OK, the handle is passed
 * to the bootload dialog and that dialog is opened. This dialog is then hidden through the dialog
 * manager, and the bootload dialog is shown in its place.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.system.communication2.ICommunication;

/** Tells the user that a new module version is available and opens the bootload dialog
 * @wbp.parser.entryPoint
 */
public class UpdateModuleDialog extends MicroDialog {

	private final static long serialVersionUID = -1005739573209619134L;
	private final JFrame frame;

	private final JTextPane message;

	/**
	 * Package-private, and reset to "OK" on every open().
	 */
	JButton okButton;
	private final JPanel panel;
	/**
	 * Set only by open(). It stays null until then, so pressing OK before open() has run would
	 * fail in the listener.
	 */
	BootloadDialog bootloadDialog;
	ICommunication comm;

	public UpdateModuleDialog(final JFrame parentFrame, final DialogManager dlgManager, final Main main) {
		super(parentFrame, dlgManager);
		this.frame = parentFrame;
		// Two columns, one for the icon and one growing column for the message. Two rows, one
		// growing message row and one for the button.
		getContentPane().setLayout(new MigLayout("", "[][grow]", "[grow][]"));

		final JLabel lblNewLabel = new JLabel("");
		getContentPane().add(lblNewLabel, "cell 0 0,aligny center");
		lblNewLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));

		panel = new JPanel();
		getContentPane().add(panel, "cell 1 0,grow");
		panel.setLayout(new MigLayout("", "[grow]", "[grow]"));

		message = new JTextPane();
		panel.add(message, "cell 0 0,alignx center,aligny center");
		message.setMargin(new Insets(0, 3, 0, 3));
		// The "control" background makes the read-only pane look like plain dialog text rather
		// than an input field.
		message.setBackground(UIManager.getColor("control"));
		message.setEditable(false);

		// disable default behavior on closing windows
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		okButton = new JButton();
		okButton.setPreferredSize(new Dimension(80, 9));
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// The communication handle is given to the bootload dialog before openDialog(), so
				// that dialog already has it when it opens.
				bootloadDialog.setCommhandler(comm);
				
				bootloadDialog.openDialog();
				// This dialog is hidden before the bootload dialog is shown, so the two never stay
				// on screen together.
				dlgManager.hideDialog(UpdateModuleDialog.this);
				dlgManager.showDialogInUIThread(bootloadDialog, false);

			}
		});
		getContentPane().add(okButton, "cell 1 1,alignx center,aligny center");
		okButton.setText("OK");

	}

	public void open(final BootloadDialog bootloadDialog, ICommunication comm) {
		// Runs on the Swing event thread, the same thread as the OK listener, so the fields are
		// set before any later click reads them.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				UpdateModuleDialog.this.comm = comm;
				UpdateModuleDialog.this.bootloadDialog = bootloadDialog;
				setLocationRelativeTo(UpdateModuleDialog.this.frame);

				message.setText(LanguageManager.getLanguage().getString("bootload.update.newversion"));
				okButton.setText("OK");

				// pack() runs after the text is set, so the dialog is sized to fit the message.
				pack();
			}
		});
	}

}
