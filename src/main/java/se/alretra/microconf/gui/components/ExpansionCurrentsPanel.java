/*
 * Shows two live current readings side by side, each with its unit, plus a read-only
 * function-timer field in seconds, all in one MigLayout row. The model pushes values through
 * valueChanged, which takes one of two paths: when the PWM 5/6 crawler mode is unlocked in the
 * model it shows percent feedback for indexes 64 and 65, otherwise it shows masked milliamp
 * readings for the indexes held in crawlerParameterIndexes. Both paths feed a FunctionTimer, whose
 * events are posted to the Swing event queue to update the timer field. registerModel must run
 * before valueChanged, because that method reads the stored model, and label texts follow the type
 * set by setExpansion.
 */
package se.alretra.microconf.gui.components;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.machine.viewandcontroller.CrawlerPArameterIndexes;
import se.alretra.microconf.gui.machine.viewandcontroller.ExpansionSlashCrawlerCurrentCtrl;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.event.IListener;

/**
 * Panel to show current values for two expansion modules/feeders/crawlers.
 * 
 * The component is based on a MigLayout.
 * 
 * By default the panel is displaying current values for expansion modules/feeders.
 * You can use boolean parameter in the constructor to change it to crawlers.
 * 
 * If the use with for expansion modules/carousel/feeders, then you should also call
 * setExpansion() with the right type of expansion equipment.
 * 
 */
public class ExpansionCurrentsPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener {

	private static final long serialVersionUID = 7228677416464362309L;

	/** The component for the first expansion module/feeder/crawler. */
	private final JTextField expansion1Value;

	/** The component for the second expansion module/feeder/crawler. */
	private final JTextField expansion2Value;

	/** The component for the first expansion module/feeder/crawler. */
	private final JLabel expansion1Label;

	/** The component for the second expansion module/feeder/crawler. */
	private final JLabel expansion2Label;

	private final JLabel expansion1Unit;
	private final JLabel expansion2Unit;
	/**
	 * Expansion type set by setExpansion; it stays 0 until then, and languageChanged chooses label
	 * texts from it, handling 0, 1 and 2.
	 */
	private int type;

	private final JSeparator separator_1;

	private final JTextField timerValue;

	private final JLabel lblS;

	/**
	 * Receives the index and a derived value from every valueChanged path and reports back through
	 * the listener built in the constructor; it is given the set of indexes that count as
	 * feedback.
	 */
	private final FunctionTimer functionTimer;

	/**
	 * Left/right crawler current indexes chosen by the constructor flag; used by
	 * getRegistrationValues, the milliamp path of valueChanged and the default timer feedback set.
	 */
	CrawlerPArameterIndexes crawlerParameterIndexes;

	/** If true display crawlers current else expansion modules. */
	private final boolean isExpansionModuleCurrentDisplay;

	/**
	 * Null until registerModel stores it.
	 */
	private IModel model;

	private final boolean isPWM56Crawler;

	/** Constructor. 
	 * @param isExpansionModuleCurrentDisplay selects the crawler labels and parameter indexes
	 * @param isPWM56Crawler true to show PWM 5/6 crawler feedback in percent */

