/*
 * Builds a Swing settings tab for shear tools with two titled groups of four percentage sliders,
 * each slider tagged with a tool parameter id. A user change goes from a slider through
 * SliderListener to the controller's setToolParameter, addressed to the tool last shown. update
 * pushes a tool's values back into the sliders on the event thread, and setEnabled and setLimit
 * adjust the sliders in place. All three find the sliders by walking the child panels by position
 * and type. update and setEnabled raise the shared autoChange flag while they move sliders, so
 * those changes are not sent back.
 */
package se.alretra.microconf.gui.tool.shear.view;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.tool.tiltrotor.controller.ToolViewCtrl;
import se.alretra.microconf.gui.tool.tiltrotor.view.IToolViewEventListener;
import se.alretra.microconf.system.model.tool.IToolSettings;
import se.alretra.microconf.system.model.tool.toolToolModel;

public class ShearToolSettingsPanel extends JPanel implements IToolSettings {
	/**
	 * Receives slider changes; it is set in the constructor and can be replaced through
	 * setListener.
	 */
	private IToolViewEventListener controller;
	/**
	 * Absolute index of the tool last passed to update, and the target of every parameter sent. It
	 * stays 0 until update runs.
	 */
	private int selectedToolAbsoluteIndex;
	/**
	 * True while update or setEnabled move sliders, which makes SliderListener drop the resulting
	 * events.
	 */
	private boolean autoChange;
	/**
	 * Built up front but placed in the layout only by setShearEnabled(true). While it is removed
	 * it is not among getComponents(), so update, setEnabled and setLimit skip it.
	 */
	private final ShearToolSettingsPanel.FunctionSettingsPanel shear2;

	public ShearToolSettingsPanel(ToolViewCtrl controller) {
		setLayout(new MigLayout("", "[grow]", "[grow][grow]"));

		this.controller = controller;
		// Group 1 sliders carry parameter ids 15 to 18 and group 2 ids 19 to 22. They follow the
		// order given by the language keys below: analog, digital, soft start, soft stop.
		ShearToolSettingsPanel.FunctionSettingsPanel shear1 = new ShearToolSettingsPanel.FunctionSettingsPanel(
				"inputmapping.shear.text", "1", 15, 16, 17, 18);
		shear2 = new ShearToolSettingsPanel.FunctionSettingsPanel("inputmapping.shear.text", "2",
				19, 20, 21, 22);
		add(shear1, "cell 0 0,grow");
	}

