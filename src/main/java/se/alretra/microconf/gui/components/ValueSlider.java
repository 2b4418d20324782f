/*
 * Pairs a MicroSlider with a text field, a unit label and an optional title, so an integer value
 * can be dragged or typed. Slider moves, Enter in the field, focus loss, mouse release and
 * setValue all go through updateValue. That method clamps the value, writes it to both widgets and
 * notifies the registered Listeners. Optional neighbour sliders keep this value strictly between
 * theirs, and an optional conversion map lets the field show a different scale from the one the
 * slider stores. Typing sets keyLock, which blocks setValue until the entry is confirmed with
 * Enter or the field loses focus.
 */
package se.alretra.microconf.gui.components;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.Config;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.util.RangeMap;
import se.alretra.microconf.system.util.log.MicroLogger;

public class ValueSlider extends JPanel implements LanguageManager.ILanguageListener, KeyListener, FocusListener, MouseListener, MicroSlider.IListener 
{
    private static final long serialVersionUID = -4701065720933443216L;
    
    /**
     * A set, so adding the same listener twice notifies it once; the notification order is not
     * fixed.
     */
    private final Set<Listener> listeners = new HashSet<>();
    private final MicroSlider slider;
    private final JTextField textValue;
    private final JLabel unitLabel;
    private final JLabel titleLabel;
    private final Color defaultColor;
    private String title;
    private String unit;
    /**
     * Stops keyReleased from re-entering while an Enter is being processed.
     */
    private boolean textChanging;
    /**
     * Neighbour sliders whose current values bound this one; see updateValue.
     */
    private ValueSlider maxLimitValueSlider;
    private ValueSlider minLimitValueSlider;
    /**
     * Set while the user has typed unconfirmed text, so external setValue calls do not overwrite
     * it.
     */
    private boolean keyLock;
    /**
     * Re-entrancy guard for updateValue: a call that arrives during an update, from the slider or
     * a listener, is dropped.
     */
    private boolean isUpdating;
    private final LineBorder borderInactive = new LineBorder(Config.INACTIVE_BORDER_COLOR, 1);
    private final LineBorder borderActive   = new LineBorder(Config.ACTIVE_BORDER_COLOR,   1);
	/**
	 * Bounds of the conversion map, used only once useParameterValueMapping is set.
	 */
	private int inMin;
	private int inMax;
	private int outMin;
	private int outMax;
	private boolean useParameterValueMapping;

    
    public ValueSlider(String vsTitle, int vsMinValue, int vsMaxValue, String vsUnit) {
        this(vsTitle, vsMinValue, vsMaxValue, vsUnit, false);
    }
    
    public ValueSlider(String vsTitle, int vsMinValue, int vsMaxValue, String vsUnit, boolean invert) {
        title = vsTitle;
        unit = vsUnit;
        titleLabel = new JLabel();
        slider = new MicroSlider();
        slider.setMinimum(vsMinValue);
        slider.setMaximum(vsMaxValue);
        slider.addValueListener(this);
        textValue = new JTextField();
        textValue.setColumns(4);
        defaultColor = textValue.getBackground();
        unitLabel = new JLabel();
        
        slider.setPaintTicks(false);
        
        // Without a unit the unit column collapses to zero width.
        String unitCol;
        if (vsUnit != null) {
        	unitCol = "[15px:15px:15px]";
        } else {
        	unitCol = "[0px:0px:0px]";
        }

        // The inverted layout puts the text field and unit to the left of the slider. Without a
        // title the first row has zero height, so no space is kept for a title.
        if (invert) {
            if(vsTitle != null)
            {
            	setLayout(new MigLayout("fill,gap 2px", "[40px:40px:40px]" + unitCol + "[grow]", "[][20px:20px:20px]"));
                add(titleLabel, "cell 0 0 3 1");
            } else {
            	setLayout(new MigLayout("fill,gap 2px", "[40px:40px:40px]" + unitCol + "[grow]", "[0px][20px:20px:20px]"));            	
            }
            add(slider, "cell 2 1,growx,aligny 50%");
            add(textValue, "cell 0 1,alignx right,aligny 50%");
            add(unitLabel, "cell 1 1,alignx right,aligny 50%");
        } else {
            if(vsTitle != null)
            {
            	setLayout(new MigLayout("fill,gap 2px", "[grow][40px:40px:40px]" + unitCol, "[][20px:20px:20px]"));
                add(titleLabel, "cell 0 0 3 1");
            } else {
            	setLayout(new MigLayout("fill,gap 2px", "[grow][40px:40px:40px]" + unitCol, "[0px][20px:20px:20px]"));            	
            }
            add(slider, "cell 0 1,growx,aligny 50%");
            add(textValue, "cell 1 1,alignx left,aligny 50%");
            add(unitLabel, "cell 2 1,alignx left,aligny 50%");
        }
        
        textValue.addKeyListener(this);
        textValue.addFocusListener(this);
        LanguageManager.registerListener(this);
        languageChanged(LanguageManager.getLanguage());        
    }
    
