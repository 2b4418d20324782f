package se.alretra.microconf.system.util;

import java.io.File;

public class FileUtils {

	public static String ROOT;
	static {
		File file = new File(".").getAbsoluteFile();
		File root = file.getParentFile();
		while (root.getParentFile()!=null) {
			root = root.getParentFile();
		}
		ROOT = root.getPath() + "McrCnf\\";
	}
	
}
