/*
 * Methods for range sliders: scaled lower and upper values, a current value, min and max
 * calibration flags, and enabling.
 */
package se.alretra.microconf.gui.components.newrangeslider;

public interface IRangeSlider2 {

    int getScaledValue();

    int getScaledUpperValue();

    void setScaledValue(int value);

    void setScaledUpperValue(int value);

    void setCurrentValue(int value);

    void setMaxCurrentCalibrationActive(boolean b);
    void setMinCurrentCalibrationActive(boolean b);
    void setEnabled(boolean enabled);
    

}
