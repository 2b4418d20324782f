/*
 * Shows a short notice about parameter loading, with one of three layouts chosen at construction.
 * When connected, it shows an indeterminate bar and a disabled OK button until propertyChange
 * reports completion. When created remotely, it says the parameters were sent. Otherwise it says
 * they were loaded. The OK button clears the whole dialog manager.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.LanguageManager;

public class LoadingParamDialog extends MicroDialog implements PropertyChangeListener {
	private static final long serialVersionUID = 6479660596375746932L;
	private final JLabel label;
	private final JFrame frame;
	private final JButton okButton;
	private JProgressBar progressBar;
	private final DialogManager dialogManager;

	public LoadingParamDialog(final JFrame parentFrame, final DialogManager dlgManager, boolean isConnected, boolean createdFromRemote) {
		super(parentFrame, dlgManager);
		frame = parentFrame;
		dialogManager = dlgManager;
		// Display is requested before the size, layout and components are set.
		dialogManager.showDialogInUIThread(this, false);
		setSize(400, 120);
		getContentPane().setLayout(new MigLayout("", "[grow]", "[][]"));
		
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		setLocationRelativeTo(frame);
		
		okButton = new JButton();
		okButton.setText(LanguageManager.getLanguage().getString("common.ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Clears everything held by the dialog manager rather than hiding only this
				// dialog.
				dialogManager.clear();
			}
			});

		// isConnected takes precedence, so createdFromRemote matters only when not connected.
		if (isConnected) {
			progressBar = new JProgressBar();
			getContentPane().add(progressBar, "cell 0 1, growx, aligny center");
			progressBar.setIndeterminate(true);
			label = new JLabel();
			getContentPane().add(label, "cell 0 0 2 1, alignx center");
			label.setText(LanguageManager.getLanguage().getString("common.parameters_loading"));
			
			getContentPane().add(okButton, "cell 0 2, alignx center");
			okButton.setEnabled(false);
		} else if (createdFromRemote) {
			label = new JLabel();
			getContentPane().add(label, "cell 0 0 2 1, alignx center");
			// Wrapping the text in html lets the label render markup and wrap long text.
			label.setText("<html>" + LanguageManager.getLanguage().getString("common.parameters_sent_remote") + "</html>");
			
			getContentPane().add(okButton, "cell 0 2, alignx center");

		} else {
			label = new JLabel();
			getContentPane().add(label, "cell 0 0 2 1, alignx center");
			label.setText(LanguageManager.getLanguage().getString("common.parameters_loaded"));
			
			getContentPane().add(okButton, "cell 0 2, alignx center");
		}
	}
	
	/**
	 * Any property change, whatever its name, ends the loading state. progressBar is created only
	 * in the connected layout, so this listener must only be registered on that variant.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		progressBar.setVisible(false);
		okButton.setEnabled(true);
		label.setText(LanguageManager.getLanguage().getString("common.parameters_loaded"));
		
	}
}
