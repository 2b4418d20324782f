/*
 * Swing panel that lets the user refresh a downloaded archive of parameter files and then load the
 * file for a typed article number into the model. A background thread started in the constructor
 * blocks on the download handler's monitor. The Update button disables the controls and notifies
 * that monitor, and the thread then runs the download and re-enables the controls on the event
 * dispatch thread. Load finds the file for the article number and asks for confirmation when a
 * device is connected. It then loads the file through the model, hides the owner window and opens
 * a LoadingParamDialog chosen by connection type. setCommunication and registerModel must be
 * called before Load is used.
 */
package se.alretra.microconf.gui.info.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.ParameterFileException;
import se.alretra.microconf.gui.components.dialog.DialogManager;
import se.alretra.microconf.gui.components.dialog.LoadingParamDialog;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.database.ZipFileDownloadHandler;
import se.alretra.microconf.system.util.log.MicroLogger;

public class FindParametersCtrl extends JPanel implements IView, IViewController, IModelListener
{
	private static final long serialVersionUID = 1576514047L;

	private final String id;
	private final JFrame owner;
	/**
	 * Lives as long as the panel; it loops waiting for Update requests and ends only when
	 * interrupted while waiting.
	 */
	private final Thread zipFileDownloadThread;

	private final ZipFileDownloadHandler zipFileDownloadHandler;
	private final JProgressBar progressBar;
	private final JButton btnUpdate;
	private final JButton btnLoad;
	private final JButton btnCancel;
	private final JTextField textFieldArticle;
	private final JLabel lblLastUpdated;

	/**
	 * Static, so all instances share the manager passed to the most recently constructed one.
	 */
	private static DialogManager dlgManager;
	private LoadingParamDialog loadingParamDialog;

	private ICommunication communication;

	private IModel model;

