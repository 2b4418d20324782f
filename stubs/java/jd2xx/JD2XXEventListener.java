/*
 * Stand-in for the FTDI D2XX Java binding (jd2xx), which no package registry serves: the listener
 * told when bytes have arrived.
 */
package jd2xx;

import java.util.EventListener;

public interface JD2XXEventListener extends EventListener {
	void jd2xxEvent(JD2XXEvent event);
}
