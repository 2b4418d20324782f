/*
 * Opens the first JD2XX device and sets bit mode 0x20. Ten times, 250 ms apart, it reads the mode,
 * prints it in hex and writes it back with the low two bits flipped, then resets the mode to zero.
 */
package test;

import java.io.IOException;

import jd2xx.JD2XX;

public class TestCBUS extends Thread {

	public static void main(String[] args) throws IOException, InterruptedException {
		JD2XX jd = new JD2XX();
		jd.open(0);
		jd.setBitMode(0x31, 0x20);
		System.out.println(Integer.toHexString(jd.getBitMode()));
		for (int i = 0; i < 10; i++) {
			
			int v = jd.getBitMode();
			System.out.println(Integer.toHexString(v));
			Thread.sleep(250);
			jd.setBitMode((v ^ 0x03) | 0x10, 0x20);
		}
		Thread.sleep(250);
		jd.setBitMode(0x00, 0x00);
	}

}
