package se.alretra.microconf.gui.components;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A gliding slider with more responsive behavior.
 */
public class MicroSlider extends JSlider implements ChangeListener, MouseListener {
    private static final long serialVersionUID = -7643775343380746583L;
            
	private final Set<IListener> listeners = new HashSet<IListener>();
	
            /**
             * Listener for value listeners.
             */
            public interface IListener {
                /**
                 * Triggers when the value of the slider is changed. 
                 * @param slider Object that has been changed.
                 * @param value New value.
                 * @param finished True if value is final, false if the thumb of the gliding slider is still being moved.
                 */
                public void valueChanged(MicroSlider slider, int value, boolean finished);
            }
            
	/**
	 * Create a gliding slider based on JSlider.
	 */
	public MicroSlider() {
		// Remove all mouse listeners in order to override mouse events
                MouseListener[] mouseListeners = this.getMouseListeners();
                for (MouseListener l : mouseListeners) {
                    this.removeMouseListener(l);
                }
                
		this.setPaintTicks(true);
		// Tick spacing of 15 applies whatever range the caller sets later.
		this.setMajorTickSpacing(15);
		this.setMinorTickSpacing(15);
		
		BasicSliderUI ui = (BasicSliderUI) getUI();

		final BasicSliderUI ui1 = ui;
		BasicSliderUI.TrackListener tl = ui1.new TrackListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				Point p = e.getPoint();

				int posValue;
				if (MicroSlider.this.orientation == SwingConstants.HORIZONTAL)
					posValue = ui1.valueForXPosition(p.x);
				else
					posValue = ui1.valueForYPosition(p.y);

				// A track click moves the value one step of 5 toward the click, kept within
				// minimum and maximum; for example value 50 and a click past it gives 55.
				if (posValue > MicroSlider.this.getValue()) {
					posValue = Math.min(MicroSlider.this.getValue() + 5,
							MicroSlider.this.getMaximum());
				} else { /* Smaller value */
					posValue = Math.max(MicroSlider.this.getValue() - 5,
							MicroSlider.this.getMinimum());
				}

				// Only do something if enabled
				if (MicroSlider.this.isEnabled()) {
					MicroSlider.this.setValue(posValue);
				}
			} 

			@Override
			public boolean shouldScroll(int dir) {
				return false;
			}
		};
		this.addMouseListener(tl);
		
		this.addChangeListener(this);
		this.addMouseListener(this);
	}
	
	/**
	 * Register a slider value listener to the slider.
	 * @param listener	The listener to add.
	 */
	public void addValueListener(IListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Remove a slider value listener to the slider.
	 * @param listener	The listener to remove.
	 */
	public void removeValueListener(IListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Triggers when the value is changed.
	 * @param ce 	The triggered change event.
	 */
	@Override
	public synchronized void stateChanged(ChangeEvent ce) {
		// While the thumb is being dragged listeners get finished=false; a final change gets true.
		if(getValueIsAdjusting()) {
			for(IListener l : listeners) {
				l.valueChanged(this,this.getValue(), false);
			}
		} else {
			for(IListener l : listeners) {
				l.valueChanged(this,this.getValue(), true);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Unused method
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Unused method
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Unused method
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Unused method
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Listeners get a final value on every release, so they can see finished=true twice for
		// one drag: once here and once from stateChanged.
		for(IListener l : listeners) {
			l.valueChanged(this,this.getValue(), true);
		}
	}
}