    public void setMaxLimitValueSlider(ValueSlider maxSlider) {
        maxLimitValueSlider = maxSlider;
    }
    
    public void setMinLimitValueSlider(ValueSlider minSlider) {
        minLimitValueSlider = minSlider;
    }
    
    public void addValueListener(Listener listener)
    {
        listeners.add(listener);
    }
    
    public void removeValueListener(Listener listener)
    {
        listeners.remove(listener);
    }
    
    public int getValue()
    {        
        return slider.getValue();
    }
    
    public void setValue(int newValue)
    {
        // Ignored while the user is typing, so a value pushed from elsewhere never replaces
        // unconfirmed input. Values set this way are not flagged for sending to the system.
        if (!keyLock)
        {
            updateValue(newValue, false, true);
        }
    }

    /**
     * Skips only the neighbour-slider limits; the slider's own minimum and maximum still apply in
     * updateValue.
     */
    public void setValueWithoutMinMaxLimits(int newValue)
    {
        if (!keyLock)
        {
            updateValue(newValue, false, false);
        }
    }
    
    public void setTitle(String newTitle)
    {
        // A slider built without a title never added its title label, so a new title is ignored in
        // that case.
        if(title != null)
        {
            title = newTitle;
            languageChanged(LanguageManager.getLanguage()); 
        }
    }
    
    public void setUnit(String newUnit)
    {
        unit = newUnit;
        languageChanged(LanguageManager.getLanguage());
    }
    
    public void setMinimum(int value) {
		slider.setMinimum(value);
	}
    
    public void setMaximum(int value) {
		slider.setMaximum(value);
	}
    
    @Override
    public void setEnabled(boolean isEnabled)
    {
        slider.setEnabled(isEnabled);
        textValue.setEnabled(isEnabled);
        unitLabel.setEnabled(isEnabled);
    }


    @Override
    public void keyPressed(KeyEvent evt) {}

    @Override
    public void keyReleased(KeyEvent evt) 
    {                    
        // Return key is pressed -> update slider
        if(evt.getKeyCode() == KeyEvent.VK_ENTER)
        {
            if(textChanging)
            {
                return;
            }
            
            textChanging = true;
            
            if(textValue.getText().length() > 0)
            {
                try
                {
                    // The typed number is on the displayed scale, so it is mapped back to the
                    // slider scale and flagged for sending to the system. A non-number is only
                    // logged: the field stays yellow and keyLock stays set.
                    int inputValue = Integer.valueOf(textValue.getText());
                    updateValue(scaleToParameterValue(inputValue), true, true);                  
                    textValue.setBackground(defaultColor);
                    keyLock = false;
                }
                catch(NumberFormatException e)
                {
                    MicroLogger.getLogger().fine("Cannot convert string to number.");
                }
            }
            
            textChanging = false;          
        }  
    }

    /**
     * Maps slider values in the range inMin..inMax to the values
     * shown in the text field in the range outMin..outMax.
     */
	public void setParameterConversionMap(int inMin, int inMax, int outMin, int outMax) {
		this.inMin = inMin;
		this.inMax = inMax;
		this.outMin = outMin;
		this.outMax = outMax;
		useParameterValueMapping = true;
	}

