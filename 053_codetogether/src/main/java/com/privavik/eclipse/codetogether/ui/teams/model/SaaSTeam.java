/*
 * Public-field record of one team, with string constants for status, role and action values.
 * SaaSTeamKeyManager indexes these records by id and uses passkey as the team password and name as
 * the team name.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

import java.util.Map;

public class SaaSTeam {

	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_INACTIVE = "inactive";

	public static final String ROLE_USER = "user";
	public static final String ROLE_ADMIN = "admin";

	public static final String ACTION_RENEW = "renew";
	public static final String ACTION_MANAGE_MEMBERS = "manage_members";
	public static final String ACTION_INVITE_URL = "invite_url";

	public String id;
	public String name;
	public String type;
	public String alert;
	public String expires;
	public String status;
	public String role;
	public String passkey;
	public Map<String, String> actions;

}
