/*
 * Catalogs tilt-rotator rotation-sensor models as shared constants, each with a name, gear ratio
 * and numeric index, and maps an index back to its model. The lookup fills a static list with the
 * nine constants on its first call, while holding a lock on that list. It then scans the list in
 * insertion order and returns the first entry whose index matches, or null if none does.
 */
package se.alretra.microconf.system.model;

import java.util.ArrayList;

public class TiltrotatorModels {
    /**
     * Immutable value holder: all three fields are final and are set only by the constructor.
     */
    public static class TiltRotatorRotationSensorInfo {
        private final String modelName;
        private final int gearRatio;
        private final int modelIndex;

        public TiltRotatorRotationSensorInfo(String modelName, int gearRatio, int modelIndex) {
            this.modelName = modelName;
            this.gearRatio = gearRatio;
            this.modelIndex = modelIndex;
        }

        public int getGearRatio() { return gearRatio; }

        public int getModelIndex() {
            return modelIndex;
        }

        public String getModelName() {
            return modelName;
        }
    }

    /**
     * Stays empty until the first lookup fills it, instead of being filled in a static
     * initializer.
     */
    private static final ArrayList<TiltRotatorRotationSensorInfo> models = new ArrayList<>();

    // Make sure to keep the index unique; lookup returns the first match.
    public static final TiltRotatorRotationSensorInfo ec209 = new TiltRotatorRotationSensorInfo("EC209", 35, 1);
    public static final TiltRotatorRotationSensorInfo ec214 = new TiltRotatorRotationSensorInfo("EC214", 42, 2);
    public static final TiltRotatorRotationSensorInfo ec219 = new TiltRotatorRotationSensorInfo("EC219", 47, 3);
    public static final TiltRotatorRotationSensorInfo ec226 = new TiltRotatorRotationSensorInfo("EC226", 51, 4);

    public static final TiltRotatorRotationSensorInfo ec10 = new TiltRotatorRotationSensorInfo("EC10", 38, 5);
    public static final TiltRotatorRotationSensorInfo ec15 = new TiltRotatorRotationSensorInfo("EC15", 45, 6);
    public static final TiltRotatorRotationSensorInfo ec20 = new TiltRotatorRotationSensorInfo("EC20", 52, 7);
    public static final TiltRotatorRotationSensorInfo ec30 = new TiltRotatorRotationSensorInfo("EC30", 48, 8);
    public static final TiltRotatorRotationSensorInfo ec233 = new TiltRotatorRotationSensorInfo("EC233", 58, 9);


    public static TiltRotatorRotationSensorInfo getTiltrotatorModelFromIndex(int index) {
        synchronized (models) {
            // This emptiness check stops later calls from appending the constants again.
            if (models.isEmpty()) {
                models.add(ec209);
                models.add(ec214);
                models.add(ec219);
                models.add(ec226);

                models.add(ec10);
                models.add(ec15);
                models.add(ec20);
                models.add(ec30);
                models.add(ec233);
            }
        }
        // For example, index 8 returns ec30 with gear ratio 48, while index 0 or 10 matches no
        // entry and falls through to null.
        for (TiltRotatorRotationSensorInfo info : models) {
            if (index == info.getModelIndex()) {
                return info;
            }
        }
        return null;
    }

}
