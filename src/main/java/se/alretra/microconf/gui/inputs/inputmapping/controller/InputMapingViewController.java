/*
 * Connects the input-mapping view to the parameter model. Model parameter changes are loaded into
 * per-input controllers (analog axes, digital buttons and analog shift boxes) through the
 * parameter writer. Edits from the view go through the setter methods into those same controllers,
 * and each controller update event is turned into listener calls and parameter writes. Every
 * controller holds one setting per user, and selectedUser picks which user is shown and edited.
 * registerModel and setListener must both run before init or parameterChanged, because most paths
 * use the model and listener without null checks. When CAN controls are on, the project type from
 * the model limits which inputs stay usable and whether the tab is shown.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.inputs.inputmapping.controller.AbstractInputController.EventType;
import se.alretra.microconf.gui.inputs.inputmapping.controller.AbstractInputController.InputControllerUpdateEvent;
import se.alretra.microconf.gui.inputs.inputmapping.controller.AbstractInputController.InputType;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.AnalogFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.AnalogInputTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalInputTypes;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.CanControlProject;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.event.IListener;

/**
 * Receives parameter and live-value changes from the model (registered in registerModel), update
 * events from the input controllers (registered in the constructor), and edits from the view
 * through the overridden setters.
 */
public class InputMapingViewController implements IViewController, IModelListener, IListener, IInputMapingControllerInerface, IHideableTabController {
    /*
     * ID : Model interface -----------------------------------------
     * 
     * 62 : joystick type
     * 
     * 64 : RD3 shear function
     * 
     * 97 : selected user 124: double feeder
     * 
     * 72 : LA1 Inversion in user/operator 0 73 : LA2 Inversion in user/operator
     * 0 74 : LA3 Inversion in user/operator 0 75 : RA1 Inversion in
     * user/operator 0 76 : RA2 Inversion in user/operator 0 77 : RA3 Inversion
     * in user/operator 0 78 : RD1 function 79 : LD1 function 80 : RD2 function
     * 81 : LD2 function 82 : RD3 function 83 : LA1 shift 84 : LA2 shift 85 :
     * LA3 shift 86 : RA1 shift 87 : RA2 shift 88 : RA3 shift
     * 
     * 172 : Inversion for shift 173 : Inversion for shift
     * 
     * 186 : LSD1 shear function 187 : LSD2 shear function 188 : RSD1 shear
     * function 189 : RSD2 shear function 190 : selected shear user
     * 
     * 192 : number of selectable users
     */
    IModel model;
    /**
     * Passed to the parameter writer and given selectableFunctionsLogic as a listener in the
     * constructor; registerModel and init forward to it, so both collaborators see the same
     * instance.
     */
    EnabledFunctionController enabledFunctionController;

    /**
     * Pairs an analog function with the input the parameter writer would assign it to for the user
     * slot 3 functions; updateFromShearParameter uses these pairs to find inputs holding a
     * function that belongs to a different input.
     */
    class ShearAnalogMapingInfo {
        AnalogFunctionTypes function;
        AnalogInputTypes input;

        public ShearAnalogMapingInfo(AnalogFunctionTypes function, AnalogInputTypes input) {
            this.function = function;
            this.input = input;
        }
    }

    /**
     * Given the analog controller map in the constructor; each of its update events is fanned out
     * to the listener by the anonymous listener registered there.
     */
    InputMapingFunctionLogic selectableFunctionsLogic = new InputMapingFunctionLogic();

    private IIntutmapingViewControllerListener listener;
    /**
     * Index of the user whose settings every getter, setter and redraw reads or writes; slot 3 is
     * the one updateFromShearParameter and init treat separately.
     */
    private int selectedUser = 0;
    private final InputMapingparameterWriter parameterWriter;
    /**
     * Two live-value indices lead to each analog input; the keys are exactly the analog part of
     * getRegistrationValues, and valueChanged checks this map before the digital indices.
     */
    final Map<Integer, AnalogInputTypes> valueToAnalogInput = new HashMap<>();
    InputMapingInputControllerHandler inputControllerHandler = new InputMapingInputControllerHandler();
    /**
     * Starts above any ordinary count, so value > numberOfUsers is false and no user copying
     * happens in handleNumberOfSelectableUserChanged until init loads the real count from index
     * 192.
     */
    private int numberOfUsers = 1000;
    private IViewShowOrHideThisTabListener hideListener;
    private IView view;
    /**
     * Rebuilt on each updateFromShearParameter call, with at most one entry per analog controller.
     */
    private final List<ShearAnalogMapingInfo> shearParameterUpdateInfo = new ArrayList<>();

    /**
     * Linear search that returns the first entry whose function is f, or null when no input is
     * given that function; if two entries share a function, only the one added first is found.
     */
    private ShearAnalogMapingInfo getShearAnalogMap(AnalogFunctionTypes f) {
        for (ShearAnalogMapingInfo map : shearParameterUpdateInfo) {
            if (map.function == f) {
                return map;
            }
        }
        return null;
    }

