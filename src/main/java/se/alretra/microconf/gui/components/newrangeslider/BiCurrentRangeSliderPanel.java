/*
 * Shows two current-range sliders side by side, "Left turn" (channel A) and "Right turn" (channel
 * B), with a toggle between them that sets symmetric mode. Each slider reports through its own
 * IStateChangedListener2 callback. The panel forwards these to one
 * BiCurrentRangeSliderPanelListener, sending left-slider events to the A methods and right-slider
 * events to the B methods. While the toggle is selected, the right slider is disabled and each
 * left-slider value or calibration change is copied onto the right slider, with the matching B
 * event raised too.
 */
package se.alretra.microconf.gui.components.newrangeslider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.tiltrotator.view.FunctionsCurrentsCtrl;

public class BiCurrentRangeSliderPanel extends JPanel{
	
	
	
	/**
	 * Callbacks the panel raises: A methods come from the left slider, B methods from the right,
	 * and CurrentValueChanged comes from either side with that slider's setupChange flag passed
	 * through.
	 */
	public interface BiCurrentRangeSliderPanelListener {
		void CurrentValueChanged(boolean setupChange);
		void MinACalibrationStateChanged(boolean state);
		void MinBCalibrationStateChanged(boolean state);
		void MaxACalibrationStateChanged(boolean state);
		void MaxBCalibrationStateChanged(boolean state);
	}
	
	private final CurrentRangeSlider2 leftSlider;
	private final CurrentRangeSlider2 rightSlider;
	/**
	 * May be null, and every slider callback checks it first, so until setListener is called no
	 * events are forwarded and symmetric mirroring is skipped as well.
	 */
	BiCurrentRangeSliderPanelListener listener;
	private final JToggleButton symButton;
	private boolean maxCalibrationEnabled;
	
	

	public BiCurrentRangeSliderPanel(int min, int max, boolean maxCalibrationEnabled) {
		setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Offset Current Settings", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three columns: left slider, toggle button (preferred 30, max 100px), right slider.
		this.setLayout(new MigLayout("", "[][:30.00:100px][]", "[]"));
		
	
		// In symmetric mode, changes on the left slider are mirrored to the right slider
		leftSlider = new CurrentRangeSlider2(min, max, maxCalibrationEnabled,
										new RangeSlider2.IStateChangedListener2() {

											@Override
											public void upperCalibrationStateChanged(boolean state) {
												if(listener != null){
        											listener.MaxACalibrationStateChanged(state);
													// In symmetric mode the right slider takes the same
													// max-calibration state, and a B event is raised so
													// the listener sees both channels change.
													if(symButton.isSelected()) {
													    rightSlider.setMaxCurrentCalibrationActive(state);
		                                                listener.MaxBCalibrationStateChanged(state);
		                                            }
												}
											}
		
										    @Override
										    public void stateChanged(boolean setupChange) {
										        if(listener != null){
										            listener.CurrentValueChanged(setupChange);
										            if(symButton.isSelected()) {
        										        // Copies both ends of the left range, so the right
        										        // slider ends up with the same lower and upper
        										        // values as the left one.
        										        rightSlider.setScaledValue(leftSlider.getScaledValue());
        		                                        rightSlider.setScaledUpperValue(leftSlider.getScaledUpperValue());
        										    }
										        }
										    }

                                            @Override
                                            public void lowerCalibrationStateChanged(boolean state) {
                                                if(listener != null){
                                                    listener.MinACalibrationStateChanged(state);
                                                    // Same mirroring as for max calibration, applied to
                                                    // the min side.
                                                    if(symButton.isSelected()) {
                                                        rightSlider.setMinCurrentCalibrationActive(state);
                                                        listener.MinBCalibrationStateChanged(state);
                                                    }
                                                }
                                                     
                                            }
		        
		                                });
		leftSlider.setBorder(new TitledBorder(null, "Left turn", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.add(leftSlider, "cell 0 0");
		
		symButton = new JToggleButton("");
		symButton.setSelectedIcon(new ImageIcon(FunctionsCurrentsCtrl.class.getResource("/se/alretra/microconf/images/symlock-active.png")));
		symButton.setIcon(new ImageIcon(FunctionsCurrentsCtrl.class.getResource("/se/alretra/microconf/images/symlock-inactive.png")));
		this.add(symButton, "cell 1 0");
		symButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleSymModeChanged();
			}
		});
		
