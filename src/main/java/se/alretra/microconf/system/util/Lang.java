/*
 * Declares a flat set of named String constants whose values, such as alarm.count or eps.sdo.read,
 * are dotted key strings grouped by their leading segment. Nothing here is computed or changes at
 * run time: as interface fields every constant is implicitly public, static and final, and there
 * is no method or instance state, so no call order applies. Each field is a compile-time constant,
 * so the compiler copies its literal into every class that reads it, and those classes must be
 * recompiled after a value changes. The section headings and the constant names do not always
 * agree with a value's leading segment, and several constants share one value, so the value is
 * what identifies an entry.
 */
package se.alretra.microconf.system.util;

/**
 * A class that implements Lang can use every name unqualified, while any other class writes Lang
 * and then the name. No instance is ever needed to reach the constants.
 */
public interface Lang {

	/**
	 * These two alarm keys share the alarm. prefix with the safe-state block below and with
	 * toolbarLabelAlarmcount in the common block, so a search by value rather than by heading
	 * finds all of them. clearAlarms and clearAlarmsWarning are separate literals, not one key
	 * with a suffix.
	 */
	public final static String infoAlarmButtonClearAlarms = "alarm.clearAlarms";
	public final static String infoAlarmClearAlarmsWarningmessage = "alarm.clearAlarmsWarning";
	/**
	 * The value is the eleven-character text emptyString, not a zero-length string. So isEmpty()
	 * on it returns false and its length() is 11, and code that needs a zero-length string cannot
	 * get one from this constant.
	 */
	public final static String emptyString = "emptyString";

	//
	// Info tab
	//

	public final static String infoAlarmSafestateDialogErrors = "alarm.errors";
	public final static String infoAlarmSafeStateDialogTitle = "alarm.safeStateDialogName";
	public final static String infoAlarmButtonShowSafestateDialog = "alarm.safestate.showSafestate";
	/**
	 * Thirteen bit keys cover bits 0 through 12 and are declared in the text order of their
	 * values, not in numeric order. Because characters compare one at a time and 1 sorts before 2,
	 * Bit10, Bit11 and Bit12 come before Bit2, which is declared sixth. Interface fields carry no
	 * index, so code that wants the label for bit n must name the matching constant, and position
	 * in this list means nothing at run time.
	 */
	public final static String infoAlarmSafestateDialogBit0 = "alarm.safestateBit0";
	public final static String infoAlarmSafestateDialogBit1 = "alarm.safestateBit1";
	public final static String infoAlarmSafestateDialogBit10 = "alarm.safestateBit10";
	public final static String infoAlarmSafestateDialogBit11 = "alarm.safestateBit11";
	public final static String infoAlarmSafestateDialogBit12 = "alarm.safestateBit12";
	public final static String infoAlarmSafestateDialogBit2 = "alarm.safestateBit2";
	public final static String infoAlarmSafestateDialogBit3 = "alarm.safestateBit3";
	public final static String infoAlarmSafestateDialogBit4 = "alarm.safestateBit4";
	public final static String infoAlarmSafestateDialogBit5 = "alarm.safestateBit5";
	public final static String infoAlarmSafestateDialogBit6 = "alarm.safestateBit6";
	public final static String infoAlarmSafestateDialogBit7 = "alarm.safestateBit7";
	public final static String infoAlarmSafestateDialogBit8 = "alarm.safestateBit8";
	public final static String infoAlarmSafestateDialogBit9 = "alarm.safestateBit9";
	/**
	 * Unlike the other safe-state entries, the last segment totalOccurrenceOfSafeState is camel
	 * case. String equality is case exact, so that capitalisation must be kept wherever the same
	 * key is written.
	 */
	public final static String infoAlarmSafeStateDialogTotaloccurrenceofsafestate = "alarm.totalOccurrenceOfSafeState";

	/**
	 * The alarm table column keys use the separate prefix alarmTable., so they never equal an
	 * alarm. key even where a last segment matches. The constants whose names contain
	 * AlarmnumberTable still hold alarmTable.description and alarmTable.firstOccurrence, not keys
	 * under alarmNumber.
	 */
	public final static String infoAlarmTableActive = "alarmTable.active";
	public final static String infoAlarmTableAlarmnumber = "alarmTable.alarmNumber";
	public final static String infoAlarmTableCount = "alarmTable.count";
	public final static String infoAlarmTableAlarmnumberTableDescription = "alarmTable.description";
	public final static String infoAlarmTableAlarmnumberTableFirstoccurrence = "alarmTable.firstOccurrence";
	public final static String infoAlarmTableLatestoccurrence = "alarmTable.latestOccurrence";

	//
	// Bootload
	//

	public final static String DialogBootloaderCabinmodule = "bootload.cm";
	public final static String DialogBootloaderTiltrotormodule = "bootload.tm";
	public final static String DialogBootloaderExpansionmodule = "bootload.em";

	//
	// Update module
	//

	public final static String DialogUpdateModuleNewversion = "bootload.update.newversion";

	//
	// Calibration Dialog
	//

	public final static String DialogCalibrationButtonAbort = "calibration.abort";
	public final static String DialogCalibrationButtonCalibrate = "calibration.calibrate";
	public final static String DialogCalibrationButtonNextComplete = "calibration.complete";
	public final static String DialogCalibrationButtonSkip = "calibration.skip";
	/**
	 * calibration.skip.tooltip adds one segment to calibration.skip, but Java treats the two as
	 * unrelated strings. No prefix relation is enforced, and changing one value leaves the other
	 * as it was.
	 */
	public final static String DialogCalibrationButtonSkipTooltip = "calibration.skip.tooltip";
	public final static String joystickCalibrationLabelDeadband = "calibration.deadband";
	/**
	 * These two progress-bar status keys put underscores inside the last segment, as in
	 * invalid_connection and not_connected, unlike the camel-case segments used elsewhere. They
	 * match only when written exactly that way.
	 */
	public final static String joystickCalibrationProgressbarInvalidconnection = "calibration.invalid_connection";
	public final static String joystickCalibrationProgressbarNotconnected = "calibration.not_connected";
	public final static String DialogCalibrationStatuslabelPostcomplete = "calibration.postcomplete";
	public final static String DialogCalibrationStatuslabelPrecomplete = "calibration.precomplete";
	public final static String DialogCalibrationStatuslabelPrestart = "calibration.prestart";
	public final static String DialogCalibrationButtonNextStart = "calibration.start";
	public final static String DialogCalibrationWarningdialogMessage = "calibration.warning";

	//
	// Common
	//