    /**
     * Wires the collaborators. The writer shares enabledFunctionController, the selection logic
     * listens to it and sees the analog controller map, and this class listens to every controller
     * event from the handler.
     */
    public InputMapingViewController() {
        this.enabledFunctionController = new EnabledFunctionController();
        this.parameterWriter = new InputMapingparameterWriter(enabledFunctionController);
        enabledFunctionController.addListener(selectableFunctionsLogic);
        selectableFunctionsLogic.setSelectedAnalogMap(inputControllerHandler.getAnalogInputLogicMap());

        inputControllerHandler.addListener(this);
        // When the selectable sets change, the listener first gets the four new lists, then every
        // analog, digital and shift input is re-announced so the view shows each current selection
        // against the new lists.
        selectableFunctionsLogic.addUpdateEventListener(new IListener() {

            @Override
            public void eventOccured(Object event) {
                // Events that arrive before setListener are ignored here; init sends the full
                // state later.
                if (listener != null) {
                    listener.SelectableAnalogFunctionsChanged(selectableFunctionsLogic.getSelectableAnalogFunctions());
                    listener.SelectableDigitalFunctionsChangedForSafeButtons(selectableFunctionsLogic.getSelectableDigitalFunctionsForSafeButtons());
                    listener.SelectableDigitalFunctionsChangedForUnSafeButtons(selectableFunctionsLogic.getSelectableDigitalFunctionsForUnSafeButtons());
                    listener.SelectableShiftunctionsChanged(selectableFunctionsLogic.getSelectableShiftFunctions());

                    for (AnalogInputController analogInputController : inputControllerHandler.getAnalogInputLogicMap().values()) {
                        handleSelectedAnalogFunctionChanged(analogInputController);
                    }

                    for (DigitalInputController digitalInputController : inputControllerHandler.getDigitalInputLogicMap().values()) {
                        handleSelectedDigitalFunctionChanged(digitalInputController);
                    }

                    for (AnalogShiftInputController analogShiftInputController : inputControllerHandler.getAnalogShiftInputLogicMap().values()) {
                        handleShiftBoxChange(analogShiftInputController);
                    }

                }
            }
        });

        // The pairs are 0/1 for LA1, 52/53 for LA2, 56/57 for LA3, 3/4 for RA1, 54/55 for RA2 and
        // 58/59 for RA3.
        valueToAnalogInput.put(0, AnalogInputTypes.LA1);
        valueToAnalogInput.put(52, AnalogInputTypes.LA2);
        valueToAnalogInput.put(56, AnalogInputTypes.LA3);

        valueToAnalogInput.put(1, AnalogInputTypes.LA1);
        valueToAnalogInput.put(53, AnalogInputTypes.LA2);
        valueToAnalogInput.put(57, AnalogInputTypes.LA3);

        valueToAnalogInput.put(3, AnalogInputTypes.RA1);
        valueToAnalogInput.put(54, AnalogInputTypes.RA2);
        valueToAnalogInput.put(58, AnalogInputTypes.RA3);

        valueToAnalogInput.put(4, AnalogInputTypes.RA1);
        valueToAnalogInput.put(55, AnalogInputTypes.RA2);
        valueToAnalogInput.put(59, AnalogInputTypes.RA3);
    }

    /**
     * The twelve analog keys of valueToAnalogInput plus 29 and 8, which valueChanged decodes as
     * bit sets for the six digital inputs.
     */
    @Override
    public int[] getRegistrationValues() {
        return new int[]{1, 0, 53, 52, 57, 56, 4, 3, 55, 54, 59, 58, 29, 8};
    }

    /**
     * Must come before init, which reads parameters through this model. Because the model listener
     * is added last, parameterChanged can only run once the writer and the enabled-function
     * controller already hold the model.
     */
    @Override
    public void registerModel(IModel model) {
        this.model = model;
        enabledFunctionController.registerModel(model);
        parameterWriter.RegisterModel(model);
        model.addListener(this);
    }

    /**
     * Settles the slot 3 analog functions in two passes. First it asks the writer which function
     * each analog input would get and records the pairs. Then each input whose slot 3 function is
     * recorded for a different input is cleared to NOT_SELECTED, and every other input has its
     * slot 3 function reloaded by the writer. Example: if the writer would give function F to LA2
     * while LA1 holds F in slot 3, LA1 is cleared and LA2 is reloaded.
     */
    synchronized public void updateFromShearParameter() {
        // Cleared first so that pairs from an earlier call can never match.
        shearParameterUpdateInfo.clear();

        for (AnalogInputController analogInputLogic : inputControllerHandler.getAnalogInputLogicMap().values()) {

            AnalogFunctionTypes willSet = parameterWriter.functionTypeToSet(analogInputLogic);
            // A null result means the writer has no function for this input, so the input is left
            // out of the lookup and the second pass reloads it.
            if (willSet != null) {

                ShearAnalogMapingInfo mInf = new ShearAnalogMapingInfo(willSet, analogInputLogic.getInput());
                shearParameterUpdateInfo.add(mInf);
            }
        }

        for (AnalogInputController analogInputLogic : inputControllerHandler.getAnalogInputLogicMap().values()) {
            ShearAnalogMapingInfo m = getShearAnalogMap(analogInputLogic.getSelectedFunction(3));
            if (m != null && analogInputLogic.getInput() != m.input) {
                analogInputLogic.setSelectedFunction(AnalogFunctionTypes.NOT_SELECTED, 3);
            } else {
                parameterWriter.updateAnalogInputShearUserFunctionFromParameter(analogInputLogic);
            }
        }
    }

