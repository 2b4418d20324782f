/*
 * Drives the Volvo special-control tab: parameter 193 picks the EC35, EC55 or inactive type, which
 * decides the tab's visibility and which current-meter handler feeds a shared BiCurrentController.
 * On parameter changes, ramp and direction sub-parameters are read from the model and pushed to
 * the listener; ramp and direction edits from the view are written back. The listener is also cast
 * to IView for its id, and both it and the show/hide tab listener must be set before init, because
 * init and changes to parameter 193 call both.
 */
package se.alretra.microconf.gui.machine.adaptation.volvo.controller;

import java.util.HashSet;
import java.util.Set;

import se.alretra.microconf.gui.components.newrangeslider.CurrentRangeSlider2;
import se.alretra.microconf.gui.controller.AbstractViewController;
import se.alretra.microconf.gui.controller.BiCurrentController;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.machine.adaptation.volvo.view.VolvoView;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.ParameterAbstraction;

public class VolvoController extends AbstractViewController implements
    IVolvoViewEventListener, IHideableTabController {

  /**
   * getId, checkShowMe and setViewShowOrHideThisTabListener cast this field to IView, so the
   * object set here must implement IView as well.
   */
  IVolvoControllerEventListener listener;
  /**
   * Returned by both meter handlers whenever no current is to be shown.
   */
  private static final int MIN_CURRENT_TO_DISPLAY = 0;
  /**
   * Used by checkShowMe and handleSpecialControlTypeChanged, so it has to be set before init runs.
   */
  private IViewController.IViewShowOrHideThisTabListener showOrHideThisTabListener;
  private VolvoView view;
  BiCurrentController biCurrentController;

  public void setListener(IVolvoControllerEventListener listener) {
    this.listener = listener;
  }

  /**
   * Both handlers exist up front; EC55 is the one passed to the constructor, and
   * handleSpecialControlTypeChanged swaps between the two.
   */
  VolvoEc55CurrentMeterHandler volvoEc55CurrentMeterHandler = new VolvoEc55CurrentMeterHandler();
  VolvoEc35CurrentMeterHandler volvoEc35CurrentMeterHandler = new VolvoEc35CurrentMeterHandler();
  /**
   * Starts as NOT_ACTIVE, so isHideableTabVisible returns false until init reads parameter 193.
   */
  ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.VolvoSpecialType volvoSpecialType = ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.VolvoSpecialType.NOT_ACTIVE;

  public VolvoController() {
    // The bi-current controller starts with the EC55 handler until parameter 193 selects
    // otherwise.
    biCurrentController = new BiCurrentController(
        ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_1_VOLVOEC_CURRENT.minCurrentA,
        ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_1_VOLVOEC_CURRENT.maxCurrentA,
        ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_2_VOLVOEC_CURRENT.minCurrentB,
        ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_2_VOLVOEC_CURRENT.maxCurrentB,
        ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_3_VOLVOEC_CALIBRATION.minCalibrationStateA,
        null,
        ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_3_VOLVOEC_CALIBRATION.minCalibrationStateB,
        null, volvoEc55CurrentMeterHandler);
  }

  @Override
  public int[] getRegistrationValues() {
    // Same indexes as getValueIndexes: 15 and 16 are the currents read by the meter handlers, and
    // 62 carries the side bit used by the EC35 handler.
    int[] registrationValues = { 62, 15, 16 };

    return registrationValues;
  }

  @Override
  public void registerModel(IModel model) {
    super.registerModel(model);
    if (biCurrentController != null) {
      biCurrentController.registerModel(model);
    }

  }

  @Override
  public void init() {
    // checkShowMe may first show the tab, and handleSpecialControlTypeChanged then shows or hides
    // it from parameter 193, so the type decides the final state.
    super.init();
    checkShowMe();
    handleSpecialControlTypeChanged();
  }

  private void handleSpecialControlTypeChanged() {
    // 1 selects EC35 and 2 selects EC55; any other value, e.g. 0, gives NOT_ACTIVE and leaves the
    // current handler in place.
    int value = model.getParameter(193);
    if (value == 1) {
      biCurrentController.setCurrentMeterHandler(volvoEc35CurrentMeterHandler);
      volvoSpecialType = ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.VolvoSpecialType.VOLVO_EC_35;
    } else if (value == 2) {
      biCurrentController.setCurrentMeterHandler(volvoEc55CurrentMeterHandler);
      volvoSpecialType = ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.VolvoSpecialType.VOLVO_EC_55;
    } else {
      volvoSpecialType = ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.VolvoSpecialType.NOT_ACTIVE;
    }
    showOrHideThisTabListener.showMe(getId(), volvoSpecialType != ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.VolvoSpecialType.NOT_ACTIVE);
    listener.setType(volvoSpecialType);

  }

  @Override
  public void parameterChanged(int index, int value) {
    // The type and handler are updated before the base class processes the change.
    if (index == 193) {
      handleSpecialControlTypeChanged();
    }
    super.parameterChanged(index, value);
  }
  
  @Override
  public void setView(IView view) {
    this.view = (VolvoView) view;
    // Covers the case where the model was registered before the view arrived.
    if (model != null)
      biCurrentController.registerModel(model);

    biCurrentController.setListener(this.view.getBiCurrentSliderPandel());
    // Set values are multiplied by 10 and get values divided by 10 with truncation, e.g. 25
    // becomes 250, and 257 comes back as 25.
    this.view.setValueFormater(new CurrentRangeSlider2.ValueFormater() {
      @Override
      public int formatSetValue(int value) {
        return value * 10;
      }

      @Override
      public int formatGetValue(int value) {
        return value / 10;
      }

    });
  }

  @Override
  public void setViewShowOrHideThisTabListener(
      IViewController.IViewShowOrHideThisTabListener l) {
    // The tab starts hidden under the listener's id; it only becomes visible through checkShowMe
    // or a non-inactive type.
    IView view = (IView) listener;
    showOrHideThisTabListener = l ;
    l.showMe(view.getId(), false);

  }

  /**
   * Shows the tab only when both the listener and the model are present; otherwise it does
   * nothing.
   */
  private void checkShowMe() {
    IView view = (IView) listener;
    if (view == null) {
      return;
    }
    if (model == null) {
      return;
    }
    showOrHideThisTabListener.showMe(view.getId(), true);

  }

  /**
   * These view callbacks for current limits and calibration B are empty, so nothing is written to
   * the model from them here.
   */
  @Override
  public void setMaxCurrentA(int current) {

  }

  @Override
  public void setMaxCurrentB(int current) {

  }

  @Override
  public void setMinCurrentA(int current) {

  }

  @Override
  public void setMinCurrentB(int current) {

  }

  @Override
  public void setCalibrationB(boolean enabled) {

  }

  /**
   * EC35 reports a single current in value 15 and routes it to side A or B by bit 0x100 of value
   * 62, e.g. value 62 = 0x100 with value 15 = 300 gives A = 0 and B = 300.
   */
  private class VolvoEc35CurrentMeterHandler implements BiCurrentController.CurrentMeterHandler {

    /**
     * Returns true, so the mode check in each getter never short-circuits.
     */
    private boolean volvoModeActive(IModel model) {
      return true;
    }

    @Override
    public int getCurrentA(IModel model) {
      if (!volvoModeActive(model)) {
        return MIN_CURRENT_TO_DISPLAY;
      }
      // Zero or negative readings show as MIN_CURRENT_TO_DISPLAY.
      if (model.getValue(15) > 0 && !DoIsActive(model)) {
        return model.getValue(15);
      }
      return MIN_CURRENT_TO_DISPLAY;
    }

    // Bit 0x100 of value 62 tells which side the current belongs to.
    private boolean DoIsActive(IModel model) {
      return ((model.getValue(62) & 0x100) != 0);
    }

    @Override
    public int getCurrentB(IModel model) {
      if (!volvoModeActive(model)) {
        return MIN_CURRENT_TO_DISPLAY;
      }
      if (model.getValue(15) > 0 && DoIsActive(model)) {
        return model.getValue(15);
      }
      return MIN_CURRENT_TO_DISPLAY;
    }

  }
  
  @Override
  public boolean isHideableTabVisible() {
    return this.volvoSpecialType != ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.VolvoSpecialType.NOT_ACTIVE;
  }

  @Override
  public String getId() {
    // The id is the listener's view id, so the listener must be set before any caller asks for it.
    return ((IView)listener).getId();
  }

  @Override
  protected Set<Integer> getParameterIndexes() {
    // Parameters 193 to 197 are watched; a change to 193 also re-evaluates the type in
    // parameterChanged.
    Set<Integer> values = new HashSet<Integer>();
    values.add(193);
    values.add(194);
    values.add(195);
    values.add(196);
    values.add(197);

    return values;
  }

  @Override
  protected void updateUI(UpdateEventSource src) {
    // The bi-current controller refreshes for every update source, but ramps and direction are
    // re-read only on parameter changes.
    biCurrentController.updateUI(src);
    if (src == UpdateEventSource.PARAMETER_CHANGED) {
      // Ramps are stored in steps of 15.
      listener.upRampChanged(model.getSubParameter(ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_3_VOLVOEC_CALIBRATION.upRamp)*15);
      // For example, a stored down-ramp of 4 is shown as 60.
      listener.downRampChanged(model.getSubParameter(ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_3_VOLVOEC_CALIBRATION.downRamp)*15);
      listener.setInverted(model.getSubParameterBoolean(ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_4_VOLVOEC_MISC.direction));
    }
  }

  @Override
  protected Set<Integer> getValueIndexes() {
    Set<Integer> values = new HashSet<Integer>();
    values.add(15);
    values.add(16);
    values.add(62);
    return values;
  }

  /**
   * EC55 reports the two sides separately: value 15 for A and value 16 for B, each clamped to
   * MIN_CURRENT_TO_DISPLAY when not positive.
   */
  private class VolvoEc55CurrentMeterHandler implements BiCurrentController.CurrentMeterHandler {

    @Override
    public int getCurrentA(IModel model) {
      if (!volvoModeActive(model)) {
        return MIN_CURRENT_TO_DISPLAY;
      }
      if (model.getValue(15) > 0) {
        return model.getValue(15);
      }
      return MIN_CURRENT_TO_DISPLAY;
    }

    private boolean volvoModeActive(IModel model) {
      return true;
    }

    @Override
    public int getCurrentB(IModel model) {
      if (!volvoModeActive(model)) {
        return MIN_CURRENT_TO_DISPLAY;
      }
      if (model.getValue(16) > 0) {
        return model.getValue(16);
      }
      return MIN_CURRENT_TO_DISPLAY;
    }

  }

  @Override
  public void setUpRamp(int value) {
    // Integer division truncates, e.g. 70 is stored as 4 and read back through updateUI as 60.
    model.setSubParameter(ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_3_VOLVOEC_CALIBRATION.upRamp,value/15, this);
  }

  @Override
  public void setDownRamp(int value) {
    model.setSubParameter(ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_3_VOLVOEC_CALIBRATION.downRamp,value/15, this);
  }

  @Override
  public void setInverted(boolean b) {
    model.setSubParameter(ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_4_VOLVOEC_MISC.direction,b,this);
  }

  @Override
  public void focusChanged(boolean hasFocus) {
    // When the tab loses focus, both calibration states are reset to 0, here without passing this
    // controller as the source.
    if (!hasFocus) {
      model.setSubParameter(ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_3_VOLVOEC_CALIBRATION.minCalibrationStateA, 0);
      model.setSubParameter(ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_3_VOLVOEC_CALIBRATION.minCalibrationStateB, 0);
    }
  }
}
