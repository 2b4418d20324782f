/*
 * Lays out a feeder tab with a linearization panel, over- and under-throw panels, a currents panel
 * and a strip holding a checkbox and a min-diff text field. The checkbox and the field are kept in
 * step with model parameters 151 and 152 in both directions: user edits write to the model, and
 * parameterChanged writes model updates back to the controls. registerModel must run before init
 * or any user input, because the listeners and init dereference the model. Tab visibility comes
 * from Version and is reported to the show/hide listener by init and by
 * setViewShowOrHideThisTabListener.
 */
package se.alretra.microconf.gui.tiltrotator.view;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.CurrentThrowPanel;
import se.alretra.microconf.gui.components.FeederLinearizationPanel;
import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.TiltRotCurrentsPanel;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.ModuleSoftwareVersionDifferenceInfo;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * This class implements the panel that holds the view and controller components
 * of the tab in which the feeder alignment/linearization function is controlled
 */

public class FeederAdvancedCtrl extends JPanel implements IView,
		IViewController, LanguageManager.ILanguageListener, KeyListener, FocusListener,
		IHideableTabController, IModelListener {
	private static final long serialVersionUID = 1500430989612740139L;

	/**
	 * An Enter commit clamps larger entries to this value, so typing 800 stores 500.
	 */
	private static final int MAX_MINDIFF = 500;

	private final FeederLinearizationPanel linearizationPanel;
	private final CurrentThrowPanel overThrowPanel;
	private final CurrentThrowPanel underThrowPanel;
	private final TiltRotCurrentsPanel currentsPanel;

	private final TitledBorder linearizationBorder;
	private final TitledBorder overThrowBorder;
	private final TitledBorder underThrowBorder;
	/**
	 * This is the field's background at construction, used to clear the yellow edit marker after a
	 * commit or when focus is lost.
	 */
	private final Color defaultColor;
	private final JCheckBox throwCheckbox;
	private final JLabel mindiffLabel;
	private final JTextField mindiffValue;

	private IViewController.IViewShowOrHideThisTabListener listener;
	/**
	 * This stays false until init sets it, so a tab listener attached before init is first told
	 * false.
	 */
	boolean showMe;

	/**
	 * This is null until registerModel runs.
	 */
	private IModel model;

	private final String id;


	public FeederAdvancedCtrl(GlassPane overlay) {
		this.id = "feeder_adv";

		// The right column is fixed at 250px. The linearization panel spans rows 0 to 2 on the
		// left, and the right column stacks over-throw, the checkbox strip and under-throw. The
		// currents panel spans both columns in the last row.
		setLayout(new MigLayout("gap 0", "[grow][250px]", "[grow][][grow][]"));

		linearizationPanel = new FeederLinearizationPanel();
		linearizationBorder = new TitledBorder(null, "", TitledBorder.LEADING,
				TitledBorder.TOP, null, null);
		linearizationPanel.setBorder(linearizationBorder);
		add(linearizationPanel, "cell 0 0 1 3,grow");

		overThrowPanel = new CurrentThrowPanel(true,
				153,
				154);
		overThrowBorder = new TitledBorder(null, "", TitledBorder.LEADING,
				TitledBorder.TOP, null, null);
		overThrowPanel.setBorder(overThrowBorder);
		add(overThrowPanel, "cell 1 0,grow");

		JPanel panel = new JPanel();
		add(panel, "cell 1 1,alignx center,growy");
		panel.setLayout(new MigLayout("ins 0", "[][][][]", "[]"));

		throwCheckbox = new JCheckBox();
		// The listener fires for user clicks and also for setSelected calls that change the state,
		// so init and parameterChanged also write 151 back as 1 or 0. It only runs after
		// construction, by which time underThrowPanel has been assigned.
		throwCheckbox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				model.setParameter(151,
						(evt.getStateChange() == ItemEvent.SELECTED) ? 1 : 0, true);
				overThrowPanel.setEnabled(evt.getStateChange() == ItemEvent.SELECTED);
				underThrowPanel.setEnabled(evt.getStateChange() == ItemEvent.SELECTED);
			}
		});
		panel.add(throwCheckbox, "cell 0 0");

		JSeparator separator = new JSeparator();
		panel.add(separator, "cell 1 0,alignx center,growy");
		separator.setOrientation(SwingConstants.VERTICAL);

		mindiffLabel = new JLabel();
		panel.add(mindiffLabel, "cell 2 0,alignx trailing");

		mindiffValue = new JTextField();
		panel.add(mindiffValue, "cell 3 0");
		mindiffValue.setColumns(4);
		// This panel handles the field's key and focus events and checks the source in each
		// handler.
		mindiffValue.addKeyListener(this);
		mindiffValue.addFocusListener(this);
		defaultColor = mindiffValue.getBackground();

		underThrowPanel = new CurrentThrowPanel(false,
				155,
				156);
		underThrowBorder = new TitledBorder(null, "", TitledBorder.LEADING,
				TitledBorder.TOP, null, null);
		underThrowPanel.setBorder(underThrowBorder);
		add(underThrowPanel, "cell 1 2,grow");

		currentsPanel = new TiltRotCurrentsPanel();
		add(currentsPanel, "cell 0 3 2 1,alignx center,growy");

		// The current language is applied once here, so the titles are set even if no language
		// change ever arrives.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	public void registerModel(IModel model) {
		this.model = model;
		linearizationPanel.registerModel(model);
		overThrowPanel.registerModel(model);
		underThrowPanel.registerModel(model);
		currentsPanel.registerModel(model);
		model.addListener(this);
	}

	/**
	 * This returns indexes 63 and 39 only when the version state, from comparing the fixed string
	 * with system info 0, is NEWER; otherwise it returns null.
	 */
	public int[] getRegistrationValues() {
		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.2.3", model.getSystemInfo(0));
		if (m.getVersionState() == ModuleSoftwareVersionDifferenceInfo.VersionState.NEWER)
			return new int[] { 63, 39 };
		return null;
	}

	public void languageChanged(StringManager stringMgr) {
		linearizationBorder.setTitle(stringMgr.getString("feeder.linearization"));
		overThrowBorder.setTitle(stringMgr.getString("feeder.overthrow"));
		underThrowBorder.setTitle(stringMgr.getString("feeder.underthrow"));
		throwCheckbox.setText(stringMgr.getString("feeder.enable_throw"));
		mindiffLabel.setText(stringMgr.getString("feeder.mindiff"));
	}

	/**
	 * Only indexes 151 and 152 are handled. A value of 5 for 151 selects the checkbox, and if the
	 * state changed the item listener stores 1 and enables both throw panels.
	 */
	public void parameterChanged(int index, int value) {
		if (index == 151) {
			throwCheckbox.setSelected(value != 0);
		} else if (index == 152) {
			// This replaces the field text even while the user is editing it.
			mindiffValue.setText(String.valueOf(value));
		}
	}

	public void focusGained(FocusEvent evt) {
	}

	/**
	 * Losing focus discards any uncommitted edit: the text is reloaded from parameter 152, so only
	 * Enter commits a value.
	 */
	public void focusLost(FocusEvent evt) {
		if (evt.getSource() == mindiffValue) {
			mindiffValue.setText(String.valueOf(model
					.getParameter(152)));
			mindiffValue.setBackground(defaultColor);
		}
	}

	public void keyPressed(KeyEvent evt) {
	}

	/**
	 * keyTyped runs before keyReleased, so the yellow set by Enter itself is cleared when the
	 * commit succeeds.
	 */
	public void keyReleased(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			try {
				if (evt.getSource() == mindiffValue) {
					// The field keeps showing the typed text rather than the clamped value until
					// parameterChanged or a focus loss replaces it.
					int value = Math.min(Integer.valueOf(mindiffValue.getText())
							.intValue(), MAX_MINDIFF);
					model.setParameter(152, value, true);
					mindiffValue.setBackground(defaultColor);
				}
			} catch (NumberFormatException e) {
				// Non-numeric text is only logged; the field stays yellow and the model is
				// unchanged.
				MicroLogger.getLogger().fine("Cannot convert string to number.");
			}
		}
	}

	public void keyTyped(KeyEvent evt) {
		if (evt.getSource() == mindiffValue) {
			mindiffValue.setBackground(Color.YELLOW);
		}
	}

	/**
	 * Needs registerModel to have run first. It tells the listener about visibility only if one is
	 * already attached, then loads both parameters and has each child panel load its values.
	 */
	public void init() {
		showMe = Version.isEnabledAdvancedFeederSettings();
		if (listener != null) {
			listener.showMe(getId(), showMe);
		}

		// The panels are set here as well, because setSelected fires the item listener only when
		// the state actually changes.
		if (model.getParameter(151) != 0) {
			throwCheckbox.setSelected(true);
			overThrowPanel.setEnabled(true);
			underThrowPanel.setEnabled(true);
		} else {
			throwCheckbox.setSelected(false);
			overThrowPanel.setEnabled(false);
			underThrowPanel.setEnabled(false);
		}

		mindiffValue.setText(String.valueOf(model.getParameter(152)));
		linearizationPanel.initCurrentValues();
		overThrowPanel.initCurrentValues();
		underThrowPanel.initCurrentValues();
		currentsPanel.initCurrentValues();
	}

	/**
	 * The listener is told the current showMe at once, which is false if init has not run yet.
	 */
	public void setViewShowOrHideThisTabListener(IViewController.IViewShowOrHideThisTabListener listener) {
		this.listener = listener;
		listener.showMe(getId(), showMe);
	}

	public String getTitle() {
		return "tiltrot.tabs.feeder";
	}

	public String getId() {
		return id;
	}

	public void reset() {
	}

	public void setView(IView view) {
	}

	/**
	 * This queries Version directly rather than showMe, so it can differ from what was reported
	 * before init.
	 */
	public boolean isHideableTabVisible() {
		return Version.isEnabledAdvancedFeederSettings();
	}

	public JComponent getComponent() {
		return this;
	}

	/**
	 * Only parameterChanged reacts to model updates; valueChanged and alarmChanged do nothing
	 * here.
	 */
	public void valueChanged(int index, int value) {
	}

	public void alarmChanged(Alarm alarmval) {
	}

}