    /**
     * Dispatches on the parameter index. Before the switch, every analog controller is passed to
     * the writer with the index, whatever the index is, so indices without a case below are
     * handled only by that loop. Several cases call the listener directly, so setListener must
     * already have run.
     */
    @Override
    public void parameterChanged(int index, int value) {

        for (AnalogInputController analogInputLogic : inputControllerHandler.getAnalogInputLogicMap().values()) {
            parameterWriter.updateAnalogInputStandardUserFunctionControllerFromParameter(index, analogInputLogic);
        }

        switch (index) {
            case 62: {
                listener.SelectedJoystickTypeChanged(value);
                break;
            }
            case 64: // RD3 shear
            {
                parameterWriter.updateDigitalInputShearFunctionControllerFromParameter(64, inputControllerHandler.get(DigitalInputTypes.RD3));
                break;
            }

            // Cases 72 to 82 each tie one index to one input, and they pass the index on so the
            // writer reads that parameter. The analog inversion calls take the controller first,
            // while the digital function calls take the index first.
            case 72: {
                parameterWriter.updateAnalogInversionStandardUserFromParameter(inputControllerHandler.get(AnalogInputTypes.LA1), index);
                break;
            }
            case 73: {
                parameterWriter.updateAnalogInversionStandardUserFromParameter(inputControllerHandler.get(AnalogInputTypes.LA2), index);
                break;
            }
            case 74: {
                parameterWriter.updateAnalogInversionStandardUserFromParameter(inputControllerHandler.get(AnalogInputTypes.LA3), index);
                break;
            }
            case 75: {
                parameterWriter.updateAnalogInversionStandardUserFromParameter(inputControllerHandler.get(AnalogInputTypes.RA1), index);
                break;
            }
            case 76: {
                parameterWriter.updateAnalogInversionStandardUserFromParameter(inputControllerHandler.get(AnalogInputTypes.RA2), index);
                break;
            }
            case 77: {
                parameterWriter.updateAnalogInversionStandardUserFromParameter(inputControllerHandler.get(AnalogInputTypes.RA3), index);
                break;
            }

            case 78: {
                parameterWriter.updateDigitalInputStandardUserFunctionControllerFromParameter(index, inputControllerHandler.get(DigitalInputTypes.RD1));
                break;
            }
            case 79: {
                parameterWriter.updateDigitalInputStandardUserFunctionControllerFromParameter(index, inputControllerHandler.get(DigitalInputTypes.LD1));
                break;
            }
            case 80: {
                parameterWriter.updateDigitalInputStandardUserFunctionControllerFromParameter(index, inputControllerHandler.get(DigitalInputTypes.RD2));
                break;
            }
            case 81: {
                parameterWriter.updateDigitalInputStandardUserFunctionControllerFromParameter(index, inputControllerHandler.get(DigitalInputTypes.LD2));
                break;
            }
            case 82: {
                parameterWriter.updateDigitalInputStandardUserFunctionControllerFromParameter(index, inputControllerHandler.get(DigitalInputTypes.RD3));
                break;
            }

            // Cases 83 to 88 load the shift controller that belongs to each analog input, from LA1
            // to RA3 in that order.
            case 83: {
                parameterWriter.updateShiftControllerFromParameterValue(inputControllerHandler.getShiftInputController(AnalogInputTypes.LA1), index);
                break;
            }
            case 84: {
                parameterWriter.updateShiftControllerFromParameterValue(inputControllerHandler.getShiftInputController(AnalogInputTypes.LA2), index);
                break;
            }
            case 85: {
                parameterWriter.updateShiftControllerFromParameterValue(inputControllerHandler.getShiftInputController(AnalogInputTypes.LA3), index);
                break;
            }
            case 86: {
                parameterWriter.updateShiftControllerFromParameterValue(inputControllerHandler.getShiftInputController(AnalogInputTypes.RA1), index);
                break;
            }
            case 87: {
                parameterWriter.updateShiftControllerFromParameterValue(inputControllerHandler.getShiftInputController(AnalogInputTypes.RA2), index);
                break;
            }
            case 88: {
                parameterWriter.updateShiftControllerFromParameterValue(inputControllerHandler.getShiftInputController(AnalogInputTypes.RA3), index);
                break;
            }

            // Either shift-inversion index reloads inversion for the whole shift controller map,
            // so the two indices are not told apart.
            case 172: // cinversion for shift
            case 173: // cinversion for shift
            {
                parameterWriter.updateShiftControllersInversionFromParameter(inputControllerHandler.getAnalogShiftInputLogicMap());
                break;
            }

            // Index 125 also triggers the slot 3 function reload, with nothing else.
            case 125: {
                updateFromShearParameter();
                break;
            }

            case 192: //number of selectable users
            {
                handleNumberOfSelectableUserChanged(value);
                break;
            }

            case 193: //show boom text
            {
                // The value is ignored; the label is shown when either of the two special modes
                // that modelLogic reports is enabled.
                listener.showVolvoBoomLabel(modelLogic.volvoSpecialEC35Enabled(model) || modelLogic.volvoSpecialEC55Enabled(model));
                break;
            }

            // Functions are settled first, then every analog input's slot 3 inversion is reloaded
            // from the parameters.
            case 96 : //shear user function
            case 182 :
            {
                updateFromShearParameter();
                for (AnalogInputController analogInputLogic : inputControllerHandler.getAnalogInputLogicMap().values()) {
                    parameterWriter.updateAnalogInversionShearUserFromParameter(analogInputLogic);
                }
                break;
            }

            // A change of index 190 first settles the slot 3 functions, then shares the
            // selected-user check below.
            case 190: {
                updateFromShearParameter();
            }
            // falls through to the selected user update

            case 97: {
                // The writer derives the selected user from the model. The listener call and the
                // full redraw run only when the user differs from the old one, so a write of the
                // same user causes no redraw.
                int tmp = selectedUser;
                if ((selectedUser = parameterWriter.updateSelectedUser()) != tmp) {
                    listener.SelectedUserChanged(selectedUser);
                    updateUserSettings();
                }

                break;
            }

            case 124: {
                // Any non-zero value enables the double feeder.
                listener.setDoublefeederEnabled(value != 0);
                break;
            }

            // Redraws the current user's settings without changing selectedUser.
            case 222: {
                updateUserSettings();
                break;
            }

            // shear
            case 186: // LSD1 shear
            {
                parameterWriter.updateDigitalInputShearFunctionControllerFromParameter(186, inputControllerHandler.get(DigitalInputTypes.LD1));
                break;
            }
            case 187: // LSD2 shear
            {
                parameterWriter.updateDigitalInputShearFunctionControllerFromParameter(187, inputControllerHandler.get(DigitalInputTypes.LD2));
                break;
            }
            case 188: // RSD1 shear
            {
                parameterWriter.updateDigitalInputShearFunctionControllerFromParameter(188, inputControllerHandler.get(DigitalInputTypes.RD1));
                break;
            }
            case 189: // RSD2 shear
            {
                parameterWriter.updateDigitalInputShearFunctionControllerFromParameter(189, inputControllerHandler.get(DigitalInputTypes.RD2));
                break;
            }
        }

    }