	public final static String menuViewIoexpansion = "common.IoExpansion";
	public final static String DialogBootloaderOverwritewarning = "common.bootload_warning";
	public final static String DialogBootloaderUpgradeBreaksScaling = "common.bootload_scaling_warning";
	public final static String commonComponentAmperesettingLabelCalibrate = "common.calibrate";
	public final static String DialogBootloaderButtonCancel = "common.cancel";
	/**
	 * toolbarlabelConnectedstatusAltConnected and infoQcmConnected hold the same value,
	 * common.connected, so they compare equal. A change to that value must be made in both
	 * declarations to keep them the same.
	 */
	public final static String toolbarlabelConnectedstatusAltConnected = "common.connected";
	public final static String toolbarlabelConnectedstatusAltDisconnected = "common.disconnected";
	/**
	 * Three constants hold common.disconnected: this one, the toolbar constant just above, and
	 * infoQcmDisconnected in the QCM block. Equal compile-time constant strings are interned to
	 * one String object, so even == between any two of them is true.
	 */
	public final static String DialogConnectLabelstatusAltDisconnected = "common.disconnected";
	public final static String toolbarLabelAlarmcount = "alarm.count";
	public final static String toolbarButtonConnectmoduleAltConnect = "common.connect";
	public final static String toolbarButtonConnectmoduleAltDisconnect = "common.disconnect";
	public final static String DialogUserwarningDisconnect = "common.disconnect_warning";
	/**
	 * common.drivers and common.drivers.unlockwarning are a parent and child only by their
	 * spelling. Each is a complete key on its own, and neither value is built from the other.
	 */
	public final static String menuSystemNumberofusers = "common.drivers";
	public final static String DialogUserwarningUnlockuser = "common.drivers.unlockwarning";
	/**
	 * These function-name keys under common. (extra1, extra2, feeder, feeder1, feeder2,
	 * feeder_max) are separate from the functions. block further down. common.extra1 and
	 * functions.extra1 differ in prefix, so they never compare equal.
	 */
	public final static String commonModuleFunctionExtra1 = "common.extra1";
	public final static String commonModuleFunctionExtra2 = "common.extra2";
	public final static String menuSystemResetFactoryreset = "common.factory_reset";
	public final static String commonModuleFunctionFeeder = "common.feeder";
	public final static String commonModuleFunctionFeeder1 = "common.feeder1";
	public final static String commonModuleFunctionFeeder2 = "common.feeder2";
	public final static String commonModuleFunctionFeedermax = "common.feeder_max";
	public final static String menuFile = "common.file";
	public final static String menuLanguage = "common.language";
	/**
	 * These four language keys differ only in their last two-letter segment under common.language,
	 * which is itself the key held by menuLanguage. Any further language entry in this family
	 * would take the same form with a new final segment.
	 */
	public final static String menuLanguageDe = "common.language.de";
	public final static String menuLanguageEn = "common.language.en";
	public final static String menuLanguageFr = "common.language.fr";
	public final static String menuLanguageSv = "common.language.sv";
	public final static String menuFileLoadparameterfileWarning = "common.load_warning";
	public final static String commonMax = "common.max";
	public final static String commonMin = "common.min";
	public final static String DialogSelectionTiltrotatormodelWarningMessage = "common.model.warning";
	public final static String DialogSelectionTiltrotatormodelWarningTitle = "common.model.warningtitle";
	public final static String DialogTiltrotatorSelectionTmVersionWarning = "common.model.trSelectionWarning";
	public final static String commonMs = "common.ms";
	public final static String menuSystemNewplot = "common.newplot";
	public final static String DialogConnectButtonOffline = "common.offline";
	public final static String DialogSelectionMachinetypeButtonOk = "common.ok";
	/**
	 * The load and save entries share the stem parameters_, as in parameters_loading,
	 * parameters_loaded, parameters_sent_remote and parameters_saved, so a search on that stem
	 * finds all of them. The load warning uses the different value common.load_warning.
	 */
	public final static String menuFileLoadParameterfile = "common.parameters_loading";
	public final static String menuFileLoadparameterfileSuccessMessage = "common.parameters_loaded";
	public final static String menuFileLoadRemoteparameterfileSuccessMessage = "common.parameters_sent_remote";
	public final static String menuFileSaveparameterfileSuccessessage = "common.parameters_saved";
	public final static String commonPercentageUnit = "common.percentage.unit";
	public final static String DialogUserwarningPwmactivation = "common.pwm_warning";
	public final static String DialogConnectLabelstatusAltReadingparameters = "common.reading_parameters";
	public final static String menuSystemReset = "common.reset";
	public final static String commonReset_warning = "common.reset_warning";
	public final static String commonResetting = "common.resetting";
	public final static String commonRetry = "common.retry";
	public final static String commonRotation = "common.rotation";
	public final static String commonSave_on_exit = "common.save_on_exit";
	public final static String commonSavesystem = "common.savesystem";
	public final static String commonSaving = "common.saving";
	public final static String commonSelectdrivers = "common.selectdrivers";
	public final static String commonSelectmodel = "common.selectmodel";
	/**
	 * The six sidebar keys share the pattern common.sidebar, then a word, then Button, in camel
	 * case throughout. equals matches them only with that exact capitalisation.
	 */
	public final static String commonSidebarJoystickButton = "common.sidebarJoystickButton";
	public final static String commonSidebarTiltrotatorButton = "common.sidebarTiltrotatorButton";
	public final static String commonSidebarMachineButton = "common.sidebarMachineButton";
	public final static String commonSidebarToolButton = "common.sidebarToolButton";
	public final static String commonSidebarQscButton = "common.sidebarQscButton";
	public final static String commonSidebarInfoButton = "common.sidebarInfoButton";
	public final static String commonSuccess_title = "common.success_title";
	public final static String commonSupportDisconnect = "common.support.disconnect";
	public final static String commonSymmetry_warning = "common.symmetry_warning";
	public final static String commonSystem = "common.system";
	public final static String commonTilt = "common.tilt";
	public final static String commonTiltrotselect = "common.tiltrotselect";
	public final static String commonTm_reset = "common.tm_reset";
	public final static String commonUnknown = "common.unknown";
	public final static String commonUpdate = "common.update";
	public final static String commonView = "common.view";
	public final static String commonVoltageUnit = "common.voltage.unit";
	public final static String commonWarning = "common.warning";
	/**
	 * commonDisabled and commonEnabled are a plain pair of values. The keys after them
	 * (softwareVersion, hardwareRevision, serialNumber, errorCode) are camel case, whereas the
	 * io.system keys hardware_revision and serial in the IO block are different strings.
	 */
	public final static String commonDisabled = "common.disabled";
	public final static String commonEnabled = "common.enabled";
	public final static String commonSoftwareVersion = "common.softwareVersion";
	public final static String commonHardwareRevision = "common.hardwareRevision";
	public final static String commonSerialNumber = "common.serialNumber";
	public final static String commonErrorcode = "common.errorCode";

	//
	// Connect
	//

	public final static String DialogConnectLabelstatusAltConnectingBluetooth = "connection.connecting.bluetooth";
	public final static String DialogConnectLabelstatusAltConnectingUsb = "connection.connecting.usb";
	public final static String DialogConnectLabelstatusAltConnectionfailed = "connection.failed";
	public final static String DialogConnectLabelstatusAltNousbfound = "connection.nousb";
	public final static String DialogConnectLabelstatusAltSearchingusb = "connection.searching.usb";
	public final static String DialogConnectLabelstatusAltSelectbt = "connection.selectbt";

	//
	// dialog
	//

	public final static String dialogDo1connectedMessage = "dialog.do1connected.message";
	public final static String dialogUpdateMicroconfMessage = "dialog.update.microconf.message";
	public final static String dialogUpdateMicroconfOnline = "dialog.update.microconf.online";
	public final static String dialogUpdateMicroconfTitle = "dialog.update.microconf.title";

	//
	// Errors
	//

	public final static String errorsCmVersionInParameterFile = "errors.cm_version_in_parameter_file";
	public final static String errorsInvalid_parameter_file = "errors.invalid_parameter_file";
	public final static String errorsNot_found = "errors.not_found";
	public final static String errorsRead_error = "errors.read_error";
	public final static String errorsTitle = "errors.title";
	public final static String errorsVersion_parameter_file = "errors.version_parameter_file";
	public final static String errorsWrite_error = "errors.write_error";

	//
	// Feeder
	//

	public final static String feederEnable_throw = "feeder.enable_throw";
	public final static String feederLinearization = "feeder.linearization";
	public final static String feederMindiff = "feeder.mindiff";
	public final static String feederOverthrow = "feeder.overthrow";
	public final static String feederThrow_current = "feeder.throw_current";
	public final static String feederThrow_time = "feeder.throw_time";
	public final static String feederUnderthrow = "feeder.underthrow";

	//
	// functions
	//

	public final static String functionsCrawler_dir = "functions.crawler_dir";
	public final static String functionsCrawler_rot = "functions.crawler_rot";
	public final static String functionsExpansion1 = "functions.expansion1";
	public final static String functionsExpansion2 = "functions.expansion2";
	public final static String functionsExtra1 = "functions.extra1";
	public final static String functionsExtra1_2 = "functions.extra1_2";
	public final static String functionsExtra1_2a = "functions.extra1_2a";
	public final static String functionsExtra1_2b = "functions.extra1_2b";
	public final static String functionsExtra1a = "functions.extra1a";
	public final static String functionsExtra1b = "functions.extra1b";
	public final static String functionsExtra2 = "functions.extra2";
	public final static String functionsExtra2a = "functions.extra2a";
	public final static String functionsExtra2b = "functions.extra2b";
	public final static String functionsMenulogin = "functions.menulogin";
	/**
	 * functions.pwm.pwm5 and functions.pwm5 differ by a middle pwm segment, so functionsPwmPwm5
	 * and functionsPwm5 cannot stand in for each other. The same split applies to pwm6, and
	 * functions.pwm.locked sits beside them under that middle segment.
	 */
	public final static String functionsPwmLocked = "functions.pwm.locked";
	public final static String functionsPwmPwm5 = "functions.pwm.pwm5";
	public final static String functionsPwmPwm6 = "functions.pwm.pwm6";
	public final static String functionsPwm2 = "functions.pwm2";
	public final static String functionsPwm5 = "functions.pwm5";
	public final static String functionsPwm6 = "functions.pwm6";
	public final static String functionsPwm7 = "functions.pwm7";
	public final static String functionsPwm8 = "functions.pwm8";
	/**
	 * The A and B suffixes on pwm6A, pwm6B, pwm5A and pwm5B are upper case in the value too,
	 * unlike the lower-case a and b on extra2a or expansion2b. equals treats functions.pwm6A and
	 * functions.pwm6a as different.
	 */
	public final static String functionsPwm6A = "functions.pwm6A";
	public final static String functionsPwm6B = "functions.pwm6B";
	public final static String functionsPwm5A = "functions.pwm5A";
	public final static String functionsPwm5B = "functions.pwm5B";
	public final static String functionsRotation = "functions.rotation";
	/**
	 * The shear function keys share functions.shear. and split into analoginuse, digitalinuse and
	 * locked, all lower case with no separators.
	 */
	public final static String functionsShearAnaloginuse = "functions.shear.analoginuse";
	public final static String functionsShearDigitalinuse = "functions.shear.digitalinuse";
	public final static String functionsShearLocked = "functions.shear.locked";
	/**
	 * The six shift keys run jl1 to jl3 and jr1 to jr3 and differ in one letter and one digit.
	 * Swapping functionsShift_jl2 for functionsShift_jr2 changes the key without any compile
	 * error.
	 */
	public final static String functionsShift_jl1 = "functions.shift_jl1";
	public final static String functionsShift_jl2 = "functions.shift_jl2";
	public final static String functionsShift_jl3 = "functions.shift_jl3";
	public final static String functionsShift_jr1 = "functions.shift_jr1";
	public final static String functionsShift_jr2 = "functions.shift_jr2";
	public final static String functionsShift_jr3 = "functions.shift_jr3";
	public final static String functionsTilt = "functions.tilt";
	public final static String functionsToolchange = "functions.toolchange";
	public final static String functionsExpansion2a = "functions.expansion2a";
	public final static String functionsExpansion2b = "functions.expansion2b";
	public final static String functionsUnassigned = "functions.unassigned";
	public final static String functionsWheel = "functions.wheel";
	/**
	 * functionForceDoubleFeeder and functionEnableCanRemoteControl drop the s from the name
	 * prefix, yet their values still begin with functions. like the rest of this block. The
	 * segment enableCanRemoteControl is camel case.
	 */
	public final static String functionForceDoubleFeeder = "functions.forcedoublefeeder";
    public final static String functionEnableCanRemoteControl = "functions.enableCanRemoteControl";
	/**
	 * The two GPB keys sit two levels down under functions.autoControl and end in an upper-case
	 * segment. They differ from the machine.tabs.AutoControl keys in both prefix and the case of
	 * autoControl.
	 */
	public final static String functionGpb1 = "functions.autoControl.GPB1";
	public final static String functionGpb2 = "functions.autoControl.GPB2";


