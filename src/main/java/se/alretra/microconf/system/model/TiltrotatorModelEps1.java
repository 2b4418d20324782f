/*
 * Lists the tiltrotator models with their display names and turns stored integer codes into
 * models.
 */
package se.alretra.microconf.system.model;

public enum TiltrotatorModelEps1 {
	
	EC209("EC209"),
	EC214("EC214"),
	EC219("EC219"),
	EC226("EC226"),
	EC10("EC10"),
	EC15("EC15"),
	EC20("EC20"),
	EC30("EC30"),
	EC233("EC233"),
	UNKNOWN("unknown");
	
	private TiltrotatorModelEps1(String modelName) {
		this.name = modelName;
	}
	
	private String name;
		
	public String getName() {
		
		return this.name;
	}
	
	/**
	 * Codes 1 to 9 map to the models in declaration order, so a known model's code is its ordinal
	 * plus one; for example, 9 gives EC233. Zero, negative codes and codes above 9 give UNKNOWN,
	 * never null.
	 */
	public static TiltrotatorModelEps1 fromValue(int value) {
		TiltrotatorModelEps1 tiltrotatorModel;
		switch (value) {
			
			case 1:
				tiltrotatorModel =  EC209;
				break;
				
			case 2:
				tiltrotatorModel =  EC214;
				break;
				
			case 3:
				tiltrotatorModel =  EC219;
				break;
				
			case 4:
				tiltrotatorModel =  EC226;
				break;
				
			case 5:
				tiltrotatorModel =  EC10;
				break;
				
			case 6:
				tiltrotatorModel =  EC15;
				break;
				
			case 7:
				tiltrotatorModel =  EC20;
				break;
				
			case 8:
				tiltrotatorModel =  EC30;
				break;
				
			case 9:
				tiltrotatorModel =  EC233;
				break;
				
			default:
				tiltrotatorModel =  UNKNOWN;
				break;

		}
		return tiltrotatorModel;
	}

}
