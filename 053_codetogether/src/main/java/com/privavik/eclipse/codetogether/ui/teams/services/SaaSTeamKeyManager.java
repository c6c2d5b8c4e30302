/*
 * Team key source backed by a set of team records keyed by id. A team's passkey is its password
 * and its name is its name. Instances come from TeamKeyManager.getInstance or resetInstance
 * through the package-private constructor.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

import com.privavik.eclipse.codetogether.ui.teams.model.SaaSTeam;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamID;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SaaSTeamKeyManager extends TeamKeyManager {
	private Map<String, SaaSTeam> teams = new HashMap<>();

	SaaSTeamKeyManager() {
	}

	public synchronized void setTeams(Collection<SaaSTeam> teams) {
		this.teams.clear();
		// Cached team encryptors are dropped as well, so a changed passkey is used the next time
		// an encryptor is built.
		teamEncryption.clear();
		// When two records share an id, the later one wins.
		teams.forEach(t -> this.teams.put(t.id, t));
	}

	@Override
	public Set<String> getTeamIDs() {
		// Returns the map's live key set, so it reflects later setTeams calls.
		return teams.keySet();
	}

	@Override
	public synchronized boolean hasTeamPassword(TeamID team) {
		return teams.containsKey(team.teamId);
	}

	@Override
	public String getTeamPassword(TeamID team) {
		return getSaaSTeam(team).passkey;
	}

	@Override
	public String getTeamName(TeamID team) {
		return getSaaSTeam(team).name;
	}

	public SaaSTeam getSaaSTeam(TeamID team) {
		SaaSTeam theTeam = teams.get(team.teamId);
		// An unknown id throws instead of returning a null passkey or name.
		if (theTeam == null) {
			throw new IllegalArgumentException("Team must be registered first");
		}
		return theTeam;
	}
}