    /**
     * Redraws every input for selectedUser. CAN-control restrictions are applied first, so cleared
     * inputs show NOT_SELECTED. Then each analog input's function and inversion, and each digital
     * input's function, inversion box and shift box, are sent.
     */
    private void updateUserSettings() {
        updateForCanControlSettings();
        for (AnalogInputController analog : inputControllerHandler.getAnalogInputLogicMap().values()) {
            handleSelectedAnalogFunctionChanged(analog);
            listener.analogInversionStateChanged(analog.getInput(), analog.isInverted(selectedUser));
        }
        for (DigitalInputController digital : inputControllerHandler.getDigitalInputLogicMap().values()) {
            handleSelectedDigitalFunctionChanged(digital);

            // Only an invertible digital function enables its inversion and shift boxes; here the
            // inversion box is always sent with a false inverted state.
            if (digital.getSelectedFunction(selectedUser).isInvertible()) {
                listener.enableDigitalInversionBox(digital.getInput(), true, false);
                listener.enableShiftBox(digital.getInput(), true);
            } else {
                listener.enableDigitalInversionBox(digital.getInput(), false, false);
                listener.enableShiftBox(digital.getInput(), false);
            }

            // For invertible functions, handleShiftBoxChange then overwrites the boxes with the
            // bound shift controller's own function and inversion, if a controller is bound.
            if (digital.getSelectedFunction(selectedUser).isInvertible()) {
                handleShiftBoxChange(digital);
            }

        }
    }

    /**
     * Clears the inputs the CAN-control project does not use, then shows or hides the tab
     * according to isHideableTabVisible.
     */
    private void updateForCanControlSettings() {
        setNotUsedAnalogInputsForCanControl();
        setNotUsedDigitalInputsForCanControl();
        showInputMappingTab(isHideableTabVisible());
    }

    /**
     * Does nothing unless CAN controls are enabled. Otherwise every analog input missing from the
     * project's list loses its function in all users. An out-of-range project type, or a project
     * the switch does not name, gives an empty list, and then all analog inputs are cleared.
     */
    private void setNotUsedAnalogInputsForCanControl() {
        if (modelLogic.canControlsEnabled(model)) {
            for (AnalogInputController analog : inputControllerHandler.getAnalogInputLogicMap().values()) {
                // The list is rebuilt from the model for each input, so every check uses the
                // current project type.
                if (!getEnabledAnalogInputsForCanControl().contains(analog.getInput())) {
                    analog.setSelectedFunctionInAllUsers(AnalogFunctionTypes.NOT_SELECTED);
                }
            }
        }
    }

    /**
     * Same rule as the analog version, using the digital list of the project.
     */
    private void setNotUsedDigitalInputsForCanControl() {
        if (modelLogic.canControlsEnabled(model)) {
            for (DigitalInputController digital : inputControllerHandler.getDigitalInputLogicMap().values()) {
                if (!getEnabledDigitalInputsForCanControl().contains(digital.getInput())) {
                    digital.setSelectedFunctionInAllUsers(DigitalFunctionTypes.NOT_SELECTED);
                }
            }
        }
    }

    /**
     * Without a registered hide listener, the tab visibility is left unchanged.
     */
    private void showInputMappingTab(boolean showMe) {
        if (hideListener != null) {
            hideListener.showMe(getId(), showMe);
        }
    }

    /**
     * Acts only when the count grows. It calls copyUserInAllInputs(0, n) for each slot n that
     * becomes reachable with a new count of 1 or 2. Example: going from 0 to 2 copies into slots 2
     * and 1, and going from 1 to 2 copies only into slot 2. Any other growth copies nothing, but
     * the value is still stored and sent to the listener.
     */
    private void handleNumberOfSelectableUserChanged(int value) {
        if (value > numberOfUsers) {
            if (value == 1) {
                inputControllerHandler.copyUserInAllInputs(0, 1);
            }
            if (value == 2) {
                inputControllerHandler.copyUserInAllInputs(0, 2);

                if (numberOfUsers == 0) {
                    inputControllerHandler.copyUserInAllInputs(0, 1);
                }
            }
        }
        numberOfUsers = value;
        listener.numberOfUsersChanged(value);
    }

    /**
     * Editable when the function is not shared by all users, or when user 0 is shown, so a shared
     * function can only be changed from user 0. CAN control forces read-only for inputs the
     * project does not use. Example: user 1 showing a same-in-all-users function gets false.
     */
    private void handleSelectedAnalogFunctionChanged(AnalogInputController analogInputController) {
        boolean editable = !analogInputController.getSelectedFunction(selectedUser).isSameInAllUsers() || selectedUser == 0;
        if (modelLogic.canControlsEnabled(model) && isAnalogInputNotUsedForCanControls(analogInputController.getInput())) {
            editable = false;
        }
        AnalogFunctionTypes selectedFunction = analogInputController.getSelectedFunction(selectedUser);
        listener.SelectedAnalogFunctionChanged(analogInputController.getInput(), selectedFunction, editable);
    }

    /**
     * Same editability rule as handleSelectedAnalogFunctionChanged, applied to a digital input.
     */
    private void handleSelectedDigitalFunctionChanged(DigitalInputController digitalinController) {
        boolean editable = !digitalinController.getSelectedFunction(selectedUser).isSameInAllUsers() || selectedUser == 0;
        if (modelLogic.canControlsEnabled(model) && isDigitalInputNotUsedForCanControls(digitalinController.getInput())) {
            editable = false;
        }
        DigitalFunctionTypes selectedFunction = digitalinController.getSelectedFunction(selectedUser);
        listener.SelectedDigitalFunctionChanged(digitalinController.getInput(), selectedFunction, editable);
    }

