/*
 * Swing tab that edits the PWM2 settings held in the model: minimum and maximum current, up and
 * down ramp times drawn as a graph, and the flag bits of parameter 93. User edits go from the
 * sliders and buttons into model.setParameter or SystemMaskUtils.setBit. Model changes come back
 * through parameterChanged, which updates the same widgets, while init reads every value at once.
 * registerModel must run before init or any user action, because every handler uses the model
 * field. Tab visibility is pushed to the show/hide listener each time parameter 93 arrives.
 */
package se.alretra.microconf.gui.machine.viewandcontroller;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Bindings;

import se.alretra.microconf.Config;
import se.alretra.microconf.gui.components.CurrentSlider;
import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.GraphPanel;
import se.alretra.microconf.gui.components.GraphSeries;
import se.alretra.microconf.gui.components.PWM2CurrentsPanel;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.components.ValueSlider;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.SystemMaskUtils;
import se.alretra.microconf.system.util.Version;

public class PWM2Ctrl extends JPanel
	implements
		LanguageManager.ILanguageListener,
		IModelListener,
		ValueSlider.Listener,
		IView,
		IViewController,
		IHideableTabController
{
	private static final long serialVersionUID = -57566734864640835L;

	private IModel model;

	private final JPanel rampPanel;
	private final ValueSlider upRampSlider;
	private final ValueSlider downRampSlider;

	private final GraphSeries upRampSeries;
	private final GraphSeries downRampSeries;

	/**
	 * These points belong to the ramp series and are moved in place with setLocation, followed by
	 * changePoint so the graph redraws. Their y stays at 1100 from construction.
	 */
	private final Point upRampPoint;
	private final Point downRampPoint;
	private final TitledBorder analogPanelBorder;

	private final CurrentSlider minCurrentSlider;
	private final CurrentSlider maxCurrentSlider;

	private final TitledBorder titleRampBorder;
	private int type;
	private final PWM2CurrentsPanel currentsPanel;
	private final JCheckBox chckbxDisable;
	/**
	 * Parameter 93 is a bit mask: bit 1 is simultaneous operation, bit 2 is bidirectional mode,
	 * and bit 3 is set for Do3 and clear for Do4. The literal 93 also appears in
	 * parameterChanged's switch, so both must change together.
	 */
	private final int pwm2TiltrotatorSimultaniousOperationParameter = 93;
	private final JCheckBox bidirectionalModeCheckBox;
	private IViewController.IViewShowOrHideThisTabListener listener;
	private final String id;
	private final JLabel lblNewLabel;
	private JLabel lblNewLabel_1;
	private final JRadioButton rdbtnDo3;
	private final JRadioButton rdbtnDo4;
	private final JPanel panel;

	public PWM2Ctrl(final GlassPane overlay) {
		id = "PWM2_ID";
		// ------- Control Layout ---------

		this.setLayout(new MigLayout("", "[grow]", "[grow 75][][][grow][]"));

		final JPanel analogShearPanel = new JPanel();
		analogPanelBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		analogShearPanel.setBorder(analogPanelBorder);
		add(analogShearPanel, "cell 0 0,growx");

		analogShearPanel.setLayout(new MigLayout("", "[grow][grow][]", "[grow]"));

		int y = 0;
		minCurrentSlider = new CurrentSlider("common.min", 2000);
		analogShearPanel.add(minCurrentSlider, "cell 0 " + y + ",grow");

		maxCurrentSlider = new CurrentSlider("common.max", 2000);
		analogShearPanel.add(maxCurrentSlider, "cell 1 " + 0 + ",grow");

		// Links the two current sliders to each other as limits.
		minCurrentSlider.setMaxLimitValueSlider(maxCurrentSlider);
		maxCurrentSlider.setMinLimitValueSlider(minCurrentSlider);

		minCurrentSlider.addValueListener(this);
		maxCurrentSlider.addValueListener(this);

		rampPanel = new JPanel();
		titleRampBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);

		this.chckbxDisable = new JCheckBox("");
		this.chckbxDisable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				// Sets or clears bit 1 of parameter 93 to match the checkbox.
				SystemMaskUtils.setBit(model,
						pwm2TiltrotatorSimultaniousOperationParameter,
						1,
						chckbxDisable.isSelected());
			}
		});
		this.add(this.chckbxDisable, "flowx,cell 0 1");

		this.panel = new JPanel();
		this.panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

		this.add(this.panel, "cell 0 2,grow");

		final ButtonGroup buttonGroup = new ButtonGroup();
		this.panel.setLayout(new MigLayout("", "[grow]", "[][]"));

		this.bidirectionalModeCheckBox = new JCheckBox("Använd tillsammans med riktningsventil*");
		this.panel.add(this.bidirectionalModeCheckBox, "cell 0 0");

		this.rdbtnDo3 = new JRadioButton("Do3");
		this.panel.add(this.rdbtnDo3, "flowx,cell 0 1");
		buttonGroup.add(this.rdbtnDo3);
		this.rdbtnDo3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Selecting Do3 writes true into bit 3.
				SystemMaskUtils.setBit(model,
						pwm2TiltrotatorSimultaniousOperationParameter,
						3,
						rdbtnDo3.isSelected());
			}
		});

		rdbtnDo4 = new JRadioButton("Do4");
		panel.add(rdbtnDo4, "cell 0 1");
		buttonGroup.add(rdbtnDo4);
		rdbtnDo4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Both buttons share a ButtonGroup, so selecting Do4 deselects Do3 and this writes
				// false, clearing bit 3. Do4 is therefore stored as bit 3 clear.
				SystemMaskUtils.setBit(model,
						pwm2TiltrotatorSimultaniousOperationParameter,
						3,
						rdbtnDo3.isSelected());
			}
		});

		this.bidirectionalModeCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				SystemMaskUtils.setBit(model,
						pwm2TiltrotatorSimultaniousOperationParameter,
						2,
						bidirectionalModeCheckBox.isSelected());
			}
		});

		rampPanel.setBorder(titleRampBorder);
		add(rampPanel, "cell 0 3,grow");

		rampPanel.setLayout(new MigLayout("", "[60px,right][360px,fill][grow,center][360px,fill][60px,left]", "[grow,fill][]"));

		final GraphPanel rampGraph = new GraphPanel();
		rampPanel.add(rampGraph, "cell 0 0 5 1,growx,aligny top");
		rampGraph.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		// Both series share a 1200 by 1200 space. The up ramp stays flat at y 100 up to x 100,
		// rises to upRampPoint and runs flat to x 600. The down ramp mirrors it from x 600 to
		// 1200.
		upRampSeries = new GraphSeries(
				new Point(1200, 1200),
				Config.ALRETRA_RED,
				2);
		upRampSeries.setStartPoint(new Point(0, 100));
		upRampSeries.setEndPoint(new Point(600, 1100));
		upRampSeries.addPoint(new Point(100, 100));
		// The x of 500 is what calculateRampPoint gives for the 800 ms maximum.
		upRampPoint = new Point(500, 1100);
		upRampSeries.addPoint(upRampPoint);

		downRampSeries = new GraphSeries(
				new Point(1200, 1200),
				Config.ALRETRA_GREEN, 2);
		downRampSeries.setStartPoint(new Point(600, 1100));
		downRampSeries.setEndPoint(new Point(1200, 100));
		// The x of 700 is what calculateRampPoint gives for a down ramp of 800 ms.
		downRampPoint = new Point(700, 1100);
		downRampSeries.addPoint(downRampPoint);
		downRampSeries.addPoint(new Point(1100, 100));

		rampGraph.addSeries(upRampSeries);
		rampGraph.addSeries(downRampSeries);

		final JLabel lblUp = new JLabel("Up");
		rampPanel.add(lblUp, "cell 0 1");

		// The 0–800 ms range is the one calculateRampPoint maps onto 400 graph units.
		upRampSlider = new ValueSlider(null, 0, 800, "common.ms", false);
		upRampSlider.addValueListener(this);
		rampPanel.add(upRampSlider, "cell 1 1");

		final JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		rampPanel.add(separator, "cell 2 1,alignx center,growy");

		downRampSlider = new ValueSlider(null, 0, 800, "common.ms", true);
		downRampSlider.addValueListener(this);
		rampPanel.add(downRampSlider, "cell 3 1");

		final JLabel lblDown = new JLabel("Down");
		rampPanel.add(lblDown, "cell 4 1");
		currentsPanel = new PWM2CurrentsPanel();
		add(currentsPanel, "cell 0 4,alignx center,growy");
		// This call must come after the checkboxes and currentsPanel exist, because
		// languageChanged uses them. Registering afterwards keeps the texts in step with later
		// language switches.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);

		this.lblNewLabel = new UserHintTooltipLable("description.machine.pwm2.simultaneousmode");
		this.add(this.lblNewLabel, "cell 0 1");

		// The bindings need the bidirectional checkbox and both radio buttons to exist already, so
		// this call comes last.
		initDataBindings();
	}

	// ------- Model ----------------
	@Override
	public void registerModel(final IModel newModel) {
		model = newModel;
		currentsPanel.registerModel(newModel);
		// Listens for parameter 93, the ramp times 170 and 171, and the currents 168 and 169,
		// which are exactly the indices parameterChanged handles.
		newModel.addListener(this, pwm2TiltrotatorSimultaniousOperationParameter,
			170, 171,
			168,
			169);
	}

	@Override
	public int[] getRegistrationValues() {
		// Only the currents panel's indices are reported. This class's own indices are registered
		// directly in registerModel.
		final int[] values = currentsPanel.getRegistrationValues();
		return values;
	}

	@Override
	public void languageChanged(final StringManager stringMgr) {
		// Each handled type value gets the same ramps title.
		if(type == 0)
			titleRampBorder.setTitle(stringMgr.getString("machine.expansion.ramps"));
		else if(type == 1 || type == 2)
			titleRampBorder.setTitle(stringMgr.getString("machine.expansion.ramps"));
		chckbxDisable.setText(stringMgr.getString("machine.logic.pwm2.simultaneous_operation"));
		// The border title is a fixed literal and is not translated.
		analogPanelBorder.setTitle("PWM2");
		currentsPanel.languageChanged(stringMgr);
		bidirectionalModeCheckBox.setText(stringMgr.getString("machine.logic.pwm2.biderectional_mode"));
	}

	@Override
	public void parameterChanged(final int index, final int value) {
		switch(index) {
			case 93:
				chckbxDisable.setSelected(SystemMaskUtils.bitIsSet(value, 1));
				bidirectionalModeCheckBox.setSelected(SystemMaskUtils.bitIsSet(value, 2));
				// The listener must already be set through setViewShowOrHideThisTabListener,
				// because it is used here without a check.
				listener.showMe(id, modelLogic.pwm2Unlocked(model));

				// The Do3 and Do4 state is read back from the model rather than from value.
				// Exactly one of the two ends up selected, matching the ButtonGroup.
				rdbtnDo3.setSelected(SystemMaskUtils.bitIsSet(model,
						pwm2TiltrotatorSimultaniousOperationParameter,
						3));
				rdbtnDo4.setSelected(!SystemMaskUtils.bitIsSet(model,
						pwm2TiltrotatorSimultaniousOperationParameter,
						3));
				break;
			case 170:
				upRampSlider.setValue(value);
				// The slider and the graph point move together, so the curve matches the value the
				// system reports.
				upRampPoint.setLocation(calculateRampPoint(upRampSlider, value));
				upRampSeries.changePoint();
				break;
			case 171:
				downRampSlider.setValue(value);
				downRampPoint.setLocation(calculateRampPoint(downRampSlider, value));
				downRampSeries.changePoint();
				break;
		}

		// The current indices are handled outside the switch by a separate index comparison.
		if(index == 168) minCurrentSlider.setValueWithoutMinMaxLimits(value);
		else if(index == 169) maxCurrentSlider.setValueWithoutMinMaxLimits(value);
	}

	@Override
	public void valueChanged(final int index, final int value) {
		// intentionally empty
	}

	// ------

	@Override
	public void valueChanged(final ValueSlider slider, final int value, final boolean sendToSystem) {
		// The graph is redrawn on every change, but the model is written only when sendToSystem is
		// true. The current sliders have no graph and only write.
		if(slider == upRampSlider) {
			upRampPoint.setLocation(calculateRampPoint(slider, value));
			upRampSeries.changePoint();
			if(sendToSystem) model.setParameter(170, value, true);
		}
		else if(slider == downRampSlider) {
			downRampPoint.setLocation(calculateRampPoint(slider, value));
			downRampSeries.changePoint();
			if(sendToSystem) model.setParameter(171, value, true);
		}
		if(sendToSystem) {
			if(slider == minCurrentSlider) model.setParameter(168, value, true);
			else if(slider == maxCurrentSlider) model.setParameter(169, value, true);
		}
	}

	/**
	 * Maps a ramp time to the x of its graph point and keeps the point's y. Up: x = 100 + value/2,
	 * so 0 ms gives 100, 400 ms gives 300 and 800 ms gives 500. Down: x = 700 + (800 - value)/2,
	 * so 800 ms gives 700 and 200 ms gives 1000. A shorter down ramp moves the point right, nearer
	 * the fixed x of 1100. Any other slider gets (0,0).
	 */
	private Point calculateRampPoint(final ValueSlider slider, final int value) {
		final Point p = new Point();
		if(slider == upRampSlider) {
			p.y = upRampPoint.y;
			p.x = 100 + value / 2;
		}
		else if(slider == downRampSlider) {
			p.y = downRampPoint.y;
			p.x = 700 + (800 - value) / 2;
		}
		return p;
	}

	// ------ Controll -----

	@Override
	public void init() {
		// Reads every value from the model, doing the same updates parameterChanged does one index
		// at a time. registerModel must have run first.
		int rampTime = model.getParameter(170);
		upRampSlider.setValue(rampTime);
		upRampPoint.setLocation(calculateRampPoint(upRampSlider, rampTime));
		upRampSeries.changePoint();

		rampTime = model.getParameter(171);
		downRampSlider.setValue(rampTime);
		downRampPoint.setLocation(calculateRampPoint(downRampSlider, rampTime));
		downRampSeries.changePoint();

		minCurrentSlider.setValueWithoutMinMaxLimits(model.getParameter(168));
		maxCurrentSlider.setValueWithoutMinMaxLimits(model.getParameter(169));
		// The simultaneous-operation checkbox is shown only when Version enables that mode, but
		// its state is loaded either way.
		chckbxDisable.setVisible(Version.isEnabledPwm2SimultaneousMode());
		chckbxDisable.setSelected(SystemMaskUtils.bitIsSet(model, pwm2TiltrotatorSimultaniousOperationParameter, 1));
		bidirectionalModeCheckBox.setSelected(SystemMaskUtils.bitIsSet(model,
				pwm2TiltrotatorSimultaniousOperationParameter,
				2));
		rdbtnDo3.setSelected(SystemMaskUtils.bitIsSet(model,
				pwm2TiltrotatorSimultaniousOperationParameter,
				3));
		rdbtnDo4.setSelected(!SystemMaskUtils.bitIsSet(model,
				pwm2TiltrotatorSimultaniousOperationParameter,
				3));
	}

	@Override
	public void setView(final IView view) {
		// inte intressant
	}

	@Override
	public void setViewShowOrHideThisTabListener(final IViewController.IViewShowOrHideThisTabListener listener) {
		// The tab starts hidden and is shown once parameter 93 arrives and pwm2Unlocked returns
		// true.
		this.listener = listener;
		listener.showMe(id, false);
	}

	@Override
	public String getTitle() {
		return "machine.tabs.pwm2";
	}

	@Override
	public void reset() {
		// nothing to do
	}

	@Override
	public boolean isHideableTabVisible() {
		// Uses the same test that parameterChanged passes to showMe.
		return modelLogic.pwm2Unlocked(model);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void alarmChanged(final Alarm alarm) {
		// not relevant
	}

	protected void initDataBindings() {
		// READ auto-bindings copy the bidirectional checkbox's selected state into the enabled
		// state of both Do3 and Do4 whenever it changes. As a result, an output can be picked only
		// while bidirectional mode is on.
		final BeanProperty<JCheckBox, Boolean> jToggleButtonBeanProperty = BeanProperty.create("selected");
		final BeanProperty<JRadioButton, Boolean> jRadioButtonBeanProperty = BeanProperty.create("enabled");
		final org.jdesktop.beansbinding.AutoBinding<JCheckBox, Boolean, JRadioButton, Boolean> autoBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ,
				bidirectionalModeCheckBox,
				jToggleButtonBeanProperty,
				rdbtnDo4,
				jRadioButtonBeanProperty,
				"biDirectionalMode_DO4");
		autoBinding.bind();
		final org.jdesktop.beansbinding.AutoBinding<JCheckBox, Boolean, JRadioButton, Boolean> autoBinding_1 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ,
				bidirectionalModeCheckBox,
				jToggleButtonBeanProperty,
				rdbtnDo3,
				jRadioButtonBeanProperty,
				"biDirectionalMode_DO3");
		autoBinding_1.bind();
	}

}
