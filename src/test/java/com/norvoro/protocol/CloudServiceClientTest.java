package com.norvoro.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvoro.portal.StandInPortal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CloudServiceClient against the stand-in portal, reached through the portal.url setting. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceClientTest {

	private StandInPortal portal;
	private CloudServiceClient client;
	private String userId;

	@Before
	public void setUp() {
		portal = StandInPortal.get();
		portal.reset();
		userId = portal.addUser("rider", "s3cret");
		client = CloudServiceClient.getInstance(System.getProperty("portal.url"));
		assertEquals(portal.url(), client.baseUrl);
	}

	@Test
	public void loginIsRefusedForAWrongPasswordOrUnknownUserAndAcceptedForTheRightOne() {
		assertFalse(client.authenticate("rider", "guess"));
		assertFalse(client.authenticate("nobody", "s3cret"));
		assertTrue(client.authenticate("rider", "s3cret"));
		// the session it got is the one later calls carry
		client.setVin("1HD1KB4197Y123456");
		int id = client.uploadFile(new byte[] { 1, 2, 3 }, "1HD1KB4197Y123456");
		assertArrayEquals(new byte[] { 1, 2, 3 }, portal.uploaded(id));
	}

	@Test
	public void registrationStoresTheVehicleAndTheOrderCheckAnswersUnpaidUntilCreditsAreBought() {
		assertTrue(client.authenticate("rider", "s3cret"));
		String xml = "<SCXML Version=\"1.00\" OEM=\"HARLEY\" Type=\"VehInfo\"/>";
		assertTrue(client.uploadXml(xml, "Road bike", "7", "SN0042"));
		String[] reg = portal.registration(userId, "7");
		assertEquals("Road bike", reg[0]);
		assertEquals("SN0042", reg[1]);
		assertEquals(xml, reg[2]);

		client.setSerialNumber("SN0042");
		assertFalse(client.needPatchEeprom(5, 2));
		portal.setCredits("rider", 8);
		assertTrue(client.needPatchEeprom(5, 2));
		assertFalse(client.needPatchEeprom(8, 2));
	}
}
