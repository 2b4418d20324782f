/*
 * Enumerates tilt-rotator models, each with a display name and a numeric code. fromValue turns a
 * code back into a constant. getAllModels builds the list offered for selection, adding some
 * models only when the version checks in Version pass.
 */
package se.alretra.microconf.system.model;

import java.util.ArrayList;
import java.util.List;

import se.alretra.microconf.system.util.Version;

public enum RotationTiltModel {

	//DO NOT REORDER OR REMOVE ANY FROM THIS LIST! (stay sorted)
	EC02     ("EC02",    1),
	EC05B    ("EC05-B",  2),
	EC10B    ("EC10-B",  3),
	EC15B    ("EC15-B",  4),
	EC20B    ("EC20-B",  5),
	EC26     ("EC26",    6),
	EC30     ("EC30",    7),
	EC206    ("EC206",   8),
	EC209    ("EC209",   9),
	EC214    ("EC214",  10),
	EC219    ("EC219",  11),
	EC226    ("EC226",  12),
	EC204    ("EC204",  13),
	EC233    ("EC233",  14),
	/**
	 * A new model also needs a case in fromValue; without one, its code maps to UNKNOWN.
	 */
	UNKNOWN  ("?"    , 254);

	private String name;
	private int value;

	RotationTiltModel(String modelName, int modelValue) {
		name = modelName;
		value = modelValue;
	}

	public String getName(){
		return name;
	}

	public int getValue(){
		return value;
	}

	/**
	 * Codes outside 1-14 fall to the default branch and give UNKNOWN, so the method never returns
	 * null. For example, 0 and 15 give UNKNOWN, and so does 254, which matches UNKNOWN's own
	 * value.
	 */
	public static RotationTiltModel fromValue(int value) {
		RotationTiltModel tiltRotatorModel = null;
		switch (value) {
		case 1:
			tiltRotatorModel = EC02;
			break;
		case 2:
			tiltRotatorModel = EC05B;
			break;
		case 3:
			tiltRotatorModel = EC10B;
			break;
		case 4:
			tiltRotatorModel = EC15B;
			break;
		case 5:
			tiltRotatorModel = EC20B;
			break;
		case 6:
			tiltRotatorModel = EC26;
			break;
		case 7:
			tiltRotatorModel = EC30;
			break;
		case 8:
			tiltRotatorModel = EC206;
			break;
		case 9:
			tiltRotatorModel = EC209;
			break;
		case 10:
			tiltRotatorModel = EC214;
			break;
		case 11:
			tiltRotatorModel = EC219;
			break;
		case 12:
			tiltRotatorModel = EC226;
			break;
		case 13:
			tiltRotatorModel = EC204;
			break;
		case 14:
			tiltRotatorModel = EC233;
			break;
		default:
			tiltRotatorModel = UNKNOWN;
			break;
		}
		return tiltRotatorModel;
	}

	/**
	 * The result follows the order of the add calls, not the codes, so EC204 (13) and EC233 (14)
	 * come after EC226 (12). UNKNOWN is never offered.
	 */
	public static Object[] getAllModels() {
		List<Object> models = new ArrayList<Object>();
		models.add(EC02);
		models.add(EC05B);
		models.add(EC10B);
		models.add(EC15B);
		models.add(EC20B);
		models.add(EC26);
		models.add(EC30);

		// EC206 to EC226 are only offered when the cabin module is newer than 3.6.0
		if(Version.cabinModuleIsNewerThen("3.6.0")) {
			models.add(EC206);
			models.add(EC209);
			models.add(EC214);
			models.add(EC219);
			models.add(EC226);
		}
		// EC204 and EC233 each depend only on their own check, so either can appear even when the
		// 3.6.0 check fails and EC206 to EC226 are left out.
		if(Version.isAvailableEC204()){
			models.add(EC204);
		}
		if(Version.isAvailableEC233()){
			models.add(EC233);
		}

		return models.toArray();
	}

	@Override
	public String toString(){
		return name;
	}

}