	/**
	 * Pairs one slider with a label showing its value. The slider is added first, so it is
	 * component 0, which setEnabled relies on.
	 */
	class SliderWithValuePanel extends JPanel {
		private final JLabel valueLabel;
		private final JSlider slider;
		public SliderWithValuePanel(JSlider slider) {
			this.slider = slider;
			setLayout(new MigLayout("", "[fill][::30px,shrink 0]", "[]"));

			setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			add(slider, "cell 0 0");

			valueLabel = new JLabel("");
			add(valueLabel, "cell 1 0");

			slider.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// %-10s left-justifies and pads to ten characters, so 42 becomes "42" plus
					// eight spaces; the label column is capped at 30px.
					valueLabel.setText(String.format("%-10s", slider.getValue()));
				}
			});
		}

		public int getParameter() {
			// Reads the id stored by FunctionSettingsPanel; unboxing throws if no "parameter"
			// property was set.
			return (int) slider.getClientProperty("parameter");
		}
		public void setValue(int value) {
			// The label is set directly because JSlider fires no change event when the new value
			// equals the current one.
			valueLabel.setText(String.format("%-10s", value));
			slider.setValue(value);
		}

		public void setMaximum(int limit) {
			// Clamps the value before lowering the maximum, so a value of 120 with limit 100
			// becomes 100. setLimit does not raise autoChange, so SliderListener sends the clamped
			// value to the controller.
			if (slider.getValue() >= (limit)) {
				slider.setValue(limit);
			}
			slider.setMaximum(limit);
		}
	}

	/**
	 * One titled group of four sliders that retitles itself when the language changes.
	 */
	class FunctionSettingsPanel extends JPanel implements LanguageManager.ILanguageListener {
		String title0;
		String title1;
		public FunctionSettingsPanel(String title0, String title1,
				int parameter1, int parameter2, int parameter3, int parameter4) {
			this.title0 = title0;
			this.title1 = title1;

			// The title starts as null and is filled by the languageChanged call at the end of the
			// constructor.
			setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), null, TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

			setLayout(new MigLayout("", "[][]", "[][]"));

			// One listener instance serves all four sliders and tells them apart by the
			// "parameter" client property.
			SliderListener sliderListener = new SliderListener();

			JSlider slider1 = new JSlider();
			JSlider slider2 = new JSlider();
			JSlider slider3 = new JSlider();
			JSlider slider4 = new JSlider();

			// Each slider runs from JSlider's default minimum of 0 up to 100.
			slider1.setMaximum(100);
			slider2.setMaximum(100);
			slider3.setMaximum(100);
			slider4.setMaximum(100);

			slider1.addChangeListener(sliderListener);
			slider2.addChangeListener(sliderListener);
			slider3.addChangeListener(sliderListener);
			slider4.addChangeListener(sliderListener);

			slider1.putClientProperty("parameter", parameter1);
			slider2.putClientProperty("parameter", parameter2);
			slider3.putClientProperty("parameter", parameter3);
			slider4.putClientProperty("parameter", parameter4);

			SliderWithValuePanel sliderWithValuePanel1 = new SliderWithValuePanel(slider1);
			SliderWithValuePanel sliderWithValuePanel2 = new SliderWithValuePanel(slider2);
			SliderWithValuePanel sliderWithValuePanel3 = new SliderWithValuePanel(slider3);
			SliderWithValuePanel sliderWithValuePanel4 = new SliderWithValuePanel(slider4);

			sliderWithValuePanel1.putClientProperty("languageStringID", "tool.tabs.settings.analog");
			sliderWithValuePanel2.putClientProperty("languageStringID", "tool.tabs.settings.digital");
			sliderWithValuePanel3.putClientProperty("languageStringID", "tool.tabs.settings.softstart");
			sliderWithValuePanel4.putClientProperty("languageStringID", "tool.tabs.settings.softstop");

			add(sliderWithValuePanel1, "cell 0 0");
			add(sliderWithValuePanel2, "cell 1 0");
			add(sliderWithValuePanel3, "cell 0 1 ,growx");
			add(sliderWithValuePanel4, "cell 1 1 ,growx");

			// Registering and then calling languageChanged once gives the group border and the
			// slider borders their first titles.
			LanguageManager.registerListener(this);
			languageChanged(LanguageManager.getLanguage());

		}

		/**
		 * The group title is the localized title0 followed by a space and title1, for example the
		 * shear text plus " 2". Each child JPanel, that is each SliderWithValuePanel, gets its
		 * localized languageStringID plus " %", so every such child needs a TitledBorder and that
		 * property.
		 */
		@Override
		public void languageChanged(StringManager stringMgr) {
			((TitledBorder)(getBorder())).setTitle(stringMgr.getString(title0) + " " +  title1);

			for (Component c : getComponents()) {
				if (c instanceof JPanel) {
					JPanel panel = (JPanel) c;
					((TitledBorder)(panel.getBorder())).setTitle(
							stringMgr.getString((String) panel.getClientProperty("languageStringID")) + " %" );
				}
			}
		}
	}

	/**
	 * Forwards only settled user changes to the controller.
	 */
	class SliderListener implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {
			// get the source slider
			JSlider slider = ((JSlider)e.getSource());
			// if we don't want to send, or the slider is not settled, we return
			if(autoChange || slider.getValueIsAdjusting())
				return;
			// send parameter and the value to the controller
			int value = slider.getValue();
			int parameter = (int)slider.getClientProperty("parameter");

			controller.setToolParameter(selectedToolAbsoluteIndex,parameter,value);
		}
	}

	@Override
	public void update(toolToolModel tool) {
		// invokeLater runs the work on the Swing event thread after this call returns. A null tool
		// leaves the view unchanged.
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					if (tool != null) {
						autoChange = true;
						// loop through all components
						for (Component panel : getComponents()) {

							// The cast requires every direct child to be a FunctionSettingsPanel;
							// the constructor and setShearEnabled add only those.
							for (Component c : ((ShearToolSettingsPanel.FunctionSettingsPanel) panel).getComponents()) {
								// see if it is a slider
								if (c instanceof SliderWithValuePanel) {
									SliderWithValuePanel sliderPanel = (SliderWithValuePanel) c;
									sliderPanel.setValue(tool.getParameter(sliderPanel.getParameter()));
								}
							}
						}
						// The index is switched only after the sliders are filled, and nothing is
						// sent in between because autoChange is true.
						selectedToolAbsoluteIndex = tool.getAbsolutIndex();
						autoChange = false;
					}
				}
			});
	}


	@Override
	public void setListener(IToolViewEventListener listener) {
		this.controller = listener;
	}

	@Override
	public boolean isTiltrotatorToolSettings() {
		return false;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		return "tool.tabs.shear";
	}

	@Override
	public String getId() {
		return "tool.shear";
	}

	@Override
	public void setEnabled(Boolean state) {
		// autoChange keeps the zeroing below from being sent to the tool.
		autoChange = true;
		for (Component panel : getComponents()) {

			for (Component c : ((ShearToolSettingsPanel.FunctionSettingsPanel) panel).getComponents()) {
				// see if it is a slider
				if (c instanceof JPanel) {
					// Component 0 of a SliderWithValuePanel is its slider, since the slider is
					// added before the label.
					JSlider slider = (JSlider)((JPanel)c).getComponent(0);
					slider.setEnabled(state);
					// Disabling also resets each slider to 0. Enabling leaves the values as they
					// are until the next update.
					if(!state)
						slider.setValue(0);
				}
			}
		}
		autoChange = false;
	}

	@Override
	public void setLimit(int limit) {

		for (Component panel : getComponents()) {
			// Only component 0, the analog slider (parameter 15 or 19), is capped; the other three
			// keep their maximum of 100.
			Component c =	((ShearToolSettingsPanel.FunctionSettingsPanel) panel).getComponent(0);
			// see if it is a slider
			if (c instanceof SliderWithValuePanel) {
				SliderWithValuePanel sliderPanel = (SliderWithValuePanel) c;
				sliderPanel.setMaximum(limit);
			}
		}

	}

	/** Shows or hides the second shear panel.
	 */
	public void setShearEnabled(boolean enabled) {
		// Adding shear2 while it is already present is harmless, because Swing first removes a
		// component from its current parent.
		if (enabled)
			add(shear2, "cell 0 1,grow");
		else
			remove(shear2);
	}
}
