/*
 * Lists the kinds of configuration screen, each holding a language key whose translated text is
 * returned by toString. fromString maps translated text back to a constant and returns null when
 * nothing matches. QSAFE uses the same key as MACHINE and has no branch in fromString, so its text
 * resolves to MACHINE.
 */
package se.alretra.microconf.gui.components;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public enum ScreenType {
    INFO("screentype.info"), INPUTMAPPING("screentype.inputmapping"), JOYSTICK(
            "screentype.joystick"), MACHINE(
            "screentype.machine"), TOOL("screentype.tool"), QSAFE("screentype.machine");
    private String title;

    private ScreenType(String screenTitle) {
        this.title = screenTitle;
    }

    @Override
    public String toString() {
        StringManager mgr = LanguageManager.getLanguage();
        return mgr.getString(title);
    }

    /**
     * Compares against the current language's text, so a name stored under another language
     * returns null.
     */
    public static ScreenType fromString(String name) {
        ScreenType type = null;
        if (name.equals(INFO.toString())) {
            type = INFO;
        } else if (name.equals(INPUTMAPPING.toString())) {
            type = INPUTMAPPING;
        } else if (name.equals(JOYSTICK.toString())) {
            type = JOYSTICK;
        } else if (name.equals(MACHINE.toString())) {
            type = MACHINE;
        } else if (name.equals(TOOL.toString())) {
            type = TOOL;
        }
        return type;
    }

}