	//
	// Help
	//

	public final static String helpSendlog = "help.sendlog";
	public final static String helpSendlogFailed = "help.sendlog.failed";

	//
	// Info
	//

	public final static String infoAgwAgwType = "info.agw.agwType";
	/**
	 * infoAgwDiagnosePanel holds info.qcm.diagnosticsPanel, the same value as
	 * infoQcmDiagnosticsPanel. The next constant holds the same value as
	 * infoQcmConnectionPanelTitle, so each pair compares equal despite the Agw in its name.
	 */
	public final static String infoAgwDiagnosePanel = "info.qcm.diagnosticsPanel";
	public final static String infoAgwConnectionStatusPanel = "info.qcm.connectionPanelTitel";
	/**
	 * infoAgwEpsSensorsDisabled holds info.agw.agwDisableAgwSensorsHint and
	 * infoAgwEpsSensorDisabledSetting holds info.agw.agwDisableAgwSensors. Neither value contains
	 * eps, so a search for that word in the values misses both.
	 */
	public final static String infoAgwEpsSensorsDisabled = "info.agw.agwDisableAgwSensorsHint";
	public final static String infoAgwEpsSensorDisabledSetting = "info.agw.agwDisableAgwSensors";
	public final static String infoAgwDimensionsPanelTitle = "info.agw.agwDimensionsPanelTitle";
	public final static String infoAgwErrorCodeHint = "info.agw.agwErrorCodeHint";
	/**
	 * Seven tab keys share info.tabs., and debug and sdodebug are separate final segments. eps,
	 * agw, io and qsc are lower case in the values, although the constant names write EPS, AGW and
	 * QSC.
	 */
	public final static String infoTabsAlarms = "info.tabs.alarms";
	public final static String infoTabsDebug = "info.tabs.debug";
	public final static String infoTabsSdoDebug = "info.tabs.sdodebug";
	public final static String infoTabsEPS = "info.tabs.eps";
	public final static String infoTabsAGW = "info.tabs.agw";
	public final static String infoTabsIo = "info.tabs.io";
	public final static String infoTabsQSC = "info.tabs.qsc";

	//
	// Input
	//

	public final static String inputTabsCalibration = "input.tabs.calibration";
	public final static String inputTabsMapping = "input.tabs.mapping";
	public final static String inputTabsCanValues = "input.tabs.can";
	public final static String inputTabsCanValuesJoystickDisabledWarning = "input.tabs.can.joystick.warning";

	//
	// Input Mapping
	//

	public final static String inputmappingDriver1Text = "inputmapping.driver1.text";
	public final static String inputmappingDriver2Text = "inputmapping.driver2.text";
	public final static String inputmappingDriver3Text = "inputmapping.driver3.text";
	public final static String inputmappingInversion = "inputmapping.inversion";
	public final static String inputmappingInvert = "inputmapping.invert";
	public final static String inputmappingJoystickName = "inputmapping.joystick.name";
	public final static String inputmappingJoystickNext = "inputmapping.joystick.next";
	public final static String inputmappingJoystickPrevious = "inputmapping.joystick.previous";
	public final static String inputmappingJoystickType1 = "inputmapping.joystick.type1";
	public final static String inputmappingJoystickType2 = "inputmapping.joystick.type2";
	public final static String inputmappingJoystickType3 = "inputmapping.joystick.type3";
	public final static String inputmappingJoystickType4 = "inputmapping.joystick.type4";
	public final static String inputmappingJoystickType5 = "inputmapping.joystick.type5";
	public final static String inputmappingJoystickTypeunknown = "inputmapping.joystick.typeunknown";
	public final static String inputmappingShearText = "inputmapping.shear.text";
	public final static String inputmappingToollock = "inputmapping.toollock";
	public final static String inputmappingBoom = "inputmapping.boom";
	/**
	 * inputmapping.joystick.constantflow is all lower case, while the unlock and description keys
	 * for the same word spell it funcConstantFlow and constantFlow. The three spellings are
	 * distinct strings.
	 */
	public final static String inputmappingJoystickConstantFlow = "inputmapping.joystick.constantflow";

	//
	// IO
	//

	public final static String ioHead = "io.head";
	public final static String ioHeadExtra1 = "io.head.extra1";
	public final static String ioHeadExtra2 = "io.head.extra2";
	public final static String ioHeadModel = "io.head.model";
	public final static String ioHeadRotation = "io.head.rotation";
	public final static String ioHeadTilt = "io.head.tilt";
	public final static String ioHeadToollock = "io.head.toollock";
	public final static String ioExpansionModule = "io.expansionModule";
	public final static String ioJoystick = "io.joystick";
	public final static String ioMisc = "io.misc";
	/**
	 * The CAN bus keys use two spellings: load, errorframes and status sit under io.canbus, while
	 * ioCanBusErrorFramesInfo holds io.canbusload.errorFramesInfo, with canbusload as one segment.
	 * A search on io.canbus followed by a dot misses that one.
	 */
	public final static String ioCanbus = "io.canbus";
	public final static String ioCanBusLoad = "io.canbus.load";
	public final static String ioCanBusErrorFrames = "io.canbus.errorframes";
	public final static String ioCanBusStatus = "io.canbus.status";
	public final static String ioCanBusStatusInfo = "io.canbus.status.info";
	public final static String ioModuleConnection = "io.module.connection";
	public final static String ioModuleConnectionInfo = "io.module.connection.info";
	public final static String ioCanBusErrorFramesInfo = "io.canbusload.errorFramesInfo";
	public final static String ioOut = "io.out";
	public final static String ioSafety = "io.safety";
	public final static String ioSystem = "io.system";
	/**
	 * The io.system keys mix styles: hardware_revision, tr_serial and tr_version use underscores,
	 * while microconfVersion, operatorCompany and operatorName use camel case. Each value must be
	 * reproduced exactly, because equals compares every character and its case.
	 */
	public final static String ioSystemCm = "io.system.cm";
	public final static String ioSystemHardware_revision = "io.system.hardware_revision";
	public final static String ioSystemHours = "io.system.hours";
	public final static String ioSystemMicroconfVersion = "io.system.microconfVersion";
	public final static String ioSystemOperatorCompany = "io.system.operatorCompany";
	public final static String ioSystemOperatorName = "io.system.operatorName";
	public final static String ioSystemRemote = "io.system.remote";
	public final static String ioSystemSerial = "io.system.serial";
	public final static String ioSystemTm = "io.system.tm";
	public final static String ioSystemTr_serial = "io.system.tr_serial";
	public final static String ioSystemTr_version = "io.system.tr_version";
	public final static String ioSystemVersion = "io.system.version";
	public final static String ioToollock = "io.toollock";
	public final static String ioVoltage = "io.voltage";

	//
	// Machine
	//

