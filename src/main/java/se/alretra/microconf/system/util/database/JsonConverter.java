/*
 * Builds the parameter-file JSON document from an IModel. convertToJson creates a root object,
 * each save helper adds one top-level section (origin, user, microconf, os, stats, machine,
 * alarms, parameters), and the whole tree is then rendered as a string.
 * DataBaseHandler.sendToDataBase parses that string, adds sender details to its origin object and
 * stores it. saveInfo and saveMicroconfInfo read user Preferences under se/alretra/microconf/info,
 * and saveMicroconfInfo also writes to them.
 */
package se.alretra.microconf.system.util.database;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.xml.bind.DatatypeConverter;

import se.alretra.microconf.MachinetypeStorage;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.SystemInfo;
import se.alretra.microconf.system.model.SystemParameters;
import se.alretra.microconf.system.util.UiUtils;

public class JsonConverter {

	public static String convertToJson(IModel model, String creator, String version) {
		BasicDBObject root = new BasicDBObject();

		root.put("document version", 2);
		
		// Creates the origin object with a creator entry. DataBaseHandler.saveSenderInfo later
		// adds a sender entry to this same object and fails if it is missing.
		saveCreatorInfo(root, creator, version);

		saveInfo(root);
		saveMicroconfInfo(root);
		saveOsInfo(root);
		saveStatsInfo(root);
		saveMachineInfo(root, model.getSystemInfoMap());
		saveAlarms(root, model.getAlarmMap());
		saveParameters(root, model.getParameters(), model.getUserChangeStats());

		{
			System.out.println("DataBaseHandler.convertToJson()");
		}
		
		// BasicDBObject.toString writes dates as $date objects, which JSON.parse in
		// DataBaseHandler reads back as dates.
		return root.toString();
	}

	private static void saveCreatorInfo(BasicDBObject root, String creator, String version) {
		BasicDBObject origin = new BasicDBObject();
		BasicDBObject info = new BasicDBObject();
		info.put("name", creator);
		info.put("version", version);
		info.put("time", new Date());
		origin.put("creator", info);
		root.append("origin", origin);
	}

