/*
 * Stand-in for the FTDI D2XX Java binding (jd2xx), which no package registry serves: an output
 * stream that writes to the device.
 */
package jd2xx;

import java.io.IOException;
import java.io.OutputStream;

public class JD2XXOutputStream extends OutputStream {
	private final JD2XX jd;

	public JD2XXOutputStream(JD2XX jd) {
		this.jd = jd;
	}

	@Override
	public void write(int b) throws IOException {
		jd.write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		jd.write(b, off, len);
	}
}
