package com.privavik.eclipse.codetogether.ui.teams.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonParser;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.teams.model.SaaSTeam;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamID;
import com.privavik.eclipse.codetogether.ui.teams.services.SaaSTeamKeyManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamKeyManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamServiceManager;
import com.privavik.eclipse.codetogether.utils.TeamSettings;

/** Data a team member sends to the team, encrypted with the team's pass key and read back by another member. */
public class TeamEncryptionTest {

	@BeforeClass
	public static void separateSettings() throws Exception {
		File home = Files.createTempDirectory("team-home").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		// outside the IDE there is no workspace to keep this installation's id in
		Field uuid = CodeTogetherCore.class.getDeclaredField("uuid");
		uuid.setAccessible(true);
		uuid.set(null, "test-installation");
	}

	private static TeamKeyManager managerWith(String teamId, String passkey) {
		SaaSTeamKeyManager manager = (SaaSTeamKeyManager) TeamKeyManager.resetInstance();
		SaaSTeam team = new SaaSTeam();
		team.id = teamId;
		team.passkey = passkey;
		manager.setTeams(Arrays.asList(team));
		return manager;
	}

	@Test
	public void memberWithTheSamePassKeyReadsTeamData() {
		TeamID team = new TeamID("t1");
		String sent = managerWith("t1", "secret").getTeamEncryptor(team).encrypt("{\"file\":\"A.java\"}");
		assertTrue(sent.startsWith("team|"));
		assertNotEquals("{\"file\":\"A.java\"}", sent);
		assertEquals("{\"file\":\"A.java\"}", managerWith("t1", "secret").getTeamDecryptor(team).decrypt(sent));
	}

	@Test
	public void otherPassKeyCannotRead() {
		TeamID team = new TeamID("t1");
		String sent = managerWith("t1", "secret").getTeamEncryptor(team).encrypt("hello");
		try {
			assertNotEquals("hello", managerWith("t1", "other").getTeamDecryptor(team).decrypt(sent));
		} catch (Exception refused) {
			// the wrong key is refused outright
		}
	}

	@Test
	public void newPassKeyOfTheTeamIsUsedAfterTheTeamsAreSetAgain() {
		TeamID team = new TeamID("t1");
		SaaSTeamKeyManager manager = (SaaSTeamKeyManager) managerWith("t1", "secret");
		manager.getTeamEncryptor(team).encrypt("hello");
		SaaSTeam changed = new SaaSTeam();
		changed.id = "t1";
		changed.passkey = "new secret";
		manager.setTeams(Arrays.asList(changed));
		String sent = manager.getTeamEncryptor(team).encrypt("hello");
		assertEquals("hello", managerWith("t1", "new secret").getTeamDecryptor(team).decrypt(sent));
	}

	@Test
	public void clientReadsDataOfTwoHundredBytesSentToItAlone() {
		TeamKeyManager manager = managerWith("t1", "secret");
		TeamClient me = new TeamClient();
		me.systemId = TeamSettings.getInstance().getSystemID();
		String data = String.join("", Collections.nCopies(200, "a"));
		String sent = manager.getClientEncryptor(me).encrypt(data);
		assertEquals(data, manager.getTeamDecryptor(new TeamID("t1")).decrypt(sent));
	}

	@Test
	public void teamServicesLoadWhenOneIsNoIDE() {
		TeamKeyManager keys = managerWith("t1", "secret");
		TeamServiceManager services = new TeamServiceManager(new TeamConnection("me"));
		CompletableFuture<Void> loaded = services.subscribeToTeams(new TeamID("t1"));
		String ide = keys.getTeamEncryptor(new TeamID("t1")).encrypt("{\"ideType\":\"eclipse\",\"teamId\":\"t1\"}");
		String other = keys.getTeamEncryptor(new TeamID("t1")).encrypt("{\"teamId\":\"t1\"}");
		services.messageReceived(JsonParser.parseString("{\"type\":\"service\",\"action\":\"subscribeResponse\",\"data\":"
				+ "[{\"teamId\":\"t1\",\"services\":[{\"data\":\"" + ide + "\"},{\"data\":\"" + other + "\"}]}]}").getAsJsonObject());
		assertTrue(loaded.isDone());
		assertEquals(1, services.getServices().getNow(null).size());
	}

	@Test(expected = IllegalArgumentException.class)
	public void dataNotForThisClientIsRefused() {
		managerWith("t1", "secret").getTeamDecryptor(new TeamID("t1")).decrypt("plain text");
	}
}
