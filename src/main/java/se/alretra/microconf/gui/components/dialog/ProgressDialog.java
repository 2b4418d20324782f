/*
 * Shows a busy dialog with a title and a progress bar, then notifies an ISaveListener when a timed
 * wait ends. With a positive time, open starts a Task SwingWorker that moves progress from 0 to
 * 100 over about that many milliseconds. With zero or a negative time, open shows only an
 * indeterminate bar and nothing triggers the callback. Task progress reaches propertyChange, which
 * updates the bar and, once the task reports done, hides the dialog and calls onSaveComplete.
 */
package se.alretra.microconf.gui.components.dialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.LanguageManager;

public class ProgressDialog extends MicroDialog implements PropertyChangeListener {
	private static final long serialVersionUID = -1005739573209619134L;

	private final DialogManager dialogManager;
	private final ISaveListener listener;
	private final JProgressBar progressBar;

	private final JLabel lblTitle;
	private final JFrame frame;
	private Task task;

	public interface ISaveListener {
		public void onSaveComplete();
	}

	public ProgressDialog(JFrame parentFrame, DialogManager dlgManager, ISaveListener saveListener) {
		super(parentFrame, dlgManager);
		frame = parentFrame;
		dialogManager = dlgManager;
		listener = saveListener;
		setSize(200, 100);
		getContentPane().setLayout(new MigLayout("", "[grow]", "[][]"));
		
		lblTitle = new JLabel();
		getContentPane().add(lblTitle, "cell 0 0,alignx center,aligny center");
		
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(false);
		getContentPane().add(progressBar, "cell 0 1,growx,aligny center");
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/**
	 * title is a language key and time is in milliseconds. Every call with a positive time creates
	 * a new Task and replaces the field.
	 */
	public void open(final String title, final int time) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				lblTitle.setText(LanguageManager.getLanguage().getString(title));
				setLocationRelativeTo(frame);
				
				// Check if we want a progress bar and eventual timer
				if (time > 0) {
					setProgress(0);
					progressBar.setIndeterminate(false);
					task = new Task(time);
					task.addPropertyChangeListener(ProgressDialog.this);
					task.execute();
				} else {
					progressBar.setIndeterminate(true);
				}
			}
		});
	}

	public void setProgress(int progress) {
		progressBar.setValue(progress);
	}

	/**
	 * SwingWorker delivers progress events on the event thread. The hide and the callback run only
	 * for an event that arrives after the task has finished.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress".equals(evt.getPropertyName())) {
			int progress = (Integer) evt.getNewValue();
			setProgress(progress);
			if (task.isDone()) {
				dialogManager.hideDialog(this);
				listener.onSaveComplete();
			}
		}
	}

	/**
	 *
	 * This is the task that gets performed while the progressbar shows that the
	 * system is busy. The task is initialized with a specific duration given in
	 * milliseconds.
	 */
	private static class Task extends SwingWorker<Void, Void> {
		private final int taskDuration;

		public Task(int time) {
			taskDuration = time;
		}

		/*
		 * Main task.
		 */
		@Override
		public Void doInBackground() {
			// Integer division: 3000 ms gives 30 ms per step, and 100 steps plus the first sleep
			// make about 3030 ms. Durations under 100 give 0 ms steps.
			final int sleepTime = taskDuration / 100;
			int progress = 0;
			// Initialize progress property.
			setProgress(progress);
			// An interrupt ends the loop silently, leaving progress wherever it stopped.
			try {
				Thread.sleep(sleepTime);
				while (progress < 100 && !isCancelled()) {
					// Wait one percent of the total duration
					Thread.sleep(sleepTime);

					// Set progress property.
					progress++;
					setProgress(Math.min(progress, 100));
				}
			} catch (InterruptedException ignore) {
			}
			return null;
		}

		public void done() {
		}
	}
}
