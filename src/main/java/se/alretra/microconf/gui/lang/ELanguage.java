/*
 * Maps each supported interface language to a numeric value and a two-letter code, and turns
 * either form back into a constant. Value lookup and fromCode fall back to English on unmatched
 * input, while fromCode2 returns null instead.
 */
package se.alretra.microconf.gui.lang;

public enum ELanguage
{
    ENGLISH(0, "en"),
    SWEDISH(1, "sv"),
    GERMAN(2, "de"),
    FRENCH(3, "fr");

    private int value;
    private String code;

    private ELanguage(final int langValue, final String langCode)
    {
        value = langValue;
        code = langCode;
    }

    /**
     * Any value outside 1 to 3, such as 7 or -1, yields ENGLISH; a null argument throws
     * NullPointerException when unboxed for the switch.
     */
    public static ELanguage fromValue(Integer valueOf)
    {
        switch (valueOf)
        {
        case 1:
            return SWEDISH;
        case 2:
            return GERMAN;
        case 3:
            return FRENCH;
        default:
            return ENGLISH;
        }
    }

    /**
     * An unmatched code such as "es" returns null here, so an unknown code stays distinct from
     * "en".
     */
    public static ELanguage fromCode2(String code)
    {
        if (code.equals(FRENCH.code))
        {
            return FRENCH;
        }
        else if (code.equals(GERMAN.code))
        {
            return GERMAN;
        }
        else if (code.equals(SWEDISH.code))
        {
            return SWEDISH;
        }
        else if (code.equals(ENGLISH.code))
        {
            return ENGLISH;
        }

        return null;
    }

    public static ELanguage fromCode(String code)
    {
        if (code.equals(FRENCH.code))
        {
            return FRENCH;
        }
        else if (code.equals(GERMAN.code))
        {
            return GERMAN;
        }
        else if (code.equals(SWEDISH.code))
        {
            return SWEDISH;
        }

        // Every other code, including "en" and "es", reaches this default.
        return ENGLISH;
    }

    public int getValue()
    {
        return value;
    }

    public String getCode()
    {
        return code;
    }
}
