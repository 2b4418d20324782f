package se.alretra.microconf.gui.inputs.inputmapping.controller;

import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;

public abstract class AbstractInputController {

  public enum InputType {
    SHIFT_INPU, ANALOG_INPUT, DIGITAL, INPUT
  };

  /**
   * One slot per operator; index 0 to 3 is the selectedUser argument used throughout, and any
   * other index throws.
   */
  protected Object[] selectedFunctions = new Object[4];
  protected Object input;
  private final IIntutmapingViewControllerListener.ConflictLogic conflictLogic = new IIntutmapingViewControllerListener.ConflictLogic();
  /**
   * While true, function and inversion changes are stored silently and no FUNCTION_CHANGED or
   * INVERSION_CHANGED event is sent.
   */
  private boolean initState;
  private final EventHandler eventHandler = new EventHandler();
  private final boolean[] isInverted = new boolean[4];

  public AbstractInputController(Object input) {
    this.input = input;
    initSelectedFunctions();
  }

  /**
   * Initialize the selected functions for the operators
   */
  public void initSelectedFunctions() {
    for (int i = 0; i < 4; i++) {
      selectedFunctions[i] = getNotSelectedFunction();
    }
  }

  /**
   * This method is called when a input other then the current one has been changed. It will check if the others input's
   * function conflicts with this inputs and if so it will set this input's function to the NONE state. It's up to the subclass
   * to give it's corresponding NONE object.
   * If this input's function is selected in all operators, all operators are set to NONE; otherwise only the selected user
   * is set to NONE.
   * 
   * @param src
   *          The source object
   * @param otherInputsfunction
   *          The function of the other input
   * @param selectedUser
   *          the selected user
   */
  public void respondToOtherInputStateChanged(AbstractInputController src, Object otherInputsfunction, int selectedUser) {
    // Without this guard the source input would clear its own freshly chosen function.
    if (src == this) {
      return;
    }
    // A cleared function on another input never conflicts, so nothing here is reset.
    if (otherInputsfunction == IIntutmapingViewControllerListener.AnalogFunctionTypes.NOT_SELECTED
      || otherInputsfunction == IIntutmapingViewControllerListener.DigitalFunctionTypes.NOT_SELECTED) {
      return;
    }
    if (conflictLogic.check(selectedFunctions[selectedUser], otherInputsfunction)) {
      // A function flagged as shared across operators is cleared in every slot, not just the one
      // that conflicted.
      if (isSameInAllUsers(selectedFunctions[selectedUser])) {
        setSelectedFunctionInAllUsers(getNotSelectedFunction());
      } else {
        setSelectedFunction(getNotSelectedFunction(), selectedUser);
      }
    }
  }

  /**
   * Sets the function to the given input and sends events to all registered listeners
   * 
   * @param function
   *          the function
   * @param selectedUser
   *          the selected user
   */
  public void setSelectedFunction(Object function, int selectedUser) {

    // Only prints a stack trace and then carries on storing the function.
    if (this instanceof DigitalInputController && function instanceof IIntutmapingViewControllerListener.AnalogInputTypes) {
      new Exception().printStackTrace();
    }
    // If the function is selected in all operators change all users to the new function
    if (isSameInAllUsers(function)) {
      setSelectedFunctionInAllUsers(function);
      return;
    }
    // Leaving a shared function by editing operator 0 first clears it from all slots, so other
    // operators do not keep a stale shared value.
    if (selectedUser == 0 && isSameInAllUsers(selectedFunctions[0])) {
      setSelectedFunctionInAllUsers(getNotSelectedFunction());
    }
    // Compared by reference, so an equal but distinct object still counts as a change.
    boolean changed = selectedFunctions[selectedUser] != function;
    selectedFunctions[selectedUser] = function;
    if (changed && !initState) {
      eventHandler.sendEvent(new InputControllerUpdateEvent(getInputType(), EventType.FUNCTION_CHANGED, this));
    }
  }

  /**
   * Set the function for all operators.
   * 
   * @param function
   *          the function to set
   */
  public void setSelectedFunctionInAllUsers(Object function) {
    boolean changed = false;
    // The loop sends at most one event, and only if at least one slot actually differed.
    for (int i = 0; i < selectedFunctions.length; i++) {
      if (selectedFunctions[i] != function) {
        changed = true;
      }
      selectedFunctions[i] = function;
    }
    if (!initState && changed) {
      eventHandler.sendEvent(new InputControllerUpdateEvent(getInputType(), EventType.FUNCTION_CHANGED, this));
    }
  }

  /**
   * Add a listener to the event handler that will be called on input change
   * 
   * @param l
   *          the listener to add
   */
  public void addListener(IListener l) {
    this.eventHandler.addListener(l);
  }

  /**
   * remove a listener from the event handler
   * 
   * @param l
   *          the listener to remove
   */
  public void removeListener(IListener l) {
    this.eventHandler.removeListener(l);
  }

  public abstract Object getSelectedFunction(int userIndex);

  public abstract Object getInput();

  protected abstract boolean isSameInAllUsers(Object function);

  protected abstract Object getNotSelectedFunction();

  protected abstract InputType getInputType();

  /**
   * Set the inverted state for a specified user
   * 
   * @param state
   *          The state to set
   * @param selectedUser
   *          the specified user
   */
  public void setInverted(boolean state, int selectedUser) {
    boolean inversionStateChenged = false;
    // If the function is set to all operators change the inverted value in all operators
    if (!isSameInAllUsers(getSelectedFunction(selectedUser))) {
      inversionStateChenged = state != isInverted[selectedUser];
      isInverted[selectedUser] = state;
    } else {
      for (int i = 0; i < 4; i++) {
        if (state != isInverted[i]) {
          inversionStateChenged = true;
        }
        isInverted[i] = state;
      }
    }
    if (inversionStateChenged && !initState) {
      eventHandler.sendEvent(new InputControllerUpdateEvent(getInputType(), EventType.INVERSION_CHANGED, this));
    }
  }

  /**
   * Get the inverting state for an operator
   * 
   * @param selectedUser
   *          the operator
   * @return the state of the inversion
   */
  public boolean isInverted(int selectedUser) {
    return isInverted[selectedUser];
  }

  public enum EventType {
    FUNCTION_CHANGED, INVERSION_CHANGED
  };

  public class InputControllerUpdateEvent {
    public final EventType type;
    public final AbstractInputController src;
    public InputType inputType;

    public InputControllerUpdateEvent(InputType inputType, EventType type, AbstractInputController src) {
      super();
      this.type = type;
      this.src = src;
      this.inputType = inputType;
    }
  }

  public void setInitState(boolean state) {
    this.initState = state;
  }

  /**
   * Copy an operator's function and inversion to another operator
   * 
   * @param srcUser
   *          the user to copy from
   * @param destUser
   *          the user to copy to
   */
  public void copyUser(int srcUser, int destUser) {
    setSelectedFunction(selectedFunctions[srcUser], destUser);
    setInverted(isInverted(srcUser), destUser);
  }

}
