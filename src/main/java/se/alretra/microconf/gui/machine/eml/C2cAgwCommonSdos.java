/*
 * Collects the object dictionary addresses (main index plus subindex) that are read over SDO from
 * the C2C and AGW gateway nodes and from the tilt and rotation sensor nodes behind them. The
 * constants are public so other code can match a returned SdoData against the same index pairs.
 * getSdoRequestList builds the read list for one gateway node in three steps. It first adds
 * entries common to both gateway types, then optional sensor entries, then entries for whichever
 * of the two node IDs was passed. The list order is the order in which the entries were added.
 */
package se.alretra.microconf.gui.machine.eml;

import java.util.ArrayList;
import java.util.stream.IntStream;

import se.alretra.microconf.system.communication2.SdoData;

public class C2cAgwCommonSdos {

    /**
     * getSdoRequestList accepts only these two node IDs; any other ID makes it return null.
     */
    public static final int c2cNodeId = 12;
    public static final int agwNodeId = 27;
    /**
     * Sensor node IDs: sensor identity, sign and raw model index entries are sent to these nodes
     * directly rather than to the gateway.
     */
    public static final int tiltSensor_nodeId = 0x20;
    public static final int rotationSensor_nodeId = 0x7E;

    /**
     * This index is read from the rotation sensor node; it is distinct from
     * subIndex_tiltRotatorModelIndex, which is read from the AGW itself under
     * mainIndex_dc2SensorFeedback.
     */
    public static final int mainIndex_rotationSensorFeedback = 0x2300;
    public static final int subIndex_rawTiltRotatorModelIndex = 1;

    public static final int mainIndex_legacyRawDataFromSensor = 0x2000;
    /**
     * Subindices 5 to 9 below belong to this index and are read from the gateway node only when it
     * is in charge of sensors; subindex 2 is read only for the AGW.
     */
    public static final int mainIndex_dc2SensorFeedback = 0x3003;
    public static final int subIndex_tiltRotatorModelIndex = 2;

    public static final int subIndex_rotationSensorErrorCode = 5;
    public static final int subIndex_tiltSensorErrorCode = 6;
    public static final int subIndex_errorRegister = 7;
    public static final int subIndex_alarms = 8;
    public static final int subIndex_warning = 9;

    public static final int mainIndex_softwareInfo = 0x5FFE;
    public static final int subIndex_majorVersion = 1;
    public static final int subIndex_minorVersion = 2;
    public static final int subIndex_bugFixVersion = 3;
    public static final int subIndex_betaVersion = 4;

    /**
     * getSdoRequestList passes subindices of this index as literals 1 to 4, numbered the same as
     * subIndex_sensorVendorID through subIndex_sensorSerialNumber: 1 vendor, 2 product code, 3
     * revision, 4 serial.
     */
    public static final int mainIndex_identityInfo = 0x1018;

    public static final int mainIndex_tiltSensorInfo = 0x3004;

    /**
     * Only subIndex_sensorIsDetected is read from this index and from mainIndex_tiltSensorInfo,
     * and it is read from the gateway node, not from the sensor node.
     */
    public static final int mainIndex_rotationSensorInfo = 0x3005;
    public static final int subIndex_sensorVendorID = 1;
    public static final int subIndex_sensorProductCode = 2;
    public static final int subIndex_sensorRevisionNumber = 3;
    public static final int subIndex_sensorSerialNumber = 4;
    public static final int subIndex_sensorIsDetected = 5;

    // Included here because of unique, hard coded IDs. Only applicable on this node IDs.
    public static final int mainIndex_xSign = 0x2212;
    /**
     * Both sign objects are read with subindex 0 from the tilt sensor node.
     */
    public static final int mainIndex_ySign = 0x2012;

    public static final int mainIndex_productionData = 0x5FFD;
    public static final int subIndex_serialNumber = 1;
    public static final int subIndex_hardwareRevision = 5;

    /**
     * The settings subindices are split by node: 1 and 2 only for C2C, 7 and 8 only for AGW, 3 for
     * both, and 4 to 6 only when the gateway handles the sensors.
     */
    public static final int mainIndex_settings = 0x2001;
    public static final int subIndex_j1939PGTransmitPeriodTime = 1;
    public static final int subIndex_j1939Baudrate = 2;
    public static final int subIndex_sensorDataFixedFrequencyMode = 3;
    public static final int subIndex_tiltSensorEnabled = 4;
    public static final int subIndex_rotationSensorEnabled = 5;
    public static final int subIndex_tiltSensorMountOrientation = 6;
    public static final int subIndex_sensorsEnabled = 7;

    public static final int subIndex_agwIdentity = 8;