	public FindParametersCtrl(final JFrame frame, DialogManager dialogManager)
	{
		final StringManager strMgr = LanguageManager.getLanguage();
		id = "findParameters";
		owner = frame;
		dlgManager = dialogManager;

		zipFileDownloadHandler = new ZipFileDownloadHandler(
			"https://software.example/products/dc2/dl/ParameterFiles.zip",
			"parameterfiles");
		zipFileDownloadThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The monitor is held for the whole loop except inside wait(), which releases it,
				// so the Update handler can only enter its synchronized block while this thread is
				// idle.
				synchronized (zipFileDownloadHandler)
				{
					try
					{
						while (true)
						{
							MicroLogger.getLogger().info("zipFileDownloadThread ready");
							zipFileDownloadHandler.wait();
							MicroLogger.getLogger().info("zipFileDownloadThread running");
							zipFileDownloadHandler.run();
							// The download runs off the event dispatch thread, so re-enabling the
							// controls is handed back to it; setUiEnabled also refreshes the
							// last-updated label with the new time.
							SwingUtilities.invokeLater(new Runnable()
							{
								@Override
								public void run()
								{
									setUiEnabled(true);
								}
							});
						}
					}
					catch (InterruptedException e)
					{
						MicroLogger.getLogger().info("zipFileDownloadThread stopping");
					}
				}
			}
		});
		zipFileDownloadThread.start();

		setLayout(new MigLayout("", "[300.00,grow][grow]", "[][][][]"));

		progressBar = new JProgressBar();
		add(progressBar, "cell 0 0,growx");

		// Update btn
		btnUpdate = new JButton("Update");
		btnUpdate.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Disabling first keeps the controls locked until the download thread re-enables
				// them, and notify wakes that single waiting thread.
				synchronized (zipFileDownloadHandler)
				{
					setUiEnabled(false);
					zipFileDownloadHandler.notify();
				}
			}
		});
		add(btnUpdate, "cell 1 0,growx");

		// Article no text field
		textFieldArticle = new JTextField();
		add(textFieldArticle, "cell 0 1,growx");
		textFieldArticle.setColumns(10);

		// Load btn
		btnLoad = new JButton("Load");
		btnLoad.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				final String articleNumber = textFieldArticle.getText();
				// An empty article number is ignored without any message.
				if (!articleNumber.isEmpty())
				{
					final Path filePath = zipFileDownloadHandler.getFilePath(articleNumber);
					if (filePath != null)
					{
						try
						{
							// When not connected the file loads without asking; when connected the
							// user must press OK, and Cancel or closing the dialog skips the load
							// entirely.
							if (!communication.isConnected() || (JOptionPane.showConfirmDialog(owner, strMgr.getString("common.load_warning"), strMgr
									.getString("common.warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION))
							{
								// The current connection state is passed to the model along with
								// false; the returned count of parameters that received new values
								// is only logged.
								final int numberOfParametersUpdated = model.loadFrom(new FileInputStream(filePath.toString()),
																							communication.isConnected(), false);
								owner.setVisible(false);
								MicroLogger.getLogger().info(
									String.format("Loaded parameter file [%s]. Loaded [%d] parameters with new values", filePath.getFileName(),
										numberOfParametersUpdated));
								// Connection state is read again after the load. A connected
								// session gets a dialog registered as a communication listener,
								// while remote and offline sessions get dialogs with different
								// flags.
								if (communication.isConnected())
								{
									loadingParamDialog = new LoadingParamDialog(frame, dlgManager, true, false);
									communication.addListenerToCommunicationHandler(loadingParamDialog);
								}
								else if (communication.isRemoteConnected())
								{
									loadingParamDialog = new LoadingParamDialog(frame, dlgManager, false, true);
								}
								else
								{
									loadingParamDialog = new LoadingParamDialog(frame, dlgManager, false, false);
								}
							}
						}
						catch (FileNotFoundException | ParameterFileException error)
						{
							// A missing file or one the model rejects is logged and reported, and
							// the owner window stays open in that case.
							MicroLogger.getLogger().exception(error);
							JOptionPane.showMessageDialog(owner, "Failed to load the parameter file", "Parameter file error", JOptionPane.ERROR_MESSAGE);
						}
					}
					else
					{
						JOptionPane.showMessageDialog(owner, "Failed to find a parameter file for the given article number", "Parameter file not found", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		add(btnLoad, "cell 1 1,growx");

		lblLastUpdated = new JLabel();
		add(lblLastUpdated, "cell 0 3");

		// Cancel button
		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				owner.setVisible(false);
			}
		});
		add(btnCancel, "cell 1 3,growx");

		setUiEnabled(true);
	}

	/**
	 * Used both to lock the controls during a download and to unlock them afterwards. The progress
	 * bar runs indeterminate only while locked, and the label is rewritten on every call.
	 */
	private void setUiEnabled(boolean enabled)
	{
		progressBar.setIndeterminate(!enabled);
		btnUpdate.setEnabled(enabled);
		btnLoad.setEnabled(enabled);
		btnCancel.setEnabled(enabled);
		textFieldArticle.setEnabled(enabled);

		lblLastUpdated.setText("Last updated: " + zipFileDownloadHandler.getLastUpdateDateTime());
	}

	@Override
	public void parameterChanged(int id, int value)
	{

	}

	@Override
	public void valueChanged(int id, int value)
	{

	}

	@Override
	public void alarmChanged(Alarm alarm)
	{

	}

	@Override
	public int[] getRegistrationValues()
	{
		// Returns null rather than an empty array: this view registers for no model values, so
		// callers must accept null.
		return null;
	}

	public void setCommunication(ICommunication communication)
	{
		this.communication = communication;
	}

	@Override
	public void registerModel(IModel model)
	{
		this.model = model;

	}

	@Override
	public void init()
	{

	}

	@Override
	public void setView(IView view)
	{

	}


	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public String getTitle()
	{
		return "Parameters";
	}

	@Override
	public String getId()
	{
		return id;
	}


	@Override
	public void reset()
	{

	}
}
