/*
 * Implements one reusable warning dialog that walks the user through sensor zeroing, saving and a
 * power-cycle reminder. The current DialogView decides both the texts set by updateView and what
 * Continue does, so callers choose a step through a goto method. Zeroing leads on to the save
 * confirmation, and a confirmed save leads on to the power-cycle warning. Acknowledging that
 * warning hides the dialog, closes the controller's dialog and leaves the view reset to save
 * confirmation. Abort returns the controller to configuration and hides the dialog.
 */
package se.alretra.microconf.gui.sensatasensors.general;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.components.dialog.DialogManager;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public class SensorOperationWarningDIalog extends MicroDialog implements LanguageManager.ILanguageListener {

	enum DialogView {
		POWER_CYCLE, SAVE_CONFIRMATION, SET_ZERO_ROT, SET_ZERO_TILT
	};

	private final JLabel lblWarningconfiguration;
	private final SensorConfigurationController controller;
	private final DialogManager dialogManager;
	private final JFrame frame;
	/**
	 * Inside the anonymous listeners this means the listener, so this field gives them the dialog
	 * to pass to hideDialog.
	 */
	private final SensorOperationWarningDIalog self = this;
	private final JButton btnContinue;
	private final JButton btnAbort;

	/**
	 * Starts null, so the updateView run from the constructor only sets the Abort caption, and
	 * Continue does nothing until a step is chosen.
	 */
	private DialogView currentView;
	private final JLabel lblwarning;

	public SensorOperationWarningDIalog(JFrame frame, DialogManager dlgManager, SensorConfigurationController controller) {
		super(frame, dlgManager);

		setSize(400, 200);
		getContentPane().setLayout(new MigLayout("", "[grow][grow]", "[grow][50px:n][]"));

		this.controller = controller;
		this.dialogManager = dlgManager;
		this.frame = frame;
		Icon warningIcon = UIManager.getIcon("OptionPane.warningIcon");

		btnContinue = new JButton();
		btnContinue.setIcon(new ImageIcon(SensorOperationWarningDIalog.class.getResource("/se/alretra/microconf/images/icon-save.png")));
		btnContinue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if (currentView == DialogView.POWER_CYCLE) {
					// The dialog is hidden and the controller closed first; switching to save
					// confirmation afterwards leaves the hidden dialog set to that step.
					dialogManager.hideDialog(self);
					controller.closeDialog();
					gotoSaveConfirmation();

				} else if (currentView == DialogView.SAVE_CONFIRMATION) {
					// Saves, returns the controller to configuration, then keeps this dialog open
					// on the power-cycle warning, where Abort is hidden and Continue is the only
					// way on.
					controller.saveSensorSettings();
					controller.gotoConfiguration();
					gotoPowerCycleWarning();

				} else if (currentView == DialogView.SET_ZERO_ROT) {
					// Zero points are written before the dialog is hidden; the view then moves to
					// save confirmation while the dialog stays hidden.
					controller.configureRotationZeroPoint();
					dialogManager.hideDialog(self);
					gotoSaveConfirmation();

				}

				else if (currentView == DialogView.SET_ZERO_TILT) {
					controller.configureTiltZeroPoint();
					dialogManager.hideDialog(self);
					gotoSaveConfirmation();
				}
			}
		});

		lblwarning = new JLabel();
		// Placeholder heading; updateView replaces it for every step.
		lblwarning.setText("<html><b>Save Warning!</b></html>.");
		lblwarning.setIcon(warningIcon);
		getContentPane().add(lblwarning, "cell 0 0 2 1,alignx center");

		lblWarningconfiguration = new JLabel();
		getContentPane().add(lblWarningconfiguration, "cell 0 1 2 1");
		getContentPane().add(btnContinue, "cell 0 2");

		btnAbort = new JButton();
		btnAbort.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Abort does no sensor work and leaves currentView unchanged.
				controller.gotoConfiguration();
				dialogManager.hideDialog(self);
			}
		});
		getContentPane().add(btnAbort, "cell 1 2");

		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	public void open() {
		dialogManager.showDialogInUIThread(this, false);
		// Positions the dialog centred over the owner frame after the show request.
		setLocationRelativeTo(frame);
	}

	public void gotoPowerCycleWarning() {
		currentView = DialogView.POWER_CYCLE;
		updateView();
	}

	public void gotoSaveConfirmation() {
		currentView = DialogView.SAVE_CONFIRMATION;
		updateView();
	}

	public void gotoSetZeroWarningRot() {
		currentView = DialogView.SET_ZERO_ROT;
		updateView();
	}

	public void gotoSetZeroWarningTilt() {
		currentView = DialogView.SET_ZERO_TILT;
		updateView();
	}

	public void updateView() {

		// Refreshed for any view, including a null one, so a language change always updates it.
		btnAbort.setText(LanguageManager.getLanguage().getString("sensorEpsv2.configuration.abort"));

		if (currentView == DialogView.POWER_CYCLE) {
			lblWarningconfiguration.setText(LanguageManager.getLanguage().getString("sensorEpsv2.configuration.powerCycleWarning"));
			btnContinue.setText(LanguageManager.getLanguage().getString("sensorEpsv2.configuration.powerCycleDone"));
			lblwarning.setText("<html><b>Warning!</b></html>.");

			// Icon cleared and Abort hidden, so this step offers a single acknowledgement button.
			btnContinue.setIcon(null);
			btnAbort.setVisible(false);
		}

		else if (currentView == DialogView.SAVE_CONFIRMATION) {
			btnAbort.setVisible(true);
			lblwarning.setText("<html><b>Save Warning!</b></html>.");
			lblWarningconfiguration.setText(LanguageManager.getLanguage().getString("sensorEpsv2.configuration.saveWarning"));
			// The save icon is restored here because the power-cycle and zero steps clear it.
			btnContinue.setIcon(new ImageIcon(SensorOperationWarningDIalog.class.getResource("/se/alretra/microconf/images/icon-save.png")));
			btnContinue.setText(LanguageManager.getLanguage().getString("sensorEpsv2.configuration.continueOperation"));

		}

		else if (currentView == DialogView.SET_ZERO_ROT || currentView == DialogView.SET_ZERO_TILT) {
			// Both zeroing steps share one warning text; only the Continue action in the listener
			// differs between them.
			btnAbort.setVisible(true);
			lblwarning.setText("<html><b>Set Zero Warning</b></html>.");
			lblWarningconfiguration.setText(LanguageManager.getLanguage().getString("sensorEpsv2.configuration.sensorSetZeroWarning"));
			btnContinue.setIcon(null);
			btnContinue.setText(LanguageManager.getLanguage().getString("sensorEpsv2.configuration.continueOperation"));

		}
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Closing the window resets the step to save confirmation before the base class handles
		// the close.
		gotoSaveConfirmation();
		super.windowClosing(e);
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		// Every localized text depends on currentView, so a language change just rebuilds the
		// current view.
		updateView();
	}
}
