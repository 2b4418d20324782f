/*
 * Stand-in for the FTDI D2XX Java binding (jd2xx), which no package registry serves: the event
 * whose source is the JD2XX device that received bytes.
 */
package jd2xx;

import java.util.EventObject;

public class JD2XXEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public JD2XXEvent(JD2XX source) {
		super(source);
	}
}
