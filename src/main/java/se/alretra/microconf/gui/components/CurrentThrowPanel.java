/*
 * Draws a current-versus-time graph with one throw excursion, either overthrow (above the
 * baseline) or underthrow (below it), and offers two text fields for editing that excursion's time
 * and current model parameters. Parameter changes from the model arrive in parameterChanged, which
 * routes them to updateThrowCurrent or updateThrowTime. Those two methods move the three throw
 * points held in fields and then call changePoint on the throw series. In the text fields, typing
 * turns the field yellow, Enter caps the number and writes it to the model, and losing focus
 * reloads the model's value. registerModel must run before initCurrentValues or any key or focus
 * handling, because model stays null until then.
 */
package se.alretra.microconf.gui.components;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.Config;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.log.MicroLogger;

public class CurrentThrowPanel extends JPanel implements LanguageManager.ILanguageListener,IModelListener,KeyListener,FocusListener {
	/**
	 * Both series span a 1000 by 1000 unit space, given as the Point passed to each GraphSeries.
	 */
	private static final int GRAPH_MAX_TIME = 1000;
	private static final int GRAPH_MAX_CURRENT = 1000;

	/**
	 * Upper caps applied only to numbers typed into the fields; values arriving from the model are
	 * drawn without a cap.
	 */
	private static final int SETTING_MAX_TIME = 500;
	private static final int SETTING_MAX_CURRENT = 500;

	/**
	 * x position where the throw begins, and the y baseline in the middle of the range, so
	 * overthrow plots upward and underthrow downward.
	 */
	private static final int THROWPEAK_TIME = 200;
	private static final int NOTHROW_CURRENT = 500;
	
	private static final long serialVersionUID = -4411989996921289358L;

	private IModel model;
	private final boolean isOverthrow;
	private final int throwTimeParameter;
	private final int throwCurrentParameter;

	private final GraphPanel graph;
	private final GraphSeries throwSeries;
	/**
	 * These three points are changed in place by the update methods, so their x and y are the
	 * graph's only throw state.
	 */
	private Point throwPeakPoint;
	private Point throwReturnStartPoint;
	private Point throwReturnEndPoint;

	private final JTextField throwTimeValue;
	private final JTextField throwCurrentValue;

	private final Color defaultColor;
	private final JLabel timeLabel;
	private final JLabel timeUnit;
	private final JLabel currentLabel;
	private final JLabel currentUnit;

