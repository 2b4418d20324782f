/*
 * Lists tiltrotator model names for the legacy format, without gear ratios. fromValue uses the
 * same codes 1 to 7 as TiltrotatorModelEps2 but has no no-tiltrotator constant, so code 0 falls to
 * UNKNOWN along with every other unmatched value.
 */
package se.alretra.microconf.system.model;

public enum TiltrotatorModelEps2Legacy {

    EC209("EC209"),
    EC214("EC214"),
    EC219("EC219"),
    EC226("EC226"),

    EC10("EC10"),
    EC15("EC15"),
    EC20("EC20"),
    EC30("EC30"),
    EC233("EC233"),

    EC204("EC204"),
    EC206("EC206"),

    UNKNOWN("unknown");

    /**
     * Display text from getName; only UNKNOWN's differs from its constant name.
     */
    private String name;


    TiltrotatorModelEps2Legacy(String modelName) {
        this.name = modelName;
    }


    public String getName() {
        return name;
    }


    /**
     * Example: code 5 gives EC219, while code 0 or 8 gives UNKNOWN.
     */
    public static TiltrotatorModelEps2Legacy fromValue(int value) {
        TiltrotatorModelEps2Legacy tiltrotatorModel;
        switch (value) {
            case 1:
                tiltrotatorModel = EC204;
                break;
            case 2:
                tiltrotatorModel = EC206;
                break;
            case 3:
                tiltrotatorModel = EC209;
                break;
            case 4:
                tiltrotatorModel = EC214;
                break;
            case 5:
                tiltrotatorModel = EC219;
                break;
            case 6:
                tiltrotatorModel = EC226;
                break;
            case 7:
                tiltrotatorModel = EC233;
                break;
            default:
                tiltrotatorModel = UNKNOWN;
                break;
        }
        return tiltrotatorModel;
    }

}