    public static final int mainIndex_tiltrotatorDimensions = 0x2003;
    public static final int subIndex_dim1 = 1;
    public static final int subIndex_dim2 = 2;
    public static final int subIndex_dim3 = 3;
    public static final int subIndex_dim4 = 4;
    public static final int subIndex_dim5 = 5;
    public static final int subIndex_dim6 = 6;
    public static final int subIndex_dim7 = 7;
    public static final int subIndex_dim8 = 8;

    public static final int mainIndex_sdgDiagnostics = 0x2004;
    public static final int subIndex_sdgDiag0 = 1;
    public static final int subIndex_sdgDiag1 = 2;
    public static final int subIndex_sdgDiag2 = 3;
    public static final int subIndex_sdgDiag3 = 4;
    public static final int subIndex_sdgDiag4 = 5;
    public static final int subIndex_sdgDiag5 = 6;
    public static final int subIndex_sdgDiag6 = 7;
    public static final int subIndex_sdgDiag7 = 8;

    public static final int mainIndex_diagnosticsForHumans = 0x2006;
    public static final int subIndex_connectionToMachine = 1;

    public static final int mainIndex_ManufacturerId = 0x2005;
    public static final int subindex_ManufacturerId = 0;

    public static final int mainIndex_LicenseStatus = 0x4000;
    public static final int subindex_licenseStatus = 0;

    public static final int mainIndex_LicenseSignature = 0x4001;
    /**
     * Holds the sixteen subindices 1 through 16, inclusive at both ends, so array position i
     * addresses signature part i + 1.
     */
    public static final int[] subIndex_licenseSignatureParts = IntStream.rangeClosed(1, 16).toArray();

    public static final int mainIndex_VerifyLicense = 0x4002;

    // C2C Network settings
    public static final int mainIndex_NetworkParameters = 0x5FFF;
    /**
     * Read only for the C2C node.
     */
    public static final int subIndex_can2TerminationOn = 3;