	public ExpansionCurrentsPanel(boolean isExpansionModuleCurrentDisplay, boolean isPWM56Crawler) {
		this.isExpansionModuleCurrentDisplay = isExpansionModuleCurrentDisplay;
		this.isPWM56Crawler = isPWM56Crawler;
		crawlerParameterIndexes = new CrawlerPArameterIndexes(isExpansionModuleCurrentDisplay);

		setLayout(new MigLayout("ins 0", "[right][40px,left][left][10px,center][right][40px,left][left][][][][40px][]", "[]"));

		expansion1Label = new JLabel();
		add(expansion1Label, "cell 0 0,alignx trailing");

		expansion1Value = new JTextField();
		expansion1Value.setEditable(false);
		add(expansion1Value, "cell 1 0,growx");
		expansion1Value.setColumns(10);

		expansion1Unit = new JLabel();
		add(expansion1Unit, "cell 2 0");

		JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		add(separator, "cell 3 0,alignx center,growy");

		expansion2Label = new JLabel();
		add(expansion2Label, "cell 4 0,alignx trailing");

		expansion2Value = new JTextField();
		expansion2Value.setSize(new Dimension(20, 6));
		expansion2Value.setEditable(false);
		add(expansion2Value, "cell 5 0,growx");
		expansion2Value.setColumns(10);

		expansion2Unit = new JLabel();
		add(expansion2Unit, "cell 6 0");

		// Runs once both labels and units exist, since languageChanged touches only those;
		// registering then keeps them current on later language switches.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);

		separator_1 = new JSeparator();
		separator_1.setOrientation(SwingConstants.VERTICAL);
		add(separator_1, "cell 8 0,alignx center,growy");

		// function timer display in seconds
		timerValue = new JTextField();
		timerValue.setText("0");
		timerValue.setEditable(false);
		timerValue.setColumns(10);
		add(timerValue, "cell 10 0,alignx left");

		lblS = new JLabel();
		lblS.setText("S");
		add(lblS, "cell 11 0");

		HashSet<Integer> timerFeedBackValues;

		// In PWM 5/6 mode the timer watches feedback indexes 64 and 65, otherwise the crawler left
		// and right current indexes.
		if (isPWM56Crawler) {
			timerFeedBackValues = new HashSet<Integer>(Arrays.asList((Integer.valueOf(64)), Integer.valueOf(65)));
		} else {
			timerFeedBackValues = new HashSet<Integer>(Arrays.asList((Integer.valueOf(crawlerParameterIndexes.LEFT_CRAWLER_CURRENT_VALUE)),
					Integer.valueOf(crawlerParameterIndexes.RIGHT_CRAWLER_CURRENT_VALUE)));
		}
		functionTimer = new FunctionTimer(new IListener() {

			@Override
			public void eventOccured(final Object event) {
				// The text update is posted to the Swing event queue so it runs on the event
				// thread; an event equal to the empty string leaves the field unchanged.
				EventQueue.invokeLater(new Runnable() {

					@Override
					public void run() {
						if (!event.equals("")) {
							timerValue.setText(event + "");
						}
					}

				});
			}
		}, timerFeedBackValues);
	}

	/** Set the type of expansion for this instance of the panel. */
	public void setExpansion(final int expansionType) {
		this.type = expansionType;
		// Refreshes the labels right away, because the texts depend on the new type.
		languageChanged(LanguageManager.getLanguage());
	}

	@Override
	public void registerModel(IModel model) {
		model.addListener(this);
		this.model = model;
	}

	/**
	 * Indexes this panel wants from the model, right before left.
	 */
	public int[] getRegistrationValues() {
		return new int[] { crawlerParameterIndexes.RIGHT_CRAWLER_CURRENT_VALUE, crawlerParameterIndexes.LEFT_CRAWLER_CURRENT_VALUE };
	}

	/**
	 * Converts a raw PWM 5/6 reading to 517 minus the reading, maps it through
	 * ExpansionSlashCrawlerCurrentCtrl, and shows the mapped value only when the converted value
	 * is beyond 30 in magnitude, else 0. Example: raw 400 gives 117 and its mapped value is shown;
	 * raw 500 gives 17 and 0 is shown. The returned magnitude of the mapped value ignores that
	 * dead band.
	 */
	private int updatePwm56CrawlerFeedBack(IModel model, int value, JTextField text) {
		value = (512 - (value - 5));
		int outputValue = ExpansionSlashCrawlerCurrentCtrl.mapCrawlerPwm56CurrentOutputvalue(value, model);
		if (Math.abs(value) > 30) {
			text.setText(String.valueOf(outputValue));
		} else {
			text.setText(String.valueOf(0));
		}
		return Math.abs(outputValue);
	}

