/*
 * Outcome codes for a bootloader run: success, or which check or communication step failed.
 */
package se.alretra.microconf.system.communication.bootloader;

public enum BootloaderErrorCodes {
	BOOTLOADER_SUCCESS,
	BOOTLOADER_CRC_ERROR,
	BOOTLOADER_COMMUNICATION_ERROR,
	BOOTLOADER_APP_CRC_ERROR,
	BOOTLOADER_HEX_CRC_ERROR,
	BOOTLOADER_HEX_SYNC_ERROR
}
