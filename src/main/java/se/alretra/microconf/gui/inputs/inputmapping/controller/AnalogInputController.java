/*
 * Binds one analog input to a function choice per user, giving AbstractInputController the analog
 * function types it needs for conflict clearing, spreading a choice to all users and change
 * events; the parameter index is only stored and returned.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

public class AnalogInputController extends AbstractInputController {
  private final int parameterIndex;

  public AnalogInputController(Object input, int parameterIndex) {
    super(input);
    this.parameterIndex = parameterIndex;
  }

  /**
   * Any function that reaches this cast must be an AnalogFunctionTypes, or a ClassCastException is
   * thrown.
   */
  @Override
  protected boolean isSameInAllUsers(Object function) {
    return ((IIntutmapingViewControllerListener.AnalogFunctionTypes) function).isSameInAllUsers();
  }

  /**
   * The base constructor calls this before parameterIndex is assigned, so it must return a
   * constant and not read subclass fields.
   */
  @Override
  protected Object getNotSelectedFunction() {
    return IIntutmapingViewControllerListener.AnalogFunctionTypes.NOT_SELECTED;
  }

  @Override
  protected InputType getInputType() {
    return AbstractInputController.InputType.ANALOG_INPUT;
  }

  @Override
  public IIntutmapingViewControllerListener.AnalogInputTypes getInput() {
    return (IIntutmapingViewControllerListener.AnalogInputTypes) input;
  }

  @Override
  public IIntutmapingViewControllerListener.AnalogFunctionTypes getSelectedFunction(int userIndex) {
    return (IIntutmapingViewControllerListener.AnalogFunctionTypes) selectedFunctions[userIndex];

  }

  public int getParameterIndex() {
    return parameterIndex;
  }

  /**
   * Shows only the choice for user index 3, the last of the four slots.
   */
  @Override
  public String toString() {
    return " " + input + ", " + getSelectedFunction(3);
  };
}
