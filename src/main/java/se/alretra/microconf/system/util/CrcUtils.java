package se.alretra.microconf.system.util;

import java.nio.charset.StandardCharsets;

import se.alretra.microconf.system.communication.bootloader.tiltrotator.TiltrotatorBootloaderCrc;

/**
 * Checksum of the frames sent to the cabin module.
 */
public class CrcUtils {

	/**
	 * Appends '#' and the CRC-16 of the frame text as four hex digits, for example
	 * "C:0105=1" gives "C:0105=1#XXXX".
	 */
	public static String addChecksum(String frame) {
		// Characters outside ASCII become '?' before the CRC is taken.
		byte[] bytes = frame.getBytes(StandardCharsets.US_ASCII);
		int crc = new TiltrotatorBootloaderCrc().calculateCrc(bytes, bytes.length);
		// Upper-case hex, zero-padded to at least four digits.
		return String.format("%s#%04X", frame, crc);
	}
}
