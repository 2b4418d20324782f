/*
 * Reads and writes feature unlock flags held in an IModel, either as numbered parameters or as
 * named sub-parameters from ParameterAbstraction. Most predicates treat a parameter as set when it
 * is positive, nonzero, or has bit 0 set. lockFunction writes those locations for each
 * UnlockFunction, and isFunctionLocked answers by negating the matching predicate. Combined
 * predicates decide which tabs to show and whether a control valve is needed. Only the CAN-control
 * and feeder-swap checks guard against a null model.
 */
package se.alretra.microconf.system.model;

import se.alretra.microconf.system.util.Version;

public class modelLogic {
        public static int asdfsad(IModel model) {
            return 0;
        }

    public static boolean logicUnlocked(IModel model) {
        return (model.getParameter(89) != 0);
    }

    public static boolean crawlerUnlocked(IModel model) {
        return (model.getParameter(56) > 0);
    }

    public static boolean expansionUnlocked(IModel model) {
        return (model.getParameter(57) > 0);
    }

    public static boolean expansionModuleConnected(IModel model) {
        // True when parameter 59 or 60 is positive, the same two reads made by
        // crawlerExpansionModuleUnlocked and machineControlExpansionModuleUnlocked.
        return ((model.getParameter(59)>0) || (model.getParameter(60)>0));
    }

    public static boolean wheelUnlocked(IModel model) {
        return (model.getParameter(58) > 0);
    }

    /**
     * Tests only bit 0 of parameter 180, so a value of 6 reads as locked.
     */
    public static boolean pwm56Unlocked(IModel model) {
        return ((model.getParameter(180) & 1)==1);
    }
    
    public static boolean speedAdjustmentUnlocked(IModel model) {
    	return ((model.getParameter(94) & 1)==1);
    }

    public static boolean pwm2Unlocked(IModel model) {
        return ((model.getParameter(93) & 1)==1);
    }

    public static boolean showExpansionSlashCrawlerTab(IModel model) {
        return (crawlerUnlocked(model) || expansionUnlocked(model));

    }

    public static boolean showEMCrawlerSlachExpansionTab(IModel model) {
        return (crawlerExpansionModuleUnlocked(model) || machineControlExpansionModuleUnlocked(model));

    }

    public static boolean machineControlExpansionModuleUnlocked(IModel model) {
        return (model.getParameter(60) > 0);
    }

    public static boolean shearUnlocked(IModel model) {
        return (model.getParameter(124)!=0);
    }

    /**
     * Bit 15 (32768) of parameter 125 is the feeder flag; 0x8001 reads as enabled and 0x7FFF as
     * not.
     */
    public static boolean pwmFeederEnabled(IModel model) {
        return ((model.getParameter(125) & 32768)==32768);
    }

    /**
     * Any crawler or expansion function needs the valve; otherwise an unlocked shear needs it only
     * when the feeder bit is clear. Example: shear unlocked, parameter 125 = 32768 and no crawler
     * or expansion gives false.
     */
    public static boolean needControlValve(IModel model) {
        if (crawlerUnlocked(model) || showExpansionSlashCrawlerTab(model) || crawlerExpansionModuleUnlocked(model) || expansionEmUnlocked(model)) {
            return true;
        } else if (shearUnlocked(model)) return (!pwmFeederEnabled(model));
        return false;
    }

    /**
     * For numbered flags, locking writes 0 and unlocking writes 1, replacing any earlier nonzero
     * value. Some functions write two locations: EXPANSION also sets parameter 191, WHEEL also
     * 123, and AUTO_CONTROL both its enabled and tilt-rotator flags.
     */
    public static void lockFunction(IModel model, UnlockFunction func, boolean lock) {
        int v;
        switch (func) {
            case CRAWLER_PWM_5_6:
                model.setSubParameter(ParameterAbstraction.CRAWLER_PWM_5_6_SETTINGS.enabled, !lock);
                break;
            case CRAWLER:
                model.setParameter(56, lock?0:1, true);
                break;
            case CRAWLER_EXPANSION_MODULE:
                model.setParameter(59, lock?0:1, true);
                break;
            case EXPANSION_EM:
                model.setParameter(60, lock?0:1, true);
                break;
            case EXPANSION:
                model.setParameter(57, lock?0:1, true);
                model.setParameter(191, lock?0:1, true);
                break;
            case WHEEL:
                model.setParameter(58, lock?0:1, true);
                model.setParameter(123, lock?0:1, true);
                break;
            case SHEAR:
                model.setParameter(124, lock?0:1, true);
                // Parameter 190 is cleared on lock only; unlocking the shear leaves it unchanged.
                if (lock) model.setParameter(190, 0, true);
                break;
            case CATPWM:
                v = model.getParameter(180);
                // Locking clears the low three bits while unlocking sets only bit 0: 13 (binary
                // 1101) locks to 8 and unlocks to 9, not back to 13.
                if (lock) v &= 0xfffffff8; else v |= 1;
                model.setParameter(180, v, true);
                break;
            case LOGIC:
                model.setParameter(89, lock?0:1, true);
                break;
            case PWM2:
                model.setParameter(93, lock?0:1, true);
                break;
            case AUTO_CONTROL:
                model.setSubParameter(ParameterAbstraction.AUTOCONTROL.enabled, !lock);
                model.setSubParameter(ParameterAbstraction.AUTOCONTROL.controlTiltRotatorEnabled, !lock);
                break;
            case CONSTANT_FLOW:
                model.setSubParameter(ParameterAbstraction.CONSTANT_FLOW_SETTINGS.unlockedInMconf, !lock);
                break;
            case CAN_CONTROLS:
            	model.setSubParameter(ParameterAbstraction.CAN_CONTROLS_SETTINGS.active, !lock);
            	break;
        }
    }

