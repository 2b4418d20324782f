/*
 * Describes the tiltrotator models this configuration knows, each with a display name and a gear
 * ratio, and converts between them and the numbers the controller reports. A model can be found
 * from an index code (fromValue), from its gear ratio, or from its gear ratio multiplied by 3840
 * steps per revolution, which is what getTotalResolution computes for a model name.
 * NO_TILTROTATOR_CONNECTED and UNKNOWN both carry 255, which neither gear-ratio lookup maps, so
 * both lookups give UNKNOWN for it.
 */
package se.alretra.microconf.system.model;

public enum TiltrotatorModelEps2 {

    NO_TILTROTATOR_CONNECTED("No TR connected", 255),
    EC204("EC204", 49),
    EC206("EC206", 48),
    EC209("EC209", 35),
    EC214("EC214", 42),
    EC219("EC219", 47),
    EC226("EC226", 51),
    EC233("EC233", 58),
    UNKNOWN("unknown", 255);

    /**
     * Display text returned by getName; it equals the constant name for the EC models but not for
     * the first and last constants.
     */
    private String name;
    private int gearRatio;


    TiltrotatorModelEps2(String modelName, int gearRatio) {
        this.name = modelName;
        this.gearRatio = gearRatio;
    }


    public String getName() {
        return name;
    }


    public int getGearRatio() {
        return gearRatio;
    }


    /**
     * Codes 0 to 7 follow the declaration order, so 0 is no tiltrotator and 3 is EC209; any other
     * code, including negatives and 8, gives UNKNOWN.
     */
    public static TiltrotatorModelEps2 fromValue(int value) {
        TiltrotatorModelEps2 tiltrotatorModel;
        switch (value) {
            case 0:
                tiltrotatorModel = NO_TILTROTATOR_CONNECTED;
                break;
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


    /**
     * Each case equals gear ratio times 3840, the value getTotalResolution returns; for example
     * EC214 is 42 × 3840 = 161280. A product matching no model gives UNKNOWN.
     */
    public static TiltrotatorModelEps2 getModelFromTotalResolutionTimesGearRatio(int totalXGearRatio) {
        switch (totalXGearRatio) {
            case 134400:
                return EC209;
            case 161280:
                return EC214;
            case 180480:
                return EC219;
            case 184320:
                return EC206;
            case 188160:
                return EC204;
            case 195840:
                return EC226;
            case 222720:
                return EC233;
            default:
                return UNKNOWN;
        }
    }


    public static TiltrotatorModelEps2 getModelFromGearRatio(int gearRatio) {
        switch (gearRatio) {
            case 35:
                return EC209;
            case 42:
                return EC214;
            case 47:
                return EC219;
            case 48:
                return EC206;
            case 49:
                return EC204;
            case 51:
                return EC226;
            case 58:
                return EC233;
            default:
                return UNKNOWN;
        }
    }


    /**
     * The argument must be an EC model's display name; "No TR connected", "unknown" or any other
     * string throws IllegalArgumentException, and null throws NullPointerException from the string
     * switch. The int product is at most 58 × 3840 = 222720, well in range before widening to
     * long.
     */
    public static long getTotalResolution(String model) {
        final int STEPSPERREVOLUTION = 3840;
        switch (model) {
            case "EC204":
                return EC204.getGearRatio() * STEPSPERREVOLUTION;
            case "EC206":
                return EC206.getGearRatio() * STEPSPERREVOLUTION;
            case "EC209":
                return EC209.getGearRatio() * STEPSPERREVOLUTION;
            case "EC214":
                return EC214.getGearRatio() * STEPSPERREVOLUTION;
            case "EC219":
                return EC219.getGearRatio() * STEPSPERREVOLUTION;
            case "EC226":
                return EC226.getGearRatio() * STEPSPERREVOLUTION;
            case "EC233":
                return EC233.getGearRatio() * STEPSPERREVOLUTION;
            default:
                throw new IllegalArgumentException("Invalid tiltrotator model");
        }
    }
}