    /**
     * Loads the whole mapping from the model and sends it to the listener, so registerModel and
     * setListener must come first. Controllers are put into init state while their values load and
     * are taken out of it before the final redraw.
     */
    @Override
    public void init() {
        enabledFunctionController.init();
        // Read directly rather than through handleNumberOfSelectableUserChanged, so no user
        // copying happens at startup.
        numberOfUsers = model.getParameter(192);
        for (AnalogShiftInputController shiftController : inputControllerHandler.getAnalogShiftInputLogicMap().values()) {
            shiftController.setInitState(true);
        }

        for (DigitalInputController digitalController : inputControllerHandler.getDigitalInputLogicMap().values()) {
            digitalController.setInitState(true);
        }

        // Slot 3 functions are settled before the analog loop below reloads each input's standard
        // and slot 3 values.
        updateFromShearParameter();

        for (AnalogInputController analogInputLogic : inputControllerHandler.getAnalogInputLogicMap().values()) {
            analogInputLogic.setInitState(true);
            parameterWriter.initAnalogInputStandardUserFunctionControllerFromParameter(analogInputLogic);
            parameterWriter.updateAnalogInputShearUserFunctionFromParameter(analogInputLogic);
            parameterWriter.updateAnalogInversionShearUserFromParameter(analogInputLogic);

            // A function marked same-in-all-users in user 0 is also put into slot 3, so that slot
            // matches user 0 for it.
            if (analogInputLogic.getSelectedFunction(0).isSameInAllUsers()) {
                analogInputLogic.setSelectedFunction(analogInputLogic.getSelectedFunction(0), 3);
            }

        }

        // Each analog input reads its standard-user inversion from its own index, 72 for LA1
        // through 77 for RA3.
        parameterWriter.updateAnalogInversionStandardUserFromParameter(inputControllerHandler.get(AnalogInputTypes.LA1), 72);
        parameterWriter.updateAnalogInversionStandardUserFromParameter(inputControllerHandler.get(AnalogInputTypes.LA2), 73);
        parameterWriter.updateAnalogInversionStandardUserFromParameter(inputControllerHandler.get(AnalogInputTypes.LA3), 74);
        parameterWriter.updateAnalogInversionStandardUserFromParameter(inputControllerHandler.get(AnalogInputTypes.RA1), 75);
        parameterWriter.updateAnalogInversionStandardUserFromParameter(inputControllerHandler.get(AnalogInputTypes.RA2), 76);
        parameterWriter.updateAnalogInversionStandardUserFromParameter(inputControllerHandler.get(AnalogInputTypes.RA3), 77);

        // Runs before selectedUser is read from the model below, so the boxes sent here use the
        // old selectedUser; updateUserSettings at the end sends them again for the loaded user.
        initDigitalInputControllers();
        listener.SelectableShiftunctionsChanged(selectableFunctionsLogic.getSelectableShiftFunctions());
        selectedUser = parameterWriter.updateSelectedUser();
        listener.numberOfUsersChanged(model.getParameter(192));
        listener.setDoublefeederEnabled(model.getParameter(124) != 0);
        listener.SelectedUserChanged(selectedUser);

        // Runs after selectedUser is known, because handleShiftBoxChange finds the bound digital
        // input for that user.
        initShiftControllers();

        // Each analog controller leaves init state before its function and inversion are sent.
        for (AnalogInputController analogInputLogic : inputControllerHandler.getAnalogInputLogicMap().values()) {
            analogInputLogic.setInitState(false);
            handleSelectedAnalogFunctionChanged(analogInputLogic);
            listener.analogInversionStateChanged(analogInputLogic.getInput(), analogInputLogic.isInverted(selectedUser));
        }

        for (AnalogShiftInputController shiftController : inputControllerHandler.getAnalogShiftInputLogicMap().values()) {
            shiftController.setInitState(false);
        }
        for (DigitalInputController digitalController : inputControllerHandler.getDigitalInputLogicMap().values()) {
            digitalController.setInitState(false);
        }

        listener.SelectedJoystickTypeChanged(model.getParameter(62));
        listener.showVolvoBoomLabel(modelLogic.volvoSpecialEC35Enabled(model) || modelLogic.volvoSpecialEC55Enabled(model));
        // Final full redraw, which also applies the CAN-control restrictions and the tab
        // visibility.
        updateUserSettings();
    }

    /**
     * Loads each analog input's shift controller from its index, 83 for LA1 through 88 for RA3,
     * and shows it on its bound digital input. Inversion for all shift controllers is then
     * reloaded in one call.
     */
    public void initShiftControllers() {
        parameterWriter.updateShiftControllerFromParameterValue(inputControllerHandler.getShiftInputController(AnalogInputTypes.LA1), 83);
        handleShiftBoxChange(inputControllerHandler.getShiftInputController(AnalogInputTypes.LA1));
        parameterWriter.updateShiftControllerFromParameterValue(inputControllerHandler.getShiftInputController(AnalogInputTypes.LA2), 84);
        handleShiftBoxChange(inputControllerHandler.getShiftInputController(AnalogInputTypes.LA2));
        parameterWriter.updateShiftControllerFromParameterValue(inputControllerHandler.getShiftInputController(AnalogInputTypes.LA3), 85);
        handleShiftBoxChange(inputControllerHandler.getShiftInputController(AnalogInputTypes.LA3));
        parameterWriter.updateShiftControllerFromParameterValue(inputControllerHandler.getShiftInputController(AnalogInputTypes.RA1), 86);
        handleShiftBoxChange(inputControllerHandler.getShiftInputController(AnalogInputTypes.RA1));
        parameterWriter.updateShiftControllerFromParameterValue(inputControllerHandler.getShiftInputController(AnalogInputTypes.RA2), 87);
        handleShiftBoxChange(inputControllerHandler.getShiftInputController(AnalogInputTypes.RA2));
        parameterWriter.updateShiftControllerFromParameterValue(inputControllerHandler.getShiftInputController(AnalogInputTypes.RA3), 88);
        handleShiftBoxChange(inputControllerHandler.getShiftInputController(AnalogInputTypes.RA3));
        parameterWriter.updateShiftControllersInversionFromParameter(inputControllerHandler.getAnalogShiftInputLogicMap());
    }