	public final static String machineCrawlerBackward = "machine.crawler.backward";
	public final static String machineCrawlerBreakdir = "machine.crawler.breakdir";
	public final static String machineCrawlerBreakrot = "machine.crawler.breakrot";
	public final static String machineCrawlerForward = "machine.crawler.forward";
	public final static String machineCrawlerLeft = "machine.crawler.left";
	public final static String machineCrawlerRight = "machine.crawler.right";
	public final static String machineExpansion1 = "machine.expansion.1";
	public final static String machineExpansion2 = "machine.expansion.2";
	public final static String machineExpansionA = "machine.expansion.a";
	public final static String machineExpansionB = "machine.expansion.b";
	public final static String machineExpansionBreaka = "machine.expansion.breaka";
	public final static String machineExpansionBreakb = "machine.expansion.breakb";
	/**
	 * machine.em.expansion.breaka puts an em segment in front of expansion. It never equals
	 * machine.expansion.breaka two declarations up, even though their last two segments match.
	 */
	public final static String machineEmExpansionBreaka = "machine.em.expansion.breaka";
	public final static String machineEmExpansionBreakb = "machine.em.expansion.breakb";
	public final static String machineExpansionRamps = "machine.expansion.ramps";
	public final static String machineLogicClose_high = "machine.logic.close_high";
	public final static String machineLogicClose_low = "machine.logic.close_low";
	/**
	 * enableDo.ActiveHigh and enableDo.ActiveLow start their segment with an upper-case letter,
	 * while enableDo3 and enableDo4 attach a digit directly. The digit forms are single segments,
	 * not children of enableDo.
	 */
	public final static String machineLogicEnableDoActiveHigh = "machine.logic.enableDo.ActiveHigh";
	public final static String machineLogicEnableDoActiveLow = "machine.logic.enableDo.ActiveLow";
	public final static String machineLogicEnableDo3 = "machine.logic.enableDo3";
	public final static String machineLogicEnableDo4 = "machine.logic.enableDo4";
	public final static String machineLogicInhibit = "machine.logic.inhibit";
	public final static String machineLogicInhibit_off = "machine.logic.inhibit_off";
	public final static String machineLogicInhibit_on = "machine.logic.inhibit_on";
	public final static String machineLogicLogic = "machine.logic.logic";
	public final static String machineLogicLogic_neg = "machine.logic.logic_neg";
	public final static String machineLogicLogic_pos = "machine.logic.logic_pos";
	public final static String machineLogicPwm2Simultaneous_operation = "machine.logic.pwm2.simultaneous_operation";
	public final static String machineLogicPwm2BidirectionalMode = "machine.logic.pwm2.biderectional_mode";
	/**
	 * The PWM keys pair pwm5 and pwm6 variants for activate and dutycycle. The reverse-polarity
	 * pair marks its hint with a trailing _hint on the last segment, not the Hint suffix used in
	 * the QCM keys.
	 */
	public final static String machinePwmActivate_pwm5 = "machine.pwm.activate_pwm5";
	public final static String machinePwmActivate_pwm6 = "machine.pwm.activate_pwm6";
	public final static String machinePwmDutycycle_pwm5 = "machine.pwm.dutycycle_pwm5";
	public final static String machinePwmDutycycle_pwm6 = "machine.pwm.dutycycle_pwm6";
	public final static String machinePwmPwm5_preformeStartupSequence = "machine.pwm.preforme_startup_sequence";
	public final static String machinePwmPwm5_6_ReversePolarity = "machine.pwm.reverse_pwm_polarity";
	public final static String machinePwmPwm5_6_ReversePolarityHint = "machine.pwm.reverse_pwm_polarity_hint";
    public final static String machinePwmEnable_range_settings_checkbox = "machine.pwm.enable_range_settings_checkbox";
	public final static String machinePwmPwm5_as_feeder = "machine.pwm.pwm5_as_feeder";
	public final static String machinePwmPwm_feeder = "machine.pwm.pwm_feeder";
    public final static String machinePwmPwm_feeder_direction = "machine.pwm.pwm_feeder_direction";
	public final static String machinePwmRange_settings_boarder = "machine.pwm.range_settings_boarder";
	public final static String machinePwmSs10_feeder = "machine.pwm.ss10_feeder";
	public final static String machinePwmStart = "machine.pwm.start";
	public final static String machinePwmStop = "machine.pwm.stop";
	public final static String machinePwmUsesafetyvalve = "machine.pwm.usesafetyvalve";
	/**
	 * machine.speed.selections is itself a key, and doublefeeder, extra1, extra2, pwm2,
	 * expansion2, rotor and tilt each add one segment to it. machine.speed.source, with its left
	 * and right children, is a parallel subtree.
	 */
	public final static String machineSpeedSelections = "machine.speed.selections";
	public final static String machineSpeedSelectionsDoublefeeder = "machine.speed.selections.doublefeeder";
	public final static String machineSpeedSelectionsExtra1 = "machine.speed.selections.extra1";
	public final static String machineSpeedSelectionsExtra2 = "machine.speed.selections.extra2";
	public final static String machineSpeedSelectionsPwm2 = "machine.speed.selections.pwm2";
	public final static String machineSpeedSelectionsExpansion2 = "machine.speed.selections.expansion2";
	public final static String machineSpeedSelectionsRotor = "machine.speed.selections.rotor";
	public final static String machineSpeedSelectionsTilt = "machine.speed.selections.tilt";
	public final static String machineSpeedSource = "machine.speed.source";
	public final static String machineSpeedSourceLeft = "machine.speed.source.left";
	public final static String machineSpeedSourceRight = "machine.speed.source.right";
	/**
	 * The tab keys under machine.tabs take several shapes: boom_extra uses an underscore,
	 * crawler.em and boom.em add an em segment, em_crawler_extra puts em first, and eml.sdg is two
	 * segments. So machine.tabs.crawler.em and machine.tabs.em_crawler_extra are unrelated keys.
	 */
	public final static String machineTabsBoom = "machine.tabs.boom";
	public final static String machineTabsBoom_extra = "machine.tabs.boom_extra";
	public final static String machineTabsCrawler = "machine.tabs.crawler";
	public final static String machineTabsEMCrawler = "machine.tabs.crawler.em";
    public final static String machineTabsEMBoom = "machine.tabs.boom.em";
	public final static String machineTabsCrawler_extra = "machine.tabs.crawler_extra";
	public final static String machineTabsEmCrawler_extra = "machine.tabs.em_crawler_extra";
	public final static String machineTabsEmExpansion_extra = "machine.tabs.em_expansion_extra";
	public final static String machineTabsEmlSdg = "machine.tabs.eml.sdg";
	public final static String machineTabsLogic = "machine.tabs.logic";
	public final static String machineTabsPwm = "machine.tabs.pwm";
	public final static String machineTabsPwm2 = "machine.tabs.pwm2";
	public final static String machineTabsSpeedAdjustment = "machine.tabs.speedAdjustment";
	public final static String machineTabsUnlock = "machine.tabs.unlock";
	public final static String machineTabsWheel = "machine.tabs.wheel";
	public final static String machineTabsWheel_extra = "machine.tabs.wheel_extra";
    /**
     * The AutoControl keys start that segment with an upper-case A, unlike unlock.autoControl and
     * functions.autoControl. Because string equality is case exact,
     * machine.tabs.autoControl.tabName would not match this value.
     */
    public final static String machineTabsAutocontrol = "machine.tabs.AutoControl.tabName";
    public final static String machineTabsAutocontrolProportionalControl = "machine.tabs.AutoControl.proportionalControl";
    public final static String machineTabsAutocontrolProportionalRestriction = "machine.tabs.AutoControl.proportionalRestriction";
    public final static String machineTabsAutocontrolStatusPanelTitle = "machine.tabs.AutoControl.statusPanelTitle";
    public final static String machineTabsAutocontrolBoomBucketOutputsOnExpansionModule = "machine.tabs.AutoControl.boomBucketOutputsOnExpansionModule";
    public final static String machineTabsAutocontrolBoomBucketOutputsOnCabinModule = "machine.tabs.AutoControl.boomBucketOutputsOnCabinModule";
    public final static String machineTabsAutocontrolControlBoomEnabled = "machine.tabs.AutoControl.controlBoomEnabled";
    public final static String machineTabsAutocontrolControlBucketEnabled = "machine.tabs.AutoControl.controlBucketEnabled";
    public final static String machineTabsAutocontrolControlTiltBucketEnabled = "machine.tabs.AutoControl.controlTiltBucketEnabled";
    public final static String machineTabsAutocontrolControlTiltRotatorEnabled = "machine.tabs.AutoControl.controlTiltRotatorEnabled";
    public final static String machineTabsAutocontrolRestrictionTiltRotatorEnabled = "machine.tabs.AutoControl.restrictionTiltRotatorEnabled";
    public final static String machineTabsAutocontrolBoomBucketOutputs = "machine.tabs.AutoControl.boomBucketOutputs";
    /**
     * The canControls keys add joystick.label and feeders.label below machine.tabs.canControls.
     * unlock.canControls and description.machine.unlock.canControls use the same word under other
     * prefixes, so the three never compare equal.
     */
    public final static String machineTabsCanControls = "machine.tabs.canControls";
    public final static String machineTabsCanControlsJoystickLabel = "machine.tabs.canControls.joystick.label";
    public final static String machineTabsCanControlsFeedersLabel = "machine.tabs.canControls.feeders.label";
	/**
	 * The wheel keys close_high and close_low repeat the last segments of machine.logic.close_high
	 * and close_low, but the second segment keeps each pair distinct. Likewise
	 * machine.wheel.symmetry_warning is not common.symmetry_warning.
	 */
	public final static String machineWheelBreak = "machine.wheel.break";
	public final static String machineWheelClose_high = "machine.wheel.close_high";
	public final static String machineWheelClose_low = "machine.wheel.close_low";
	public final static String machineWheelConfirm = "machine.wheel.confirm";
	public final static String machineWheelCurrent = "machine.wheel.current";
	public final static String machineWheelHelp = "machine.wheel.help";
	public final static String machineWheelInbound = "machine.wheel.inbound";
	public final static String machineWheelLeft = "machine.wheel.left";
	public final static String machineWheelOutbound = "machine.wheel.outbound";
	public final static String machineWheelRamps = "machine.wheel.ramps";
	public final static String machineWheelRight = "machine.wheel.right";
	public final static String machineWheelSymmetry_warning = "machine.wheel.symmetry_warning";
	public final static String machineWheelTitle = "machine.wheel.title";

