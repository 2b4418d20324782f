/*
 * A Swing panel that shows and edits a minimum/maximum current pair stored in a model as two
 * parameters, with a third parameter recording which end is being calibrated. Edits come from
 * dragging the RangeSlider or pressing Enter in one of the two text fields, and are written to the
 * model with setParameter. The model's parameterChanged callback then calls updateGui to redraw
 * the slider, text fields and title. The shared inAutoChange flag keeps model-driven slider
 * updates from being written back to the model. Live readings arrive through valueChanged and are
 * drawn as a current bar; in feeder PWM mode, text values are shown and entered as percent at 20
 * units per percent.
 */
package se.alretra.microconf.gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.MicroConf;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

public class CurrentSettingsRangeSlider extends JPanel implements LanguageManager.ILanguageListener, IModelListener {
	private static final long serialVersionUID = 8864963081725518226L;
	
	/**
	 * Null until registerModel and again after unregisterModel; updateGui and the slider change
	 * listener return early while it is null.
	 */
	private IModel model;
	private final String title;
	private final int minParam, maxParam, calibrationParam;
	private int minLockParam;
	private int maxLockParam;
	/**
	 * Parameters whose changes parameterChanged copies into minParam, maxParam and
	 * calibrationParam; a value of zero or less turns that copy off.
	 */
	private Integer calibrationLockParam;
	private final boolean isFeeder;
	private final JLabel titleLabel;
	private final JLabel lblMin;
	private final JLabel lblMax;
	private  final RangeSlider rangeSlider;
	private final JLabel calibrationLabel;
	private final ICalibrationListener listener;
	/**
	 * Set while this class pushes model values into the slider or slider values into the model, so
	 * that the change events these pushes cause are ignored by the slider listener and updateGui.
	 */
	private boolean inAutoChange;
	private final int valueChangedParameter;
	/**
	 * When false, valueChanged draws a current of 0 instead of the reading; the other slider
	 * switches it through setCurrentBarEnabled.
	 */
	private boolean currentBarEnabled=true;
	private long timeStamp;
	private CurrentSettingsRangeSlider otherSlider;
	private final JTextField minCurrentTextField;
	private final JTextField maxCurrentTextField;
	private final JLabel calibrationLabel2;
	private boolean temp;
	
	/**
	 * Feeder limits: the slider's lower and upper bounds, and the lowest value accepted from the
	 * max text field.
	 */
	private final static int  minFeederCurrent=20;
	private final static int  maxFeederCurrent=2000;
	private final static int  minMaxFeederCurrent=140;
	
	/**
	 * The same three limits for the non-feeder case.
	 */
	private final static int  minTRValveCurrent=220;
	private final static int  maxTRValveCurrent=3000;
	private final static int  minMaxTRValveCurrent=223;

	public void settemp(){temp=true;}
	
	
    public interface ICalibrationListener {
    	/**
    	 * Called when a calibration occur.
    	 * @param slider the slider that is clibrated
    	 */
        void calibrationActivated(CurrentSettingsRangeSlider slider);
    }
	
