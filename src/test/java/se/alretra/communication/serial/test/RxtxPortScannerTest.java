package se.alretra.communication.serial.test;

import org.junit.Test;

import se.alretra.microconf.system.communication.serial.RxtxPortScanner;

public class RxtxPortScannerTest
{
	@Test
	public void canCreatePortScanner()
	{
		//Not much to test in this...
		new RxtxPortScanner();
	}
}
