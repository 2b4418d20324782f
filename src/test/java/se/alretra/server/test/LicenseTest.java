package se.alretra.server.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.alretra.microconf.gui.machine.eps.controller.BackendResult;
import se.alretra.microconf.gui.machine.eps.controller.LicenseHttpsClientService;
import servers.HttpsStandIn;

/**
 * The program's licence client against the HTTPS stand-in (host names through stubs/hosts, its
 * certificate through the trust store set in pom.xml): a key is looked up and refused, an
 * activation is refused, and no licence key ever comes back.
 */
public class LicenseTest {

	@Test
	public void licenceLookUpAndActivationAreRefused() throws Exception {
		HttpsStandIn.main(new String[0]);
		LicenseHttpsClientService client = new LicenseHttpsClientService();

		BackendResult lookUp = client.getLicenseData("ABCD", "EFGH", "JKMN", "PQRS");
		// A refused look-up returns an empty Optional together with an error text, not an
		// exception.
		assertFalse(lookUp.licenseData.isPresent());
		assertTrue(lookUp.errorMessage, lookUp.errorMessage.contains("does not exist"));

		BackendResult activation = client.activateLicense("ABCD", "EFGH", "JKMN", "PQRS",
				"{\"activatorEmail\":\"tech@vendor.example\",\"hardwareSerialNumber\":\"12345\"}");
		assertFalse(activation.licenseData.isPresent());
		// The whole message is compared, including its trailing space.
		assertEquals("Activation refused Unknown activation key. ", activation.errorMessage);
	}
}
