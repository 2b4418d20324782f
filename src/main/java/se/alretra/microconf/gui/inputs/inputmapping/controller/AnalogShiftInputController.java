/*
 * Serves a shift input with analog function types, but never treats a function as shared by all
 * users, and ignores conflict notices from other shift controllers.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

public class AnalogShiftInputController extends AbstractInputController {
  
  public AnalogShiftInputController(Object input) {
    super(input);
  }

  /**
   * Returning false keeps setSelectedFunction, setInverted and conflict clearing on the single
   * given user slot.
   */
  @Override
  protected boolean isSameInAllUsers(Object function) {
    return false;
  }

  @Override
  protected Object getNotSelectedFunction() {
    return IIntutmapingViewControllerListener.AnalogFunctionTypes.NOT_SELECTED;
  }

  @Override
  protected InputType getInputType() {
    return AbstractInputController.InputType.SHIFT_INPU;
  }

  @Override
  public IIntutmapingViewControllerListener.AnalogInputTypes getInput() {
    return (IIntutmapingViewControllerListener.AnalogInputTypes) input;
  }

  @Override
  public IIntutmapingViewControllerListener.AnalogFunctionTypes getSelectedFunction(int userIndex) {
    return (IIntutmapingViewControllerListener.AnalogFunctionTypes) selectedFunctions[userIndex];
    
  }
  @Override
  public void respondToOtherInputStateChanged(AbstractInputController src,
      Object otherInputsfunction, int selectedUser) {
    // Two shift inputs never clear each other; notices from every other controller still go
    // through the base conflict check.
    if(src instanceof AnalogShiftInputController)return;
    super.respondToOtherInputStateChanged(src, otherInputsfunction, selectedUser);
    
  }
}
