/*
 * Manages dialogs shown over a main frame. A stack holds the dialogs currently shown, and only its
 * top is visible. A glass pane covers the frame while the stack is non-empty, and the focus
 * listener is told when it goes up and down. Dialogs pushed by showDialogInUIThread are popped by
 * hideDialog; when the stack empties, one dialog waiting in the queue filled by enqueueDialog is
 * shown. Static helpers wrap JOptionPane prompts.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.RotationTiltModel;

public class DialogManager implements MouseListener {

	public enum WarningResult {
		YES, NO, CANCEL
	}

	private final GlassPane focusPane;
	/**
	 * Dialogs in the order they were shown; the ones below the top are hidden but kept so they can
	 * be shown again.
	 */
	private final Stack<JDialog> stack;
	private final IFocusListener focusListener;

	/**
	 * Holds at most 10 waiting dialogs; ArrayBlockingQueue.add throws IllegalStateException once
	 * it is full.
	 */
	private final Queue<JDialog> dialogQueue;

	public interface IFocusListener {
		public void onFocusLost();

		public void onFocusReceived();
	}

	public DialogManager(GlassPane glassPane, IFocusListener listener) {
		this.stack = new Stack<JDialog>();
		this.dialogQueue = new ArrayBlockingQueue<JDialog>(10);
		this.focusPane = glassPane;
		this.focusListener = listener;
		/* Glass pane stays hidden until a dialog is shown */
		glassPane.setVisible(false);
		glassPane.setOpaque(false);
		// Mouse releases on the pane are sent back to the top dialog by mouseReleased.
		glassPane.addMouseListener(this);
	}

	/**
	 * Returns false and does nothing if the dialog is already on the stack. Otherwise showDialog
	 * runs now on the UI thread, or is queued to it, and true is returned.
	 */
	public boolean showDialogInUIThread(final JDialog dialog, final boolean transparent) {
		/* Already showing this dialog? */
		if (stack.contains(dialog)) {
			return false;
		}
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					showDialog(dialog, transparent);
				}
			});
		} else {
			showDialog(dialog, transparent);
		}
		return true;
	}

	/**
	 * The first dialog raises the glass pane, calls onFocusLost and passes true and !transparent
	 * to blockMouse. A later dialog first hides the current top; the pop and push leave the stack
	 * unchanged. Off the UI thread, the method returns only after the dialog stops being active.
	 */
	private void showDialog(JDialog dialog, boolean transparent) {
		/* Already showing this dialog? */
		if (stack.contains(dialog)) {
			return;
		}
		/* Only show the focus pane if this is the first dialog to be 'popped' up */
		if (stack.isEmpty()) {
			focusPane.setVisible(true);
			focusListener.onFocusLost();
			focusPane.blockMouse(true, !transparent);
		} else {
			JDialog oldDialog = stack.pop();
			oldDialog.setVisible(false);
			stack.push(oldDialog);
		}
		/* Show dialog */
		stack.push(dialog);
		dialog.setVisible(true);
		/* Block while dialog is active, but never on the UI thread */
		while (!SwingUtilities.isEventDispatchThread() && dialog.isActive())
			;
	}

	/**
	 * Marks the dialog active and loops until its active flag is cleared, for example by
	 * hideDialog. Returns false at once if the dialog is already shown.
	 */
	public boolean showDialogBlocking(MicroDialog dialog) {
		/* Already showing this dialog? */
		if (stack.contains(dialog)) {
			return false;
		}
		dialog.setActive(true);
		showDialogInUIThread(dialog, false);
		while (dialog.isActive());
		System.out.println("DialogManager.showDialogBlocking()");
		return true;
	}

	/**
	 * Shows the dialog at once when the stack is empty. Otherwise it is queued once, to be shown
	 * by checkQueue after the stack empties.
	 */
	public void enqueueDialog(JDialog dialog) {
		if (stack.isEmpty()) {
			showDialogInUIThread(dialog, false);
		} else {
			/* Only show same dialog once */
			if (!dialogQueue.contains(dialog)) {
				dialogQueue.add(dialog);
			}
		}
	}

	/**
	 * Clears a MicroDialog's active flag first, which ends showDialogBlocking waits even when
	 * false is returned for an empty stack. A dialog below the top is only removed, and
	 * Stack.remove gives false if it is absent. The top is popped and hidden; then either the next
	 * dialog reappears, or the pane is lowered, onFocusReceived fires and one queued dialog is
	 * shown.
	 */
	public boolean hideDialog(JDialog dialog) {
		if (dialog instanceof MicroDialog) {
			((MicroDialog) dialog).setActive(false);
		}

		/* Already all hidden? */
		if (stack.isEmpty()) {
			return false;
		}
		// Compared by identity with the top of the stack.
		if (stack.peek() != dialog) {
			/* if this is not the active dialog, just remove it from the stack */
			return stack.remove(dialog);
		} else {
			/* Hide dialog */
			JDialog oldDialog = stack.pop();
			oldDialog.setVisible(false);
			if (stack.isEmpty()) {
				focusPane.blockMouse(false, false);
				focusPane.setVisible(false);
				focusListener.onFocusReceived();
				checkQueue();
			} else {
				/* Show latest */
				JDialog newDialog = stack.peek();
				newDialog.setVisible(true);
			}
			return true;
		}
	}

	/**
	 * Shows only one queued dialog; the next one is taken when that one is hidden and the stack is
	 * empty again.
	 */
	private void checkQueue() {
		JDialog newDialog;
		/* check for enqueued dialogs */
		if (dialogQueue.peek() != null) {
			newDialog = dialogQueue.poll();
			showDialogInUIThread(newDialog, false);
		}
	}

	/**
	 * Drops every queued dialog, hides every stacked one, then lowers the pane and calls
	 * onFocusReceived even if nothing was shown. MicroDialog active flags are not reset here.
	 */
	public void clear() {
		/* Clear queue first */
		dialogQueue.clear();
		/* Hide all dialogs in stack */
		JDialog oldDialog;
		while (!stack.isEmpty() && ((oldDialog = stack.pop()) != null)) {
			oldDialog.setVisible(false);
		}
		stack.clear();
		focusPane.blockMouse(false, false);
		focusPane.setVisible(false);
		focusListener.onFocusReceived();
	}

	/**
	 * The message and title are language keys. JOptionPane.OK_OPTION has the same value as
	 * YES_OPTION, so OK maps to YES; Cancel or closing the window gives CANCEL.
	 */
	public static WarningResult userWarning(JFrame frame, String message, boolean yesNo) {
		StringManager strMgr = LanguageManager.getLanguage();
		int retVal = JOptionPane.showConfirmDialog(frame, strMgr.getString(message),
				strMgr.getString("common.warning"), yesNo ? JOptionPane.YES_NO_CANCEL_OPTION
						: JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		if (retVal == JOptionPane.YES_OPTION) {
			return WarningResult.YES;
		}
		if (retVal == JOptionPane.NO_OPTION) {
			return WarningResult.NO;
		}
		return WarningResult.CANCEL;
	}

	public static void userInfo(JFrame frame, String message) {
		StringManager strMgr = LanguageManager.getLanguage();
		JOptionPane.showMessageDialog(frame, strMgr.getString(message),
				strMgr.getString("common.warning"), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Parameter 98 is preselected in the list. A value above 0 first asks for confirmation; with
	 * 0, userChoice starts at YES_OPTION (0), so no confirmation is asked. A choice sends its
	 * value as command 41 and returns true. Cancelling repeats the list only while the value is 0:
	 * with 0 the user must pick, and with 3, Cancel returns false.
	 */
	public static boolean showModelSelection(JFrame frame, ICommunication comm, IModel model) {
		StringManager sMgr = LanguageManager.getLanguage();
		int selectedModel = model.getParameter(98);
		int userChoice = 0;
		if (selectedModel > 0) {
			/* give warning when changing from default cabinet model */
			userChoice = JOptionPane.showConfirmDialog(frame, sMgr.getString("common.model.warning"),
					sMgr.getString("common.model.warningtitle"), JOptionPane.OK_CANCEL_OPTION);
		}
		if (userChoice == JOptionPane.YES_OPTION) {
			RotationTiltModel choice = null;
			do {
				choice = (RotationTiltModel) JOptionPane.showInputDialog(frame,
						sMgr.getString("common.selectmodel"), null, JOptionPane.QUESTION_MESSAGE,
						null, RotationTiltModel.getAllModels(), RotationTiltModel.fromValue(selectedModel));
				if (choice != null) {
					comm.sendCommand(41, choice.getValue());
					return true;
				}
			} while (selectedModel == 0);
		}
		return false;
	}

	/**
	 * Parameter 192 stores the count minus one. A stored 1 preselects 2 in the list of 1 to 3, and
	 * choosing 3 stores 2. Cancel leaves the parameter unchanged.
	 */
	public static void showDriverSelection(JFrame frame, IModel model) {
		StringManager sMgr = LanguageManager.getLanguage();
		/* Add one because index starts to the number of driver minus one */
		int numberDrivers = model.getParameter(192) + 1;
		Integer choice = (Integer) JOptionPane.showInputDialog(frame,
				sMgr.getString("common.selectdrivers"), null, JOptionPane.QUESTION_MESSAGE,
				null, new Integer[] { 1, 2, 3 }, numberDrivers);
		if (choice != null) {
			/* Subtract one because index starts to the number of driver minus one */

			model.setParameter(192, choice - 1, true);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * A release on the glass pane returns focus to the top dialog; the other mouse events are
	 * ignored.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (!stack.isEmpty()) {
			JDialog dialog = stack.peek();
			dialog.requestFocus();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
}
