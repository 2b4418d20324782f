/*
 * Checks the text of each message TiltrotatorBootloader builds for argument 3, using HexTestReader
 * for data and CommunicationHandlerFake, which prints rather than sends.
 */
package se.alretra.bootloader.test;

import org.junit.Assert;
import org.junit.Test;

import se.alretra.communication.test.CommunicationHandlerFake;
import se.alretra.microconf.system.communication.bootloader.IBootloaderModel;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.TiltrotatorBootloader;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.TiltrotatorBootloaderModel;

public class TiltrotatorBootloaderTest
{
	CommunicationHandlerFake comHandler;
	HexTestReader hexReader;
	TiltrotatorBootloader tbl;
	IBootloaderModel model;
	public TiltrotatorBootloaderTest()
	{
		hexReader = new HexTestReader();
		comHandler = new CommunicationHandlerFake();
		model = new TiltrotatorBootloaderModel();
		// The stream is null because HexTestReader supplies its records itself.
		tbl = new TiltrotatorBootloader(comHandler, hexReader, null, model);
	}
	@Test
	public void canStartBootloader()
	{
		Assert.assertEquals("C:0003=180",tbl.startBootloader().getData());
	}
	@Test
	public void canLogin()
	{
		// Each assertion calls login again and checks a different part of the returned message:
		// the request, then the expected reply.
		Assert.assertEquals("SDO:0603=2F25100101000000",tbl.login(3).getSdoData());
		Assert.assertEquals("SDO:0583=6025100100000000",tbl.login(3).getSdoAck());
	}
	@Test
	public void canLogout()
	{
		Assert.assertEquals("SDO:0603=2F25100102000000",tbl.logout(3).getSdoData());
	}
	@Test
	public void canReadCrc()
	{
		Assert.assertEquals("SDO:0603=4005200200000000",tbl.readCrc(3).getSdoData());
		Assert.assertEquals("SDO:0583=40052002FAC50000",tbl.readCrc(3).getSdoAck());
	}
	@Test
	public void canSaveBinary()
	{
		Assert.assertEquals("SDO:0603=2B25100183000000",tbl.saveBinary(3).getSdoData());
	}
	@Test
	public void canCheckAbort()
	{
		Assert.assertEquals("SDO:0603=4025100300000000",tbl.checkAbort(3).getSdoData());
	}
	@Test
	public void canDownloadData()
	{
		// No assertion: the test passes if softwareDownload runs without throwing, and the fake
		// prints every message sent.
		tbl.softwareDownload(3);
	}
}
