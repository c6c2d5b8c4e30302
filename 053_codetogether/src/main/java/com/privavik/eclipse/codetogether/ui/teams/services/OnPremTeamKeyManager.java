/*
 * Keeps on-premises team codes in the inherited settings under keys of the form "team." plus the
 * team id, and derives each team's name and password by decoding the stored code with
 * TeamCodeService. A team must first be registered with setTeamCode, otherwise getTeamCode and the
 * name and password getters throw IllegalArgumentException. Registering or leaving a team drops
 * the team's entry from the inherited teamEncryption map, so that entry is rebuilt when it is next
 * needed.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

import com.privavik.eclipse.codetogether.ui.teams.model.TeamID;
import com.privavik.eclipse.codetogether.utils.TeamCodeService;

import java.util.Set;
import java.util.TreeSet;

public class OnPremTeamKeyManager extends TeamKeyManager {

	private static final String PREFIX_TEAM_CODE = "team.";

	/**
	 * Package-private, so only classes in this package can construct it.
	 */
	OnPremTeamKeyManager() {
	}

	@Override
	public synchronized boolean hasTeamPassword(TeamID team) {
		String key = new StringBuilder(PREFIX_TEAM_CODE)
				.append(team.teamId)
				.toString();
		// Tests only that a key is present; the stored code is not decoded, so an invalid code
		// still counts.
		if (settings.getSetting(key, null ) != null) {
			return true;
		}

		return false;
	}

	public synchronized void setTeamCode(String code) {
		TeamCodeService.TeamCode teamCode = TeamCodeService.decode(code);
		if (teamCode == null) {
			throw new IllegalArgumentException(
					"Invalid team code provided");
		}

		// The key uses the id decoded from the code itself; for example, a code that decodes to id
		// "abc" is stored under "team.abc".
		String key = new StringBuilder(PREFIX_TEAM_CODE).append(teamCode.id)
				.toString();
		settings.setSetting(key, teamCode.code);
		teamEncryption.remove(teamCode.id); // force creation of encryption when needed
	}

	@Override
	public Set<String> getTeamIDs() {
		// TreeSet returns the ids sorted and without duplicates; for example, "team.abc" becomes
		// "abc".
		Set<String> teams = new TreeSet<>();
		settings.getSettingsNames().forEach( setting -> {
			if ( setting.startsWith(PREFIX_TEAM_CODE)) {
				teams.add(setting.substring(PREFIX_TEAM_CODE.length()));
			}
		});
		return teams;
	}
	
	@Override
	public String getTeamPassword(TeamID team) {
		return getTeamCode(team).password;
	}
	
	@Override
	public String getTeamName(TeamID team) {
		return getTeamCode(team).name;
	}

	public void leaveTeam(String teamId) {
		String key = new StringBuilder(PREFIX_TEAM_CODE)
				.append(teamId)
				.toString();
		settings.removeSetting(key);
		teamEncryption.remove(teamId);
	}

	public TeamCodeService.TeamCode getTeamCode(TeamID team) {
		String key = new StringBuilder(PREFIX_TEAM_CODE)
				.append(team.teamId)
				.toString();
		String codeTxt = settings.getSetting(key, null);
		if ( codeTxt == null ) {
			throw new IllegalArgumentException("Team must be registered first");
		}
		
		TeamCodeService.TeamCode code = TeamCodeService.decode(codeTxt);
		if (code == null ) {
			throw new IllegalArgumentException("Team code that was registered is invalid");
		}
		
		return code;
	}

}