	private static void saveOsInfo(BasicDBObject root) {
		BasicDBObject osInfo = new BasicDBObject();
		osInfo.put("country",  System.getProperty("user.country"));
		osInfo.put("timezone", System.getProperty("user.timezone"));
		osInfo.put("language", System.getProperty("user.language"));
		osInfo.put("arch",     System.getProperty("os.arch"));
		osInfo.put("name",     System.getProperty("os.name"));
		osInfo.put("version",  System.getProperty("os.version"));

		osInfo.put("user", System.getProperty("user.name"));		
		
		StringBuilder sb = new StringBuilder();
		try 
		{
		    // Uses the interface that carries the local host address, not every interface on the
		    // machine.
		    InetAddress ip = InetAddress.getLocalHost();
		    NetworkInterface network = NetworkInterface.getByInetAddress(ip);
		    // getByInetAddress gives null when no interface has that address, and
		    // getHardwareAddress can also give null; in either case mac stays empty.
		    byte[] mac = (network == null) ? null : network.getHardwareAddress();
		    for (int i = 0; mac != null && i < mac.length; i++) 
		    {
		        // Each byte becomes two upper-case hex digits, with "-" between bytes; bytes 0x0A
		        // and 0x1B give "0A-1B".
		        sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));        
		    }
		} 
		catch (SocketException | UnknownHostException e) 
		{
		    
		}
		// Stores an empty string when no address was found or a lookup threw.
		osInfo.put("mac", sb.toString());
		
		root.put("os", osInfo);
	}
	
	private static void saveStatsInfo(BasicDBObject root) {
		BasicDBObject stats = new BasicDBObject();
		
		// The first three counters come from getStatCounter and the last three from
		// getNonPersistentStatCounter.
		stats.put("save count", UiUtils.getStatCounter("savecounter"));
		stats.put("module connection count unique", UiUtils.getStatCounter("newcabinmodulecounter"));
		stats.put("module connection count total", UiUtils.getStatCounter("connectioninitalizedcounter"));
		stats.put("wizard tiltrotor open", UiUtils.getNonPersistentStatCounter("wizard tiltrotor open"));
		stats.put("wizard tiltrotor next", UiUtils.getNonPersistentStatCounter("wizard tiltrotor next"));
		stats.put("wizard tiltrotor prev", UiUtils.getNonPersistentStatCounter("wizard tiltrotor prev"));
		
		root.put("stats", stats);
	}
	
	private static void saveMicroconfInfo(BasicDBObject root) {
		// Compared with the version stored in Preferences to detect a new install.
		String microconfVersion = "5.3.0"; 

		BasicDBObject osInfo = new BasicDBObject();
		osInfo.put("language", LanguageManager.getCurrentLanguage().getCode());	
		osInfo.put("version", microconfVersion);	
		osInfo.put("debug", UiUtils.isDebugMode());
		
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot().node("se/alretra/microconf/info");
		DateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );

		// A new version counts as a new install
		if (!microconfVersion.equals(prefs.get("MICROCONF_VERSION", "999"))) {
			prefs.put("INSTALL_DATE", formatter.format(new Date()));
			prefs.put("MICROCONF_VERSION", microconfVersion);
			System.err.println("DataBaseHandler.saveOsInfo() added date");
		}
		
		try {			
			// Parses the stored date with the same pattern used to write it. If INSTALL_DATE is
			// absent, the empty default fails to parse, the exception is printed and the install
			// date is left out of the section.
			Date date = formatter.parse(prefs.get("INSTALL_DATE", ""));
			osInfo.put("microconf install date", date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		root.put("microconf", osInfo);
	}
	
	private static void saveMachineInfo(BasicDBObject root, Map<Integer, String> systemInfoMap) {

		// The map keys index this array: key n is stored under the name of the nth declared field
		// of SystemInfo, so each key must be a valid index into it.
		Field[] fields = SystemInfo.class.getDeclaredFields();

		BasicDBObject listObject = new BasicDBObject();
		for (Map.Entry<Integer, String> e : systemInfoMap.entrySet()) {
			// Entries with a null key are skipped.
			if (null != e.getKey()) {
				listObject.put(fields[e.getKey()].getName(), e.getValue());
			}
		}

		MachinetypeStorage.Machine machine = null;
		try {
			// Key 8 holds the machine type number. A missing or non-numeric value makes parseInt
			// throw NumberFormatException (null included), and empty manufacturer and model are
			// stored instead.
			machine = MachinetypeStorage.getMachinetype(Integer.parseInt(systemInfoMap.get(8)));
		} catch (NumberFormatException nfe) {
			listObject.put("manufacturer", "");
			listObject.put("model", "");
		}

		// When getMachinetype returns null for a valid number, neither manufacturer nor model is
		// written.
		if (machine != null) {
			listObject.put("manufacturer", machine.manufacturer);
			listObject.put("model", machine.model);
		}

		root.put("machine", listObject);
	}

	private static void saveParameters(BasicDBObject root, Map<Integer, Integer> params, int[] userChange) {
		BasicDBList parameterList = new BasicDBList();
		// The TreeMap copy orders parameters by ascending index.
		SortedMap<Integer, Integer> tmpMap = new TreeMap<Integer, Integer>(params);
		for (Map.Entry<Integer, Integer> e : tmpMap.entrySet()) {
			BasicDBObject parameter = new BasicDBObject();
			parameter.put("index", e.getKey());
			parameter.put("value", e.getValue());
			
			// Only indices up to 225 are stored; higher ones are dropped. freq comes from
			// userChange at the same index, or -1 when there are no change statistics, so a
			// non-null userChange needs 226 entries to cover indices 0 to 225.
			if (e.getKey() <= 225) {
				if (null == userChange) {
					parameter.put("freq", -1);
				}
				else {
					parameter.put("freq", userChange[e.getKey()]);
				}
				parameter.put("name", SystemParameters.getName(e.getKey()));
				parameterList.add(parameter);
			}
		}
		root.put("parameters", parameterList);
	}

	private static void saveInfo(BasicDBObject root) {
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot().node("se/alretra/microconf/info");

		BasicDBObject systemInfo = new BasicDBObject();
		systemInfo.put("time", new Date());
		// These preferences are read as Base64. The default is encoded so that the decode also
		// gives "unknown" when no user details were entered.
		String unknown = DatatypeConverter.printBase64Binary("unknown".getBytes());
		systemInfo.put("name", new String(DatatypeConverter.parseBase64Binary(prefs.get("name", unknown))));
		systemInfo.put("company", new String(DatatypeConverter.parseBase64Binary(prefs.get("company", unknown))));
		// The preference key is "telephone", but the document field is "phone".
		systemInfo.put("phone", new String(DatatypeConverter.parseBase64Binary(prefs.get("telephone", unknown))));
		systemInfo.put("email", new String(DatatypeConverter.parseBase64Binary(prefs.get("email", unknown))));

		root.put("user", systemInfo);
	}

	private static void saveAlarms(BasicDBObject root, Map<Integer, Alarm> alarmMap) {
		BasicDBList alarmList = new BasicDBList();
		// The TreeSet orders alarms by Alarm's natural ordering, and alarms that compare as equal
		// appear only once in the list.
		SortedSet<Alarm> sortedAlarms = new TreeSet<Alarm>(alarmMap.values());
		for (Alarm a : sortedAlarms) {
			BasicDBObject alarmObject = new BasicDBObject();
			alarmObject.put("id", a.index);
			alarmObject.put("isActive", a.active);
			alarmObject.put("counter", a.counter);
			alarmObject.put("first", a.firstOccurrence);
			alarmObject.put("latest", a.latestOccurrence);
			alarmObject.put("description", a.description);
			alarmList.add(alarmObject);
		}
		root.put("alarms", alarmList);
	}

}
