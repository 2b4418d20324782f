/*
 * Lists the machine manufacturers that can be chosen, each paired with the text shown for it.
 * toString returns that text, except for OTHER, whose label is looked up in the current language
 * on every call.
 */
package se.alretra.microconf.system.model;

import se.alretra.microconf.gui.lang.LanguageManager;

public enum MachineManufacturer {
	//IMPORTANT! NEVER REORDER OR REMOVE ANY ENUM!
	NONE (""),
	ATLAS ("ATLAS"),
	AIRMAN ("AIRMAN"),
	CASE ("CASE"),
	CAT ("CAT"),
	Doosan ("DOOSAN"),
	Eurocomach ("EUROCOMACH"),
	Hanix ("HANIX"),
	Hidromek ("HIDROMEK"),
	Hitachi ("HITACHI"),
	Huddig ("HUDDIG"),
	Hydrema ("HYDREMA"),
	Hyundai ("HYUNDAI"),
	JCB ("JCB"),
	JohnDeere ("JOHN DEERE"),
	Kobelco ("KOBELCO"),
	Komatsu ("KOMATSU"),
	Liebherr ("LIEBHERR"),
	Lieugong ("LIEUGONG"),
	Lannen ("LÄNNEN"),
	WackerNeuson ("WACKER NEUSON"),
	NewHolland ("NEW HOLLAND"),
	Mecalac ("MECALAC"),
	SDLG ("SDLG"),
	Takeuchi ("TAKEUCHI"),
	Terex ("TEREX"),
	Volvo ("VOLVO"),
	Yanmar ("YANMAR"),
	Zoomlion ("ZOOMLION"),
	AKERMAN ("ÅKERMAN"),
	OTHER ("OTHER"); //IMPORTANT!!! ALWAYS LEAVE AT THE BOTTOM!!
	
	private final String manufacturerName;
	
	MachineManufacturer(String s){
		manufacturerName = s;
	}
	
	@Override
	public String toString(){
		// OTHER ignores its stored text so that its label follows whichever language is active
		// when toString runs. NONE shows an empty string.
		if(this == OTHER){
			return LanguageManager.getLanguage().getString("machineinfo.other");
		}
		return manufacturerName;
	}
}
