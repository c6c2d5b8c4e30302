/*
 * Callback that receives the current list of team services after it changes.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

import com.privavik.eclipse.codetogether.ui.teams.model.TeamService;

import java.util.List;

public interface TeamServiceListener {
	void servicesChanged(List<TeamService> services);

}
