package com.privavik.eclipse.codetogether.ui.teams.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.teams.model.SaaSTeam;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamID;
import com.privavik.eclipse.codetogether.ui.teams.services.SaaSTeamKeyManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamKeyManager;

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

	@Test(expected = IllegalArgumentException.class)
	public void dataNotForThisClientIsRefused() {
		managerWith("t1", "secret").getTeamDecryptor(new TeamID("t1")).decrypt("plain text");
	}
}
