/*
 * Downloads a zip archive over HTTPS into a temp cache file, unpacks it into a folder beside it,
 * and records the time of the run in a metadata file. The lookup methods then find unpacked files
 * by name. The constructor derives all three paths from the temp directory and a base name, and
 * getFilePath and getFileContent find files only after a run has unpacked them. The static helpers
 * check each entry's resolved path against the target folder before creating anything.
 */
package se.alretra.microconf.system.util.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import se.alretra.microconf.system.util.FileUtils;
import se.alretra.microconf.system.util.log.MicroLogger;

public class ZipFileDownloadHandler {
	

	/**
	 * mkdir creates only the last level of unzipPath, so its parent must exist. Entries are
	 * handled in archive order, and unzipFile creates no parent folders, so each file's folder
	 * must come from an earlier directory entry.
	 */
	public static void unzip(String zipFilePath, String unzipPath) throws IOException {
		File unzipBaseDirectory = new File(unzipPath);
		unzipBaseDirectory.mkdir();
		
		ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath));
		
		ZipEntry zipEntry = zipInputStream.getNextEntry();
		while (zipEntry != null) {
			if (zipEntry.isDirectory()) {
				unzipDirectory(unzipBaseDirectory, zipEntry);
			} else {
				unzipFile(unzipBaseDirectory, zipInputStream, zipEntry);
			}
			
			zipEntry = zipInputStream.getNextEntry();
		}
		
		zipInputStream.closeEntry();
		zipInputStream.close();
	}
	
	private static void validateUnzipPath(File unzipBaseDirectory, File unzipTarget, ZipEntry zipEntry) throws IOException {
		String unzipDirectoryPath = unzipBaseDirectory.getCanonicalPath();
		String unzipTargetPath = unzipTarget.getCanonicalPath();
		// Canonical paths resolve ".." and links, so an entry named "../x" ends up outside the
		// base and is rejected. The added separator keeps a sibling folder such as "base2" from
		// passing a plain prefix test against "base".
		if (!unzipTargetPath.startsWith(unzipDirectoryPath + File.separator)) {
			throw new IOException("Entry is outside of the target dir "
					+ zipEntry.getName());
		}
	}
	
	public static File unzipDirectory(File unzipBaseDirectory, ZipEntry zipEntry) throws IOException {
		File unzipFile = new File(unzipBaseDirectory, zipEntry.getName());
		validateUnzipPath(unzipBaseDirectory, unzipFile, zipEntry);
		// The mkdir result is ignored, so an entry for a folder that already exists is accepted.
		unzipFile.mkdir();
		return unzipBaseDirectory;
	}
	
	public static File unzipFile(File unzipBaseDirectory, ZipInputStream zipInputStream, ZipEntry zipEntry) throws IOException {
        byte[] buffer = new byte[4096];
        int length;
        
        File unzipFile = new File(unzipBaseDirectory, zipEntry.getName());
        validateUnzipPath(unzipBaseDirectory, unzipFile, zipEntry);
        
        FileOutputStream fileOutputStream = new FileOutputStream(unzipFile);

        // ZipInputStream limits reads to the current entry and returns -1 at its end, which stops
        // the copy.
        while ((length = zipInputStream.read(buffer)) > 0) {
           fileOutputStream.write(buffer, 0, length);
        }

        fileOutputStream.close();
        
        return unzipFile;
	}
	
	
	private final String downloadUrl;
	private final String directoryPath;
	private final String cachePath;
	private final String metadataPath;
	

	public ZipFileDownloadHandler(String downloadUrl, String baseName) {
		super();
		
		this.downloadUrl = downloadUrl;
		
		
		// For baseName "p", the folder is <temp>/p, the cache is <temp>/p.zip and the metadata
		// file is <temp>/p.zip.metadata.
		directoryPath = FileUtils.getTempDir() + "/" + baseName;
		cachePath = directoryPath + ".zip";
		metadataPath = cachePath + ".metadata";
		
	}

	/**
	 * Returns the yyyy-MM-dd HH:mm:ss text written by the last run, or "?" when readFile gives
	 * null.
	 */
	public String getLastUpdateDateTime() {
		String dateTime = FileUtils.readFile(metadataPath);
		return (dateTime == null) ? "?" : dateTime;
	}

	/**
	 * @param baseName file name without path, matched ignoring case
	 */
	public Path getFilePath(String baseName) {
		// Searches only the paths FileUtils.listFiles returns; the first name that matches
		// ignoring case wins, and null means no match.
		List<Path> filePaths = FileUtils.listFiles(directoryPath);
		for (Path filePath : filePaths) {
			String fileName = filePath.getFileName().toString();
			if (fileName.toLowerCase().equals(baseName.toLowerCase())) {
				return filePath;
			}
		}

		return null;
	}
	
	public String getFileContent(String baseName) {
		Path filePath = getFilePath(baseName);
		if (filePath != null) {
			return FileUtils.readFile(filePath.toString());
		}
		return null;
	}

	/**
	 * Downloads to the cache file and unpacks it, and any failure is only logged. The metadata
	 * time is written after the try block, so it changes even when the download or the unzip
	 * failed.
	 */
	public void run() {
		try {
			URL url = new URL(downloadUrl);
			// The cast needs an https URL; any other scheme throws ClassCastException, which is
			// caught and logged.
			HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
			
			InputStream inputStream = httpsUrlConnection.getInputStream();
			FileOutputStream outputStream = new FileOutputStream(cachePath);
			
			byte[] buffer = new byte[4096];
	        int length;

	        while ((length = inputStream.read(buffer)) > 0) {
	           outputStream.write(buffer, 0, length);
	        }

	        inputStream.close();
	        outputStream.close();
			
			unzip(cachePath, directoryPath);
		} catch (Exception error) {
			MicroLogger.getLogger().exception(error);
		}
		
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		String metadata = dateFormat.format(date);
		FileUtils.writeFile(metadataPath, metadata);
	}
	
	public static void main(String[] args) {
		
		// Runs one download by hand with a fixed URL and base name.
		new ZipFileDownloadHandler("https://downloads.example/products/dc2/dl/ParameterFiles.zip", "parameterfiles").run();
		
	}

}
