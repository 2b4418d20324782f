/*
 * Reads the whole hex stream line by line and appends each line, without its line break, to the
 * inherited storedHexText. setHexFile must be called before readHexData, and an IOException ends
 * the read with only a log entry.
 */
package se.alretra.microconf.system.communication.bootloader.tiltrotator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import se.alretra.microconf.system.util.log.MicroLogger;

public class HexFileReader extends AbstractHexDataReader{

	private InputStream hexFileStream;

	@Override
	public void readHexData() {
		BufferedReader reader = new BufferedReader(new InputStreamReader(hexFileStream));
		String line;
		try {
			while((line = reader.readLine()) != null){
				// Records are joined into one string with nothing between them, so the converter
				// sees continuous text.
				storedHexText += line;
			}
		} catch (IOException e) {
			MicroLogger.getLogger().exception(e);
		}
		
	}
	
	public void setHexFile(InputStream hexFile){
		hexFileStream = hexFile;
	}



}