	private int scaleToParameterValue(Integer value) {
		if (!useParameterValueMapping) {
			return value;
		}
		System.out.println("ValueSlider.scaleToParameterValue() " + value + " -> " + RangeMap.map(value, outMin, outMax, inMin, inMax));
		return RangeMap.map(value, outMin, outMax, inMin, inMax);
	}
	
	/**
	 * Converts a slider value to the displayed value for the text field; scaleToParameterValue
	 * does the same with the ranges swapped, for typed input.
	 */
	private int scaleFromParameterValue(Integer value) {
		if (!useParameterValueMapping) {
			return value;
		}
		return RangeMap.map(value, inMin, inMax, outMin, outMax);
	}

	@Override
    public void keyTyped(KeyEvent evt) 
    {
        // Any keystroke marks the field as edited until Enter or focus loss clears the mark.
        textValue.setBackground(Color.YELLOW);
        keyLock = true;
    }

    @Override
    public void focusGained(FocusEvent evt) {}

    @Override
    public void focusLost(FocusEvent evt) {

        // Rewrites the field from the slider, discarding unconfirmed text, and sends the value to
        // the system.
        updateValue(slider.getValue(), true, true);
        textValue.setBackground(defaultColor);
        keyLock = false;
    }

    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e) {

        // Sends the current slider value once the mouse button is released.
        updateValue(slider.getValue(), true, true);
    }

    @Override
    public void valueChanged(MicroSlider source, int value, boolean sendToSystem) {
        
        // Slider moves pass through the same clamping; the slider decides whether the value goes
        // to the system.
        updateValue(value, sendToSystem, true);
    }

    @Override
    public void languageChanged(StringManager stringMgr)
    {       
        if(title != null)
        {
            titleLabel.setText(stringMgr.getString(title));
        }
        // The unit is shown exactly as given; only the title is looked up as a language key.
        unitLabel.setText(unit);
    }
    
    private void updateValue(int newValue, boolean sendDataToSystem, boolean askForPermission)
    {
        if(isUpdating) {
            return;
        }
        else {
            isUpdating = true;
        }
        
        int limitedValue = newValue;
        
        // Example: with the max neighbour at 50, a value of 60 becomes 49; with the min neighbour
        // at 10, a value of 5 becomes 11. Both checks test the requested value, and the min check
        // runs last, so it wins if both trigger.
        if(askForPermission)
        {   
            if(maxLimitValueSlider != null)
            {
                if(newValue >= maxLimitValueSlider.getValue()) {
                    limitedValue = maxLimitValueSlider.getValue() - 1;
                }
            }

            if(minLimitValueSlider != null)
            {
                if(newValue <= minLimitValueSlider.getValue()) {
                    limitedValue = minLimitValueSlider.getValue() + 1;
                }
            }
        }
        
        // The slider's own range is applied after the neighbour limits and overrides them. Values
        // from setValueWithoutMinMaxLimits are clamped here too.
        limitedValue = Math.max(limitedValue, slider.getMinimum());
        limitedValue = Math.min(limitedValue, slider.getMaximum());
        
        // The field shows the mapped value, while the slider holds the unmapped one.
        textValue.setText(scaleFromParameterValue(limitedValue) + "");
        
        // An unchanged value is not written back. Any call back into updateValue during setValue
        // is dropped by isUpdating.
        if(slider.getValue() != limitedValue)
        {
            slider.setValue(limitedValue);
            slider.revalidate();
        }
        
        for(Listener l : listeners)
        {
            // Listeners receive the clamped slider value, not the requested one.
            l.valueChanged(this, slider.getValue(), sendDataToSystem); 
        }
        isUpdating = false;        
    }
    
    public void setActiveBorder(boolean state)
    {
        // Draws a one-pixel border in the configured active or inactive color.
        setBorder(state ? borderActive : borderInactive);
    }
    
    public interface Listener
    {
        public void valueChanged(ValueSlider source, int value, boolean sendToSystem);
    }    
}