    /**
     * Loads the standard-user functions (79, 81, 78, 80, 82 for LD1, LD2, RD1, RD2, RD3) and the
     * matching functions 186 to 189 and 64. It then sends each input's function and boxes. Here
     * the inversion box is enabled only when the function is invertible and Version allows the
     * digital shift inversion box.
     */
    private void initDigitalInputControllers() {
        parameterWriter.updateDigitalInputStandardUserFunctionControllerFromParameter(79, inputControllerHandler.get(DigitalInputTypes.LD1));
        parameterWriter.updateDigitalInputStandardUserFunctionControllerFromParameter(81, inputControllerHandler.get(DigitalInputTypes.LD2));
        parameterWriter.updateDigitalInputStandardUserFunctionControllerFromParameter(78, inputControllerHandler.get(DigitalInputTypes.RD1));
        parameterWriter.updateDigitalInputStandardUserFunctionControllerFromParameter(80, inputControllerHandler.get(DigitalInputTypes.RD2));
        parameterWriter.updateDigitalInputStandardUserFunctionControllerFromParameter(82, inputControllerHandler.get(DigitalInputTypes.RD3));

        parameterWriter.updateDigitalInputShearFunctionControllerFromParameter(186, inputControllerHandler.get(DigitalInputTypes.LD1));
        parameterWriter.updateDigitalInputShearFunctionControllerFromParameter(187, inputControllerHandler.get(DigitalInputTypes.LD2));
        parameterWriter.updateDigitalInputShearFunctionControllerFromParameter(188, inputControllerHandler.get(DigitalInputTypes.RD1));
        parameterWriter.updateDigitalInputShearFunctionControllerFromParameter(189, inputControllerHandler.get(DigitalInputTypes.RD2));
        parameterWriter.updateDigitalInputShearFunctionControllerFromParameter(64, inputControllerHandler.get(DigitalInputTypes.RD3));

        for (DigitalInputController digitalInputController : inputControllerHandler.getDigitalInputLogicMap().values()) {
            handleSelectedDigitalFunctionChanged(digitalInputController);
            if (digitalInputController.getSelectedFunction(selectedUser).isInvertible()) {
                listener.enableDigitalInversionBox(digitalInputController.getInput(), Version.isEnabledDigitalshiftInvertbox(), digitalInputController.isInverted(selectedUser));
                listener.enableShiftBox(digitalInputController.getInput(), true);
            } else {
                listener.enableDigitalInversionBox(digitalInputController.getInput(), false, digitalInputController.isInverted(selectedUser));
                listener.enableShiftBox(digitalInputController.getInput(), false);
            }
        }
    }

    /**
     * True when the project list for the current model lacks the input, which includes every input
     * when the project type is unknown.
     */
    private boolean isAnalogInputNotUsedForCanControls(AnalogInputTypes analogInputType) {
        return !getEnabledAnalogInputsForCanControl().contains(analogInputType);
    }

    private boolean isDigitalInputNotUsedForCanControls(DigitalInputTypes digitalInputType) {
        return !getEnabledDigitalInputsForCanControl().contains(digitalInputType);
    }

    /**
     * Builds the list of analog inputs a CAN-control project uses from the project-type
     * sub-parameter, which indexes CanControlProject.values(). A negative or too-large type yields
     * an empty list instead of an exception, and so does any project without a case. One case
     * allows every analog input except RA2; the other allows all six.
     */
    private List<AnalogInputTypes> getEnabledAnalogInputsForCanControl() {
        List<AnalogInputTypes> enabledAnalogInputs = new ArrayList<>();
        int type = model.getSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.type);
        CanControlProject canControlProject;
        try {
            canControlProject = CanControlProject.values()[type];
        } catch (IndexOutOfBoundsException e) {
            return enabledAnalogInputs;
        }

        switch (canControlProject) {
        case AGW_VOLVO:
            enabledAnalogInputs.add(AnalogInputTypes.LA1);
            enabledAnalogInputs.add(AnalogInputTypes.LA2);
            enabledAnalogInputs.add(AnalogInputTypes.LA3);
            enabledAnalogInputs.add(AnalogInputTypes.RA1);
            enabledAnalogInputs.add(AnalogInputTypes.RA3);
            break;
        case AGW_DOOSAN:
            enabledAnalogInputs.add(AnalogInputTypes.LA1);
            enabledAnalogInputs.add(AnalogInputTypes.LA2);
            enabledAnalogInputs.add(AnalogInputTypes.LA3);
            enabledAnalogInputs.add(AnalogInputTypes.RA1);
            enabledAnalogInputs.add(AnalogInputTypes.RA2);
            enabledAnalogInputs.add(AnalogInputTypes.RA3);
            break;
        }