	/**
	 * All three throw points start at (200, 500), so the throw line lies flat on the baseline
	 * until a parameter value is applied.
	 */
	public CurrentThrowPanel(boolean overthrow,int timeParam,int currentParam) {
		setLayout(new MigLayout("ins 0","[grow,right][][][grow,right][][]","[grow][]"));
		
		throwTimeParameter = timeParam;
		throwCurrentParameter = currentParam;
		isOverthrow=overthrow;
		
		graph = new GraphPanel();
		graph.setPadding(10);
		add(graph,"cell 0 0 6 1,grow");
		GraphSeries s = new GraphSeries(new Point(GRAPH_MAX_TIME, GRAPH_MAX_CURRENT),
				Config.ALRETRA_GREEN);
		throwSeries = new GraphSeries(new Point(GRAPH_MAX_TIME, GRAPH_MAX_CURRENT),
				Config.ALRETRA_RED);
		
		// The two branches differ only in the start point: (0, 0) for overthrow and (0, 1000) for
		// underthrow.
		if(overthrow) {
			s.setStartPoint(new Point(0, 0));
			throwSeries.setStartPoint(new Point(0, 0));
			
			//Current
			s.addPoint(new Point(THROWPEAK_TIME, NOTHROW_CURRENT));
			//Overthrow peak
			throwPeakPoint = new Point(THROWPEAK_TIME, NOTHROW_CURRENT);
			throwSeries.addPoint(throwPeakPoint);
			//Overthrow return start
			throwReturnStartPoint = new Point(THROWPEAK_TIME, NOTHROW_CURRENT);
			throwSeries.addPoint(throwReturnStartPoint);
			//Overthrow return end
			throwReturnEndPoint = new Point(THROWPEAK_TIME, NOTHROW_CURRENT);
			throwSeries.addPoint(throwReturnEndPoint);
			
			s.setEndPoint(new Point(GRAPH_MAX_TIME, NOTHROW_CURRENT));
			throwSeries.setEndPoint(new Point(GRAPH_MAX_TIME, NOTHROW_CURRENT));
			
			
		} else {
			s.setStartPoint(new Point(0, GRAPH_MAX_CURRENT));
			throwSeries.setStartPoint(new Point(0, GRAPH_MAX_CURRENT));
			
			//Current
			s.addPoint(new Point(THROWPEAK_TIME, NOTHROW_CURRENT));
			//Underthrow peak
			throwPeakPoint = new Point(THROWPEAK_TIME, NOTHROW_CURRENT);
			throwSeries.addPoint(throwPeakPoint);
			//Underthrow return start
			throwReturnStartPoint = new Point(THROWPEAK_TIME, NOTHROW_CURRENT);
			throwSeries.addPoint(throwReturnStartPoint);
			//Underthrow return end
			throwReturnEndPoint = new Point(THROWPEAK_TIME, NOTHROW_CURRENT);
			throwSeries.addPoint(throwReturnEndPoint);
			
			s.setEndPoint(new Point(GRAPH_MAX_TIME, NOTHROW_CURRENT));
			throwSeries.setEndPoint(new Point(GRAPH_MAX_TIME, NOTHROW_CURRENT));
		}
		
		graph.addSeries(s);
		graph.addSeries(throwSeries);

		
		timeLabel = new JLabel();
		add(timeLabel,"cell 0 1,alignx trailing");
		
		throwTimeValue = new JTextField();
		add(throwTimeValue,"cell 1 1,growx");
		throwTimeValue.setColumns(4);
		throwTimeValue.addKeyListener(this);
		throwTimeValue.addFocusListener(this);
		
		timeUnit = new JLabel();
		add(timeUnit,"cell 2 1");
		
		currentLabel = new JLabel();
		add(currentLabel,"cell 3 1,alignx trailing");
		
		throwCurrentValue = new JTextField();
		add(throwCurrentValue,"cell 4 1,growx");
		throwCurrentValue.setColumns(4);
		throwCurrentValue.addKeyListener(this);
		throwCurrentValue.addFocusListener(this);
		
		currentUnit = new JLabel();
		add(currentUnit,"cell 5 1");
		
		// Taken before any field is marked yellow, so the background can later be reset to its
		// original colour.
		defaultColor=throwCurrentValue.getBackground();
		
		// The current language is applied at once, and later changes then arrive through the
		// registered listener.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}
	
	@Override
    public void setEnabled(boolean enabled) {
	    throwCurrentValue.setEnabled(enabled);
	    throwTimeValue.setEnabled(enabled);
    }
	
	@Override
	public void registerModel(IModel newModel) {
		newModel.addListener(this);
		model=newModel;
	}

	public int[] getRegistrationValues() {
		return null;
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		timeLabel.setText(stringMgr.getString("feeder.throw_time"));
		currentLabel.setText(stringMgr.getString("feeder.throw_current"));
		timeUnit.setText(stringMgr.getString("common.ms"));
		// The current unit is a fixed string, while the other three texts come from the string
		// manager.
		currentUnit.setText("mA");
	}

	@Override
	public void parameterChanged(int index, int value) {
		// Indexes other than the two parameters this panel was built with are ignored.
		if(index == throwCurrentParameter) {
			updateThrowCurrent(value);
		} else if (index == throwTimeParameter) {
			updateThrowTime(value);
		}
	}

	@Override
	public void valueChanged(int index, int value) {}

	@Override
	public void alarmChanged(Alarm alarm) {}
	
	/**
	 * The model must already be registered; each field and its matching point are filled from the
	 * model's stored value.
	 */
	public void initCurrentValues() {
		throwCurrentValue.setText(String.valueOf(model.getParameter(throwCurrentParameter)));
		updateThrowCurrent(model.getParameter(throwCurrentParameter));

		throwTimeValue.setText(String.valueOf(model.getParameter(throwTimeParameter)));
		updateThrowTime(model.getParameter(throwTimeParameter));
	}

	@Override
	public void focusGained(FocusEvent evt) {}

	@Override
	public void focusLost(FocusEvent evt) {
		if(evt.getSource() == throwCurrentValue){
			throwCurrentValue.setText(String.valueOf(model.getParameter(throwCurrentParameter)));
			throwCurrentValue.setBackground(defaultColor);
		} else if (evt.getSource() == throwTimeValue) {
			throwTimeValue.setText(String.valueOf(model.getParameter(throwTimeParameter)));
			throwTimeValue.setBackground(defaultColor);
		}
	}

	@Override
	public void keyPressed(KeyEvent evt) {}

	@Override
	public void keyReleased(KeyEvent evt) {
		if(evt.getKeyCode() == KeyEvent.VK_ENTER){
			try {
				if(evt.getSource() == throwCurrentValue) {
					int value = Math.min(Integer.valueOf(throwCurrentValue.getText()),SETTING_MAX_CURRENT);
					model.setParameter(throwCurrentParameter,value , true);
					throwCurrentValue.setBackground(defaultColor);
				} else if(evt.getSource() == throwTimeValue) {
					int value = Math.min(Integer.valueOf(throwTimeValue.getText()),SETTING_MAX_TIME);
					model.setParameter(throwTimeParameter,value, true);
					throwTimeValue.setBackground(defaultColor);
				}
			} catch (NumberFormatException e) {
				MicroLogger.getLogger().fine("Cannot convert string to number.");
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent evt) {
		if(evt.getSource() == throwCurrentValue) {
			throwCurrentValue.setBackground(Color.YELLOW);
		} else if(evt.getSource() == throwTimeValue) {
			throwTimeValue.setBackground(Color.YELLOW);
		}
	}
	
	/**
	 * The y of both the peak and the return start becomes 500 plus or minus the value. The return
	 * end is placed 200*value/(500+value) past the return start. For an overthrow of 300, both y
	 * values become 800 and the end is placed (int)(60000/800) = 75 units after the start.
	 */
	private void updateThrowCurrent(int value) {
		throwCurrentValue.setText(String.valueOf(value));
		
		int useValue;
		if(isOverthrow) {
			useValue = value;
		} else {
			useValue = -value;
		}
		throwPeakPoint.y = NOTHROW_CURRENT + useValue;
		throwReturnStartPoint.y = NOTHROW_CURRENT + useValue;
		throwReturnEndPoint.x = throwReturnStartPoint.x
				+ (int)(THROWPEAK_TIME * ((float)value / (NOTHROW_CURRENT + value)));
		throwSeries.changePoint();
	}
	
	private void updateThrowTime(int value) {
		// The current return width is read before the start moves, so the slope keeps its width.
		// With a width of 75 and a value of 100, the start moves to x 300 and the end to x 375.
		int timeDiff = throwReturnEndPoint.x - throwReturnStartPoint.x;
		throwTimeValue.setText(String.valueOf(value));
		throwReturnStartPoint.x = THROWPEAK_TIME + value;
		throwReturnEndPoint.x = THROWPEAK_TIME + value + timeDiff;
		throwSeries.changePoint();
	}
}
