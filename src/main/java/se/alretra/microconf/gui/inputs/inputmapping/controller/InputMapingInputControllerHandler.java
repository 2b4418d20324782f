/*
 * Builds one controller per input (six analog, five digital, and six shift controllers keyed by
 * the same analog types) and relays every event they raise. The handler subscribes itself to all
 * seventeen controllers. Each event is first re-sent to the handler's own listeners. Then, unless
 * it reports an inversion change, the source's selected function for each of four slots is pushed
 * to every controller so each can react to the others. Lookup methods translate between a digital
 * input's selected shift function and the matching shift controller.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

import java.util.HashMap;
import java.util.Map;

import se.alretra.microconf.gui.inputs.inputmapping.controller.AbstractInputController.EventType;
import se.alretra.microconf.gui.inputs.inputmapping.controller.AbstractInputController.InputControllerUpdateEvent;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.AnalogInputTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalInputTypes;
import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;

public class InputMapingInputControllerHandler implements IListener {

    /**
     * Analog controllers keyed by their own type; the constructor fills all six, and the getters
     * hand out this live map rather than a copy.
     */
    Map<AnalogInputTypes, AnalogInputController> analogInputLogicMap = new HashMap<AnalogInputTypes, AnalogInputController>();
    /**
     * Shift controllers keyed by the same analog types as the analog map, so each analog type has
     * one analog and one shift controller.
     */
    Map<AnalogInputTypes, AnalogShiftInputController> shftControllerMap = new HashMap<AnalogInputTypes, AnalogShiftInputController>();
    Map<DigitalInputTypes, DigitalInputController> digitalInputLogicMap = new HashMap<DigitalInputTypes, DigitalInputController>();

    /**
     * Fans out every event received from the controllers to the listeners added through
     * addListener.
     */
    private final EventHandler eventHandler = new EventHandler();

    /**
     * Each analog controller also receives a fixed number, 66 to 71 in input order; digital and
     * shift controllers take only their type.
     */
    public InputMapingInputControllerHandler() {
        analogInputLogicMap.put(AnalogInputTypes.LA1,
                new AnalogInputController(AnalogInputTypes.LA1, 66));
        analogInputLogicMap.put(AnalogInputTypes.LA2,
                new AnalogInputController(AnalogInputTypes.LA2, 67));
        analogInputLogicMap.put(AnalogInputTypes.LA3,
                new AnalogInputController(AnalogInputTypes.LA3, 68));

        analogInputLogicMap.put(AnalogInputTypes.RA1,
                new AnalogInputController(AnalogInputTypes.RA1, 69));
        analogInputLogicMap.put(AnalogInputTypes.RA2,
                new AnalogInputController(AnalogInputTypes.RA2, 70));
        analogInputLogicMap.put(AnalogInputTypes.RA3,
                new AnalogInputController(AnalogInputTypes.RA3, 71));

        digitalInputLogicMap.put(DigitalInputTypes.LD1,
                new DigitalInputController(DigitalInputTypes.LD1));
        digitalInputLogicMap.put(DigitalInputTypes.LD2,
                new DigitalInputController(DigitalInputTypes.LD2));
        digitalInputLogicMap.put(DigitalInputTypes.RD1,
                new DigitalInputController(DigitalInputTypes.RD1));
        digitalInputLogicMap.put(DigitalInputTypes.RD2,
                new DigitalInputController(DigitalInputTypes.RD2));
        digitalInputLogicMap.put(DigitalInputTypes.RD3,
                new DigitalInputController(DigitalInputTypes.RD3));

        shftControllerMap.put(AnalogInputTypes.LA1,
                new AnalogShiftInputController(AnalogInputTypes.LA1));
        shftControllerMap.put(AnalogInputTypes.LA2,
                new AnalogShiftInputController(AnalogInputTypes.LA2));
        shftControllerMap.put(AnalogInputTypes.LA3,
                new AnalogShiftInputController(AnalogInputTypes.LA3));

        shftControllerMap.put(AnalogInputTypes.RA1,
                new AnalogShiftInputController(AnalogInputTypes.RA1));
        shftControllerMap.put(AnalogInputTypes.RA2,
                new AnalogShiftInputController(AnalogInputTypes.RA2));
        shftControllerMap.put(AnalogInputTypes.RA3,
                new AnalogShiftInputController(AnalogInputTypes.RA3));

        //listen for events
        for (AnalogInputController analogInput : analogInputLogicMap.values()) {
            // Every controller, shift ones included, reports to eventOccured, so a change in any
            // of them reaches all the others.
            analogInput.addListener(this);
        }
        for (DigitalInputController digitalinput : digitalInputLogicMap.values()) {
            digitalinput.addListener(this);
        }
        for (AnalogShiftInputController analogInput : shftControllerMap.values()) {
            analogInput.addListener(this);
        }
    }

    /**
     * Listen for input controller events
     */
    @Override
    public void eventOccured(Object event) {
        //forward events
        eventHandler.sendEvent(event);
        //handle some events
        InputControllerUpdateEvent updateEvent = (InputControllerUpdateEvent) event;
        // The event is re-sent before this cast, so outside listeners get every event, inversion
        // changes included; the cast expects each event to be an InputControllerUpdateEvent.
        AbstractInputController src = updateEvent.src;

        // An inversion change stops here: it is forwarded to listeners but not propagated to the
        // other controllers.
        if (updateEvent.type == EventType.INVERSION_CHANGED) {
            return;
        }

        //update analog inputs
        for (AnalogInputController analogInputLogic : analogInputLogicMap.values()) {
            // Four slots, 0 to 3, per controller; each controller in the map, the source itself
            // included, gets the source's selected function for every slot.
            for (int i = 0; i < 4; i++) {
                analogInputLogic.respondToOtherInputStateChanged(src,
                        src.getSelectedFunction(i), i);
            }
        }
        //update digital inputs
        for (DigitalInputController digitalInputController : digitalInputLogicMap.values()) {
            // Same four-slot broadcast for the digital controllers.
            for (int i = 0; i < 4; i++) {
                digitalInputController.respondToOtherInputStateChanged(src,
                        src.getSelectedFunction(i), i);
            }
        }
        //update analog shift items
        for (AnalogShiftInputController analogShiftInputController : shftControllerMap.values()) {
            // Same broadcast for the shift controllers, so they also see changes made on analog
            // and digital inputs.
            for (int i = 0; i < 4; i++) {
                analogShiftInputController.respondToOtherInputStateChanged(src,
                        src.getSelectedFunction(i), i);
            }
        }
    }

    /**
     * Listeners added here receive every controller event unchanged, relayed from eventOccured.
     */
    public void addListener(IListener l) {
        eventHandler.addListener(l);
    }

    public Map<AnalogInputTypes, AnalogInputController> getAnalogInputLogicMap() {
        return analogInputLogicMap;
    }

    public Map<DigitalInputTypes, DigitalInputController> getDigitalInputLogicMap() {
        return digitalInputLogicMap;
    }

    public DigitalInputController get(DigitalInputTypes input) {
        return digitalInputLogicMap.get(input);
    }

    /**
     * Returns the shift controller that the digital input's function for the given slot selects;
     * for example, RD1 set to SHIFT_LA2 for slot 1 returns the LA2 shift controller, and any
     * non-shift function gives null.
     */
    public AnalogShiftInputController getShiftInputController(DigitalInputTypes input, int selectedUser) {
        DigitalInputController digitalInputController = digitalInputLogicMap.get(input);
        //check selected stuff for the shift type
        switch (digitalInputController.getSelectedFunction(selectedUser)) {
            case SHIFT_LA1:
                return shftControllerMap.get(AnalogInputTypes.LA1);
            case SHIFT_LA2:
                return shftControllerMap.get(AnalogInputTypes.LA2);
            case SHIFT_LA3:
                return shftControllerMap.get(AnalogInputTypes.LA3);
            case SHIFT_RA1:
                return shftControllerMap.get(AnalogInputTypes.RA1);
            case SHIFT_RA2:
                return shftControllerMap.get(AnalogInputTypes.RA2);
            case SHIFT_RA3:
                return shftControllerMap.get(AnalogInputTypes.RA3);
            default:
                return null;
        }
    }

    /**
     * Reverse of getShiftInputController: scans the digital inputs in HashMap order and returns
     * the first whose function for the slot maps to this shift controller's input. If two digital
     * inputs select the same shift, only one is returned; if none does, the result is null.
     */
    public DigitalInputTypes getDigitalInputTypeForShiftController(AnalogShiftInputController shiftInputController, int selectedUser) {
        for (DigitalInputController digitalInput : digitalInputLogicMap.values()) {
            if (digitalShiftfunctionToAnalogInput(digitalInput.getSelectedFunction(selectedUser)) == shiftInputController.getInput()) {
                return digitalInput.getInput();
            }
        }
        return null;
    }

    /**
     * Non-shift functions map to null, which keeps them from matching in
     * getDigitalInputTypeForShiftController.
     */
    private AnalogInputTypes digitalShiftfunctionToAnalogInput(DigitalFunctionTypes digtalFunction) {
        switch (digtalFunction) {
            case SHIFT_LA1:
                return AnalogInputTypes.LA1;
            case SHIFT_LA2:
                return AnalogInputTypes.LA2;
            case SHIFT_LA3:
                return AnalogInputTypes.LA3;
            case SHIFT_RA1:
                return AnalogInputTypes.RA1;
            case SHIFT_RA2:
                return AnalogInputTypes.RA2;
            case SHIFT_RA3:
                return AnalogInputTypes.RA3;
            default:
                return null;
        }
    }

    public AnalogInputController get(AnalogInputTypes input) {
        return analogInputLogicMap.get(input);
    }

    public AnalogShiftInputController getShiftInputController(AnalogInputTypes input) {
        return shftControllerMap.get(input);
    }

    public Map<AnalogInputTypes, AnalogShiftInputController> getAnalogShiftInputLogicMap() {
        return shftControllerMap;
    }

    /**
     * Copies the per-slot settings from src to dest on all seventeen controllers; the indices are
     * passed through without any range check here.
     */
    public void copyUserInAllInputs(int src, int dest) {
        for (AnalogInputController analogInputLogic : analogInputLogicMap.values()) {
            analogInputLogic.copyUser(src, dest);
        }
        for (DigitalInputController digitalInputController : digitalInputLogicMap.values()) {
            digitalInputController.copyUser(src, dest);
        }
        for (AnalogShiftInputController analogShiftInputController : shftControllerMap.values()) {
            analogShiftInputController.copyUser(src, dest);
        }
    }
}
