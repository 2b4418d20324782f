/*
 * Finds firmware hex files bundled as classpath resources, using a text index that lists one file
 * name per line. Each lookup rereads the index through getHexFileNames and then filters the names
 * by a module substring. Version strings are cut out of the file names, sorted newest first, and
 * matched exactly to open a file's stream.
 */
package se.alretra.microconf.system.hexfiles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.maven.artifact.versioning.ComparableVersion;

public class HexFileLoader {

	/**
	 * Resource folder for the index and every hex file; names from the index are appended to it
	 * unchanged.
	 */
	private final static String HEX_FILE_PATH = "/se/alretra/microconf/hexfiles/";
	public static final String MASTER = "master";
	public static final String SLAVE = "slave";
	public static final String TILTROTATOR = "tiltrotator";
	public static final String EXPANSION = "expansion";	

	public HexFileLoader() {
	}

	/*
	 * Checks that every indexed hex file exists and prints the ones that
	 * are missing.
	 */
	public static boolean checkFiles() {
		boolean missingFiles = false;
		for (String name : getHexFileNames()) {
			if (HexFileLoader.class.getResourceAsStream(HEX_FILE_PATH + name) == null) {
				System.err.println("HexFileLoader.checkFiles() can't open: " + HEX_FILE_PATH + name);
				missingFiles = true;
			}
		}

		return !missingFiles;
	}
	
	public static ArrayList<String> getHexFileNames(){
		try {
			InputStream inFile = HexFileLoader.class.getResourceAsStream(HEX_FILE_PATH + "hexFileIndex.txt");
			// Without the index no hex file can be located, so this throws instead of returning an
			// empty list.
			if (inFile == null) throw new IllegalArgumentException(
			"Missing file: " + HEX_FILE_PATH + "hexFileIndex.txt, run PrintNames.java to generate");

			return HexFileLoader.getFile(HexFileLoader.class.getResourceAsStream(HEX_FILE_PATH + "hexFileIndex.txt"));			
		
		} catch (IOException e) {
			// Callers get null, not an empty list, when reading the index fails.
			return null;
		}
	}

	public static List<String> getModuleFileNames(String Module){
		ArrayList<String> filNames = new ArrayList<String>();
		// Matching is a plain substring test, so a module string also matches names that contain
		// it inside a longer word.
		for(String names : getHexFileNames())
			if(names.contains(Module))
				filNames.add(names);
		return filNames;
	}
	
	private static ArrayList<String> getFile(final InputStream is) throws IOException {
		ArrayList<String> hex = new ArrayList<String>();
		String line = "";
		
		BufferedReader br = 
			new BufferedReader(new InputStreamReader(is));

		// Lines are read until the end of the stream is reached.
		while ((line = br.readLine()) != null) {
			hex.add(line);
		}
		// The stream is closed here, so the caller must not read from it again.
		is.close();

		return hex;
	}

	/**
	 * Takes the text after the last hyphen, minus the final four characters; for example
	 * "master-1.2.3.hex" gives "1.2.3", while "master-1.2.3-SNAPSHOT.hex" first loses "-SNAPSHOT",
	 * yields "1.2.3", then gets "-SNAPSHOT" appended back.
	 */
	public static String getVersionFromFileName(String string){
		String version;
		if(string.contains("SNAPSHOT")){
			string = string.replace("-SNAPSHOT", "");
			version = string.substring(string.lastIndexOf("-")+1, string.length()-4);
			version += "-SNAPSHOT";
		} else {
			version = string.substring(string.lastIndexOf("-")+1, string.length()-4);
		}
		return version;
	}
	
	public static String[] getModuleVersions(String module){
		ArrayList<String> versions = new ArrayList<String>();
		for(String module_name : getModuleFileNames(module)){
			
			versions.add(getVersionFromFileName(module_name));
		}
		// newest version first
		Collections.sort(versions, new Comparator<String>() {
			// The arguments are swapped so that Maven ComparableVersion ordering runs descending;
			// under it a SNAPSHOT ranks below the release with the same number.
			@Override public int compare(String object1, String object2) {
			ComparableVersion v1 = new ComparableVersion(object1); 
			ComparableVersion v2 = new ComparableVersion(object2);			
			return v2.compareTo(v1);
		}});
			
		return versions.toArray(new String[versions.size()]);
	}
	
	public static InputStream getModuleHex(String module, String version){
		for(String string : getHexFileNames()){
			// The first file in index order whose name contains the module and whose version
			// equals the given one is returned.
			if(string.contains(module) && getVersionFromFileName(string).equals(version)){
				InputStream is = HexFileLoader.class.getResourceAsStream(HEX_FILE_PATH + string);
				return is;				
			}
		}
		// Null when no indexed name contains the module and has exactly this version; a returned
		// stream is left open for the caller to close.
		return null;
	}
	
	public static void main(String[] args) throws IOException {
		HexFileLoader.checkFiles();
		for(String string : HexFileLoader.getModuleVersions(MASTER)){
			System.out.println("HexFileLoader.main() " + string);
		}
	}
}
