/*
 * Shows live currents on one row: a feeder current, four channels each built from an A and a B
 * reading, and an elapsed timer, plus an editable feeder maximum. As a model listener it receives
 * parameter changes, which keep the feeder maximum in sync and switch the feeder between milliamp
 * and PWM percentage display, and value changes, which update the fields and are all passed on to
 * a FunctionTimer. Editing the feeder maximum and pressing Enter writes it to parameter 21.
 * registerModel must run before initCurrentValues or any callback, since those read the model
 * without a null check.
 */
package se.alretra.microconf.gui.components;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.event.IListener;

/*
 * Panel containing TM currents
 */
public class TiltRotCurrentsPanel extends JPanel implements
		LanguageManager.ILanguageListener, IModelListener, KeyListener {
	
	/*
	 * Fields
	 */
	private static final long serialVersionUID = -8852666918557740947L;
	private IModel model;
	
	private final JTextField feederValue;
	private final JTextField rotationValue;
	private final JTextField tiltValue;
	private final JTextField extra1Value;
	private final JTextField extra2Value;

	private final JLabel feederLabel;
	private final JLabel rotationLabel;
	private final JLabel tiltLabel;
	private final JLabel extra1Label;
	private final JLabel extra2Label;
	
	private final JLabel feederUnit;
	private final JLabel rotationUnit;
	private final JLabel tiltUnit;
	private final JLabel extra1Unit;
	private final JLabel extra2Unit;
	
	/**
	 * Background of the feeder max field at construction, captured before any typing can turn it
	 * yellow, and restored once Enter commits an edit.
	 */
	private final Color defaultColor;

	/**
	 * Set around programmatic writes to the feeder max field; keyReleased ignores Enter while it
	 * is set.
	 */
	private boolean textChanging;
	/**
	 * True when the feeder shows a PWM percentage from value index 64 instead of a current from
	 * index 15.
	 */
	private boolean isPwm;

	/**
	 * Last A and B readings for each channel; a channel displays the larger of its pair, so each
	 * fresh reading is compared against the other's stored value.
	 */
	private int rotationACurrent;

	private int rotationBCurrent;

	private int tiltACurrent;

	private int tiltBCurrent;

	private int extra1ACurrent;

	private int extra1BCurrent;

	private int extra2ACurrent;

	private int extra2BCurrent;

	private final JTextField feederMaxValue;

	private final JLabel feederMaxLabel;

	/**
	 * Hardcoded timer
	 */
	private final JLabel timerLable;
	private final JTextField timerValue;
	private final FunctionTimer functionTimer;
	private final JLabel lblMs;
	
	
	/*
	 * Create panel
	 */
	public TiltRotCurrentsPanel() {
		// Single row: the feeder max label, its field, a separator and the feeder label share cell
		// 0, then each channel takes label, value, unit and separator columns, with the timer in
		// cells 20 to 22.
		setLayout(new MigLayout("ins 0", "[right][40px,left][left][10px,center][right][40px,left][left][10px,center][right][40px,left][left][10px,center][right][40px,left][left][10px,center][right][40px,left][][left][][40px,left][]", "[]"));
		
		feederMaxLabel = new JLabel();
		add(feederMaxLabel, "flowx,cell 0 0");
		
		feederMaxValue = new JTextField();
		feederMaxValue.addKeyListener(this);
		defaultColor = feederMaxValue.getBackground();
		add(feederMaxValue, "cell 0 0");
		feederMaxValue.setColumns(5);
		
		JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		add(separator, "cell 0 0,growy");
		
		feederLabel = new JLabel();
		add(feederLabel, "cell 0 0,alignx trailing");
		
		feederValue = new JTextField();
		feederValue.setEditable(false);
		add(feederValue, "cell 1 0,growx");
		feederValue.setColumns(10);
		
		feederUnit = new JLabel();
		add(feederUnit, "cell 2 0");
		
		separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		add(separator, "cell 3 0,alignx center,growy");
		
		rotationLabel = new JLabel();
		add(rotationLabel, "cell 4 0,alignx trailing");
		
		rotationValue = new JTextField();
		rotationValue.setEditable(false);
		add(rotationValue, "cell 5 0,growx");
		rotationValue.setColumns(10);
		
		rotationUnit = new JLabel();
		add(rotationUnit, "cell 6 0");
		
		separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		add(separator, "cell 7 0,alignx center,growy");
		
		tiltLabel = new JLabel();
		add(tiltLabel, "cell 8 0,alignx trailing");
		
		tiltValue = new JTextField();
		tiltValue.setEditable(false);
		add(tiltValue, "cell 9 0,growx");
		tiltValue.setColumns(10);
		
		tiltUnit = new JLabel();
		add(tiltUnit, "cell 10 0");
		
		separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		add(separator, "cell 11 0,alignx center,growy");
		
		extra1Label = new JLabel();
		add(extra1Label, "cell 12 0,alignx trailing");
		
		extra1Value = new JTextField();
		extra1Value.setEditable(false);
		add(extra1Value, "cell 13 0,growx");
		extra1Value.setColumns(10);
		
		extra1Unit = new JLabel();
		add(extra1Unit, "cell 14 0");
		
		separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		add(separator, "cell 15 0,alignx center,growy");
		
		extra2Label = new JLabel();
		add(extra2Label, "cell 16 0,alignx trailing");
		
		extra2Value = new JTextField();
		extra2Value.setEditable(false);
		add(extra2Value, "cell 17 0,growx");
		extra2Value.setColumns(10);
		
		extra2Unit = new JLabel();
		add(extra2Unit, "flowx,cell 18 0");
		
		
		this.languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
		
		// Hardcoded functiontimer
		separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		add(separator, "cell 19 0,alignx center,growy");
		
		timerLable = new JLabel("Timer");
		add(timerLable, "cell 20 0");
		
		timerValue = new JTextField();
		timerValue.setEditable(false);
		timerValue.setColumns(10);
		add(timerValue, "cell 21 0,growx");
		timerValue.setText("0.0");
		
		lblMs = new JLabel("S");
		add(lblMs, "cell 22 0");
		
		// The timer watches value indices 17 to 20 and reports results through its listener;
		// updates are posted to the event thread, and an empty string leaves the field unchanged.
		functionTimer = new FunctionTimer(new IListener() {
			
			@Override
			public void eventOccured(final Object event) {
				EventQueue.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						if (!event.equals("")) {
							timerValue.setText("" + event);
						}
					}
				});
			}
		}, new HashSet<Integer>(Arrays.asList(17, 18, 19, 20)));
	}
	
	
	/*
	 * Methods
	 */
	public void parameterChanged(int index, int value) {
		switch (index) {
		case 21:
			textChanging = true;			
			feederMaxValue.setText(String.valueOf(value));
			textChanging = false;			
			break;

		case 41:
		case 43:
		case 45:
		case 47:
		case 49:
		case 51:
		case 53:
		case 55:

			// A value in any of these parameters that is larger than parameter 21 raises parameter
			// 21 to it, e.g. a value of 1500 while parameter 21 is 1200 sets parameter 21 to 1500.
			if (value > model.getParameter(21)) {
				model.setParameter(21, value, true);
			}

			// Check if we have to update feeder_max
			if (getFeederMaxValue() < value) {
				textChanging = true;
				feederMaxValue.setText(String.valueOf(value));
				textChanging = false;
			}
			break;

		case 125:
			// PWM mode is followed only while bit 0 of parameter 180 is set; otherwise it is off.
			if ((model.getParameter(180) & 1) == 1) {
				// Bit 15 of the new parameter 125 value selects PWM display.
				isPwm = (value & 0x8000) == 0x8000;
			}
			else {
				isPwm = false;
			}

			// Shows or hides the feeder max controls and sets the unit to match the new mode.
			changeFeeder();
			break;
		}
	}

	public void valueChanged(int index, int value) {
		// Index 15 updates the feeder only while PWM is off; in PWM mode the reading comes from
		// index 64 further down.
		if (index == 15 && !isPwm) {
			feederValue.setText(String.valueOf(value));
		}

		else if (index == 19 || index == 20) {
			// Tilt
			if (index == 19) {
				tiltACurrent = value;
			} else {
				tiltBCurrent = value;
			}
						
			// Readings of 100 or below show as 0, e.g. A 80 and B 150 shows 150, while A 90 and B
			// 60 shows 0.
			int tiltCurrent = Math.max(tiltACurrent, tiltBCurrent);
			if (tiltCurrent > 100) {
				tiltValue.setText(String.valueOf(tiltCurrent));
			} else {
				tiltValue.setText(String.valueOf(0));
			}
		}
		
		else if (index == 21 || index == 22) {
			// Extra 1
			if (index == 21) {
				extra1ACurrent = value;
			} else {
				extra1BCurrent = value;
			}
			
			int extra1Current = Math.max(extra1ACurrent, extra1BCurrent);
			if (extra1Current > 100) {
				extra1Value.setText(String.valueOf(extra1Current));
			} else {
				extra1Value.setText(String.valueOf(0));
			}	
		}
		
		else if (index == 23 || index == 24) {
			// Extra 2
			if (index == 23) {
				extra2ACurrent = value;
			} else {
				extra2BCurrent = value;
			}
			
			int extra2Current = Math.max(extra2ACurrent, extra2BCurrent);
			if (extra2Current > 100) {
				extra2Value.setText(String.valueOf(extra2Current));
			} else {
				extra2Value.setText(String.valueOf(0));
			}			
		}
		
		else if (index == 17 || index == 18) {
			// Rotation
			if (index == 17) {
				rotationACurrent = value;
			} else {
				rotationBCurrent = value;
			}
					
			int rotationCurrent = Math.max(rotationACurrent, rotationBCurrent);
			if (rotationCurrent > 100) {
				rotationValue.setText(String.valueOf(rotationCurrent));
			} else {
				rotationValue.setText(String.valueOf(0));
			}
		}

		else if (index == 64 && this.isPwm) {
			String text = "";
		
			int pwmValue = calculateFeederPwmValue(value);
			// A zero result gets no sign; otherwise readings below 500 are negative, so 480 with
			// maxPwm 50 shows "-24".
			if (pwmValue == 0) {			
			} else if (value < 500) {
				text = "-";
			} else {
				text = "+";
			}
			
			feederValue.setText(text + pwmValue);			
		}		
		
		// Every index, including ones not displayed here, is forwarded to the timer.
		functionTimer.valueChanged(index, value);
	}

	private int calculateFeederPwmValue(final int value) {
		// The maximum PWM is the 6-bit field starting at bit 9 of parameter 180, times ten; zero
		// becomes 1 so the division below cannot divide by zero.
		int maxPwm = (model.getParameter(180) >> 9) & 0x3f;
		maxPwm *= 10;
		maxPwm = (maxPwm == 0) ? 1 : maxPwm;
		
		// Distance from the midpoint 500 after an offset of 8, scaled to a percentage of maxPwm:
		// with maxPwm 50, a reading of 400 gives 92, then 184, which is capped at 100.
		int tmp = Math.abs(500 - ((value + 8)));
		
		tmp = (int)(tmp * 100.0f) / maxPwm;
		
		// Set small values to zero
		if (tmp > 3) {			
			// Results of 3 or less count as 0; with maxPwm 50 that covers raw readings 491 to 493.
			return Math.min(100, tmp);
		} 
		return 0;
	}
	
	private int getFeederMaxValue() {
		// Parses the field; non-numeric text or a value outside 0 to 2000 falls back to parameter
		// 21, e.g. "2500" returns the model value.
		int feederMax;
		try {
			feederMax = Integer.valueOf(feederMaxValue.getText());
			
			//Check range
            if(feederMax < 0 || feederMax > 2000)
            {
            	throw new IllegalArgumentException();            	
            }
            
		} catch (Exception e) {
			feederMax = model.getParameter(21);
		}

		return feederMax;
	}
	

	public void languageChanged(StringManager stringMgr) {
		
		feederLabel.setText(stringMgr.getString("common.feeder"));
		rotationLabel.setText(stringMgr.getString("common.rotation"));
		tiltLabel.setText(stringMgr.getString("common.tilt"));
		extra1Label.setText(stringMgr.getString("common.extra1"));
		extra2Label.setText(stringMgr.getString("common.extra2"));
		
		
		if (isPwm) {
			feederUnit.setText(stringMgr.getString("common.percentage.unit"));
		} else {
			feederUnit.setText("mA");
		}
		rotationUnit.setText("mA");
		tiltUnit.setText("mA");
		extra1Unit.setText("mA");
		extra2Unit.setText("mA");
		
		feederMaxLabel.setText(stringMgr.getString("common.feeder_max"));
	}

	public void registerModel(IModel newModel) {
		model = newModel;
		// Subscribes this panel to model callbacks; a second call adds the listener to the new
		// model without removing it from the old one.
		model.addListener(this);
	}

	public void alarmChanged(Alarm alarm) {

	}
	
	/*
	 * Key listener implementation
	 */

	@Override
	public void keyPressed(KeyEvent evt) {

	}

	@Override
	public void keyReleased(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			if (textChanging) {
				return;
			}

			textChanging = true;
			
			//Update value
			if(feederMaxValue.getText().length() > 0)
			{
				int feederMax = getFeederMaxValue();
				
				// Writes the normalized value back, so invalid input is replaced by parameter 21
				// before the value is sent.
				feederMaxValue.setText(String.valueOf(feederMax));
				model.setParameter(21, feederMax, true);
				feederMaxValue.setBackground(defaultColor);
			}

			textChanging = false;
		}
	}

	@Override
	public void keyTyped(KeyEvent evt) {
		// Any typed key marks the field as edited until Enter commits it.
		feederMaxValue.setBackground(Color.YELLOW);
	}

	public void initCurrentValues() {
		feederMaxValue.setText(String.valueOf(model.getParameter(21)));
		
		// Same rule as for parameter 125 in parameterChanged: PWM needs bit 0 of parameter 180 and
		// bit 15 of parameter 125.
		isPwm = ((model.getParameter(180) & 1) == 1) 
				&& ((model.getParameter(125) & 0x8000) == 0x8000);
		changeFeeder();
	}

	private void changeFeeder() {
		if (isPwm) {
			feederMaxLabel.setVisible(false);
			feederMaxValue.setVisible(false);
			feederUnit.setText("%");
		} else {
			feederMaxLabel.setVisible(true);
			feederMaxValue.setVisible(true);
			feederUnit.setText("mA");
		}
	}

}