    /**
     * Builds a new list on each call. Entry counts are 8 common, plus 21 when inChargeOfSensors,
     * plus 3 for C2C or 20 for AGW. For example, C2C without sensors gives 8 + 3 = 11 entries and
     * AGW with sensors gives 8 + 21 + 20 = 49.
     */
    public static ArrayList<SdoData> getSdoRequestList(int nodeId, boolean inChargeOfSensors) {
        // Returns null rather than an empty list for any other node, so callers must check the
        // result before iterating.
        if (nodeId != agwNodeId && nodeId != c2cNodeId) {
            return null;
        }

        ArrayList<SdoData> sdoList = new ArrayList<>();

        // Software Info
        sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_softwareInfo, C2cAgwCommonSdos.subIndex_majorVersion, "majorVersion"));
        sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_softwareInfo, C2cAgwCommonSdos.subIndex_minorVersion, "minorVersion"));
        sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_softwareInfo, C2cAgwCommonSdos.subIndex_bugFixVersion, "bugFixVersion"));
        sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_softwareInfo, C2cAgwCommonSdos.subIndex_betaVersion, "betaVersion"));

        // Production data - serial number & hardware revision
        sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_productionData, C2cAgwCommonSdos.subIndex_serialNumber, "subIndex_SerialNumber"));
        sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_productionData, C2cAgwCommonSdos.subIndex_hardwareRevision, "subIndex_hardwareRevision"));
        sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_settings, C2cAgwCommonSdos.subIndex_sensorDataFixedFrequencyMode, "subIndex_sensorDataFixedFrequencyMode"));
        // Uses the same index and subindex values as mainIndex_LicenseStatus and
        // subindex_licenseStatus, written as literals.
        sdoList.add(new SdoData(nodeId, 0x4000, 0, "subIndex_licenseStatus"));

        // The sensor block mixes targets. Identity, sign and raw model index entries go to the
        // sensor node IDs, while detection flags, enable settings and error codes go to the
        // gateway nodeId. Labels such as subIndex_vendorID repeat for both sensors, so only the
        // node ID together with the index pair tells the entries apart.
        if (inChargeOfSensors) {
            // Rotation sensor
            sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, 0x01, "subIndex_vendorID"));
            sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, 0x02, "subIndex_productCode"));
            sdoList.add(new SdoData(nodeId, mainIndex_rotationSensorInfo, subIndex_sensorIsDetected, "subIndex_isDetected"));
            sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, 0x04, "subIndex_serialNumber"));
            sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, 0x03, "subIndex_revisionNumber"));

            // Tilt sensor
            sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, 0x01, "subIndex_vendorID"));
            sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, 0x02, "subIndex_productCode"));
            sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, 0x03, "subIndex_revisionNumber"));
            sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, 0x04, "subIndex_serialNumber"));
            sdoList.add(new SdoData(nodeId, mainIndex_tiltSensorInfo, subIndex_sensorIsDetected, "subIndex_isDetected"));
            sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_xSign, 0, "xSign"));
            sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_ySign, 0, "ySign"));
            sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_rotationSensorFeedback, subIndex_rawTiltRotatorModelIndex, "tiltRotatorModelIndex"));                  // Node 0x7E
            sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_tiltSensorEnabled, "subIndex_tiltSensorEnabled"));
            sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_rotationSensorEnabled, "subIndex_rotationSensorEnabled"));
            sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_tiltSensorMountOrientation, "subIndex_tiltSensorOrientation"));

            // Error codes, status
            sdoList.add(new SdoData(nodeId, mainIndex_dc2SensorFeedback, subIndex_rotationSensorErrorCode, "rotationSensorErrorCode"));
            sdoList.add(new SdoData(nodeId, mainIndex_dc2SensorFeedback, subIndex_tiltSensorErrorCode, "tiltSensorErrorCode"));
            sdoList.add(new SdoData(nodeId, mainIndex_dc2SensorFeedback, subIndex_errorRegister, "errorRegister"));
            sdoList.add(new SdoData(nodeId, mainIndex_dc2SensorFeedback, subIndex_alarms, "alarms"));
            sdoList.add(new SdoData(nodeId, mainIndex_dc2SensorFeedback, subIndex_warning, "warning"));

        }


        // The C2C and AGW blocks never both run, because nodeId was already limited to exactly one
        // of the two IDs.
        if (nodeId == c2cNodeId) {
            sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_j1939Baudrate, "subIndex_j1939Baudrate"));
            sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_j1939PGTransmitPeriodTime, "subIndex_j1939PGTransmitPeriodTime"));

            sdoList.add(new SdoData(nodeId, mainIndex_NetworkParameters, subIndex_can2TerminationOn, "subIndex_can2TerminationOn"));

        }

        // The AGW block adds eight dimension subindices and eight diagnostic subindices, then four
        // more entries, including the model index read from the gateway itself.
        if (nodeId == agwNodeId) {
            sdoList.add(new SdoData(nodeId, mainIndex_tiltrotatorDimensions, subIndex_dim1, "dim1"));
            sdoList.add(new SdoData(nodeId, mainIndex_tiltrotatorDimensions, subIndex_dim2, "dim2"));
            sdoList.add(new SdoData(nodeId, mainIndex_tiltrotatorDimensions, subIndex_dim3, "dim3"));
            sdoList.add(new SdoData(nodeId, mainIndex_tiltrotatorDimensions, subIndex_dim4, "dim4"));
            sdoList.add(new SdoData(nodeId, mainIndex_tiltrotatorDimensions, subIndex_dim5, "dim5"));
            sdoList.add(new SdoData(nodeId, mainIndex_tiltrotatorDimensions, subIndex_dim6, "dim6"));
            sdoList.add(new SdoData(nodeId, mainIndex_tiltrotatorDimensions, subIndex_dim7, "dim7"));
            sdoList.add(new SdoData(nodeId, mainIndex_tiltrotatorDimensions, subIndex_dim8, "dim8"));
            sdoList.add(new SdoData(nodeId, mainIndex_sdgDiagnostics, subIndex_sdgDiag0, "sdgDiag0"));
            sdoList.add(new SdoData(nodeId, mainIndex_sdgDiagnostics, subIndex_sdgDiag1, "sdgDiag1"));
            sdoList.add(new SdoData(nodeId, mainIndex_sdgDiagnostics, subIndex_sdgDiag2, "sdgDiag2"));
            sdoList.add(new SdoData(nodeId, mainIndex_sdgDiagnostics, subIndex_sdgDiag3, "sdgDiag3"));
            sdoList.add(new SdoData(nodeId, mainIndex_sdgDiagnostics, subIndex_sdgDiag4, "sdgDiag4"));
            sdoList.add(new SdoData(nodeId, mainIndex_sdgDiagnostics, subIndex_sdgDiag5, "sdgDiag5"));
            sdoList.add(new SdoData(nodeId, mainIndex_sdgDiagnostics, subIndex_sdgDiag6, "sdgDiag6"));
            sdoList.add(new SdoData(nodeId, mainIndex_sdgDiagnostics, subIndex_sdgDiag7, "sdgDiag7"));

            // EML specific SDOs
            sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_sensorsEnabled, "subIndex_sensorsEnabled"));
            sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_agwIdentity, "subIndex_agwIdentity"));
            sdoList.add(new SdoData(nodeId, mainIndex_diagnosticsForHumans, subIndex_connectionToMachine, "subIndex_connectionToMachine"));
            sdoList.add(new SdoData(nodeId, mainIndex_dc2SensorFeedback, subIndex_tiltRotatorModelIndex, "tiltRotatorModelIndex"));
        }

        return sdoList;
    }
}
