/*
 * One online user with their systems and clients. Identity comes from uuid(), which drives both
 * equals and hashCode: it returns userId if set, else the first system id, else an empty string.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class TeamOnlineUser {
	public List<String> systemIds;
	public String userName;
	public String userId;
	public List<TeamClient> clients;

	public String uuid() {
		if (userId != null) {
			return userId;
		}
		// When userId is null, systemIds must be non-null here.
		if (systemIds.isEmpty()) {
			return "";
		}
		return systemIds.get(0);
	}

	public Set<String> getUniqueClientIds() {
		// Locks on the clients list itself, so code that changes the list must lock the same
		// object to keep this snapshot consistent.
		synchronized (clients) {
			return clients.stream().map(c -> c.clientId).collect(Collectors.toSet());
		}
	}

	@Override
	public int hashCode() {
		return uuid().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TeamOnlineUser) {
			// compare by userId or by first systemId
			if (((TeamOnlineUser) obj).uuid().equals(uuid())) {
				return true;
			}
		}
		return false;
	}
}
