/*
 * Checks that TiltrotatorBootloaderModel returns the progress, done flag and status it was given.
 */
package se.alretra.bootloader.test;

import org.junit.Assert;
import org.junit.Test;

import se.alretra.microconf.system.communication.bootloader.BootloaderErrorCodes;
import se.alretra.microconf.system.communication.bootloader.IBootloaderModel;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.TiltrotatorBootloaderModel;

public class BootloaderModelTest {
	/**
	 * JUnit 4 builds a new test instance per test method, so each test starts from a fresh model.
	 */
	IBootloaderModel model = new TiltrotatorBootloaderModel();
	
	@Test
	public void canSetBootloaderProgress(){
		model.setProgress(6);
		Assert.assertEquals(6, model.getBootloaderProgress());
	}
	@Test
	public void canSetBootloadingStatus(){
		model.setBootloadingDone(true, BootloaderErrorCodes.BOOTLOADER_CRC_ERROR);
		Assert.assertEquals(true, model.bootloadingIsDone());
		Assert.assertEquals(BootloaderErrorCodes.BOOTLOADER_CRC_ERROR, model.getBootloaderStatus());
	}
}