    /**
     * Each case negates the predicate reading the locations lockFunction writes, except that
     * EXPANSION and WHEEL check only parameters 57 and 58.
     */
    public static boolean isFunctionLocked(IModel model, UnlockFunction func) {
        switch (func) {
            // Reports locked whenever Version.isAvailableCrawlerPwm56() is false, even right after
            // lockFunction unlocked it.
            case CRAWLER_PWM_5_6:
                return !crawlerPwm56Unlocked(model);
            case CRAWLER:
                return !crawlerUnlocked(model);
            case CRAWLER_EXPANSION_MODULE:
                return !crawlerExpansionModuleUnlocked(model);
            case EXPANSION_EM:
                return !expansionEmUnlocked(model);
            case EXPANSION:
                return !expansionUnlocked(model);
            case WHEEL:
                return !wheelUnlocked(model);
            case SHEAR:
                return !shearUnlocked(model);
            case CATPWM:
                return !pwm56Unlocked(model);
            case LOGIC:
                return !logicUnlocked(model);
            case PWM2:
                return !pwm2Unlocked(model);
            case AUTO_CONTROL:
                return !autoControlLocked(model);
            case CONSTANT_FLOW:
                return !constantFlowLocked(model);
            case CAN_CONTROLS:
            	return !canControlsEnabled(model);
        }
        // Reached only for a constant with no case above, since every current constant returns
        // inside the switch; a null func throws NullPointerException.
        return false;
    }

    public static boolean crawlerPwm56Unlocked(IModel model) {
    	return Version.isAvailableCrawlerPwm56() ? model.getSubParameterBoolean(ParameterAbstraction.CRAWLER_PWM_5_6_SETTINGS.enabled) : false;
    }

    /**
     * True when the unlockedInMconf sub-parameter is set; isFunctionLocked negates it.
     */
    public static boolean constantFlowLocked(IModel m) {
    	return m.getSubParameterBoolean(ParameterAbstraction.CONSTANT_FLOW_SETTINGS.unlockedInMconf);
	}

	/**
	 * True when the AUTOCONTROL enabled sub-parameter is set; isFunctionLocked negates it.
	 */
	public static boolean autoControlLocked(IModel m) {
    	return m.getSubParameterBoolean(ParameterAbstraction.AUTOCONTROL.enabled);
	}

    /**
     * Reads the same parameter 60 as machineControlExpansionModuleUnlocked.
     */
    private static boolean expansionEmUnlocked(IModel model) {
        return (model.getParameter(60) > 0);
    }

    public static boolean crawlerExpansionModuleUnlocked(IModel model) {
        return (model.getParameter(59) > 0);
    }

    /**
     * Parameter 193 selects a special mode: 1 enables this one and 2 the one below, so at most one
     * is true.
     */
    public static boolean volvoSpecialEC35Enabled(IModel model) {
        if (model.getParameter(193)==1) {
            return true;
        } else return false;
    }

    public static boolean volvoSpecialEC55Enabled(IModel model) {
        if (model.getParameter(193)==2) {
            return true;
        } else return false;
    }

	/**
	 * A null model counts as inactive instead of throwing; the CAN checks and the feeder-swap
	 * check below do the same.
	 */
	public static boolean canControlsEnabled(IModel model) {
    	if (model==null) return false;
		return model.getSubParameterBoolean(ParameterAbstraction.CAN_CONTROLS_SETTINGS.active);
	}
	
	public static boolean canControlsJoystickEnabled(IModel model) {
    	if (model==null) return false;
		return model.getSubParameterBoolean(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canJoystickEnabled);
	}
	
	public static boolean canControlsFeedersEnabled(IModel model) {
    	if (model==null) return false;
		return model.getSubParameterBoolean(ParameterAbstraction.CAN_CONTROLS_SETTINGS.canFeederEnabled);
	}
	
	public static boolean canControlsDTCEnabled(IModel model) {
    	if (model==null) return false;
		return model.getSubParameterBoolean(ParameterAbstraction.CAN_CONTROLS_SETTINGS.dtcEnabled);
	}
	
	public static boolean feederSwapUnlocked(IModel model) {
    	if (model==null) return false;
		return model.getSubParameterBoolean(ParameterAbstraction.FEEDER_SWAP_INFO.unlocked);
	}
}
