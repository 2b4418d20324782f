package se.alretra.microconf.system.communication2;

/**
 * Used to connect to cabin module or remote model;
 *
 */
public class CommunicationFactory {

	/**
	 * Each call returns a new, unconnected cabin module communication instance.
	 */
	public static ICommunication connectSystem() {
		return new CabinModuleCommunication();
	}

	public static ICommunication connectRemote(int serial, String pin, String user, String password, RemoteModelCommunication.IRemoteListener listener) {
		return new RemoteModelCommunication(serial, pin, user, password, listener);
	}
	
}
