/*
 * Swing tab that shows and edits wheel machine parameters: a break-direction point on a draggable
 * graph, and up/down ramp times packed into one parameter and drawn as a trapezoid. Values come in
 * from the model through init and parameterChanged, and go out when the slider and graph callbacks
 * call model.setParameter. Each ramp series holds a Point that is moved in place with setLocation,
 * followed by a changePoint call. registerModel has to run before init, the callbacks or parameter
 * 58 arrive, because they all use model. Parameter 58 also needs the show/hide listener to be set
 * first.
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

public class WheelExtraCtrl extends JPanel implements LanguageManager.ILanguageListener,IModelListener,ValueSlider.Listener,BreakGraphPanel.IListener,IView,IViewController,IHideableTabController{

	private static final long serialVersionUID = 3182138334865790114L;

	private IModel model;
	private final JTextField breakDirXValue;
	private final JTextField breakDirYValue;
	private final BreakGraphPanel breakDirGraph;
	private final ValueSlider upRampSlider; 
	private final ValueSlider downRampSlider; 
	private final GraphSeries upRampSeries; 
	private final GraphSeries downRampSeries; 
	/**
	 * These exact Point instances are added to the series, so moving them with setLocation moves
	 * the series vertex without rebuilding the series.
	 */
	private final Point upRampPoint;
	private final Point downRampPoint;
	private final TitledBorder titleABorder;
	private final TitledBorder titleRampBorder;
	private final ExpansionCurrentsPanel currentsPanel;
	private IViewController.IViewShowOrHideThisTabListener listener;
	private final String id;

	@SuppressWarnings("unused")
	public WheelExtraCtrl(GlassPane overlay){
		id = "wheel_extra";
		setLayout(new MigLayout("", "[grow][grow]", "[grow 75][grow][]"));

		JPanel breakDirPanel = new JPanel();
		titleABorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		breakDirPanel.setBorder(titleABorder);
		add(breakDirPanel, "cell 0 0,grow");
		breakDirPanel.setLayout(new MigLayout("", "[grow,fill][30px,center]", "[grow][][][][][grow]"));

		breakDirGraph = new BreakGraphPanel();
		breakDirPanel.add(breakDirGraph, "cell 0 0 1 6,grow");
		breakDirGraph.setMarkType(false, true, Color.RED, new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER, 1.0f, new float[] {1.0f,0.0f}, 1.0f));

		JLabel breakDirXLabel = new JLabel("X");
		breakDirPanel.add(breakDirXLabel, "cell 1 1");

		breakDirXValue = new JTextField();
		breakDirXValue.setEditable(false);
		breakDirPanel.add(breakDirXValue, "cell 1 2,alignx center");
		breakDirXValue.setColumns(4);

		JLabel breakDirYLabel = new JLabel("Y");
		breakDirPanel.add(breakDirYLabel, "cell 1 3");

		breakDirYValue = new JTextField();
		breakDirYValue.setEditable(false);
		breakDirPanel.add(breakDirYValue, "cell 1 4,alignx center");
		breakDirYValue.setColumns(4);

		JPanel rampPanel = new JPanel();
		titleRampBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		rampPanel.setBorder(titleRampBorder);
		add(rampPanel, "cell 0 1 2 1,grow");
		rampPanel.setLayout(new MigLayout("", "[60px,right][360px,fill][grow,center][360px,fill][60px,left]", "[grow,fill][]"));
		GraphPanel rampGraph = new GraphPanel();
		rampPanel.add(rampGraph, "cell 0 0 5 1,growx,aligny top");
		rampGraph.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		// Both series use a 1200x1200 graph space. The up ramp rises from (0,100) through
		// (100,100) to its movable point and ends at (600,1100). The down ramp mirrors it from
		// (600,1100) down to (1200,100).
		upRampSeries = new GraphSeries(new Point(1200,1200),Config.ALRETRA_RED,2);
		upRampSeries.setStartPoint(new Point(0,100));
		upRampSeries.setEndPoint(new Point(600,1100));
		upRampSeries.addPoint(new Point(100,100));
		upRampPoint = new Point(500,1100);
		upRampSeries.addPoint(upRampPoint);
		downRampSeries = new GraphSeries(new Point(1200,1200),Config.ALRETRA_GREEN,2);
		downRampSeries.setStartPoint(new Point(600,1100));
		downRampSeries.setEndPoint(new Point(1200,100));
		downRampPoint = new Point(700,1100);
		downRampSeries.addPoint(downRampPoint);
		downRampSeries.addPoint(new Point(1100,100));
		rampGraph.addSeries(upRampSeries);
		rampGraph.addSeries(downRampSeries);

		JLabel lblUp = new JLabel("Up");
		rampPanel.add(lblUp, "cell 0 1");

		// Both sliders span 0 to 800, the range calculateRampPoint maps onto graph x positions.
		// This panel listens to both.
		upRampSlider = new ValueSlider(null,0,800,"common.ms",false);
		upRampSlider.addValueListener(this);
		rampPanel.add(upRampSlider, "cell 1 1");

		JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		rampPanel.add(separator, "cell 2 1,alignx center,growy");

		downRampSlider = new ValueSlider(null,0,800,"common.ms",true);
		downRampSlider.addValueListener(this);
		rampPanel.add(downRampSlider, "cell 3 1");

		JLabel lblDown = new JLabel("Down");
		rampPanel.add(lblDown, "cell 4 1");

		breakDirGraph.addListener(this);
		currentsPanel =  new ExpansionCurrentsPanel (false,false);
		// The currents panel gets its own model in registerModel.
		currentsPanel.setExpansion(2);
		add(currentsPanel, "cell 0 2 2 1,alignx center,growy");
		// Titles are applied once at construction with the current language, then kept in step
		// through the registered listener.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	@Override
	public void registerModel(IModel newModel) {
		model = newModel;
		currentsPanel.registerModel(newModel);
		newModel.addListener(this);
	}

	@Override
	public int[] getRegistrationValues() {
		// Subscribes to value index 60, which is handled by valueChanged(int,int).
		return new int[] {60};
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		titleABorder.setTitle(stringMgr.getString("machine.wheel.break"));
		titleRampBorder.setTitle(stringMgr.getString("machine.wheel.ramps"));
	}

	@Override
	public void parameterChanged(int index, int value) {
		switch (index) {
		case 178: // break direction X
			breakDirXValue.setText(String.valueOf(value));
			breakDirGraph.setBreakPointX(value);
			break;
		case 179: // break direction Y, stored inverted
			// The display shows 100 minus the stored value, so a stored 30 appears as 70.
			// valueChanged and init apply the same inversion.
			breakDirYValue.setText(String.valueOf(100-value));
			breakDirGraph.setBreakPointY(100-value);
			break;
		case 123: // packed up/down ramp times
			// Parameter 123 holds the up ramp in bits 9-15 and the down ramp in bits 2-8, each in
			// tens of ms. For example, 0x1414 (5140) gives 5140>>9 = 10, so 100 ms up, and
			// (5140>>2)&0x7F = 5, so 50 ms down.
			upRampSlider.setValue(10*((value>>9)&0x7F));
			upRampPoint.setLocation(calculateRampPoint(upRampSlider, 10*((value>>9)&0x7F)));
			upRampSeries.changePoint();
			downRampSlider.setValue(10*((value>>2)&0x7F));
			downRampPoint.setLocation(calculateRampPoint(downRampSlider, 10*((value>>2)&0x7F)));
			downRampSeries.changePoint();
			break;
		case 58:
			// Parameter 58 decides whether the tab is shown, through modelLogic.wheelUnlocked.
			listener.showMe(id, modelLogic.wheelUnlocked(model));
			break;
		}
	}

	@Override
	public void valueChanged(int index, int value) {
		if(index==60){
			float conversionFactor = 2.55f;
			// Takes the second byte of value 60 and rescales 0-255 to 0-100 by dividing by 2.55.
			// For example, 128 gives 50.19, which is truncated to 50 for the Y mark.
			float dir = ((value>>8) & 0xFF) / conversionFactor;
			breakDirGraph.setYMarkPoint((int)dir);
		}
	}

	@Override
	public void valueChanged(ValueSlider slider, int value, boolean sendToSystem) {
		if(slider == upRampSlider) {
			upRampPoint.setLocation(calculateRampPoint(slider,value));
			upRampSeries.changePoint();
			if (sendToSystem) {
				int modelValue = model.getParameter(123);
				// 0xFE00 covers exactly the seven bits written by the shift of 9, so the down-ramp
				// bits and the low bits survive. For example, 350 ms becomes 35<<9.
				modelValue &= ~0xFE00;//Clear the bits that will be set.
				modelValue |= ((value/10)&0x7F)<<9;
				model.setParameter(123,modelValue , true);
			}

		} else if (slider == downRampSlider){
			downRampPoint.setLocation(calculateRampPoint(slider,value));
			downRampSeries.changePoint();
			if (sendToSystem) {
				int modelValue = model.getParameter(123);
				// 0x01FC covers bits 2-8, the seven bits written by the shift of 2, leaving the
				// up-ramp field untouched.
				modelValue &= ~0x01FC;//Clear the bits that will be set.
				modelValue |= ((value/10)&0x7F)<<2;
				model.setParameter(123,modelValue , true);
			}
		}
	}

	@Override
	public void valueChanged(BreakGraphPanel source, Point p, boolean mouseReleased) {
		if(source == breakDirGraph){
			// The text fields follow the drag live, but the model is written only on mouse
			// release. The Y value is inverted back to the stored form first.
			breakDirXValue.setText(String.valueOf(p.x));
			breakDirYValue.setText(String.valueOf(p.y));
			if(mouseReleased){
				model.setParameter(178, p.x, true);
				model.setParameter(179, 100-p.y, true);
			}
		}
	}

	/**
	 * Turns a ramp time into a vertex that keeps the current y. Up gives x = 100 + value/2, so 800
	 * maps to 500, the initial point. Down gives x = 700 + (800 - value)/2, so 800 maps to 700 and
	 * 0 maps to 1100. A longer down ramp therefore moves its vertex left, away from the end at
	 * 1200. Any other slider returns (0,0).
	 */
	private Point calculateRampPoint(ValueSlider slider, int value) {
		Point p = new Point();
		if (slider == upRampSlider) {
			p.y = upRampPoint.y;
			p.x = 100+(value/2); 
		} else if (slider == downRampSlider){
			p.y = downRampPoint.y;
			p.x = 700+((800-value)/2);
		} 
		return p;
	}

	@Override
	public void init() {
		// Repeats the unpacking done in parameterChanged for parameter 123, 178 and 179, so the
		// view matches the model before any change events arrive.
		int rampTime = 10*((model.getParameter(123)>>9)&0x7F);
		upRampSlider.setValue(rampTime);
		upRampPoint.setLocation(calculateRampPoint(upRampSlider, rampTime));
		upRampSeries.changePoint();
		rampTime = 10*((model.getParameter(123)>>2)&0x7F);
		downRampSlider.setValue(rampTime);
		downRampPoint.setLocation(calculateRampPoint(downRampSlider, rampTime));
		downRampSeries.changePoint();
		int breakPos = model.getParameter(178);
		breakDirXValue.setText(String.valueOf(breakPos));
		breakDirGraph.setBreakPointX(breakPos);
		breakPos = 100-model.getParameter(179);
		breakDirYValue.setText(String.valueOf(breakPos));
		breakDirGraph.setBreakPointY(breakPos);
	}

	@Override
	public void setView(IView w) {
	}

	@Override
	public void setViewShowOrHideThisTabListener(
			IViewShowOrHideThisTabListener listener) {
		this.listener = listener;
		// The tab starts hidden until parameter 58 reports the wheel state.
		listener.showMe(id, false);
	}

	@Override
	public String getTitle() {
		return "machine.tabs.wheel_extra";
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean isHideableTabVisible() {
		// Uses the same rule as the parameter-58 case, so a query gives the same visibility as the
		// last event.
		return modelLogic.wheelUnlocked(model);
	}

	@Override
	public void alarmChanged(Alarm alarm) {
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getId() {
		return id;
	}
}