	//
	// Machine Info
	//

	public final static String machineinfoManufacturer = "machineinfo.manufacturer";
	public final static String machineinfoModel = "machineinfo.model";
	public final static String machineinfoOther = "machineinfo.other";

	//
	// Menu file
	//

	public final static String menuFileExit = "common.exit";
	public final static String menuFileFindparam = "common.findparam";
	public final static String menuFileLoadparam = "common.loadparam";
	public final static String menuFileSaveparameters = "common.saveparam";

	//
	// License Activation
	//

	public final static String licenseManufacturerHint = "common.license.manufacturer.hint";
	public final static String licenseTypeHint = "common.license.type.hint";
	public final static String licenseEmailHint = "common.license.email.hint";
	public final static String licenseSerialnumberHint = "common.license.serialnumber.hint";

	//
	// Remote
	//

	public final static String remoteAbort = "remote.abort";
	public final static String remoteErrorInuse = "remote.error.inuse";
	public final static String remoteErrorNoserver = "remote.error.noserver";
	public final static String remoteErrorPin = "remote.error.pin";
	public final static String remoteErrorRemote = "remote.error.remote";
	public final static String remoteErrorRemotelost = "remote.error.remotelost";
	public final static String remoteErrorSerial = "remote.error.serial";
	public final static String remoteErrorSupportfailed = "remote.error.supportfailed";
	public final static String remoteErrorUser = "remote.error.user";
	public final static String remoteMenuMain = "remote.menu.main";
	public final static String remotePincode = "remote.pincode";
	public final static String remoteRequestTitle = "remote.request.title";
	public final static String remoteRequestWaiting = "remote.request.waiting";
	public final static String remoteRespondPassword = "remote.respond.password";
	public final static String remoteRespondRespond = "remote.respond.respond";
	public final static String remoteRespondSave = "remote.respond.save";
	public final static String remoteRespondStart = "remote.respond.start";
	public final static String remoteRespondTitle = "remote.respond.title";
	public final static String remoteRespondUser = "remote.respond.user";
	public final static String remoteRetry = "remote.retry";
	public final static String remoteSerial = "remote.serial";
	public final static String remoteStatusConnected = "remote.status.connected";
	public final static String remoteStatusFailed = "remote.status.failed";
	public final static String remoteStatusLost = "remote.status.lost";
	public final static String remoteStatusOnline = "remote.status.online";
	public final static String remoteWaiting = "remote.waiting";

	//
	// Rot/Tilt models
	//

	public final static String rottiltmodelEc02 = "rottiltmodel.ec02";
	public final static String rottiltmodelEc05b = "rottiltmodel.ec05b";
	public final static String rottiltmodelEc10b = "rottiltmodel.ec10b";
	public final static String rottiltmodelEc15b = "rottiltmodel.ec15b";
	public final static String rottiltmodelEc20b = "rottiltmodel.ec20b";
	public final static String rottiltmodelEc26 = "rottiltmodel.ec26";
	public final static String rottiltmodelEc30 = "rottiltmodel.ec30";
	public final static String rottiltmodelNone = "rottiltmodel.none";

	//
	// Screentypes
	//

	public final static String screentypeInfo = "screentype.info";
	public final static String screentypeInputmapping = "screentype.inputmapping";
	public final static String screentypeJoystick = "screentype.joystick";
	public final static String screentypeMachine = "screentype.machine";

	//
	// Shear
	//

	public final static String shearCurrent = "shear.current";
	public final static String shearDirA = "shear.dir.a";
	public final static String shearDirB = "shear.dir.b";
	public final static String shearDirection = "shear.direction";
	public final static String shearExternalDirectionValveSelection = "shear.externalDirectionValveSelection";
	public final static String shearLd1 = "shear.ld1";
	public final static String shearLd2 = "shear.ld2";
	public final static String shearProportional = "shear.proportional";
	public final static String shearRd1 = "shear.rd1";
	public final static String shearRd2 = "shear.rd2";

	//
	// calibration
	//
	public final static String tiltRotorCurrentCalibrationGuideButtonExit = "tiltRotorCurrentCalibrationGuide.button.exit";
	public final static String tiltRotorCurrentCalibrationGuideButtonInvertRight = "tiltRotorCurrentCalibrationGuide.button.invertRight";
	public final static String tiltRotorCurrentCalibrationGuideButtonNext = "tiltRotorCurrentCalibrationGuide.button.next";
	public final static String tiltRotorCurrentCalibrationGuideButtonPrevious = "tiltRotorCurrentCalibrationGuide.button.previous";
	public final static String tiltRotorCurrentCalibrationGuideInfoFeederMaxRotation = "tiltRotorCurrentCalibrationGuide.info.feederMax.rotation";
	public final static String tiltRotorCurrentCalibrationGuideInfoFeederMaxTilt = "tiltRotorCurrentCalibrationGuide.info.feederMax.tilt";
	public final static String tiltRotorCurrentCalibrationGuideInfoFeederMin = "tiltRotorCurrentCalibrationGuide.info.feederMin";
	public final static String tiltRotorCurrentCalibrationGuideInfoIntroduction = "tiltRotorCurrentCalibrationGuide.info.introduction";
	public final static String tiltRotorCurrentCalibrationGuideInfoTest = "tiltRotorCurrentCalibrationGuide.info.test";
	public final static String tiltRotorCurrentCalibrationGuideInfoTiltrotatorMax = "tiltRotorCurrentCalibrationGuide.info.tiltrotatorMax";
	public final static String tiltRotorCurrentCalibrationGuideInfoTiltrotatorMin = "tiltRotorCurrentCalibrationGuide.info.tiltrotatorMin";
	public final static String tiltRotorCurrentCalibrationGuideWindowTitle = "tiltRotorCurrentCalibrationGuide.windowTitle";

	//
	// tiltrotator
	//

