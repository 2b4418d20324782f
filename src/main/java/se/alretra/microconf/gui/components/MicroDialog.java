package se.alretra.microconf.gui.components;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import se.alretra.microconf.gui.components.dialog.DialogManager;

/**
 * Base of the dialogs shown through the DialogManager. Closing the window hides the dialog
 * through the manager, and the active flag tells a blocking show when the dialog is done.
 */
public class MicroDialog extends JDialog implements WindowListener {

	private static final long serialVersionUID = 1L;

	private final DialogManager dialogManager;
	/**
	 * Volatile, so a change made on one thread is seen by a thread that reads isActive.
	 */
	private volatile boolean active;

	public MicroDialog(JFrame frame, DialogManager dialogManager) {
		super(frame);
		this.dialogManager = dialogManager;
		// The dialog listens to its own window events, but only windowClosing acts.
		addWindowListener(this);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * True from DialogManager.showDialogBlocking until the dialog is hidden.
	 */
	@Override
	public boolean isActive() {
		return active;
	}

	public void addMicroDialogWindowListener(WindowListener listener) {
		addWindowListener(listener);
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// A close from the window frame goes through the manager, like any other hide.
		dialogManager.hideDialog(this);
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}
}
