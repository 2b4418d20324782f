/*
 * Builds the I/O information tab from many sub-panels on a five-column MigLayout grid, with the
 * voltage and CAN info panels stacked at fixed pixel positions inside a nested panel.
 * registerModel forwards the model to each sub-panel and subscribes this view to parameters 59 and
 * 60, whose changes decide whether the expansion module panel is visible. init loads sub-panel
 * values and applies that visibility once, so registerModel must come first. Alarms 92 and 133
 * drive the TM and EM connection states on the CAN connection panel.
 */
package se.alretra.microconf.gui.info.view;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.CanConnectionStateHandler;
import se.alretra.microconf.gui.components.IOCanConnectionPanel;
import se.alretra.microconf.gui.components.IOCanInfoPanel;
import se.alretra.microconf.gui.components.IOExpansionModulePanel;
import se.alretra.microconf.gui.components.IOHeadPanel;
import se.alretra.microconf.gui.components.IOJoystickPanel;
import se.alretra.microconf.gui.components.IOMiscPanel;
import se.alretra.microconf.gui.components.IOOutPanel;
import se.alretra.microconf.gui.components.IOSafetyPanel;
import se.alretra.microconf.gui.components.IOToolPanel;
import se.alretra.microconf.gui.components.IOVoltagePanel;
import se.alretra.microconf.gui.components.SystemCmInfoPanel;
import se.alretra.microconf.gui.components.SystemTmInfoPanel;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.ArrayUtils;

public class IoCtrl extends JPanel implements IView, IViewController, IModelListener
{
	private static final long serialVersionUID = 8332858259427068452L;

	private final IOJoystickPanel joystickPanel;
	private final IOSafetyPanel safetyPanel;
	private final IOToolPanel toolPanel;
	private final IOOutPanel outPanel;
	private final IOHeadPanel headPanel;
	private final IOVoltagePanel voltagePanel;
	private final IOMiscPanel miscPanel;
	private final SystemCmInfoPanel systemCmPanel;
	private final SystemTmInfoPanel systemTmPanel;
	private final String id;
	private final IOExpansionModulePanel ioExpansionModulePanel;

	private IModel model;
	private final JPanel panel;
	private final IOCanInfoPanel canInfoPanel;
	private final IOCanConnectionPanel canConnectionPanel;

	public IoCtrl(boolean displaySystemInfo)
	{
		super();
		id = "io";
		setLayout(new MigLayout("inset 0", "[258.00,grow][142.00,grow][129.00,grow][206.00,grow][grow]",
				"[][][64.00][pref!,grow][grow]"));

		joystickPanel = new IOJoystickPanel();
		add(joystickPanel, "cell 0 0 1 4,growy");

		safetyPanel = new IOSafetyPanel();
		add(safetyPanel, "cell 1 0 2 1,growx");

		toolPanel = new IOToolPanel();
		add(toolPanel, "cell 1 1 2 1,growx");

		outPanel = new IOOutPanel();
		add(outPanel, "cell 3 0 1 3,grow");

		headPanel = new IOHeadPanel();
		add(headPanel, "cell 4 0 1 3,grow");

		miscPanel = new IOMiscPanel();
		add(miscPanel, "cell 1 2 2 2,grow");

		panel = new JPanel();
		add(panel, "cell 3 3 1 2,grow");
		// The null layout means the two panels below are placed by setBounds. The CAN info panel
		// starts at y 58, directly under the 58-pixel-tall voltage panel.
		panel.setLayout(null);

		voltagePanel = new IOVoltagePanel();
		voltagePanel.setBounds(0, 0, 195, 58);
		panel.add(voltagePanel);

		canInfoPanel = new IOCanInfoPanel();
		canInfoPanel.setBounds(0, 58, 195, 100);
		panel.add(canInfoPanel);

		canConnectionPanel = new IOCanConnectionPanel();
		// Registered with the singleton state handler, so this panel gets CAN connection updates
		// apart from the model.
		CanConnectionStateHandler.getInstance().addListener(canConnectionPanel);
		add(canConnectionPanel, "cell 1 4 2 1,grow");

		ioExpansionModulePanel = new IOExpansionModulePanel();
		add(ioExpansionModulePanel, "cell 4 3,grow");

		systemCmPanel = new SystemCmInfoPanel();
		systemTmPanel = new SystemTmInfoPanel();
		// The system panels are always created and given the model, but are only added to the
		// layout when displaySystemInfo is true.
		if (displaySystemInfo)
		{
			add(systemCmPanel, "cell 0 4 1 1,grow");
			add(systemTmPanel, "cell 4 4,grow");
		}
	}

	@Override
	public void registerModel(IModel model)
	{
		joystickPanel.registerModel(model);
		safetyPanel.registerModel(model);
		toolPanel.registerModel(model);
		outPanel.registerModel(model);
		headPanel.registerModel(model);
		miscPanel.registerModel(model);
		voltagePanel.registerModel(model);
		systemCmPanel.registerModel(model);
		systemTmPanel.registerModel(model);
		ioExpansionModulePanel.registerModel(model);
		canInfoPanel.registerModel(model);
		// parameters that decide whether the expansion module panel is shown
		model.addListener(this, 59, 60);
		this.model = model;
	}

	@Override
	public int[] getRegistrationValues()
	{
		// The system CM and TM panels receive the model in registerModel, but their values are not
		// part of this list.
		return ArrayUtils.concatAll(
			joystickPanel.getRegistrationValues(),
			safetyPanel.getRegistrationValues(),
			toolPanel.getRegistrationValues(),
			outPanel.getRegistrationValues(),
			headPanel.getRegistrationValues(),
			miscPanel.getRegistrationValues(),
			voltagePanel.getRegistrationValues(),
			ioExpansionModulePanel.getRegistrationValues(),
			canInfoPanel.getRegistrationValues());
	}

	@Override
	public void init()
	{
		systemCmPanel.initCurrentValues();
		systemTmPanel.initCurrentValues();
		ioExpansionModulePanel.initCurrentValues();
		headPanel.initCurrentValues();
		canInfoPanel.initCurrentValues();
		// Applies the expansion module panel's visibility once from the current model state, since
		// parameterChanged otherwise runs only on later changes. It reads the model field, so
		// registerModel must have run.
		parameterChanged(59, model.getParameter(59));
	}

	@Override
	public void setView(IView view)
	{
	}

	@Override
	public String getTitle()
	{
		return "info.tabs.io";
	}

	@Override
	public void reset()
	{
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public String getId()
	{
		return this.id;
	}

	@Override
	public void parameterChanged(int id, int value)
	{
		if (id == 59 || id == 60)
		{
			// Visibility is recomputed from the whole model by modelLogic rather than from the
			// passed value. It is posted to the event dispatch thread so it is applied there
			// whatever thread reports the change.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					ioExpansionModulePanel.setVisible(modelLogic.expansionModuleConnected(model));
				}
			});
		}
	}

	@Override
	public void valueChanged(int id, int value)
	{

	}

	@Override
	public void alarmChanged(Alarm alarm)
	{
		// An active alarm sets state 0 and a cleared one state 2; for example, alarm 133 becoming
		// active sets the EM state to 0. All other alarm indexes are ignored.
		if (alarm.index == 92)
		{
			if (alarm.active)
			{
				canConnectionPanel.setTmConnectionState(0);
			}
			else
			{
				canConnectionPanel.setTmConnectionState(2);
			}
		}
		else if (alarm.index == 133)
		{
			if (alarm.active)
			{
				canConnectionPanel.setEmConnectionState(0);
			}
			else
			{
				canConnectionPanel.setEmConnectionState(2);
			}
		}
	}

}