	@Override
	public void valueChanged(int index, int value) {
		// In PWM 5/6 mode this branch always returns, so the milliamp path below is skipped;
		// readings are shown only when PWM 5 and PWM 6 are both enabled.
		if (modelLogic.crawlerPwm56Unlocked(model)) {
			boolean pwm5Enabled = model.getSubParameter(ParameterAbstraction.CAT_PWM_INFO.pwm5Enabled) != 0;
			boolean pwm6Enabled = model.getSubParameter(ParameterAbstraction.CAT_PWM_INFO.pwm6Enabled) != 0;

			if (pwm5Enabled && pwm6Enabled) {
				// A zero on either feedback index blanks both value fields and the timer field and
				// feeds the timer 0; the text the conversion call writes is overwritten right
				// after.
				if ((index == 64 || index == 65) && value == 0) {
					updatePwm56CrawlerFeedBack(model, value, expansion1Value);
					expansion1Value.setText("");
					expansion2Value.setText("");
					functionTimer.valueChanged(index, 0);
					timerValue.setText("");
					return;
				}

				if (index == 64) {
					int calculatedValue = updatePwm56CrawlerFeedBack(model, value, expansion1Value);
					// The timer gets the mapped magnitude times 100.
					functionTimer.valueChanged(index, calculatedValue * 100);
				}
				if (index == 65) {
					int calculatedValue = updatePwm56CrawlerFeedBack(model, value, expansion2Value);
					functionTimer.valueChanged(index, calculatedValue * 100);
				}
			}
			return;
		}

		if (index == crawlerParameterIndexes.LEFT_CRAWLER_CURRENT_VALUE) {
			// Bit 15 is masked off, so 0x80FA (33018) yields 250; readings of 100 or less show as
			// 0.
			int useValue = value & 0x7FFF;
			if (useValue > 100) {
				expansion1Value.setText(String.valueOf(useValue));
			} else {
				expansion1Value.setText(String.valueOf(0));
			}
		} else if (index == crawlerParameterIndexes.RIGHT_CRAWLER_CURRENT_VALUE) {
			int useValue = value & 0x7FFF;
			if (useValue > 100) {
				expansion2Value.setText(String.valueOf(useValue));
			} else {
				expansion2Value.setText(String.valueOf(0));
			}
		}

		// Runs for every index on this path, not only the two current indexes, and passes only
		// bits 8 to 14: 1000 (0x3E8) gives 0x300 = 768, while 250 gives 0.
		functionTimer.valueChanged(index, value & 0x7F00);
	}

	@Override
	public void parameterChanged(int paramIndex, final int value) {
	}

	@Override
	public void alarmChanged(final Alarm changedAlarm) {
	}

	@Override
	public void languageChanged(final StringManager stringMgr) {
		// Crawler display or type 0 uses the left/right crawler strings, and type 1 then replaces
		// them with PWM 7/8; otherwise type 1 shows PWM 3/4 and type 2 the wheel-current string
		// with PWM 4. Any other type leaves the previous texts in place.
		if (type == 0 || isExpansionModuleCurrentDisplay) {
			expansion1Label.setText(stringMgr.getString("machine.crawler.left"));
			expansion2Label.setText(stringMgr.getString("machine.crawler.right"));
			if (type == 1) {
				expansion1Label.setText("PWM 7");
				expansion2Label.setText("PWM 8");
			}
		} else if (type == 1) {
			expansion1Label.setText("PWM 3");
			expansion2Label.setText("PWM 4");
		} else if (type == 2) {
			expansion1Label.setText(stringMgr.getString("machine.wheel.current"));
			expansion2Label.setText("PWM 4");
		}
		// The unit depends only on the PWM 5/6 flag, not on the expansion type.
		if (isPWM56Crawler) {
			expansion1Unit.setText("%");
			expansion2Unit.setText("%");
		} else {
			expansion1Unit.setText("mA");
			expansion2Unit.setText("mA");
		}
	}

}
