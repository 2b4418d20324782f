/*
 * Edits a crawler or expansion module's sensitivity settings: two break-point graphs, for
 * direction and rotation, and a pair of ramp-time sliders drawn as a rising and a falling ramp
 * curve, with a currents panel below. Model parameter changes arrive through parameterChanged and
 * are pushed into the graphs, text fields and sliders. Drags on the graphs and slider moves flow
 * back to the model through setParameter. The stored Y break shift is inverted, so the panel shows
 * 100 minus the stored value and writes back 100 minus the shown one. A variant type, chosen from
 * unlocked features in checkExpansionType, decides which graphs show, the border titles and the
 * tab title key. registerModel must come before init, and the tab listener must be set before
 * init, or before the type-related parameters change, since checkExpansionType calls it.
 */
package se.alretra.microconf.gui.machine.viewandcontroller;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.Config;
import se.alretra.microconf.gui.components.BreakGraphPanel;
import se.alretra.microconf.gui.components.ExpansionCurrentsPanel;
import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.GraphPanel;
import se.alretra.microconf.gui.components.GraphSeries;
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

public class ExpansionSlashCrawlerSensitivityCtrl  extends JPanel implements 
                                                                                                        LanguageManager.ILanguageListener,
                                                                                                        IModelListener, 
                                                                                                        ValueSlider.Listener,
                                                                                                        BreakGraphPanel.IListener,
                                                                                                        IView,
                                                                                                        IViewController,
                                                                                                        IHideableTabController {
	private static final long serialVersionUID = -57566734864640835L;
	/**
	 * Variant codes kept in type. Because type starts at 0, a fresh panel counts as CRAWLER_TYPE,
	 * and setExpansionType(CRAWLER_TYPE) does nothing until another type has been set.
	 */
	private static final int CRAWLER_TYPE = 0;
	private static final int EXPANSION2_ONLY_TYPE = 2;
	private static final int EXPANSION_NORMAL_TYPE = 1;
	private IModel model;
	private final JPanel breakDirPanel;
	private final JPanel breakRotPanel;
	private final JPanel rampPanel;
	private final JTextField breakDirXValue;
	private final JTextField breakDirYValue;
	private final JTextField breakRotXValue;
	private final JTextField breakRotYValue;
	private final BreakGraphPanel breakDirGraph;
	private final BreakGraphPanel breakRotGraph;
	private final ValueSlider upRampSlider;
	private final ValueSlider downRampSlider;
	private final GraphSeries upRampSeries;
	private final GraphSeries downRampSeries;
	/**
	 * Movable middle points of the two ramp series. Their x follows the slider values, while their
	 * y stays at the plateau height of 1100 set in the constructor.
	 */
	private final Point upRampPoint;
	private final Point downRampPoint;
	private final TitledBorder titleABorder;
	private final TitledBorder titleBBorder;
	private final TitledBorder titleRampBorder;
	private int type;
	private final ExpansionCurrentsPanel currentsPanel;
	private IViewController.IViewShowOrHideThisTabListener listener;
	/**
	 * Fixed id passed to the tab listener when it is first set; getId computes its own value from
	 * the flags.
	 */
	private final String id;
	/**
	 * Parameter index set picked by the isExpansionSettings flag; the model indexes read and
	 * written by name here come from it.
	 */
	private final CrawlerPArameterIndexes crawleraArameterIndexes;
	private final boolean isExpansionSettings;
	private final boolean isPWM56Crawler;

	public ExpansionSlashCrawlerSensitivityCtrl(GlassPane overlay, boolean isExpansionModuleCrawlerSettings, boolean isPWM56Crawler) {
		this.isExpansionSettings = isExpansionModuleCrawlerSettings;
		crawleraArameterIndexes = new CrawlerPArameterIndexes(isExpansionModuleCrawlerSettings);
		this.id = "expansion_extra";
		this.isPWM56Crawler = isPWM56Crawler;
		// Two growing columns hold the direction and rotation panels on the first row; the ramp
		// panel and the currents panel each span both columns on the rows below.
		setLayout(new MigLayout("", "[grow][grow]", "[grow 75][grow][]"));
		breakDirPanel = new JPanel();
		titleABorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		breakDirPanel.setBorder(titleABorder);
		add(breakDirPanel, "cell 0 0,grow");
		breakDirPanel.setLayout(new MigLayout("", "[grow,fill][30px,center]", "[grow][][][][][grow]"));
		breakDirGraph = new BreakGraphPanel();
		breakDirPanel.add(breakDirGraph, "cell 0 0 1 6,grow");
		breakDirGraph.setMarkType(false, true, Color.RED,
				new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 1, 0 }, 1));
		JLabel breakDirXLabel = new JLabel("X"); //$NON-NLS-1$
		breakDirPanel.add(breakDirXLabel, "cell 1 1");
		// Read-only: the X and Y fields change only through the graph or the model.
		breakDirXValue = new JTextField();
		breakDirXValue.setEditable(false);
		breakDirPanel.add(breakDirXValue, "cell 1 2,alignx center");
		breakDirXValue.setColumns(4);
		JLabel breakDirYLabel = new JLabel("Y"); //$NON-NLS-1$
		breakDirPanel.add(breakDirYLabel, "cell 1 3");
		breakDirYValue = new JTextField();
		breakDirYValue.setEditable(false);
		breakDirPanel.add(breakDirYValue, "cell 1 4,alignx center");
		breakDirYValue.setColumns(4);
		breakRotPanel = new JPanel();
		titleBBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		breakRotPanel.setBorder(titleBBorder);
		add(breakRotPanel, "cell 1 0,grow");
		breakRotPanel.setLayout(new MigLayout("", "[30px,center][grow,fill]", "[grow][][][][][grow]"));
		breakRotGraph = new BreakGraphPanel();
		breakRotPanel.add(breakRotGraph, "cell 1 0 1 6,grow");
		breakRotGraph.setMarkType(false, true, Color.RED,
				new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 1, 0 }, 1));
		JLabel breakRotXLabel = new JLabel("X"); //$NON-NLS-1$
		breakRotPanel.add(breakRotXLabel, "cell 0 1");
		breakRotXValue = new JTextField();
		breakRotXValue.setEditable(false);
		breakRotPanel.add(breakRotXValue, "cell 0 2,alignx center");
		breakRotXValue.setColumns(4);
		JLabel breakRotYLabel = new JLabel("Y"); //$NON-NLS-1$
		breakRotPanel.add(breakRotYLabel, "cell 0 3");
		breakRotYValue = new JTextField();
		breakRotYValue.setEditable(false);
		breakRotPanel.add(breakRotYValue, "cell 0 4,alignx center");
		breakRotYValue.setColumns(4);

		rampPanel = new JPanel();
		titleRampBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null,
				null);
		rampPanel.setBorder(titleRampBorder);
		add(rampPanel, "cell 0 1 2 1,grow");
		rampPanel.setLayout(
				new MigLayout("", "[60px,right][360px,fill][grow,center][360px,fill][60px,left]", "[grow,fill][]"));

		GraphPanel rampGraph = new GraphPanel();
		rampPanel.add(rampGraph, "cell 0 0 5 1,growx,aligny top");
		rampGraph.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		// Both ramp series share a 1200 by 1200 space. The up ramp runs from (0,100) to (100,100),
		// then up to upRampPoint and on to (600,1100). The down ramp mirrors it, from (600,1100)
		// through downRampPoint and (1100,100) to (1200,100).
		upRampSeries = new GraphSeries(new Point(1200, 1200), Config.ALRETRA_RED, 2);
		upRampSeries.setStartPoint(new Point(0, 100));
		upRampSeries.setEndPoint(new Point(600, 1100));
		upRampSeries.addPoint(new Point(100, 100));
		// Starts at x 500, the value calculateRampPoint gives for an 800 ms up ramp.
		upRampPoint = new Point(500, 1100);
		upRampSeries.addPoint(upRampPoint);

		downRampSeries = new GraphSeries(new Point(1200, 1200), Config.ALRETRA_GREEN, 2);
		downRampSeries.setStartPoint(new Point(600, 1100));
		downRampSeries.setEndPoint(new Point(1200, 100));
		// Starts at x 700, the value calculateRampPoint gives for an 800 ms down ramp.
		downRampPoint = new Point(700, 1100);
		downRampSeries.addPoint(downRampPoint);
		downRampSeries.addPoint(new Point(1100, 100));

		rampGraph.addSeries(upRampSeries);
		rampGraph.addSeries(downRampSeries);

		JLabel lblUp = new JLabel("Up"); //$NON-NLS-1$
		rampPanel.add(lblUp, "cell 0 1");

		// Both sliders span 0 to 800 ms, which calculateRampPoint maps to half as many graph
		// units.
		upRampSlider = new ValueSlider(null, 0, 800, "ms", false);
		upRampSlider.addValueListener(this);
		rampPanel.add(upRampSlider, "cell 1 1");

		JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		rampPanel.add(separator, "cell 2 1,alignx center,growy");

		downRampSlider = new ValueSlider(null, 0, 800, "ms", true);
		downRampSlider.addValueListener(this);
		rampPanel.add(downRampSlider, "cell 3 1");

		JLabel lblDown = new JLabel("Down"); //$NON-NLS-1$
		rampPanel.add(lblDown, "cell 4 1");
		breakDirGraph.addListener(this);
		breakRotGraph.addListener(this);
		currentsPanel = new ExpansionCurrentsPanel(isExpansionModuleCrawlerSettings, isPWM56Crawler);
		add(currentsPanel, "cell 0 2 2 1,alignx center,growy");
		// Sets the border titles at once, since the borders were created with empty titles.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	/**
	 * Acts only when the type really changes, so repeated checks from parameterChanged do not redo
	 * visibility or titles; the currents panel and the border titles follow the new type.
	 */
	public void setExpansionType(int expansionType) {
		if (type != expansionType) {
			type = expansionType;
			switch (type) {
			case CRAWLER_TYPE:
				unblockLeft();
				break;
			case EXPANSION_NORMAL_TYPE:
				unblockLeft();
				break;
			// Only this type hides the direction panel.
			case EXPANSION2_ONLY_TYPE:
				blockLeft();
				break;
			default:
				break;
			}
			currentsPanel.setExpansion(expansionType);
			languageChanged(LanguageManager.getLanguage());
		}
	}

	public void blockLeft() {
		breakDirPanel.setVisible(false);
	}

	public void unblockLeft() {
		breakDirPanel.setVisible(true);
	}

	@Override
	public void registerModel(IModel newModel) {
		// Hands the same model to the currents panel before this panel starts listening.
		this.model = newModel;
		currentsPanel.registerModel(newModel);
		newModel.addListener(this);
	}

	@Override
	public int[] getRegistrationValues() {
		// Lists the packed function output value, which valueChanged decodes, and the left and
		// right crawler current values.
		return new int[] { crawleraArameterIndexes.CRAWLER_FUNCTION_OUPUTS, crawleraArameterIndexes.LEFT_CRAWLER_CURRENT_VALUE, crawleraArameterIndexes.RIGHT_CRAWLER_CURRENT_VALUE };
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		// Titles depend on type, which is why setExpansionType calls this again after switching.
		if (type == CRAWLER_TYPE) {
			titleABorder.setTitle(stringMgr.getString("machine.crawler.breakdir")); //$NON-NLS-1$
			titleBBorder.setTitle(stringMgr.getString("machine.crawler.breakrot")); //$NON-NLS-1$
		} else {
			if (isExpansionSettings) {
				titleABorder.setTitle(stringMgr.getString("machine.em.expansion.breaka")); //$NON-NLS-1$
				titleBBorder.setTitle(stringMgr.getString("machine.em.expansion.breakb")); //$NON-NLS-1$
			} else {
				titleABorder.setTitle(stringMgr.getString("machine.expansion.breaka")); //$NON-NLS-1$
				titleBBorder.setTitle(stringMgr.getString("machine.expansion.breakb")); //$NON-NLS-1$
			}
		}
		titleRampBorder.setTitle(stringMgr.getString("machine.expansion.ramps")); //$NON-NLS-1$
		
	}

	@Override
	public void parameterChanged(int index, int value) {
		// Each branch mirrors what init does for one index, so a model update looks the same as a
		// fresh load.
		if (index == crawleraArameterIndexes.CRAWLER_RAMP_UP_TIME) {
			upRampSlider.setValue(value);
			upRampPoint.setLocation(calculateRampPoint(upRampSlider, value));
			upRampSeries.changePoint();
		} else if (index == crawleraArameterIndexes.CRAWLER_RAMP_DOWN_TIME) {
			downRampSlider.setValue(value);
			downRampPoint.setLocation(calculateRampPoint(downRampSlider, value));
			downRampSeries.changePoint();
		} else if (index == crawleraArameterIndexes.CRAWLER_ROTATION_LINEAR_X_SHIFT) {
			breakRotXValue.setText(String.valueOf(value));
			breakRotGraph.setBreakPointX(value);
		} else if (index == crawleraArameterIndexes.CRAWLER_ROTATION_LINEAR_Y_SHIFT) {
			// Stored Y shift is inverted for display: a stored 30 shows as 70 in both the field
			// and the graph.
			breakRotYValue.setText(String.valueOf(100 - value));
			breakRotGraph.setBreakPointY(100 - value);
		} else if (index == crawleraArameterIndexes.CRAWLER_DIRECTION_LINEAR_X_SHIFT) {
			breakDirXValue.setText(String.valueOf(value));
			breakDirGraph.setBreakPointX(value);
		} else if (index == crawleraArameterIndexes.CRAWLER_DIRECTION_LINEAR_Y_SHIFT) {
			breakDirYValue.setText(String.valueOf(100 - value));
			breakDirGraph.setBreakPointY(100 - value);
		} else if (index == 56 || index == 57 || index == 58 || index == 59 || index == 60 || index == 221) {
			checkExpansionType();
		}
	}

	/**
	 * Module settings only choose between crawler and normal expansion. Otherwise a crawler or
	 * PWM56 crawler unlock wins over a wheel unlock, and a wheel unlock gives the type that hides
	 * the direction graph.
	 */
	private void checkExpansionType() {
		if (isExpansionSettings) {
			if (modelLogic.crawlerExpansionModuleUnlocked(model)) {
				setExpansionType(CRAWLER_TYPE);
			} else {
				setExpansionType(EXPANSION_NORMAL_TYPE);
			}
		} else {
			if (modelLogic.crawlerUnlocked(model) || modelLogic.crawlerPwm56Unlocked(model)) {
				setExpansionType(CRAWLER_TYPE);
			} else if (modelLogic.wheelUnlocked(model)) {
				setExpansionType(EXPANSION2_ONLY_TYPE);
			} else {
				setExpansionType(EXPANSION_NORMAL_TYPE);
			}
		}
		// Then tells the tab listener whether to show this tab, using the PWM56 check for a PWM56
		// crawler panel; the listener must already be set.
		if (!isExpansionSettings) {
			if (isPWM56Crawler) {
				listener.showMe(this.getId(), modelLogic.crawlerPwm56Unlocked(model));
			} else {
				listener.showMe(this.getId(), modelLogic.showExpansionSlashCrawlerTab(model));
			}
		} else {
			listener.showMe(this.getId(), modelLogic.showEMCrawlerSlachExpansionTab(model));
		}
	}

	@Override
	public void valueChanged(int index, int value) {
		// The packed output holds direction in the high byte and rotation in the low byte, each 0
		// to 255, scaled to the graphs' 0 to 100 range by dividing by 2.55.
		if (index == crawleraArameterIndexes.CRAWLER_FUNCTION_OUPUTS) {
			float conversionFactor = 255f / 100f;
			float dir = (((value >> 8) & 0xFF) / conversionFactor);
			float rot = ((value & 0x00FF) / conversionFactor);
			// The cast truncates: 0x80FF gives 128 / 2.55 = 50.19, marked at 50, and 255 / 2.55 =
			// 100.
			breakDirGraph.setYMarkPoint((int) dir);
			breakRotGraph.setYMarkPoint((int) rot);
		}
	}

	@Override
	public void valueChanged(ValueSlider slider, int value, boolean sendToSystem) {
		// The curve always follows the slider, but the model is written only when sendToSystem is
		// true.
		if (slider == upRampSlider) {
			upRampPoint.setLocation(calculateRampPoint(slider, value));
			upRampSeries.changePoint();
			if (sendToSystem) {
				model.setParameter(crawleraArameterIndexes.CRAWLER_RAMP_UP_TIME, value, true);
			}
		} else if (slider == downRampSlider) {
			downRampPoint.setLocation(calculateRampPoint(slider, value));
			downRampSeries.changePoint();
			if (sendToSystem) {
				model.setParameter(crawleraArameterIndexes.CRAWLER_RAMP_DOWN_TIME, value, true);
			}
		}
	}

	@Override
	public void valueChanged(BreakGraphPanel source, Point p, boolean mouseReleased) {
		// The text fields track the drag live, but the model is written only on mouse release. X
		// is stored as is and Y inverted back, so a shown 70 is stored as 30.
		if (source == breakDirGraph) {
			breakDirXValue.setText(String.valueOf(p.x));
			breakDirYValue.setText(String.valueOf(p.y));
			if (mouseReleased) {
				model.setParameter(crawleraArameterIndexes.CRAWLER_DIRECTION_LINEAR_X_SHIFT, p.x, true);
				model.setParameter(crawleraArameterIndexes.CRAWLER_DIRECTION_LINEAR_Y_SHIFT, 100 - p.y, true);
			}
		} else if (source == breakRotGraph) {
			breakRotXValue.setText(String.valueOf(p.x));
			breakRotYValue.setText(String.valueOf(p.y));
			if (mouseReleased) {
				model.setParameter(crawleraArameterIndexes.CRAWLER_ROTATION_LINEAR_X_SHIFT, p.x, true);
				model.setParameter(crawleraArameterIndexes.CRAWLER_ROTATION_LINEAR_Y_SHIFT, 100 - p.y, true);
			}
		}
	}

	/**
	 * Keeps the point's current y and maps the time to x. The up point moves from 100 at 0 ms to
	 * 500 at 800 ms, and the down point from 1100 at 0 ms to 700 at 800 ms, so a longer time gives
	 * a gentler slope. Integer division drops odd halves, so 301 ms gives x 250. Any other slider
	 * gets (0,0).
	 */
	private Point calculateRampPoint(ValueSlider slider, int value) {
		Point p = new Point();
		if (slider == upRampSlider) {
			p.y = upRampPoint.y;
			p.x = 100 + value / 2;
		} else if (slider == downRampSlider) {
			p.y = downRampPoint.y;
			p.x = 700 + (800 - value) / 2;
		}
		return p;
	}

	@Override
	public void init() {
		// Needs a registered model. Loads each parameter the same way parameterChanged does, then
		// settles type and tab visibility.
		int rampTime = model.getParameter(crawleraArameterIndexes.CRAWLER_RAMP_UP_TIME);
		upRampSlider.setValue(rampTime);
		upRampPoint.setLocation(calculateRampPoint(upRampSlider, rampTime));
		upRampSeries.changePoint();
		rampTime = model.getParameter(crawleraArameterIndexes.CRAWLER_RAMP_DOWN_TIME);
		downRampSlider.setValue(rampTime);
		downRampPoint.setLocation(calculateRampPoint(downRampSlider, rampTime));
		downRampSeries.changePoint();
		int breakPos = model.getParameter(crawleraArameterIndexes.CRAWLER_ROTATION_LINEAR_X_SHIFT);
		breakRotXValue.setText(String.valueOf(breakPos));
		breakRotGraph.setBreakPointX(breakPos);
		breakPos = 100 - model.getParameter(crawleraArameterIndexes.CRAWLER_ROTATION_LINEAR_Y_SHIFT);
		breakRotYValue.setText(String.valueOf(breakPos));
		breakRotGraph.setBreakPointY(breakPos);
		breakPos = model.getParameter(crawleraArameterIndexes.CRAWLER_DIRECTION_LINEAR_X_SHIFT);
		breakDirXValue.setText(String.valueOf(breakPos));
		breakDirGraph.setBreakPointX(breakPos);
		breakPos = 100 - model.getParameter(crawleraArameterIndexes.CRAWLER_DIRECTION_LINEAR_Y_SHIFT);
		breakDirYValue.setText(String.valueOf(breakPos));
		breakDirGraph.setBreakPointY(breakPos);
		checkExpansionType();
	}

	@Override
	public void setView(IView view) {
	}

	@Override
	public void setViewShowOrHideThisTabListener(IViewShowOrHideThisTabListener listener) {
		this.listener = listener;
		// Hides the tab at once under the fixed id until a check decides otherwise.
		listener.showMe(id, false);
	}

	@Override
	public void alarmChanged(Alarm alarm) {
	}

	@Override
	public String getTitle() {
		// Returns a language key, not translated text. Module settings test type != CRAWLER_TYPE,
		// while plain settings test type == CRAWLER_TYPE.
		if (isExpansionSettings) {
			if (type != CRAWLER_TYPE) {
				return "machine.tabs.em_expansion_extra"; //$NON-NLS-1$
			} else {
				return "machine.tabs.em_crawler_extra"; //$NON-NLS-1$
			}
		} else {
			if (type == CRAWLER_TYPE) {
				return "machine.tabs.crawler_extra"; //$NON-NLS-1$
			} else {
				return "machine.tabs.boom_extra"; //$NON-NLS-1$
			}
		}
	}

	@Override
	public void reset() {
		
	}

	@Override
	public boolean isHideableTabVisible() {
		// Here the PWM56 flag is checked before the module-settings flag.
		if (isPWM56Crawler) {
			return modelLogic.crawlerPwm56Unlocked(model);
		}
		if (!isExpansionSettings) {
			return modelLogic.showExpansionSlashCrawlerTab(model);
		} else {
			return modelLogic.showEMCrawlerSlachExpansionTab(model);
		}
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getId() {
		// PWM56 takes precedence over module settings in choosing the id.
		if (isPWM56Crawler) {
			return "pwm56_expansion_extra";
		}
		if (isExpansionSettings) {
			return "em_expansion_extra";
		} else {
			return "expansion_extra";
		}
	}
}
