/*
 * Stress test for parameter traffic over an RxTxCommunicationHandler. initTest writes a random
 * value to every index in the range. A background loop then reads each index back and compares it
 * with the local copy in parameters. While all match, each index gets a burst of unacknowledged
 * writes followed by one acknowledged write, whose value becomes the new expected value. On the
 * first mismatch the loop prints a failure and ends the JVM.
 */
package se.alretra.microconf.system.communication;

import java.io.IOException;
import java.util.Random;

import se.alretra.microconf.system.communication.serial.J2dxxPortScanner;
import se.alretra.microconf.system.util.event.IListener;

public class CommunicationTester {
	private static final int MAX_PARAMETER_VALUE = 65534;
	private static final int MAX_REP = 50;
	private static final int MAX_SLEEP = 50;
	private final RxTxCommunicationHandler comm;
	int maxParameterIndex;
	int minParameterIndex;
	int[] parameters;
	Random random;
	int numberOfParameters;
	String id;

	public CommunicationTester(RxTxCommunicationHandler handler,
			int minParameterIndex, int maxParameterIndex) {
		this.comm = handler;
		this.maxParameterIndex = maxParameterIndex;
		this.minParameterIndex = minParameterIndex;
		// Both bounds are inclusive: the range 10 to 20 gives 11 slots, and index 15 maps to slot
		// 5.
		this.numberOfParameters = maxParameterIndex - minParameterIndex + 1;
		parameters = new int[numberOfParameters];

	}

	private int getParameter(int index) {
		return parameters[index - minParameterIndex];
	}

	private void setParameter(int index, int value) {
		parameters[index - minParameterIndex] = value;
	}

	private IMessage createParameterMessage(int index, int value) {
		return new ParameterMessage(true, 3, 300, index, value, true);
	}

	private IMessage createAskParameterMessage(int index) {
		return new AskParameterMessage(true, 3, 300, index);
	}

	private boolean checkParameters() {
		boolean ok = true;
		// Reads indexes from minParameterIndex up to maxParameterIndex - 1. The int returned by
		// sendAndWaitForAck is taken as the value read back.
		for (int i = minParameterIndex; i < maxParameterIndex; i++) {
			int response = comm.sendAndWaitForAck(createAskParameterMessage(i));
			if (response != getParameter(i)) {
				ok = false;
				System.err.println("ERROR! index:" + i + " expected:"
						+ getParameter(i) + " got:" + response);
			}
		}
		return ok;
	}

	private void initTest() {
		random = new Random();
		// set all parameters to a value in a sequence
		for (int i = minParameterIndex; i < maxParameterIndex; i++) {
			// The remainder keeps the sign of nextInt, so abs gives a value from 0 to 65533.
			int value = Math.abs(random.nextInt() % MAX_PARAMETER_VALUE);
			comm.sendMessage(createParameterMessage(i, value));
			setParameter(i, value);
		}
		// set the last parameter and wait for its ack
		int value = Math.abs(random.nextInt() % MAX_PARAMETER_VALUE);
		comm.sendAndWaitForAck(createParameterMessage(maxParameterIndex, value));
		setParameter(maxParameterIndex, value);
	}

	public boolean test() {
		// Runs on a new thread, so test returns false at once; testers started one after another
		// run concurrently.
		new Thread(new Runnable() {

			@Override
			public void run() {
				initTest();
				while (checkParameters()) {
					for (int i = minParameterIndex; i < maxParameterIndex; i++) {
						setAndSaveAPrameter(i);
						System.out.println("SET :" + i);
					}
				}
				System.err
						.println("TEST FAILED!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				// Ends the whole JVM, stopping every other tester thread as well.
				System.exit(0);
			}
		}).start();
		return false;
	}

	private void randomSleep(int maxTime) {
		try {
			// Sleeps from 1 to maxTime milliseconds; the +1 rules out a zero sleep.
			Thread.sleep(randPosInt(maxTime) + 1);
		} catch (InterruptedException e) {
		}
	}

	private void setAndSaveAPrameter(int index) {
		// The bound is drawn anew at each check, so the burst length varies and can be zero.
		for (int i = 0; i < randPosInt(MAX_REP); i++) {
			comm.sendMessage(createParameterMessage(index,
					randPosInt(MAX_PARAMETER_VALUE)));
			randomSleep(MAX_SLEEP);
		}
		int value = randPosInt(MAX_PARAMETER_VALUE);
		comm.sendAndWaitForAck(createParameterMessage(index, value));
		setParameter(index, value);
	}

	private int randPosInt(int maxValue) {
		return Math.abs(random.nextInt() % maxValue);
	}

	public static boolean testCabinModuleSoftwareVersion() {
		J2dxxPortScanner ps = new J2dxxPortScanner(); // make a port scanner
		ISerialCommunication rxTxSerialCommunication = ps.scanPort();

		System.out
				.println("scan completed: " + rxTxSerialCommunication.getPortName());
		RxTxCommunicationHandler handler = new RxTxCommunicationHandler(rxTxSerialCommunication);
		int correct = 0;
		int fail = 0;
		while (true) {
			// Each round builds a fresh ParameterInitializer, reads the system info again and
			// compares entry 0 with the expected string.
			ParameterInitializer pi = new ParameterInitializer(handler);
			pi.initSystemInfo();

			String s = (String) pi.getSystemInfoMap().get(0);
			if (s.equals("3.4.1")) {
				correct++;
			} else {
				fail++;
			}
			// The condition holds for every count, so the tallies print after each round; the loop
			// has no exit.
			if ((fail + correct) % 1 == 0
					) {
				System.err.println("0k:" + correct + " failed:" + fail);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		testCabinModuleSoftwareVersion();
		J2dxxPortScanner ps = new J2dxxPortScanner(); // make a port scanner
		ISerialCommunication rxTxSerialCommunication = ps.scanPort();

		System.out
				.println("scan completed: " + rxTxSerialCommunication.getPortName());
		RxTxCommunicationHandler handler = new RxTxCommunicationHandler(rxTxSerialCommunication);
		handler.addConnectionLostEventListener(new IListener() {

			@Override
			public void eventOccured(Object event) {
				System.err.println("con lost: "+ event);
			}
		});
		handler.addMessageLostEventListener(new IListener() {
			
			@Override
			public void eventOccured(Object event) {

				System.err.println("message lost: "+ event);
			}
		});
		// Six testers cover consecutive index ranges from 10 to 70, each on its own thread, all
		// sharing one handler.
		CommunicationTester tester = new CommunicationTester(handler, 10, 20);
		tester.test();
		tester = new CommunicationTester(handler, 21, 30);
		tester.test();
		tester = new CommunicationTester(handler, 31, 40);
		tester.test();
		tester = new CommunicationTester(handler, 41, 50);
		tester.test();
		tester = new CommunicationTester(handler, 51, 60);
		tester.test();
		tester = new CommunicationTester(handler, 61, 70);
		tester.test();

	}
}
