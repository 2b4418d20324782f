/*
 * Contract for turning stored hex record text into raw bytes.
 */
package se.alretra.microconf.system.communication.bootloader.tiltrotator;

public interface IHexDataReader {

	byte hexToByte(byte b);

	int getDataLength();

	byte[] getConvertedData();

	void readHexData();

}