	public final static String tiltrotCurrentsExtra1_a = "tiltrot.currents.extra1_a";
	public final static String tiltrotCurrentsExtra1_b = "tiltrot.currents.extra1_b";
	public final static String tiltrotCurrentsExtra1_feeder_a = "tiltrot.currents.extra1_feeder_a";
	public final static String tiltrotCurrentsExtra1_feeder_b = "tiltrot.currents.extra1_feeder_b";
	public final static String tiltrotCurrentsExtra2_a = "tiltrot.currents.extra2_a";
	public final static String tiltrotCurrentsExtra2_b = "tiltrot.currents.extra2_b";
	public final static String tiltrotCurrentsExtra2_feeder_a = "tiltrot.currents.extra2_feeder_a";
	public final static String tiltrotCurrentsExtra2_feeder_b = "tiltrot.currents.extra2_feeder_b";
	public final static String tiltrotCurrentsFeeder = "tiltrot.currents.feeder";
	public final static String tiltrotCurrentsFrametitleExtra1_a = "tiltrot.currents.frametitle.extra1_a";
	public final static String tiltrotCurrentsFrametitleExtra1_b = "tiltrot.currents.frametitle.extra1_b";
	public final static String tiltrotCurrentsFrametitleExtra2_a = "tiltrot.currents.frametitle.extra2_a";
	public final static String tiltrotCurrentsFrametitleExtra2_b = "tiltrot.currents.frametitle.extra2_b";
	public final static String tiltrotCurrentsFrametitleRotation_a = "tiltrot.currents.frametitle.rotation_a";
	public final static String tiltrotCurrentsFrametitleRotation_b = "tiltrot.currents.frametitle.rotation_b";
	public final static String tiltrotCurrentsFrametitleTilt_a = "tiltrot.currents.frametitle.tilt_a";
	public final static String tiltrotCurrentsFrametitleTilt_b = "tiltrot.currents.frametitle.tilt_b";
	public final static String tiltrotCurrentsRotation_a = "tiltrot.currents.rotation_a";
	public final static String tiltrotCurrentsRotation_b = "tiltrot.currents.rotation_b";
	public final static String tiltrotCurrentsRotation_feeder_a = "tiltrot.currents.rotation_feeder_a";
	public final static String tiltrotCurrentsRotation_feeder_b = "tiltrot.currents.rotation_feeder_b";
	public final static String tiltrotCurrentsTilt_a = "tiltrot.currents.tilt_a";
	public final static String tiltrotCurrentsTilt_b = "tiltrot.currents.tilt_b";
	public final static String tiltrotCurrentsTilt_feeder_a = "tiltrot.currents.tilt_feeder_a";
	/**
	 * extraSameAsRotation is declared between tilt_feeder_a and tilt_feeder_b. Declaration order
	 * in an interface has no effect on any value, so those two remain independent constants.
	 */
	public final static String tiltrotCurrentsExtraSameAsRotation = "tiltrot.currents.extraSameAsRotation";
	public final static String tiltrotCurrentsTilt_feeder_b = "tiltrot.currents.tilt_feeder_b";
	public final static String tiltrotCurrentsTiltrotator = "tiltrot.currents.tiltrotator";
	/**
	 * The ramp keys join up or down directly to the movement word, as in tiltup and rotationdown,
	 * with no separator, unlike the _a and _b endings of the current keys above.
	 */
	public final static String tiltrotRampsExtra1down = "tiltrot.ramps.extra1down";
	public final static String tiltrotRampsExtra1up = "tiltrot.ramps.extra1up";
	public final static String tiltrotRampsExtra2down = "tiltrot.ramps.extra2down";
	public final static String tiltrotRampsExtra2up = "tiltrot.ramps.extra2up";
	public final static String tiltrotRampsRotationdown = "tiltrot.ramps.rotationdown";
	public final static String tiltrotRampsRotationup = "tiltrot.ramps.rotationup";
	public final static String tiltrotRampsTiltdown = "tiltrot.ramps.tiltdown";
	public final static String tiltrotRampsTiltup = "tiltrot.ramps.tiltup";
	public final static String tiltrotTabsExtra_current = "tiltrot.tabs.extra_current";
	public final static String tiltrotTabsExtra_curve = "tiltrot.tabs.extra_curve";
	public final static String tiltrotTabsFeeder = "tiltrot.tabs.feeder";
	/**
	 * The feeder-swap tab keys nest under tiltrot.tabs.feederswap. directionBorderTitle and
	 * invertDirectionAfterSwap are camel case, while activeborder, inactiveborder and inputborder
	 * are all lower case.
	 */
	public final static String tiltrotTabsFeederswapActiveborder = "tiltrot.tabs.feederswap.activeborder";
	public final static String tiltrotTabsFeederswapEnabledcheckbox = "tiltrot.tabs.feederswap.enabledcheckbox";
	public final static String tiltrotTabsFeederswapInactiveborder = "tiltrot.tabs.feederswap.inactiveborder";
	public final static String tiltrotTabsFeederswapInputborder = "tiltrot.tabs.feederswap.inputborder";
	public final static String tiltrotTabsFeederswapTitle = "tiltrot.tabs.feederswap.title";
	public final static String tiltrotTabsFeederswapTool = "tiltrot.tabs.feederswap.tool";
	public final static String tiltrotTabsFeederswapUser = "tiltrot.tabs.feederswap.user";
    public final static String tiltrotTabsFeederswapDirection = "tiltrot.tabs.feederswap.directionBorderTitle";
	public final static String tiltrotTabsFeederswapInvertDirectionAfterSwap = "tiltrot.tabs.feederswap.invertDirectionAfterSwap";
	public final static String tiltrotTabsShear = "tiltrot.tabs.shear";
	public final static String tiltrotTabsTiltrot_current = "tiltrot.tabs.tiltrot_current";
	public final static String tiltrotTabsTiltrot_curve = "tiltrot.tabs.tiltrot_curve";

	//
	// tools
	//

	public final static String toolTabsLimitspeed = "tool.tabs.limitspeed";
	public final static String toolTabsSettingsAnalog = "tool.tabs.settings.analog";
    public final static String toolTabsSettingsDigital = "tool.tabs.settings.digital";
	public final static String toolTabsSettingsSoftstart = "tool.tabs.settings.softstart";
	public final static String toolTabsSettingsSoftstop = "tool.tabs.settings.softstop";
	public final static String toolTabsSettingsSpeed = "tool.tabs.settings.speed";
	public final static String toolTabsShear = "tool.tabs.shear";
	public final static String toolTabsTiltrotator = "tool.tabs.tiltrotator";
	public final static String toolTabsTmold = "tool.tabs.tmold";

	/**
	 * The tooltip keys use a flat tooltip. prefix with camel-case segments, a different form from
	 * the trailing tooltip segment in calibration.skip.tooltip.
	 */
	public final static String tooltipActivateMaxCalibration = "tooltip.activateMaxCalibration";
	public final static String tooltipActivateMinCalibration = "tooltip.activateMinCalibration";
	public final static String tooltipExitCalibration = "tooltip.exitCalibration";


    //
	// Unlock
	//

	public final static String unlockBasefunction = "unlock.basefunction";
	public final static String unlockFunc1 = "unlock.func1";
	public final static String unlockCralwlerEm = "unlock.cralwler.em";
	public final static String unlockFunc2 = "unlock.func2";
	public final static String unlockFunc3 = "unlock.func3";
	public final static String unlockFunc4 = "unlock.func4";
	public final static String unlockFunc5 = "unlock.func5";
	public final static String unlockFunc6 = "unlock.func6";
	public final static String unlockFunc7 = "unlock.func7";
	public final static String unlockFunc8 = "unlock.func8";
	public final static String unlockFunc9 = "unlock.func9";
	public final static String unlockCanControls = "unlock.canControls";
	public final static String unlockAutocontrol = "unlock.autoControl";
	public final static String unlockLock = "unlock.lock";
	public final static String unlockUnlock = "unlock.unlock";
	/**
	 * These two keys sit under the Unlock heading, but their values start with
	 * machine.tabs.adaptation. By value they belong to the machine tab family, and they differ
	 * from each other only in the final segment.
	 */
	public final static String machineTabsAdaptationVolvoTitleEC35 = "machine.tabs.adaptation.volvo.title.EC35";
	public final static String machineTabsAdaptationVolvoTitleEC55 = "machine.tabs.adaptation.volvo.title.EC55";

	//
	// Alarms
	//
	public final static String alarmInfoPossibleCauses = "alarm.info.possibleCauses";
	public final static String alarmInfoTroubleshooting = "alarm.info.troubleshooting";
	public final static String alarmInfoNotAvailable = "alarm.info.notAvailable";
	public final static String alarmInfoSelect = "alarm.info.select";


	//
	// Qsafe
	//
	public final static String screentypeQsafe = "screentype.machine";
	/**
	 * qsafe.tab is the only key here whose value starts with qsafe.
	 */
	public final static String qsafeTab = "qsafe.tab";

	//
	// MachineController
	//
	public final static String pwm1_2 = "machine.analogCv.pwm1_2";
	public final static String pwm3a_b = "machine.analogCv.pwm3a_b";
	public final static String pwm4a_b = "machine.analogCv.pwm4a_b";
	public final static String pwm7_8 = "machine.analogCv.pwm7_8";
	public final static String machineAnalogCvTab = "machine.analogCv.tab";
	/**
	 * machine.speed.enable is a sibling of machine.speed.selections and machine.speed.source, not
	 * a child of either.
	 */
	public final static String machineSpeedEnable = "machine.speed.enable";

	/**
	 * Most description keys sit under description.machine.unlock, and the rest use
	 * description.machine.joystickemulation, description.machine.logic or
	 * description.machine.pwm2. The joystick emulation signal keys add one more signal segment for
	 * deadband, min and max.
	 */
	public final static String descriptionMachineFunctionpwm3_4 = "description.machine.unlock.machineFunction.pwm3_4";
	public final static String descriptionMachineFunctionpwm7_8 = "description.machine.unlock.machineFunction.pwm7_8";
	public final static String descriptionShear = "description.machine.unlock.Shear";
	public final static String descriptionCrawler3_4 = "description.machine.unlock.crawler.pwm3_4";
	public final static String descriptionCrawler7_8 = "description.machine.unlock.crawler.pwm7_8";
	public final static String descriptionJoystickEmulation = "description.machine.unlock.joystickEmulation";
	public final static String descriptionWheelControl = "description.machine.unlock.wheelControl";
	public final static String descriptionLogic = "description.machine.unlock.logic";
	public final static String descriptionCrawler2 = "description.machine.unlock.machineFunction.pwm2";
	public final static String descriptionJoystickEmulationUseSafetyValve = "description.machine.joystickemulation.usesafetyvalve";
	public final static String descriptionConstantFlow = "description.machine.unlock.constantFlow";
	public final static String descriptionCanControls = "description.machine.unlock.canControls";
	public final static String descriptionJoystickEmulationUseSignalDeadBand = "description.machine.joystickemulation.signal.deadband";
	public final static String descriptionJoystickEmulationUseSignalMin = "description.machine.joystickemulation.signal.min";
	public final static String descriptionJoystickEmulationUseSignalMax = "description.machine.joystickemulation.signal.max";
	public final static String descriptionPwm2SimultaneousMode = "description.machine.pwm2.simultaneousmode";
	public final static String descriptionLogicInhibit = "description.machine.logic.inhibit";
	public final static String descriptionLogicExpansionLogic = "description.machine.logic.expansionlogic";
	public final static String descriptionLogicSpeed = "description.machine.logic.speed";
	public final static String descriptionAutoControl = "description.machine.unlock.autoControl";
	/**
	 * In this block, descriptionBootloadVersion is the only key outside description.machine. It
	 * holds description.bootload.versions.
	 */
	public final static String descriptionBootloadVersion = "description.bootload.versions";

