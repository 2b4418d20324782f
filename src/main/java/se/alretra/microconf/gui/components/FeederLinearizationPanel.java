/*
 * Edits a ten-point feeder linearization curve and draws it against a straight dashed reference
 * line. Each point has a vertical slider, an LED indicator and a read-only percent field in its
 * own layout column, and the three maps keyed 0-9 tie these to model parameters 127-136. Slider
 * moves redraw the curve and, when flagged to send, write the parameter; parameter changes from
 * the model move the slider and redraw. Parameter 21 is the maximum the graph is rebuilt from,
 * while model value 63 marks a point on the curve and value 39 lights the LEDs. A model must be
 * registered before initCurrentValues or any redraw, since both read it.
 */
package se.alretra.microconf.gui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.Config;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * Panel for feeder linearization settings.
 * This panel is pretty complex.
 * Consists of a graph, 10 sliders, 10 radio/light buttons, and 10 text fields.
 */
public class FeederLinearizationPanel extends JPanel
		implements LanguageManager.ILanguageListener, IModelListener, MicroSlider.IListener {
	private static final long serialVersionUID = -9148594736468531648L;
	/**
	 * Off and on images for the LED indicators, loaded once from the classpath and shared by all
	 * instances.
	 */
	private static Icon unselectedIcon = new ImageIcon(
			FeederLinearizationPanel.class
					.getResource("/se/alretra/microconf/images/digital-off.png"));
	private static Icon selectedIcon = new ImageIcon(
			FeederLinearizationPanel.class
					.getResource("/se/alretra/microconf/images/digital-on.png"));
	private IModel model;
	private final GraphPanel graph;
	/**
	 * Dashed diagonal from (0,0) to (max,max) carrying four threshold marks; null until
	 * reinitializeSeries runs.
	 */
	private GraphSeries origin;
	/**
	 * Curve built from the slider values; null until reinitializeSeries runs, and
	 * recalculateSeries does nothing while it is null.
	 */
	private GraphSeries series;
	private final Map<Integer, MicroSlider> sliders = new HashMap<Integer, MicroSlider>();
	private final Map<Integer, LedRadioButton> indicators = new HashMap<Integer, LedRadioButton>();
	private final Map<Integer, JTextField> values = new HashMap<Integer, JTextField>();
	private final JButton btnReset;

	public FeederLinearizationPanel() {
		// Column 0 holds the percent scale and columns 1-10 one point each; rows are graph, LEDs,
		// sliders at 100px, value fields and the reset button.
		setLayout(new MigLayout("ins 0",
				"[][grow][grow][grow][grow][grow][grow][grow][grow][grow][grow]",
				"[grow][][100px][][]"));

		graph = new GraphPanel();
		try {
			graph.setBackgroundImage(
					FeederLinearizationPanel.class.getResource(
							"/se/alretra/microconf/images/bg-linearization.png"),
					0, 0);
		} catch (IOException e) {
			MicroLogger.getLogger().warning("Cannot find linearization-background image.");
		}
		graph.setPadding(10);
		add(graph, "cell 0 0 11 1,grow");

		JPanel labels = new JPanel();
		add(labels, "cell 0 2,growy");
		labels.setLayout(new MigLayout("ins 0,gap 0", "[right]", "[][grow][]"));

		JLabel topLabel = new JLabel("+95%");
		labels.add(topLabel, "cell 0 0,aligny top");

		JLabel midLabel = new JLabel("0%");
		labels.add(midLabel, "cell 0 1");

		JLabel bottomLabel = new JLabel("-95%");
		labels.add(bottomLabel, "cell 0 2,aligny bottom");

		for (int i = 0; i < 10; ++i) {
			initLinearSection(i);
		}

		btnReset = new JButton("Reset");
		// Moves every slider back to 100, the 0% position.
		btnReset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				for (MicroSlider s : sliders.values()) {
					s.setValue(100);
				}
			}
		});
		add(btnReset, "cell 0 4 11 1,alignx center");

		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	/**
	 * Init GUI components for one out of the 10 linearization points.
	 * 
	 * @param i
	 *            Index (0-9) of the linearization point.
	 */
	private void initLinearSection(final int i) {
		MicroSlider slider = new MicroSlider();
		sliders.put(i, slider);
		slider.setOrientation(SwingConstants.VERTICAL);
		// Range 5-195 with 100 as the neutral point, matching the -95% and +95% scale labels.
		slider.setMinimum(100 - 95);
		slider.setMaximum(100 + 95);
		slider.addValueListener(this);
		add(slider, "cell " + (i + 1) + " 2,alignx center");

		LedRadioButton indicator = new LedRadioButton(null, unselectedIcon,
				selectedIcon);
		indicators.put(i, indicator);
		add(indicator, "cell " + (i + 1) + " 1,alignx center");

		JTextField value = new JTextField();
		values.put(i, value);
		add(value, "cell " + (i + 1) + " 3,alignx center");
		value.setColumns(4);
		value.setEditable(false);
	}

	@Override
	public void registerModel(final IModel newModel) {
		model = newModel;
		newModel.addListener(this);
	}

	public int[] getRegistrationValues() {
		return null;
	}

	@Override
	public void languageChanged(final StringManager stringMgr) {
	}

	@Override
	public void parameterChanged(final int paramIndex, final int value) {
		// Threshold marks use the same slot, color and flag per parameter as reinitializeSeries,
		// and are skipped until the reference series exists.
		switch (paramIndex) {
		case 21:
			reinitializeSeries();
			break;
		case 40:
			if (origin != null) {
				origin.markCustomX(1, value, Color.BLUE, false);
			}
			break;
		case 41:
			if (origin != null) {
				origin.markCustomX(0, value, Color.BLUE, true);
			}
			break;
		case 44:
			if (origin != null) {
				origin.markCustomX(3, value, Color.RED, false);
			}
			break;
		case 45:
			if (origin != null) {
				origin.markCustomX(2, value, Color.RED, true);
			}
			break;
		case 127:
		case 128:
		case 129:
		case 130:
		case 131:
		case 132:
		case 133:
		case 134:
		case 135:
		case 136:
			// Parameters 127-136 map to slider keys 0-9, so 130 updates the fourth point.
			sliders.get(paramIndex - 127)
					.setValue(value);
			values.get(paramIndex - 127)
					.setText(formatValue(value));
			recalculateSeries();
			break;
		}
	}

	@Override
	public void valueChanged(final int valueIndex, final int value) {
		if (valueIndex == 63) {
			if (series != null) {
				series.markXPoint(value);
			}
		} else if (valueIndex == 39) {
			for (Map.Entry<Integer, LedRadioButton> e : indicators.entrySet()) {
				// Lights every LED whose key is at most the value: 3 lights keys 0-3, 0 lights
				// only key 0, and a negative value lights none.
				e.getValue().setSelected(value >= e.getKey());
			}
		}
	}

	@Override
	public void alarmChanged(final Alarm changedAlarm) {
		// No alarms to handle here
	}

	/**
	 * Read out all 10 values from the model and set them in this GUI panel.
	 */
	public void initCurrentValues() {
		// Sliders are loaded before the graph is rebuilt so recalculateSeries reads the new
		// values.
		for (Map.Entry<Integer, MicroSlider> e : sliders.entrySet()) {
			e.getValue().setValue(
					model.getParameter(127 + e.getKey()));
		}
		reinitializeSeries();
	}

	@Override
	public void valueChanged(final MicroSlider source,
			final int value,
			final boolean sendToSystem) {
		// Redraws first, even when the value is not sent, since the curve reads every slider.
		recalculateSeries();

		// Display the new value
		for (Map.Entry<Integer, MicroSlider> e : sliders.entrySet()) {
			if (e.getValue() == source) {
				values.get(e.getKey()).setText(formatValue(value));
			}
		}

		// With sendToSystem false only the display changes and the model is not written.
		if (!sendToSystem) {
			return;
		}

		// Send the new value to the model
		for (Map.Entry<Integer, MicroSlider> e : sliders.entrySet()) {
			if (source == e.getValue()) {
				model.setParameter(127 + e.getKey(), value, true);
			}
		}
	}

	/**
	 * Format the value for displaying in the GUI text fields.
	 * 
	 * @return Formated value
	 */
	private String formatValue(final int value) {
		// Shows the offset from 100 with a percent sign: 130 gives 30%, 5 gives -95%.
		return String.format("%2d%%", value - 100);
	}

	/**
	 * Re-init the graph chart.
	 * Should be called when the maximum input valued changes. The maximum input
	 * value defines the length of the X axis.
	 */
	private void reinitializeSeries() {
		int maxCurrent = model.getParameter(21);

		// Old series are removed before new ones are added so repeated rebuilds do not leave
		// earlier copies on the graph.
		if (origin != null) {
			graph.removeSeries(origin);
		}
		origin = new GraphSeries(new Point(maxCurrent, maxCurrent));
		origin.setStartPoint(new Point(0, 0));
		origin.addPoint(new Point(0, 0));
		origin.addPoint(new Point(maxCurrent, maxCurrent));
		origin.setEndPoint(new Point(maxCurrent, maxCurrent));
		origin.setColor(Config.ALRETRA_GREEN);
		origin.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 1, new float[] { 2, 2 }, 2));
		graph.addSeries(origin);

		if (series != null) {
			graph.removeSeries(series);
		}
		series = new GraphSeries(new Point(maxCurrent, maxCurrent),
				Config.ALRETRA_RED);
		series.markType(false, true, Color.DARK_GRAY, new BasicStroke(1,
				BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER,
				1,
				new float[] { 1, 1 },
				1));
		graph.addSeries(series);

		// Slots 0-3 take parameters 41, 40, 45 and 44; parameterChanged later updates the same
		// slots.
		origin.markCustomX(0, model.getParameter(41), Color.BLUE, true);
		origin.markCustomX(1, model.getParameter(40), Color.BLUE, false);
		origin.markCustomX(2, model.getParameter(45), Color.RED, true);
		origin.markCustomX(3, model.getParameter(44), Color.RED, false);

		recalculateSeries();
	}

	/**
	 * Recalculate the right part of the S shape.
	 */
	private void recalculateSeries() {
		int max = model.getParameter(21);
		// Each point covers a tenth of the maximum; a maximum below 10 gives step 0, and the curve
		// is then left as it was.
		int steps = max / 10;

		if (series == null || steps < 1) {
			return;
		}

		series.clear();
		series.addPoint(new Point(0, 0));

		int value = 0;
		// Each slider adds step*value/100 to a running sum clamped at max, so 100 on every slider
		// reproduces the diagonal: with max 1000 the points run (100,100) to (1000,1000), while
		// 150 everywhere reaches 1000 at the seventh point and stays there. The last x is
		// 10*steps, below max when max is not a multiple of 10, so max 1005 ends at 1000.
		for (int i = 1; i <= 10; ++i) {
			value += calculateValue(steps, sliders.get(i - 1).getValue());
			if (value > max) {
				value = max;
			}
			if (i == 10) {
				series.setEndPoint(new Point(i * steps, value));
			} else {
				series.addPoint(new Point(i * steps, value));
			}
		}
	}

	/**
	 * Calculate one point on the right part of the S shape.
	 */
	private int calculateValue(final int step, final int value) {
		// Float product truncated toward zero: step 33 with value 5 gives 1.
		return (int) ((float) step * value / 100f);
	}

}
