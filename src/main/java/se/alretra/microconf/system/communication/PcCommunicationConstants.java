/*
 * Holds one static lookup table from symbolic names to integer codes, filled once by the static
 * block when the class is initialized and read through commandTable.get(name). The names fall into
 * groups, and each group uses its own numeric range. Several groups restart at 0 or 1, so a code
 * only has meaning together with the group its name belongs to. Keys are unique but values are
 * not, so a number alone cannot be turned back into a single name.
 */
package se.alretra.microconf.system.communication;

import java.util.HashMap;

/**
 * Has no instance members; all data lives in the static map below.
 */
public class PcCommunicationConstants {

	/**
	 * A lookup with a name not put below returns null, and assigning that result to an int unboxes
	 * it and throws NullPointerException. Names must therefore match the keys exactly, including
	 * case. The field is final, but the HashMap it refers to is public and can be changed. The
	 * language guarantees that entries added during class initialization are visible to any thread
	 * that uses the class after it has been initialized.
	 */
	public static final HashMap<String, Integer> commandTable = new HashMap<String, Integer>();

	static {
		// Command codes in this group run without gaps from 0 upward, for example CMD_CRC maps to
		// 1 and CMD_CHECK_CRAWLE_ACTIVATION_CODE to 37.
		commandTable.put("CMD_HEART_BEAT", 0);
		commandTable.put("CMD_CRC", 1);
		commandTable.put("CMD_CABIN_BOOT", 2);
		commandTable.put("CMD_TILTROTATOR_MODUL_BOOT", 3);
		commandTable.put("CMD_SAVE_PARAMETERS", 4);
		commandTable.put("CMD_CALIBRATE_LEFT_JOYSTICK1", 5);
		commandTable.put("CMD_CALIBRATE_RIGHT_JOYSTICK1", 6);
		commandTable.put("CMD_ASK_PARAMETER", 7);
		commandTable.put("CMD_REGISTER_PARAMETER", 8);
		commandTable.put("CMD_UNREGISTER_PARAMETER", 9);
		commandTable.put("CMD_REGISTER_VALUE", 10);
		commandTable.put("CMD_UNREGISTER_VALUE", 11);
		commandTable.put("CMD_TEST_USB", 12);
		commandTable.put("CMD_UNREGISTER_ALL_PC", 13);
		commandTable.put("CMD_CALIBRATE_ROTATION_A", 14);
		commandTable.put("CMD_CALIBRATE_ROTATION_B", 15);
		commandTable.put("CMD_CALIBRATE_TILT_A", 16);
		commandTable.put("CMD_CALIBRATE_TILT_B", 17);
		commandTable.put("CMD_CALIBRATE_EXTRA1_A", 18);
		commandTable.put("CMD_CALIBRATE_EXTRA1_B", 19);
		commandTable.put("CMD_CALIBRATE_EXTRA2_A", 20);
		commandTable.put("CMD_CALIBRATE_EXTRA2_B", 21);
		commandTable.put("CMD_COPY_USER_PARAMETERS", 22);
		commandTable.put("CMD_FACTORY_RESET", 23);
		commandTable.put("CMD_USER_CHANGED", 24);
		commandTable.put("CMD_SEND_ALARMS", 25);
		commandTable.put("CMD_SET_SERIAL", 26);
		commandTable.put("CMD_ASK_SYSTEM_ERROR_CODE", 27);
		commandTable.put("CMD_ASK_SYSTEM_ERROR_COUNTER", 28);
		commandTable.put("CMD_SET_ALARM", 29);
		commandTable.put("CMD_CLEAR_ALARM", 30);
		commandTable.put("CMD_GET_ARTICLE_NUMBER", 31);
		commandTable.put("CMD_GET_HARDWARE_REVISION", 32);
		commandTable.put("CMD_GET_HARDWARE_BATCH_NUMBER", 33);
		commandTable.put("CMD_GET_HARDWARE_BATCH_SERIAL", 34);
		commandTable.put("CMD_GET_MODULE_BATCH_NUMBER", 35);
		commandTable.put("CMD_GET_MODULE_SERIAL_NUMBER", 36);
		commandTable.put("CMD_CHECK_CRAWLE_ACTIVATION_CODE", 37);
		// Equals one past the highest command code above it: codes 0 to 37 make 38 entries, so 38
		// is the count of the commands listed before it.
		commandTable.put("CMD_MAX_INDEX", 38);

		// Value indices restart at 0, so LEFT_JOYSTICK1_POSITIVE_VALUE shares the number 0 with
		// CMD_HEART_BEAT. The map records no group for a name, so a number read back gives no way
		// to tell which of these two names it came from.
		commandTable.put("LEFT_JOYSTICK1_POSITIVE_VALUE", 0);
		commandTable.put("LEFT_JOYSTICK1_NEGATIVE_VALUE", 1);
		commandTable.put("LEFT_JOYSTICK1_AI", 2);
		commandTable.put("RIGHT_JOYSTICK1_POSITIVE_VALUE", 3);
		commandTable.put("RIGHT_JOYSTICK1_NEGATIVE_VALUE", 4);
		commandTable.put("RIGHT_JOYSTICK1_AI", 5);
		commandTable.put("I_LEFT_JOYSTICK1_AI", 6);
		commandTable.put("I_RIGHT_JOYSTICK1_AI", 7);
		commandTable.put("DIR1_VALUE", 8);
		commandTable.put("DIL1_VALUE", 9);
		commandTable.put("DIR2_VALUE", 10);
		commandTable.put("DIL2_VALUE", 11);
		commandTable.put("DIR3_VALUE", 12);
		commandTable.put("DIL3_VALUE", 13);
		commandTable.put("DI7_VALUE", 14);
		commandTable.put("PEDAL_INPUT_VALUE", 15);
		commandTable.put("PRESSURE_SENSOR_VALUE", 16);
		commandTable.put("RIGHT_CRAWLER_CURRENT_VALUE", 17);
		commandTable.put("LEFT_CRAWLER_CURRENT_VALUE", 18);
		commandTable.put("CONTROL_VALVE_VALUE1", 19);
		commandTable.put("CONTROL_VALVE_VALUE2", 20);
		commandTable.put("FEEDER1_CURRENT", 21);
		commandTable.put("FEEDER2_CURRENT", 22);
		commandTable.put("ROTATION_A_CURRENT", 23);
		commandTable.put("ROTATION_B_CURRENT", 24);
		commandTable.put("TILT_A_CURRENT", 25);
		commandTable.put("TILT_B_CURRENT", 26);
		commandTable.put("EXTRA1_A_CURRENT", 27);
		commandTable.put("EXTRA1_B_CURRENT", 28);
		commandTable.put("EXTRA2_A_CURRENT", 29);
		commandTable.put("EXTRA2_B_CURRENT", 30);
		commandTable.put("ROTATION_RPM", 31);
		commandTable.put("PWM_PERCENT_FEEDER1", 32);
		commandTable.put("PWM_PERCENT_FEEDER2", 33);
		commandTable.put("PWM_PERCENT_ROTATION", 34);
		commandTable.put("PWM_PERCENT_TILT", 35);
		commandTable.put("PWM_PERCENT_EXTRA1", 36);
		commandTable.put("PWM_PERCENT_EXTRA2", 37);
		commandTable.put("ROTATION_CURRENT", 38);
		commandTable.put("TILT_CURRENT", 39);
		commandTable.put("EXTRA1_CURRENT", 40);
		commandTable.put("EXTRA2_CURRENT", 41);
		commandTable.put("SUPPLY_VOLTAGE", 42);
		commandTable.put("CABIN_MODULE_VERSION", 43);
		commandTable.put("TILTROTATOR_MODULE_VERSION", 44);
		commandTable.put("FEEDER_CURRENT_INTERVAL", 45);
		commandTable.put("ROTATION_SPEED", 46);
		commandTable.put("TILT_SPEED", 47);
		commandTable.put("CRAWLER_SPEED_LEFT", 48);
		commandTable.put("CRAWLER_SPEED_RIGHT", 49);
		// Its value of 50 is not the highest in this group, because the five names after it use 51
		// to 55.
		commandTable.put("PC_VALUES_MAX_INDEX", 50);
		commandTable.put("CONSTANT_FLOW_STATE", 51);
		commandTable.put("C2C_SENSOR_PDO_BYTE_1_2", 52);
		commandTable.put("C2C_SENSOR_PDO_BYTE_3_4", 53);
		commandTable.put("C2C_SENSOR_PDO_BYTE_5_6", 54);
		commandTable.put("C2C_SENSOR_PDO_BYTE_7_8", 55);

		// Boot subcommands start at 100, above every command code (0 to 38) and value index (0 to
		// 55), so they do not overlap either group.
		commandTable.put("CMD_CABIN_BOOT_INIT", 100);
		commandTable.put("CMD_CABIN_BOOT_SLAVE", 101);
		commandTable.put("CMD_CABIN_BOOT_MASTER", 102);
		commandTable.put("CMD_CABIN_BOOT_MASTER_GET_STATUS", 103);
		commandTable.put("CMD_CABIN_BOOT_SLAVE_GET_STATUS", 104);
		commandTable.put("CMD_CABIN_BOOT_START_APP", 105);
		commandTable.put("CMD_CABIN_BOOT_GET_VERSION", 106);
		// The acknowledgement code 199 stands apart from the run of 100 to 106, and no name in
		// this table maps to 107 through 198.
		commandTable.put("ACK_CABIN_BOOT_ROW_COMPLETE", 199);

		// Boot status codes start at 1, not 0. The values 1 to 5 also belong to CMD_CRC through
		// CMD_CALIBRATE_LEFT_JOYSTICK1 and to value indices 1 to 5.
		commandTable.put("STATUS_BOOT_COMPLETED", 1);
		commandTable.put("STATUS_BOOT_NOT_COMPLETED", 2);
		commandTable.put("STATUS_BOOT_APP_CRC_ERROR", 3);
		commandTable.put("STATUS_BOOT_HEX_CRC_ERROR", 4);
		commandTable.put("STATUS_BOOT_HEX_SYNC_ERROR", 5);

		// Names with the CMD_TM_ prefix use 200 to 243 without gaps.
		commandTable.put("CMD_TM_SET_LED", 200);
		commandTable.put("CMD_TM_SET_PWM1A", 201);
		commandTable.put("CMD_TM_SET_PWM1B", 202);
		commandTable.put("CMD_TM_SET_PWM2A", 203);
		commandTable.put("CMD_TM_SET_PWM2B", 204);
		commandTable.put("CMD_TM_SET_PWM3A", 205);
		commandTable.put("CMD_TM_SET_PWM3B", 206);
		commandTable.put("CMD_TM_SET_PWM4A", 207);
		commandTable.put("CMD_TM_SET_PWM4B", 208);
		commandTable.put("CMD_TM_SET_CAN_TERM", 209);
		commandTable.put("CMD_TM_GET_DI1", 210);
		commandTable.put("CMD_TM_GET_AI1", 211);
		commandTable.put("CMD_TM_GET_AI2", 212);
		commandTable.put("CMD_TM_GET_PI_SUPPLY_OK", 213);
		commandTable.put("CMD_TM_SET_DO1_2", 214);
		commandTable.put("CMD_TM_GET_DO1_OK", 215);
		commandTable.put("CMD_TM_GET_DO2_OK", 216);
		commandTable.put("CMD_TM_SET_OUT_ON", 217);
		commandTable.put("CMD_TM_GET_OUT_ON_ERROR", 218);
		commandTable.put("CMD_TM_GET_PWM1_CURRENT", 219);
		commandTable.put("CMD_TM_GET_PWM2_CURRENT", 220);
		commandTable.put("CMD_TM_GET_PWM3_CURRENT", 221);
		commandTable.put("CMD_TM_GET_PWM4_CURRENT", 222);
		commandTable.put("CMD_TM_GET_PWM_ALARM", 223);
		// The four _SPAM reads follow the same PWM1 to PWM4 order as the plain current reads at
		// 219 to 222, so each one sits five codes above its counterpart. For example, PWM1 uses
		// 219 for the plain read and 224 for the _SPAM read.
		commandTable.put("CMD_TM_GET_PWM1_CURRENT_SPAM", 224);
		commandTable.put("CMD_TM_GET_PWM2_CURRENT_SPAM", 225);
		commandTable.put("CMD_TM_GET_PWM3_CURRENT_SPAM", 226);
		commandTable.put("CMD_TM_GET_PWM4_CURRENT_SPAM", 227);
		commandTable.put("CMD_TM_SET_CURRENT_SPAM", 228);
		commandTable.put("CMD_TM_RESET", 229);
		commandTable.put("CMD_TM_GET_DO_OFF_ERROR", 230);
		commandTable.put("CMD_TM_GET_DO_ON_ERROR", 231);
		// The SET entries for article number, revision, batch number, batch serial, module batch
		// and module serial (232 to 237) are matched, in the same order, by GET entries six codes
		// higher (238 to 243).
		commandTable.put("CMD_TM_SET_ARTICLE_NUMBER", 232);
		commandTable.put("CMD_TM_SET_HARDWARE_REVISION", 233);
		commandTable.put("CMD_TM_SET_HARDWARE_BATCH_NUMBER", 234);
		commandTable.put("CMD_TM_SET_HARDWARE_BATCH_SERIAL", 235);
		commandTable.put("CMD_TM_SET_MODULE_BATCH_NUMBER", 236);
		commandTable.put("CMD_TM_SET_MODULE_SERIAL_NUMBER", 237);
		commandTable.put("CMD_TM_GET_ARTICLE_NUMBER", 238);
		commandTable.put("CMD_TM_GET_HARDWARE_REVISION", 239);
		commandTable.put("CMD_TM_GET_HARDWARE_BATCH_NUMBER", 240);
		commandTable.put("CMD_TM_GET_HARDWARE_BATCH_SERIAL", 241);
		commandTable.put("CMD_TM_GET_MODULE_BATCH_NUMBER", 242);
		commandTable.put("CMD_TM_GET_MODULE_SERIAL_NUMBER", 243);

		// CMD_CM_HEART_BEAT is the only CMD_CM_ name outside the 300 block. Its value of 0 is the
		// same code as CMD_HEART_BEAT and LEFT_JOYSTICK1_POSITIVE_VALUE.
		commandTable.put("CMD_CM_HEART_BEAT", 0);
		// The rest of the CMD_CM_ group runs without gaps from 300 to 404, so no name in this
		// table uses the codes 244 to 299.
		commandTable.put("CMD_CM_SET_PWM_DUTY_1", 300);
		commandTable.put("CMD_CM_SET_PWM_DUTY_2", 301);
		commandTable.put("CMD_CM_SET_PWM_DUTY_3A", 302);
		commandTable.put("CMD_CM_SET_PWM_DUTY_3B", 303);
		commandTable.put("CMD_CM_SET_PWM_DUTY_4A", 304);
		commandTable.put("CMD_CM_SET_PWM_DUTY_4B", 305);
		commandTable.put("CMD_CM_GET_PWM_CURRENT_1", 306);
		commandTable.put("CMD_CM_GET_PWM_CURRENT_2", 307);
		commandTable.put("CMD_CM_GET_PWM_CURRENT_3", 308);
		commandTable.put("CMD_CM_GET_PWM_CURRENT_4", 309);
		commandTable.put("CMD_CM_GET_PWM_ALARM_1", 310);
		commandTable.put("CMD_CM_GET_PWM_ALARM_2", 311);
		commandTable.put("CMD_CM_GET_PWM_ALARM_3A", 312);
		commandTable.put("CMD_CM_GET_PWM_ALARM_3B", 313);
		commandTable.put("CMD_CM_GET_PWM_ALARM_4A", 314);
		commandTable.put("CMD_CM_GET_PWM_ALARM_4B", 315);
		commandTable.put("CMD_CM_SET_CAT_PWM_DUTY_5", 316);
		commandTable.put("CMD_CM_SET_CAT_PWM_DUTY_6", 317);
		commandTable.put("CMD_CM_GET_CAT_PWM_DUTY_5", 318);
		commandTable.put("CMD_CM_GET_CAT_PWM_DUTY_6", 319);
		commandTable.put("CMD_CM_GET_CAT_PWM_FREQUENCY_5", 320);
		commandTable.put("CMD_CM_GET_CAT_PWM_FREQUENCY_6", 321);
		commandTable.put("CMD_CM_GET_CAT_PWM_ALARM_5", 322);
		commandTable.put("CMD_CM_GET_CAT_PWM_ALARM_6", 323);
		commandTable.put("CMD_CM_SET_CAT_PWM_56_AMP", 324);
		commandTable.put("CMD_CM_GET_AI_L1", 325);
		commandTable.put("CMD_CM_GET_AI_L2", 326);
		commandTable.put("CMD_CM_GET_AI_L3", 327);
		commandTable.put("CMD_CM_GET_AI_R1", 328);
		commandTable.put("CMD_CM_GET_AI_R2", 329);
		commandTable.put("CMD_CM_GET_AI_R3", 330);
		commandTable.put("CMD_CM_GET_AI_L1_I", 331);
		commandTable.put("CMD_CM_GET_AI_L2_I", 332);
		commandTable.put("CMD_CM_GET_AI_L3_I", 333);
		commandTable.put("CMD_CM_GET_AI_R1_I", 334);
		commandTable.put("CMD_CM_GET_AI_R2_I", 335);
		commandTable.put("CMD_CM_GET_AI_R3_I", 336);
		commandTable.put("CMD_CM_GET_DI_FILT_1", 337);
		commandTable.put("CMD_CM_GET_DI_FILT_2", 338);
		commandTable.put("CMD_CM_GET_DI_FILT_3", 339);
		commandTable.put("CMD_CM_GET_DI_FILT_4", 340);
		commandTable.put("CMD_CM_GET_DI_FILT_5", 341);
		commandTable.put("CMD_CM_GET_DI_FILT_6", 342);
		commandTable.put("CMD_CM_GET_DI_FILT_7", 343);
		commandTable.put("CMD_CM_GET_DI_FILT_8", 344);
		commandTable.put("CMD_CM_GET_DI_FILT_9", 345);
		commandTable.put("CMD_CM_GET_DI_FILT_10", 346);
		commandTable.put("CMD_CM_GET_DI_FILT_11", 347);
		commandTable.put("CMD_CM_GET_DI_FILT_12", 348);
		commandTable.put("CMD_CM_GET_DI_FILT_13", 349);
		commandTable.put("CMD_CM_GET_DI_FILT_14", 350);
		commandTable.put("CMD_CM_GET_DI_FILT_15", 351);
		commandTable.put("CMD_CM_GET_DI_FILT_16", 352);
		commandTable.put("CMD_CM_GET_DI_FILT_17", 353);
		commandTable.put("CMD_CM_SET_DO_1", 354);
		commandTable.put("CMD_CM_SET_DO_2", 355);
		commandTable.put("CMD_CM_SET_DO_3", 356);
		commandTable.put("CMD_CM_SET_DO_4", 357);
		commandTable.put("CMD_CM_SET_DO_5", 358);
		commandTable.put("CMD_CM_SET_DO_6", 359);
		commandTable.put("CMD_CM_SET_DO_7", 360);
		// Each CLEAR entry (361 to 367) is seven codes above the SET entry for the same output
		// number (354 to 360). Only outputs 1 to 4 also have status and alarm reads.
		commandTable.put("CMD_CM_CLEAR_D0_1", 361);
		commandTable.put("CMD_CM_CLEAR_D0_2", 362);
		commandTable.put("CMD_CM_CLEAR_D0_3", 363);
		commandTable.put("CMD_CM_CLEAR_D0_4", 364);
		commandTable.put("CMD_CM_CLEAR_D0_5", 365);
		commandTable.put("CMD_CM_CLEAR_D0_6", 366);
		commandTable.put("CMD_CM_CLEAR_D0_7", 367);
		commandTable.put("CMD_CM_GET_DO_STATUS_1", 368);
		commandTable.put("CMD_CM_GET_DO_STATUS_2", 369);
		commandTable.put("CMD_CM_GET_DO_STATUS_3", 370);
		commandTable.put("CMD_CM_GET_DO_STATUS_4", 371);
		commandTable.put("CMD_CM_GET_DO_ALARM_1", 372);
		commandTable.put("CMD_CM_GET_DO_ALARM_2", 373);
		commandTable.put("CMD_CM_GET_DO_ALARM_3", 374);
		commandTable.put("CMD_CM_GET_DO_ALARM_4", 375);
		// The SET and CLEAR pairs for the two VBAT outputs, the backlight and the buzzer occupy
		// 376 to 383. For the backlight and the buzzer, CLEAR is one code above SET. For VBAT,
		// CLEAR sits two codes above SET.
		commandTable.put("CMD_CM_SET_VBAT_1", 376);
		commandTable.put("CMD_CM_SET_VBAT_2", 377);
		commandTable.put("CMD_CM_CLEAR_VBAT_1", 378);
		commandTable.put("CMD_CM_CLEAR_VBAT_2", 379);
		commandTable.put("CMD_CM_SET_BACKLIGHT", 380);
		commandTable.put("CMD_CM_CLEAR_BACKLIGHT", 381);
		commandTable.put("CMD_CM_SET_BUZZER", 382);
		commandTable.put("CMD_CM_CLEAR_BUZZER", 383);
		commandTable.put("CMD_CM_GET_SUPPLY_STATE", 384);
		// The module identity block repeats the TM layout: SET entries run from 385 to 390, and
		// their GET entries sit six codes higher, at 391 to 396.
		commandTable.put("CMD_CM_SET_ARTICLE_NUMBER", 385);
		commandTable.put("CMD_CM_SET_HARDWARE_REVISION", 386);
		commandTable.put("CMD_CM_SET_HARDWARE_BATCH_NUMBER", 387);
		commandTable.put("CMD_CM_SET_HARDWARE_BATCH_SERIAL", 388);
		commandTable.put("CMD_CM_SET_MODULE_BATCH_NUMBER", 389);
		commandTable.put("CMD_CM_SET_MODULE_SERIAL_NUMBER", 390);
		commandTable.put("CMD_CM_GET_ARTICLE_NUMBER", 391);
		commandTable.put("CMD_CM_GET_HARDWARE_REVISION", 392);
		commandTable.put("CMD_CM_GET_HARDWARE_BATCH_NUMBER", 393);
		commandTable.put("CMD_CM_GET_HARDWARE_BATCH_SERIAL", 394);
		commandTable.put("CMD_CM_GET_MODULE_BATCH_NUMBER", 395);
		commandTable.put("CMD_CM_GET_MODULE_SERIAL_NUMBER", 396);

		// MASTER, SLAVE and NONE each have their own code here, 397 to 399, rather than sharing
		// one code.
		commandTable.put("CMD_CM_PROG_MODE_MASTER", 397);
		commandTable.put("CMD_CM_PROG_MODE_SLAVE", 398);
		commandTable.put("CMD_CM_PROG_MODE_NONE", 399);

		commandTable.put("CMD_CM_GET_VBAT1_OVER_CURRENT_STATE", 400);
		commandTable.put("CMD_CM_GET_VBAT2_OVER_CURRENT_STATE", 401);

		// These three codes, 402 to 404, close the table, and 404 is the highest value any name
		// maps to.
		commandTable.put("CMD_CM_SEND_CAN_MESSAGE", 402);
		commandTable.put("CMD_CM_RECEIVE_CAN_MESSAGE", 403);
		commandTable.put("CMD_CM_START_TM_BOOTLOADER", 404);
	}
}