	//
	// Unlock Function
	//
	public final static String unlockFunctionDialogTitle = "machine.unlockpanel.codedialog.title";
	public final static String unlockFunctionDialogInfo = "machine.unlockpanel.codedialog.info";
	public final static String unlockFunctionDialogIncorrectCodeMessage = "machine.unlockpanel.codedialog.incorrectcode";

	//
	// Feeder Swap Overlay
	//
	public final static String machineTabsFeederSwapTitle = "machine.logic.feederswap.title";
	public final static String machineTabsFeederSwapCheckbox = "machine.logic.feederswap.checkbox";

	//
	//Bootloader
	//
	public final static String DialogBootloaderRestartSystem = "bootload.restartsystem";
	public final static String DialogBootloaderEnableVersionSelection = "dialog.bootloader.enableversionselection";

	//
	//Software Compatibility check
	//
	public final static String Dialog400TmToOldIssue = "dialog.compatibility.400TmToOldIssue";
	public final static String Dialog400CmToOldIssue = "dialog.compatibility.400CmToOldIssue";
	public final static String DialogSoftwareCompatibilityIssue = "dialog.compatibility.dialogtitle";
	public final static String DialogBootloaderTmBootloaderCanTrafficProblem = "bootload.tm.bootloaderCanTrafficProblem";

	//
	//Feeder Tool Lock
	//
	public final static String infoMachinePwmActivatePwm56Preforme = "description.machine.joystickemulation.perform.startup";
	public final static String qscPressureActivationFunction = "functions.qscPressure";
	public final static String toolLockFeederMaxTitle = "machine.logic.toollockmax.title";
	public final static String toolLockFeederMaxHint = "machine.logic.toollockmax.hint";
	public final static String machineLogicPwmPDivTitle = "description.machine.logic.pwmpdivtitle";

	//
	//Constant Flow
	//
	public final static String unlockFuncConstantFlow = "unlock.funcConstantFlow";
	public final static String unlockFuncConstantFlowWarning = "unlock.funcConstantFlow.warning";
	public final static String unlockFuncConstantFlowSafetyEnable = "unlock.funcConstantFlow.safetyEnable";
	public final static String unlockFuncConstantFlowPwmFeederDisabledMessage = "unlock.funcConstantFlow.pwmFeederDisabledMsg";
	public final static String unlockFuncConstantFlowPwm5DisabledMessage = "unlock.funcConstantFlow.pwm5DisabledMsg";
	public final static String unlockFuncConstantFlowPwm6DisabledMessage = "unlock.funcConstantFlow.pwm6DisabledMsg";
	public final static String unlockFuncConstantFlowPwm6EnabledMessage = "unlock.funcConstantFlow.pwm6EnabledMsg";

	//
	//Travel Pedals
	//
	public final static String functionsLeftTravelPedal = "functions.leftTravelPedal";
	public final static String functionsRightTravelPedal = "functions.rightTravelPedal";

	//
	//EPS
	//
	public final static String epsGeneralSensorEnabled = "eps.general.sensorEnabled";
	public final static String epsGeneralSensorDetected = "eps.general.sensorDetected";
	public final static String epsGeneralSerialNumber = "eps.general.serialNumber";
	public final static String epsGeneralEnabled = "eps.general.epsEnabled";
	public final static String epsSensorDataPanel = "eps.sensorData.panel";
	public final static String epsSensorDataTransmFreq = "eps.sensorData.transmFreq";
	public final static String epsSensorDataTiltrotatorModel = "eps.sensorData.tiltrotatorModel";
	public final static String epsSensorDataRotationSensorPanel = "eps.sensorData.rotationSensorPanel";
	public final static String epsSensorDataRotationSensorRotation = "eps.sensorData.rotationSensorRotation";
	public final static String epsSensorDataTiltSensorPanel = "eps.sensorData.tiltSensorPanel";
	public final static String epsSensorDataTiltSensorOrientation = "eps.sensorData.tiltSensorMountOrientation";
	public final static String epsSensorDataEpsEnabled = "eps.sensorData.epsEnabled";
	/**
	 * There are thirteen flat keys under eps.sdo, from panel and enable through nodeId, mainIndex,
	 * subIndex and messageLength to read, write, response, sendSaveParameter and save. useHex and
	 * valueToWrite are camel case like the rest.
	 */
	public final static String epsSdoPanel = "eps.sdo.panel";
	public final static String epsSdoEnable = "eps.sdo.enable";
	public final static String epsSdoUseHex = "eps.sdo.useHex";
	public final static String epsSdoNodeId = "eps.sdo.nodeId";
	public final static String epsSdoMainIndex = "eps.sdo.mainIndex";
	public final static String epsSdoSubIndex = "eps.sdo.subIndex";
	public final static String epsSdoMessageLength = "eps.sdo.messageLength";
	public final static String epsSdoRead = "eps.sdo.read";
	public final static String epsSdoValueToWrite = "eps.sdo.valueToWrite";
	public final static String epsSdoWrite = "eps.sdo.write";
	public final static String epsSdoResponse = "eps.sdo.response";
	public final static String epsSdoSendSaveParameter = "eps.sdo.sendSaveParameter";
	public final static String epsSdoSave = "eps.sdo.save";
	/**
	 * The two error-code hints differ only in their trailing Eps1 or Eps2. The license entries
	 * include addLicense, noLicense and invalidLicense under the same eps.c2c prefix.
	 */
	public final static String epsC2cErrorCodeHintEps1 = "eps.c2c.errorCodeHintEps1";
	public final static String epsC2cErrorCodeHintEps2 = "eps.c2c.errorCodeHintEps2";
	public final static String epsC2cEpsVersion = "eps.c2c.epsVersion";
	public final static String epsC2cEpsLicense = "eps.c2c.epsLicense";
	public final static String epsC2cAddLicense = "eps.c2c.addLicense";
	public final static String epsC2cNoLicense = "eps.c2c.noLicense";
	public final static String epsC2cValidLicense = "eps.c2c.validLicense ";
	public final static String epsC2cInvalidLicense = "eps.c2c.invalidLicense";
	/**
	 * The eps.settings.panel keys are camel case, but X1Baudrate starts with an upper-case letter
	 * followed by a digit. invertX and invertY differ only in their final letter.
	 */
	public final static String epsSettingsTiltrotatorModel = "eps.settings.panel.tiltrotatorModel";
	public final static String epsSettingsOpenEpsConfDialogBtn = "eps.settings.panel.openSensorConfigDialog";
	public final static String epsSettingsLegacyMode = "eps.settings.panel.legacyMode";
	public final static String epsSettingsLegacyModeHint = "eps.settings.panel.legacyModeHint";
	public final static String epsSettingsCanTermination = "eps.settings.panel.canTermination";
	public final static String epsSettingsX1Baudrate = "eps.settings.panel.X1Baudrate";
	public final static String epsSettingsTransmitTime = "eps.settings.panel.transmitTime";
	public final static String epsSettingsSyncSensorMode = "eps.settings.panel.syncSensorMode";
	public final static String epsSettingsRotationSensorEnable = "eps.settings.panel.rotationSensorEnable";
	public final static String epsSettingsTiltSensorEnable = "eps.settings.panel.tiltSensorEnable";
	public final static String epsSettingsInvertX = "eps.settings.panel.invertX";
	public final static String epsSettingsInvertY = "eps.settings.panel.invertY";
	public final static String epsSettingsInvertTiltOrientation = "eps.settings.panel.invertTiltOrientation";
	/**
	 * The lower-case eps.sensordata subtree nests rotationSensor and tiltSensor segments.
	 * epsSensorDataSensorDataTiltSensorYMeasure holds tiltSensor.tiltAngle, not a yMeasure key, so
	 * the value rather than the name tells which entry it is.
	 */
	public final static String epsSensorDataSensorData = "eps.sensordata.panel.sensorData";
	public final static String epsSensorDataSensorTransmissionFrequency = "eps.sensordata.panel.sensorTransmissionFrequency";
	public final static String epsSensorDataRotationValue = "eps.sensordata.rotationSensor.rotationValue";
	public final static String epsSensorDataRotationValueHint = "eps.sensordata.rotationSensorHint";
	public final static String epsSensorDataTiltValue = "eps.sensordata.tiltSensor.tiltValue";
	public final static String epsSensorDataTiltValueHint = "eps.sensordata.tiltSensorHint";
	public final static String epsSensorDataTiltSensorXMeasure = "eps.sensordata.tiltSensor.xMeasure";
	public final static String epsSensorDataTiltSensorYMeasure = "eps.sensordata.tiltSensor.yMeasure";
	public final static String epsSensorDataSensorDataTiltSensorYMeasure = "eps.sensordata.tiltSensor.tiltAngle";
	public final static String epsSensorDataGeneralSensorDetectedC2C = "eps.sensordata.sensorInCommon.sensorDetectedC2C";
	/**
	 * The sensorEpsv2.configuration keys start with a camel-case segment that contains a digit.
	 * Zero tilt and zero rotation each have a hint key and an angle key, and powerCycleDone is
	 * held by a constant whose name ends in Button.
	 */
	public final static String sensorEpsv2ConfigurationTrHint = "sensorEpsv2.configuration.tiltrotatorHint";
	public final static String sensorEpsv2ConfigurationZeroRotationHint = "sensorEpsv2.configuration.zeroRotationHint";
	public final static String sensorEpsv2ConfigurationZeroTiltHint = "sensorEpsv2.configuration.zeroTiltHint";
	public final static String sensorEpsv2ConfigurationSaveInfo = "sensorEpsv2.configuration.saveInfo";
	public final static String sensorEpsv2ConfigurationSaveWarning = "sensorEpsv2.configuration.saveWarning";
	public final static String sensorEpsv2ConfigurationPowerCycleWarning = "sensorEpsv2.configuration.powerCycleWarning";
	public final static String sensorEpsv2ConfigurationPowerCycleDoneButton = "sensorEpsv2.configuration.powerCycleDone";
	public final static String sensorEpsv2ConfigurationSensorSetZeroWarning = "sensorEpsv2.configuration.sensorSetZeroWarning";
	public final static String sensorEpsv2ConfigurationOpenWarning = "sensorEpsv2.configuration.openWarning";
	public final static String sensorEpsv2ConfigurationContinueOperation = "sensorEpsv2.configuration.continueOperation";
	public final static String sensorEpsv2ConfigurationAbort = "sensorEpsv2.configuration.abort";
	public final static String sensorEpsv2ConfigurationClose = "sensorEpsv2.configuration.close";
	public final static String sensorEpsv2ConfigurationSaveSettings = "sensorEpsv2.configuration.saveSettings";
	public final static String sensorEpsv2ConfigurationZeroTiltAngle = "sensorEpsv2.configuration.zeroTiltAngle";
	public final static String sensorEpsv2ConfigurationZeroRotationAngle = "sensorEpsv2.configuration.zeroRotationAngle";
	public final static String sensorEpsv2ConfigurationChangeTiltrotatorModel = "sensorEpsv2.configuration.changeTiltrotator";
	public final static String sensorEpsv2ConfigurationCurrentTiltrotatorModel = "sensorEpsv2.configuration.currentTiltrotatorModel";
	public final static String sensorEpsv2ConfigurationSetZero = "sensorEpsv2.configuration.setZero";
	public final static String sensorEpsv2ConfigurationApply = "sensorEpsv2.configuration.apply";

