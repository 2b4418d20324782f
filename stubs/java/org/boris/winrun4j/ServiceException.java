/*
 * Stand-in for the WinRun4J service exception (org.boris.winrun4j), which no package registry
 * serves.
 */
package org.boris.winrun4j;

public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;
}
