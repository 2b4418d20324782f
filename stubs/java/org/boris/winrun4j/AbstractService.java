/*
 * Stand-in for the WinRun4J Windows service host (org.boris.winrun4j), which no package registry
 * serves. It holds only what Service and Main use: the shutdown flag that the host sets and the
 * serviceMain entry point. Here a service simply runs as a plain Java program or thread.
 */
package org.boris.winrun4j;

public abstract class AbstractService {
	/** Set when the host asks the service to stop. */
	protected volatile boolean shutdown = false;

	/**
	 * Nothing in this stub sets shutdown. In WinRun4J a stop request from the host sets it.
	 */
	public abstract int serviceMain(String[] args) throws ServiceException;
}