	//
	// QCM
	//
	public final static String infoQcmProgrammedGroundPressure = "info.qcm.programmedGroundPressure";
	public final static String infoQcmProgrammedGroundPressureHint = "info.qcm.programmedGroundPressureHint";
	public final static String infoQcmCurrentBoomPressure = "info.qcm.currentBoomPressure";
	public final static String infoQcmCurrentBoomPressureHint = "info.qcm.currentBoomPressureHint";
	public final static String infoQcmSetProgrammedAsCurrentBoomPressure = "info.qcm.setProgrammedAsCurrentBoomPressure";
	public final static String infoQcmGroundPressureIsSet = "info.qcm.groundPressureIsSet";
	public final static String infoQcmGroundPressureSensorDefective = "info.qcm.groundPressureSensorDefective";
	public final static String infoQcmGroundPressureSensorDefectiveHint = "info.qcm.groundPressureSensorDefectiveHint";
	public final static String infoQcmGroundContactSensorEnabled = "info.qcm.groundContactSensorEnabled";
	public final static String infoQcmGroundContactSensorType = "info.qcm.groundContactSensorType";
	public final static String infoQcmGroundContactSensorTypeHint = "info.qcm.groundContactSensorTypeHint";
	public final static String infoQcmGroundContactMaxPressureAllowed = "info.qcm.groundContactMaxPressureAllowed";
	public final static String infoQcmGroundContactMaxPressureAllowedHint = "info.qcm.groundContactMaxPressureAllowedHint";
	public final static String infoQcmSetValue = "info.qcm.setValue";
	public final static String infoQcmSelectOption = "info.qcm.selectOption";
	public final static String infoQcmEnableSensor = "info.qcm.enableSensor";
	public final static String infoQcmDisableSensor = "info.qcm.disableSensor";
	public final static String infoQcmHitchLock = "info.qcm.hitchLock";
	public final static String infoQcmHitchLockHint = "info.qcm.hitchLockHint";
	public final static String infoQcmSensorMachineMount = "info.qcm.sensorMachineMount";
	public final static String infoQcmSensorMachineMountHint = "info.qcm.sensorMachineMountHint";
	public final static String infoQcmMachineBlockingOutput1 = "info.qcm.machineBlockingOutput1";
	public final static String infoQcmMachineBlockingOutput1Hint = "info.qcm.machineBlockingOutput1Hint";
	public final static String infoQcmMachineBlockingValveFunctions1 = "info.qcm.machineBlockingValveFunctions1";
	public final static String infoQcmMachineBlockingValveFunctions1Hint = "info.qcm.machineBlockingValveFunctions1Hint";
	public final static String infoQcmTiltrotatorHitch = "info.qcm.tiltrotatorHitch";
	public final static String infoQcmTiltrotatorHitchHint = "info.qcm.tiltrotatorHitchHint";
	public final static String infoQcmSensorTiltrotatorHitch = "info.qcm.sensorTiltrotatorHitch";
	public final static String infoQcmSensorTiltrotatorHitchHint = "info.qcm.sensorTiltrotatorHitchHint";
	public final static String infoQcmMachineBlockingOutput2 = "info.qcm.machineBlockingOutput2";
	public final static String infoQcmMachineBlockingOutput2Hint = "info.qcm.machineBlockingOutput2Hint";
	public final static String infoQcmMachineBlockingValveFunctions2 = "info.qcm.machineBlockingValveFunctions2";
	public final static String infoQcmMachineBlockingValveFunctions2Hint = "info.qcm.machineBlockingValveFunctions2Hint";
	/**
	 * The QLM keys mix upper-case QLM and QLMHint with lower-case qlm.disabled and qlmName.
	 * Case-exact equality keeps info.qcm.QLM and info.qcm.qlm.disabled unrelated.
	 */
	public final static String infoQcmQLM = "info.qcm.QLM";
	public final static String infoQcmQLMHint = "info.qcm.QLMHint";
	public final static String infoQcmUnsupported = "info.qcm.unsupportedVersion";
	public final static String infoQcmUnsupportedVersionHint = "info.qcm.unsupportedVersionHint";
	/**
	 * These two constants reuse common.connected and common.disconnected instead of an info.qcm
	 * key. They therefore equal the toolbar and connect-dialog constants that hold the same
	 * values.
	 */
	public final static String infoQcmConnected = "common.connected";
	public final static String infoQcmDisconnected = "common.disconnected";
	public final static String infoQcmQlmDisabled = "info.qcm.qlm.disabled";
	public final static String infoQcmConnectionPanelTitle = "info.qcm.connectionPanelTitel";
	public final static String infoQcmQcmName = "info.qcm.qcmName";
	public final static String infoQcmQpmName = "info.qcm.qpmName";
	public final static String infoQcmQlmName = "info.qcm.qlmName";
	/**
	 * This constant holds the same value as infoAgwDiagnosePanel in the info block, so the two are
	 * interchangeable wherever the key is compared.
	 */
	public final static String infoQcmDiagnosticsPanel = "info.qcm.diagnosticsPanel";
	/**
	 * connectionSS9_2 joins an upper-case SS to digits with an underscore, and its Hint partner
	 * keeps the same form.
	 */
	public final static String infoQcmConnectionSS9_2 = "info.qcm.connectionSS9_2";
	public final static String infoQcmConnectionSS9_2Hint = "info.qcm.connectionSS9_2Hint";
	public final static String infoQcmGroundPressure = "info.qcm.groundPressure";
	public final static String infoQcmGroundPressureHint = "info.qcm.groundPressureHint";
	public final static String infoQcmGroundPressurePanelTitle = "info.qcm.groundPressurePanelTitle";
	public final static String infoQcmInterruptAlarm = "info.qcm.interruptAlarm";
	public final static String infoQcmInterruptAlarmHint = "info.qcm.interruptAlarmHint";
	public final static String infoQcmHardwareVersionHint = "info.qcm.hardwareVersionHint";
	public final static String infoQcmSerialNumber = "info.qcm.serialNumber";
	public final static String infoQcmSerialNumberHint = "info.qcm.serialNumberHint";
	/**
	 * activeFault and activeFaultHint end the QCM set as one more value and hint pair.
	 */
	public final static String infoQcmActiveFault = "info.qcm.activeFault";
	public final static String infoQcmActiveFaultHint = "info.qcm.activeFaultHint";

}
