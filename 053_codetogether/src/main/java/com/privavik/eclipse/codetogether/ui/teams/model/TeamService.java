package com.privavik.eclipse.codetogether.ui.teams.model;

/**
 * A TeamService model can identify several kind of services, not just IDEs like Eclipse or VSCode, which are internally identified as TeamIDE.
*/
public class TeamService extends TeamClient {
	/**
	 * Every TeamIDE inherits this, so IDE entries also carry a serviceId.
	 */
	public String serviceId; 
}