		rightSlider = new CurrentRangeSlider2(min, max, maxCalibrationEnabled,
				new RangeSlider2.IStateChangedListener2() {

					// Right-slider events are forwarded only as B events, and nothing is mirrored
					// back to the left slider.
					@Override
					public void upperCalibrationStateChanged(boolean state) {
						if(listener != null)
						    listener.MaxBCalibrationStateChanged(state);
					}

                    @Override
                    public void stateChanged(boolean setupChange) {
                        if(listener != null)
                            listener.CurrentValueChanged(setupChange);
                    }

                    @Override
                    public void lowerCalibrationStateChanged(boolean state) {
                        if(listener != null)
                            listener.MinBCalibrationStateChanged(state);
                        
                    }
				});
		
		
		rightSlider.setBorder(new TitledBorder(null, "Right turn", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.add(rightSlider, "cell 2 0");
		
	
	}
	
	public void setListener(BiCurrentRangeSliderPanelListener listener) {
		this.listener = listener;
	}
	
	/**
	 * One formatter instance is shared by both sliders.
	 */
	public void setValueFormater(CurrentRangeSlider2.ValueFormater valueFormater) {
		this.leftSlider.setValueFormater(valueFormater);
		this.rightSlider.setValueFormater(valueFormater);
	}
	
	/**
	 * These setters write one end of one slider directly; the symmetric copy to the right slider
	 * happens only inside the left slider's callbacks.
	 */
	public void setLeftValue(int value) {
		this.leftSlider.setScaledValue(value);
		
	}

	public void setLeftUpperValue(int value) {
		this.leftSlider.setScaledUpperValue(value);
		
	}

	public void setRightValue(int value) {
		this.rightSlider.setScaledValue(value);
		
	}

	public void setRightUpperValue(int value) {
		this.rightSlider.setScaledUpperValue(value);
		
	}
	public void setRightMaxCurrentCalibrationActive(boolean enabled){
		this.rightSlider.setMaxCurrentCalibrationActive(enabled);
	}
	
	public void setLeftMaxCurrentCalibrationActive(boolean enabled){
		this.leftSlider.setMaxCurrentCalibrationActive(enabled);
	}
	
	public void setRightMinCurrentCalibrationActive(boolean enabled){
        this.rightSlider.setMinCurrentCalibrationActive(enabled);
    }
	
	public void setLeftMinCurrentCalibrationActive(boolean enabled){
        this.leftSlider.setMinCurrentCalibrationActive(enabled);
    }
	public int getLeftValue() {
		return leftSlider.getScaledValue();
	}

	public int getLeftUpperValue() {
		return leftSlider.getScaledUpperValue();
	}

	public int getRightValue() {
		return rightSlider.getScaledValue();
	}

	public int getRightUpperValue() {
		return rightSlider.getScaledUpperValue();
	}
	
	public void setCurrentValueA(int value) {
		leftSlider.setCurrentValue(value);
	}
	public void setCurrentValueB(int value) {
		rightSlider.setCurrentValue(value);
	}

	/**
	 * setSelected on a JToggleButton does not fire its ActionListener, so the right slider's
	 * enabled state is updated explicitly here.
	 */
	public void setSymMode(boolean state) {
		this.symButton.setSelected(state);
		handleSymModeChanged();
	}
	
	/**
	 * The right slider can be edited only while the toggle is not selected, because in symmetric
	 * mode its values come from the left slider.
	 */
	private void handleSymModeChanged() {
		this.rightSlider.setEnabled(!symButton.isSelected());
	}

}
