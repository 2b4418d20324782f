/*
 * Names the features that modelLogic.lockFunction switches on or off and
 * modelLogic.isFunctionLocked reads back.
 */
package se.alretra.microconf.system.model;

public enum UnlockFunction {
    CRAWLER, CRAWLER_EXPANSION_MODULE, CRAWLER_PWM_5_6, EXPANSION, WHEEL, SHEAR, CATPWM, LOGIC, PWM2, EXPANSION_EM, AUTO_CONTROL, CONSTANT_FLOW, CAN_CONTROLS
}
