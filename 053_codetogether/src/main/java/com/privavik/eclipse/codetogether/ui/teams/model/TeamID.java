/*
 * Holds one team id. toString wraps it in braces, so team 42 prints as {42} and a null id prints
 * as {null}.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

public class TeamID {
	public String teamId;

	public TeamID() {
	}

	public TeamID(String teamId) {
		this.teamId = teamId;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(teamId);
		sb.append("}");
		return sb.toString();
	}
}