	/**
	 * Builds the labels, text fields and slider in a MigLayout grid, then calls languageChanged
	 * once and registers for language changes; updateGui returns at once here because no model is
	 * registered yet.
	 */
	public CurrentSettingsRangeSlider(String settingsTitle, int minParameter, int maxParameter, int calibrationParameter, 
			boolean feeder, ICalibrationListener calibrationListener, int valueChangedParameter) {
		setLayout(new MigLayout("gap 0,ins 0", "[shrink 0,left][42.00][262.00][grow][shrink 0,right]", "[][13.00][17.00][22.00]"));
		this.valueChangedParameter = valueChangedParameter;
		title = settingsTitle;
		minParam = minParameter;
		maxParam = maxParameter;
		calibrationParam = calibrationParameter;
		isFeeder = feeder;
		listener = calibrationListener;


		minLockParam=-1;
		maxLockParam=-1;
		calibrationLockParam=-88;
		
		titleLabel = new JLabel();
		add(titleLabel, "cell 2 0,alignx center");
		
		calibrationLabel = new JLabel();
		add(calibrationLabel, "cell 0 2,alignx left");
		
		calibrationLabel2 = new JLabel();
		add(calibrationLabel2, "cell 4 2,alignx right");
		
		lblMin = new JLabel();
		add(lblMin, "cell 0 3");
		
		minCurrentTextField = new JTextField("0000");
		minCurrentTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Yellow marks an edit that has not been committed with Enter; the action listener
				// then sets white or red.
				minCurrentTextField.setBackground(Color.yellow);
			}
		});
		minCurrentTextField.setMargin(new Insets(0, 0, 0, 0));
		minCurrentTextField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int value = convertToSystemValueTextbox(	
						minCurrentTextField.getText());
					// Below the floor (20 for a feeder, 220 otherwise) the field turns red and
					// nothing is written. Above the slider's current max, the min is set equal to
					// the max: with max 800, typing 900 writes 800. An unparsable entry comes back
					// as -1 and so turns red.
					if(value < (isFeeder? minFeederCurrent:minTRValveCurrent) || value > rangeSlider.getMaxCurrent()) {
						if(value<(isFeeder? minFeederCurrent:minTRValveCurrent)){
							minCurrentTextField.setBackground(Color.red);
						} else {
							model.setParameter(minParam,rangeSlider.getMaxCurrent(), true);
							minCurrentTextField.setBackground(Color.white);} 
					}else {
						model.setParameter(minParam, value, true);
						minCurrentTextField.setBackground(Color.white);
					}
				
				
			}
		});
		
		minCurrentTextField.setMaximumSize(new Dimension(32,20));
		add(minCurrentTextField, "cell 0 3,alignx left");
		minCurrentTextField.setColumns(5);
		
		int min, max;
		
		if(isFeeder) {	
			// No model is registered during construction, so pwmFeederIsActive returns false and
			// the feeder lower bound is 20.
			min = pwmFeederIsActive()? (int)convertFeederAmpereToPercentage(minFeederCurrent) : minFeederCurrent;
			max = maxFeederCurrent;
		} else {
			min = minTRValveCurrent;
			max = maxTRValveCurrent;
		}
			
		rangeSlider = new RangeSlider(min, max, new RangeSlider.IStateChangedListener() {
				@Override
				public void upperCalibrationStateChanged(boolean state) {
					// Calibration codes: 1 and 2 are feeder lower and upper, 3 and 4 are the
					// non-feeder lower and upper, and 0 means off; updateGui reads the same codes
					// back.
					model.setParameter(calibrationParam, (state ? (isFeeder ? 2 : 4) : 0), true);
				}
				
				@Override
				public void lowerCalibrationStateChanged(boolean state) {
					model.setParameter(calibrationParam, (state ? (isFeeder ? 1 : 3) : 0), true);
				}
				
				@Override
				public void upperStateChanged(boolean state) {
				}
				
				@Override
				public void lowerStateChanged(boolean state) {
				}
			});
		add(rangeSlider, "cell 1 1 3 3,grow");
		
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		toolTipManager.setInitialDelay(700);
		toolTipManager.registerComponent(rangeSlider);
		
		maxCurrentTextField = new JTextField("0000");
		maxCurrentTextField.setMargin(new Insets(0, 0, 0, 0));
		maxCurrentTextField.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int min = isFeeder? minMaxFeederCurrent : minMaxTRValveCurrent;
				int value = convertToSystemValueTextbox(maxCurrentTextField.getText());
					// Values outside [140, 2000] for a feeder, or [223, 3000] otherwise, are
					// clamped. Below the floor the max becomes the slider's current min, and above
					// the ceiling it becomes the ceiling, so a feeder entry of 2500 writes 2000.
					// Only a negative result, such as -1 from a failed parse, turns the field red.
					if(value < min || value > (isFeeder ? maxFeederCurrent : maxTRValveCurrent)) {
						if(value < 0) {
							maxCurrentTextField.setBackground(Color.red);
						} else {
							model.setParameter(maxParam, (value < min ? rangeSlider.getMinCurrent() : (isFeeder ? maxFeederCurrent : maxTRValveCurrent)), true);
							maxCurrentTextField.setBackground(Color.white);
						}
					} else {
						model.setParameter(maxParam, value, true);
						maxCurrentTextField.setBackground(Color.white);
					}
				
			}
		});
		maxCurrentTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				maxCurrentTextField.setBackground(Color.yellow);
			}
		});
		maxCurrentTextField.setMaximumSize(new Dimension(32,20));
		maxCurrentTextField.setColumns(5);
		add(maxCurrentTextField, "flowx,cell 4 3,alignx right");
		
		lblMax = new JLabel();
		add(lblMax, "cell 4 3");
		

		rangeSlider.addChangeListener(new ChangeListener() {
			private final long DRAG_UPDATE_INTERVALL=100;
			@Override
			public void stateChanged(ChangeEvent e) {
				RangeSlider slider = (RangeSlider) e.getSource();
				// The setParameter calls below trigger parameterChanged, whose updateGui call
				// returns early because inAutoChange is set, so no loop arises.
				if(model==null||inAutoChange) return;
				// While MicroConf.stupidGlobalRemoteSupportIsActiveFlag is set, intermediate drag
				// steps are skipped and only the value reached after adjusting ends is written.
				if(!(slider.getValueIsAdjusting()&&MicroConf.stupidGlobalRemoteSupportIsActiveFlag)){
					inAutoChange=true;
					model.setParameter(maxParam, slider.getMaxCurrent(), true);
					model.setParameter(minParam, slider.getMinCurrent(), true);
					// The text fields are refreshed here because updateGui skips while
					// inAutoChange is set.
					maxCurrentTextField.setText(convertFromSystemValueTextBox(model.getParameter(maxParam)));
					minCurrentTextField.setText(convertFromSystemValueTextBox(model.getParameter(minParam)));
					inAutoChange=false;
				}
			}
		});
		rangeSlider.setOpaque(false);
		
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	public void setOtherSlider(CurrentSettingsRangeSlider slider){
		this.otherSlider=slider;
	}
	
	public void setCurrentBarEnabled(boolean state){
		this.currentBarEnabled=state;
	}
	/**
	 * Clears the current calibration selection.
	 */
	public void clearSelection()
	{
		// Keeps any change event fired by the slider from writing slider values back to the model.
		inAutoChange = true;
		rangeSlider.setMinCurrentCalibrationActive(false);
		rangeSlider.setMaxCurrentCalibrationActive(false);
		inAutoChange = false;
	}
	
	public int getMinValue() {
		return rangeSlider.getMinCurrent();
	}
	
	public int getMaxValue() {
		return rangeSlider.getMaxCurrent();
	}

	
	public int getMinParam() {
		return minParam;
	}
	
	public int getMaxParam() {
		return maxParam;
	}
	
	public int getCalibrationParam() {
		return calibrationParam;
	}

	public void lockToParameters(int newMinLockParam, int newMaxLockParam, int newCalibrationLockParam){
	}
	/**
	 * Negative lock values turn off all three copies in parameterChanged.
	 */
	public void unlockParameters(){
		minLockParam=-1;
		maxLockParam=-1;
		calibrationLockParam=-1;		
		initCurrentValues();
		
	}
	
	@Override
	public void parameterChanged(int parameter, int value) {
		if(temp)System.out.println("CurrentSettingsRangeSlider.parameterChanged()"+" "+parameter+" "+value+" ");
		// Changes to this panel's own three parameters, or to parameter 125, which
		// pwmFeederIsActive reads, trigger a redraw.
		if(parameter==minParam || parameter == maxParam){
				updateGui();
		}else if(parameter==calibrationParam)
			updateGui();
		
		else if(parameter==125){
			pwmFeederIsActive();
			updateGui();
		}
		
		// A change to a locked parameter is copied into the matching own parameter. For example,
		// with minLockParam 40, a change of parameter 40 to 300 sets minParam to 300.
		if(minLockParam>0&&parameter==minLockParam)
			{
			model.setParameter(minParam, value,true);
			updateGui();
				}
	if(maxLockParam>0&&parameter==maxLockParam)
		{
			model.setParameter(maxParam, value,true);
			updateGui();
					}if(calibrationLockParam>0&&parameter==calibrationLockParam){
						model.setParameter(calibrationParam, value,true);
						updateGui();
					}
		
	}
	
	private boolean pwmFeederIsActive(){
		if(model==null)return false;
		// PWM mode requires bit 0 of parameter 180 and bit 15 of parameter 125 to be set, and
		// applies only to a feeder slider.
		if( ((model.getParameter(180) & 0x0001) == 0x0001) && ((model.getParameter(125) & 0x8000) == 0x8000))
		   {if(isFeeder) return true;}
		return false;
	}
	
	@Override
	public void alarmChanged(Alarm alarm) {};
	
	@Override
	public void languageChanged(StringManager stringManager) {
		updateGui();
	}
	
	@Override
	public void registerModel(IModel model) {
		this.model = model;
		model.addListener(this);
		updateGui();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		rangeSlider.setEnabled(enabled);
		maxCurrentTextField.setEnabled(enabled);
		minCurrentTextField.setEnabled(enabled);
	}
	
	/**
	 * Skips while either bound in the model is negative, so negative values never reach the
	 * slider.
	 */
	private void updateGui() {
		if(model == null || inAutoChange) return;
		
		if(model.getParameter(minParam) < 0 || model.getParameter(maxParam) < 0)
			return;
		
		inAutoChange = true;
		// The title suffix shows the unit in use: percent in feeder PWM mode, mA otherwise.
		titleLabel.setText(LanguageManager.getLanguage().getString(title)+(pwmFeederIsActive()? " - %" : " - mA"));
		rangeSlider.setMaxCurrent(model.getParameter(maxParam));
		maxCurrentTextField.setText(convertFromSystemValueTextBox(model.getParameter(maxParam)));
		rangeSlider.setMinCurrent(model.getParameter(minParam));
		minCurrentTextField.setText(convertFromSystemValueTextBox(model.getParameter(minParam)));
		calibrationLabel.setText(" Min");
		calibrationLabel2.setText("Max ");
		int calibrationValue=model.getParameter(calibrationParam);
		// Sets the calibration markers from the codes written by the slider callbacks in the
		// constructor.
		rangeSlider.setMinCurrentCalibrationActive((isFeeder?calibrationValue==1:calibrationValue==3));
		rangeSlider.setMaxCurrentCalibrationActive((isFeeder?calibrationValue==2:calibrationValue==4));
		inAutoChange = false;
	}
	/**
	 * Refreshes the GUI from the model; used when unlocking the parameters.
	 */
	protected void initCurrentValues(){
		updateGui();
	}
	
	/**
	 * In PWM mode, shows value/20 with one decimal and a dot separator, so 150 becomes "7.5";
	 * otherwise shows the plain integer.
	 */
	private String convertFromSystemValueTextBox(int value) {
		if(pwmFeederIsActive()) {
			return String.format(Locale.US, "%.1f", convertFeederAmpereToPercentage(value));
		} else
			return ""+value;
	}
	
	private int convertFeederPercentageToAmpere(int feederPercant) {
		// One percent equals 20 units, so 100 percent maps to 2000, the feeder maximum.
		return feederPercant * 20;
	}
	
	private int convertFeederPercentageToAmpere(double feederPercant) {
		return (int)(feederPercant * 20);
	}
	
	private double convertFeederAmpereToPercentage(int feederAmpere) {
		return feederAmpere/20.0;
	}
	
	
	/**
	 * Returns -1 when parsing fails, and callers treat that as invalid input. In PWM mode a whole
	 * number is multiplied by 20, so "7" gives 140. Text containing a comma or dot is parsed with
	 * that character as the decimal separator, so "7,5" and "7.5" both give 150.
	 */
	private int convertToSystemValueTextbox(String s){
		int value= -1;
		if(pwmFeederIsActive()) {
			
			if(!s.contains(",") && !s.contains(".")) {
				try {
					value = convertFeederPercentageToAmpere(Integer.parseInt(s));
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			} else {
				DecimalFormatSymbols sym = new DecimalFormatSymbols();
				char com = s.contains(",") ? ',' : '.';
				sym.setDecimalSeparator(com);
				DecimalFormat d = new DecimalFormat("0.#");
				d.setDecimalFormatSymbols(sym);
				try {
					value = convertFeederPercentageToAmpere(d.parse(s).doubleValue());
				} catch (ParseException pe) {
					pe.printStackTrace();
				}
			}
		} else {
			try {
				value = Integer.parseInt(s);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
		return value;
	}

	
	@Override
	public void valueChanged(int parameter, final int value) {
		
		// Runs the slider update on the Swing event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				
				if(parameter == 19 && temp)System.out.println(" debug Value "+parameter+" value "+valueChangedParameter);
				// Outside feeder PWM mode, the reading of valueChangedParameter is drawn directly
				// as the current bar.
				if(parameter == valueChangedParameter  && !(pwmFeederIsActive() && isFeeder)){
					if(parameter == 19 && temp)System.out.println(" debug Value "+parameter+" value "+value);
					
					/* A low current here disables the other slider's current bar */
					if(valueChangedParameter != 15 && value < 50) {
						if(otherSlider != null)otherSlider.setCurrentBarEnabled(false);
					} else if(otherSlider != null)otherSlider.setCurrentBarEnabled(true);
					
					if(currentBarEnabled)
						rangeSlider.setCurrent(value);
					else
						rangeSlider.setCurrent(0);
				} else if(parameter == 64 && pwmFeederIsActive()) {
					if(currentBarEnabled) {
						int pwm = convertFeederPercentageToAmpere(calculateFeederPwmValue(value));
						rangeSlider.setCurrent(pwm);
					} else
						rangeSlider.setCurrent(0);
				}
			}
		});
	}

	/**
	 * Converts a raw reading to a percentage. Full scale is bits 9 to 14 of parameter 180 times
	 * 10, with zero replaced by 1 to avoid division by zero. The deviation |500 - (reading + 8)|
	 * is scaled to full scale; results of 3 or less become 0 and results above 100 become 100.
	 * Example: a field of 20 gives full scale 200, and a reading of 292 gives |500 - 300| = 200,
	 * then 200*100/200 = 100.
	 */
	private int calculateFeederPwmValue(int _value) {
		int maxCurrent = (model.getParameter(180) >> 9) & 0x3f;
		maxCurrent *= 10;
		maxCurrent = maxCurrent == 0 ? 1 : maxCurrent;
		int value_diff = Math.abs(500 - (_value + 8));
		value_diff = ((int)  (value_diff * 100.0f) / maxCurrent);

		if(value_diff <= 3)
			return 0;
		else
			return value_diff > 100 ? 100 : value_diff;
	}

	
		/**
		 * With the model cleared, updateGui and the slider change listener stop acting.
		 */
		public void unregisterModel() {
			model = null;
		}
	
}
