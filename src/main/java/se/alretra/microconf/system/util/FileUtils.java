package se.alretra.microconf.system.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import se.alretra.microconf.system.util.log.MicroLogger;

public class FileUtils {

	public static String ROOT;
	static {
		File file = new File(".").getAbsoluteFile();
		File root = file.getParentFile();
		while (root.getParentFile()!=null) {
			root = root.getParentFile();
		}
		// Climbs from the working folder to the filesystem root and appends "McrCnf\" with a
		// Windows separator, so "C:\" gives "C:\McrCnf\".
		ROOT = root.getPath() + "McrCnf\\";
	}

	/**
	 * The program's folder under the system temp folder (DC2), created when missing.
	 */
	public static File getTempDir() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "DC2");
		// The result of mkdirs is not checked; the folder is returned whether it was created,
		// already existed or could not be made.
		dir.mkdirs();
		return dir;
	}

	/**
	 * @return the file's text, or null when it cannot be read
	 */
	public static String readFile(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @return every file below the folder, none when it does not exist
	 */
	public static List<Path> listFiles(String directory) {
		// Walks all subfolders, and try-with-resources closes the stream. A missing folder raises
		// NoSuchFileException, an IOException, hence the empty list.
		try (Stream<Path> paths = Files.walk(Paths.get(directory))) {
			return paths.filter(Files::isRegularFile).collect(Collectors.toList());
		} catch (IOException e) {
			return new ArrayList<Path>();
		}
	}

	public static void writeFile(String path, String text) {
		try {
			// Creates or overwrites the file; a write error is only logged, never thrown.
			Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			MicroLogger.getLogger().exception(e);
		}
	}
}