        return enabledAnalogInputs;
    }

    /**
     * Same lookup for digital inputs. One case allows only RD1 and RD2; the other allows LD1, LD2
     * and RD1 to RD3. LD3 is in neither list.
     */
    private List<DigitalInputTypes> getEnabledDigitalInputsForCanControl() {
        List<DigitalInputTypes> enabledDigitalInputs = new ArrayList<>();
        int type = model.getSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.type);
        CanControlProject canControlProject;
        try {
            canControlProject = CanControlProject.values()[type];
        } catch (IndexOutOfBoundsException e) {
            return enabledDigitalInputs;
        }

        switch (canControlProject) {
        case AGW_VOLVO:
            enabledDigitalInputs.add(DigitalInputTypes.RD1);
            enabledDigitalInputs.add(DigitalInputTypes.RD2);
            break;
        case AGW_DOOSAN:
            enabledDigitalInputs.add(DigitalInputTypes.LD1);
            enabledDigitalInputs.add(DigitalInputTypes.LD2);
            enabledDigitalInputs.add(DigitalInputTypes.RD1);
            enabledDigitalInputs.add(DigitalInputTypes.RD2);
            enabledDigitalInputs.add(DigitalInputTypes.RD3);
            break;
        }

        return enabledDigitalInputs;
    }

    /**
     * Shows the shift controller bound to this digital input for selectedUser: its function, its
     * inversion with the box enabled according to Version, and an enabled shift box. With no bound
     * controller nothing is sent, so the boxes keep whatever state was sent before.
     */
    private void handleShiftBoxChange(DigitalInputController digitalInput) {
        AnalogShiftInputController shiftcontroller = inputControllerHandler.getShiftInputController(digitalInput.getInput(), selectedUser);
        if (shiftcontroller != null) {
            listener.SelectedShiftFunctionsChanged(digitalInput.getInput(), shiftcontroller.getSelectedFunction(selectedUser));
            listener.enableDigitalInversionBox(digitalInput.getInput(), Version.isEnabledDigitalshiftInvertbox(), shiftcontroller.isInverted(selectedUser));
            listener.enableShiftBox(digitalInput.getInput(), true);
        }
    }

    /**
     * Finds the digital input this shift controller is bound to for selectedUser and redraws it;
     * an unbound controller sends nothing.
     */
    private void handleShiftBoxChange(AnalogShiftInputController shiftBox) {
        DigitalInputTypes digitalInput = inputControllerHandler.getDigitalInputTypeForShiftController(shiftBox, selectedUser);
        if (digitalInput != null) {
            handleShiftBoxChange(inputControllerHandler.get(digitalInput));
        }
    }

    /**
     * A digital input counts as active when its bit is set in either the joystick button values or
     * the joystick digital-input values, both tested against the same value; types without a case
     * are inactive.
     */
    private boolean getButtonOrDigitalInputState(DigitalInputTypes button, int value) {
        boolean state = false;

        switch (button) {
        case LD1: {
            state = ParameterAbstraction.JOYSTICK_BUTTON_VALUES.isSet(ParameterAbstraction.JOYSTICK_BUTTON_VALUES.LD1, value) || ParameterAbstraction.JOYSTICK_DI_VALUES.isSet(ParameterAbstraction.JOYSTICK_DI_VALUES.LD1,
                    value);
            break;
        }
        case LD2: {
            state = ParameterAbstraction.JOYSTICK_BUTTON_VALUES.isSet(ParameterAbstraction.JOYSTICK_BUTTON_VALUES.LD2, value) || ParameterAbstraction.JOYSTICK_DI_VALUES.isSet(ParameterAbstraction.JOYSTICK_DI_VALUES.LD2,
                    value);
            break;
        }
        case LD3: {
            state = ParameterAbstraction.JOYSTICK_BUTTON_VALUES.isSet(ParameterAbstraction.JOYSTICK_BUTTON_VALUES.LD3, value) || ParameterAbstraction.JOYSTICK_DI_VALUES.isSet(ParameterAbstraction.JOYSTICK_DI_VALUES.LD3,
                    value);
            break;
        }
        case RD1: {
            state = ParameterAbstraction.JOYSTICK_BUTTON_VALUES.isSet(ParameterAbstraction.JOYSTICK_BUTTON_VALUES.RD1, value) || ParameterAbstraction.JOYSTICK_DI_VALUES.isSet(ParameterAbstraction.JOYSTICK_DI_VALUES.RD1,
                    value);
            break;
        }
        case RD2: {
            state = ParameterAbstraction.JOYSTICK_BUTTON_VALUES.isSet(ParameterAbstraction.JOYSTICK_BUTTON_VALUES.RD2, value) || ParameterAbstraction.JOYSTICK_DI_VALUES.isSet(ParameterAbstraction.JOYSTICK_DI_VALUES.RD2,
                    value);
            break;
        }
        case RD3: {
            state = ParameterAbstraction.JOYSTICK_BUTTON_VALUES.isSet(ParameterAbstraction.JOYSTICK_BUTTON_VALUES.RD3, value) || ParameterAbstraction.JOYSTICK_DI_VALUES.isSet(ParameterAbstraction.JOYSTICK_DI_VALUES.RD3,
                    value);
            break;
        }
        default:
            state = false;
            break;
        }
        return state;
    }

    /**
     * Live values only drive visual feedback. An analog index marks its input active when the
     * value is positive: index 52 with value 10 lights LA2, and value 0 clears it. Index 29 or 8
     * is decoded into all six digital inputs.
     */
    @Override
    public void valueChanged(int index, int value) {
        if (valueToAnalogInput.containsKey(index)) {
            listener.setAnalogVisualFeedback(valueToAnalogInput.get(index), value > 0);
        } else if (index == 29 || index == 8) {
            listener.setDigitalVisualFeedback(DigitalInputTypes.LD1, getButtonOrDigitalInputState(DigitalInputTypes.LD1, value));
            listener.setDigitalVisualFeedback(DigitalInputTypes.LD2, getButtonOrDigitalInputState(DigitalInputTypes.LD2, value));
            listener.setDigitalVisualFeedback(DigitalInputTypes.LD3, getButtonOrDigitalInputState(DigitalInputTypes.LD3, value));
            listener.setDigitalVisualFeedback(DigitalInputTypes.RD1, getButtonOrDigitalInputState(DigitalInputTypes.RD1, value));
            listener.setDigitalVisualFeedback(DigitalInputTypes.RD2, getButtonOrDigitalInputState(DigitalInputTypes.RD2, value));
            listener.setDigitalVisualFeedback(DigitalInputTypes.RD3, getButtonOrDigitalInputState(DigitalInputTypes.RD3, value));
        }
    }

    /**
     * Alarms leave the mapping view unchanged.
     */
    @Override
    public void alarmChanged(Alarm alarm) {

    }

    /**
     * Handles update events from the input controllers and assumes each one is an
     * InputControllerUpdateEvent. An analog function change redraws the input and writes its
     * parameters; an inversion change writes the inversion and then tells the listener. A digital
     * change redraws the input, writes its parameters and then refreshes its boxes. A shift change
     * redraws the bound digital input and writes the shift parameter.
     */
    @Override
    public void eventOccured(Object event) {
        InputControllerUpdateEvent updateEvent = (InputControllerUpdateEvent) event;
        if (updateEvent.inputType == InputType.ANALOG_INPUT) {
            AnalogInputController src = (AnalogInputController) updateEvent.src;
            if (updateEvent.type == EventType.FUNCTION_CHANGED) {
                handleSelectedAnalogFunctionChanged(src);
                parameterWriter.writeAnalogInputParameters(src, this);
            } else if (updateEvent.type == EventType.INVERSION_CHANGED) {
                parameterWriter.writeAnalogInsversionParameter(src);
                listener.analogInversionStateChanged(src.getInput(), src.isInverted(selectedUser));
            }
        } else if (updateEvent.inputType == InputType.DIGITAL) {
            DigitalInputController src = (DigitalInputController) updateEvent.src;
            handleSelectedDigitalFunctionChanged(src);
            parameterWriter.writeDigitalInputParameters(src);

            // A non-invertible function disables both boxes and sends a false inverted state.
            if (src.getSelectedFunction(selectedUser).isInvertible()) {
                handleShiftBoxChange(src);
            } else {
                listener.enableDigitalInversionBox(src.getInput(), false, false);
                listener.enableShiftBox(src.getInput(), false);
            }

        } else if (updateEvent.inputType == InputType.SHIFT_INPU) {
            AnalogShiftInputController src = (AnalogShiftInputController) updateEvent.src;
            handleShiftBoxChange(src);
            parameterWriter.writeShiftFunctionPArameter(src);
            System.out.println("InputMapingViewController.eventOccured() -------------------");

        }
    }

    public void setListener(IIntutmapingViewControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Applies the function only when the current selectable list contains it. Either way it
     * returns the function the input holds for selectedUser afterwards, which is the old one when
     * the choice is refused.
     */
    @Override
    public AnalogFunctionTypes setAnalogFunction(AnalogInputTypes input, AnalogFunctionTypes function) {
        AnalogInputController analogInputLogic = inputControllerHandler.get(input);
        if (selectableFunctionsLogic.getSelectableAnalogFunctions().contains(function)) {
            analogInputLogic.setSelectedFunction(function, selectedUser);
            return function;
        } else {
            return analogInputLogic.getSelectedFunction(selectedUser);
        }
    }

    /**
     * Null is ignored but still returned, and digital functions are not checked against any
     * selectable list.
     */
    @Override
    public DigitalFunctionTypes setDigitalFunction(DigitalInputTypes input, DigitalFunctionTypes function) {
        if (function != null) {
            inputControllerHandler.get(input).setSelectedFunction(function, selectedUser);
        }
        return function;
    }

    /**
     * Sets the function on the shift controller bound to the input for selectedUser; the argument
     * is returned whether or not a controller was bound.
     */
    @Override
    public AnalogFunctionTypes setShiftFunction(DigitalInputTypes input, AnalogFunctionTypes function) {
        AnalogShiftInputController shiftController = inputControllerHandler.getShiftInputController(input, selectedUser);
        if (shiftController != null) {
            shiftController.setSelectedFunction(function, selectedUser);
        }
        return function;
    }

    /**
     * Digital inversion is stored on the bound shift controller, not on the digital controller; if
     * no controller is bound, nothing changes.
     */
    @Override
    public boolean setDigitalInversion(DigitalInputTypes input, boolean state) {
        AnalogShiftInputController shiftController = inputControllerHandler.getShiftInputController(input, selectedUser);
        if (shiftController != null) {
            shiftController.setInverted(state, selectedUser);
        }
        return state;
    }

    @Override
    public boolean setAnalogInversion(AnalogInputTypes input, boolean state) {
        inputControllerHandler.get(input).setInverted(state, selectedUser);
        return state;
    }

    /**
     * Indices below 3 write index 97 and reset 190 to 0; any index of 3 or more only writes 2 to
     * 190 and leaves 97 as it is. Example: choosing 1 writes 97=1 and 190=0, and choosing 3 writes
     * 190=2. selectedUser is then set directly and the view redrawn.
     */
    @Override
    public int setSelectedUser(int userIndex) {
        if (userIndex < 3) {
            model.setParameter(97, userIndex, true);
            model.setParameter(190, 0, true);
        } else {
            model.setParameter(190, 2, true);
        }

        selectedUser = userIndex;
        updateUserSettings();
        return userIndex;
    }

    /**
     * Writes index 62 and updates the listener at once, without waiting for parameterChanged.
     */
    @Override
    public int selectJoystick(int joystickIndex) {
        model.setParameter(62, joystickIndex, true);
        listener.SelectedJoystickTypeChanged(joystickIndex);
        return joystickIndex;
    }

    @Override
    public AnalogFunctionTypes getSelectedAnalogFunction(AnalogInputTypes input) {
        return inputControllerHandler.get(input).getSelectedFunction(selectedUser);
    }

    @Override
    public DigitalFunctionTypes getSelectedDigitalFunction(DigitalInputTypes digitalInputTypes) {
        return inputControllerHandler.get(digitalInputTypes).getSelectedFunction(selectedUser);
    }

    @Override
    public AnalogFunctionTypes getSelectedShiftlFunction(DigitalInputTypes digitalInputTypes) {
        return null;
    }

    @Override
    public void setView(IView view) {
        this.view = view;
    }

    @Override
    public void setViewShowOrHideThisTabListener(IViewShowOrHideThisTabListener listener) {
        this.hideListener = listener;
    }

    /**
     * Always visible without CAN controls. With them, it is visible only for the project case
     * whose analog list leaves out RA2, and hidden for any other or out-of-range type.
     */
    @Override
    public boolean isHideableTabVisible() {
        if (!modelLogic.canControlsEnabled(model)) {
            return true;
        }

        int type = model.getSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.type);
        CanControlProject canControlProject;
        try {
            canControlProject = CanControlProject.values()[type];
        } catch (IndexOutOfBoundsException e) {
            return false;
        }

        switch (canControlProject) {
        case AGW_VOLVO:
            return true;
        default:
            return false;
        }
    }

    /**
     * Returns an empty id before setView; showInputMappingTab passes this id to the hide listener.
     */
    @Override
    public String getId() {
        if(null == view) {
            return "";
        }
        return view.getId();
    }
}
