/*
 * Turns the list of team services into the state the team UI reads: online users grouped per team,
 * other clients that are hosting, and the set of participant client IDs. The constructor waits for
 * the service manager's asynchronous service list, then registers this tracker as its listener and
 * processes licensing with the user or system ID. Each later change runs servicesChanged, which
 * rebuilds all derived state and then notifies TeamManager. The getters hand out the live
 * collections, not copies.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamID;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamIDE;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamOnlineUser;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamService;
import com.privavik.eclipse.codetogether.utils.TeamSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeamStateTracker implements TeamServiceListener{
	/**
	 * Stays null until the service future completes, so getAllServices can return null early on.
	 */
	private List<TeamService> allServices;
	private Map<String,TeamIDE> availableSessions = new HashMap<>();
	private Map<String, List<TeamOnlineUser>> onlineUsers = new HashMap<>();
	private Set<String> teamParticipants = new HashSet<>();
	private Set<String> teamBrowserParticipant = new HashSet<>();
	public TeamStateTracker( TeamServiceManager serviceManager ) {
		serviceManager.getServices().thenAccept(services -> {
			allServices = services;
			serviceManager.addServicesChangedListener(this);
			serviceManager.processLicensing(getUserIDOrSystemID());
		});

	}
	
	@Override
	public void servicesChanged( List<TeamService> teamServices ) {
		allServices = teamServices;
		// A fresh map rather than clear(), so a caller still holding the old map keeps its
		// contents.
		availableSessions = new HashMap<>();
		onlineUsers.clear();
		teamParticipants.clear();
		String clientID = TeamManager.getInstance().getMyClientId();
		// These lookups span every team, so one TeamOnlineUser object can appear in several teams'
		// lists.
		Map<String, TeamOnlineUser> systemIdToUser = new HashMap<>();
		Map<String, TeamOnlineUser> userIdToUser = new HashMap<>();
		teamServices.forEach(service -> {
			List<TeamOnlineUser> teamUsers = onlineUsers.get(service.teamId);
			if(teamUsers == null) {
				teamUsers = new ArrayList<>();
				onlineUsers.put(service.teamId, teamUsers);
			}
			teamParticipants.add(service.clientId);
			
			if(service instanceof TeamIDE) {
				if(!service.clientId.equals(clientID) && ((TeamIDE)service).availability == TeamIDE.TeamIDEAvailability.hosting  ) {
					availableSessions.put(service.clientId, (TeamIDE)service);
				}
			}
			// Matches by user ID first, then by system ID. For example, client A (system S1, no
			// user ID) creates a user, then client B (system S1, user U) finds that user through
			// S1 and gives it user ID U.
			TeamOnlineUser user = null;
			if(service.userId != null)
			    user = userIdToUser.get(service.userId);
			if(user == null) {
				user = systemIdToUser.get(service.systemId);
				if(user != null && service.userId != null) {
					userIdToUser.put(service.userId, user);
					user.userId = service.userId;
				}
			}
			
			if(user == null) {
				user = new TeamOnlineUser();
				user.systemIds = new ArrayList<>(2);
				user.userId = service.userId;
				user.userName = service.userName;
				user.clients = new ArrayList<>(4);
				user.clients.add(service);
				teamUsers.add(user);
				if(service.userId != null)
				    userIdToUser.put(service.userId, user);
			} else {
				synchronized (user.clients) {
					user.clients.add(service);
					TeamOnlineUser fUser = user;
					// Compares by identity, so a user shared across teams is added to this team's
					// list at most once.
					if(!teamUsers.stream().anyMatch(candidate -> candidate == fUser)) {
						teamUsers.add(user);
					}
				}
			}
			// Records each system ID once and maps it to its user, so later clients from the same
			// machine join that user.
			if(!user.systemIds.contains(service.systemId)) {
				user.systemIds.add(service.systemId);
				systemIdToUser.put(service.systemId, user);
			}

		});
		onlineUsers.values().forEach(teamUsers -> teamUsers.forEach(user ->{
			synchronized (user.clients) {
				// order clients by system id, then client id, so the user name comes from a stable first client
				if(user.clients.size() > 1) {				
					user.clients.sort((a,b) -> {
						if(a.systemId.compareTo(b.systemId) < 0) {
							return -1;
						} else if(a.systemId.compareTo(b.systemId) > 0) {
							return 1;
						} else if(a.clientId.compareTo(b.clientId) < 0) {
							return -1;
						} else {
							return 1;
						}
					});
				}
				// After sorting, the name comes from the client with the lowest system ID, then
				// the lowest client ID.
				TeamClient firstClient = user.clients.get(0);
				user.userName = firstClient.userName;
			}
		}));
		TeamManager.getInstance().notifyTeamStateChanged();
	}
	
	public boolean isTeamMember(String clientOrParticipantID) {
		if(teamParticipants.contains(clientOrParticipantID) || teamBrowserParticipant.contains(clientOrParticipantID))
			return true;
		return false;
	}
	
	/**
	 * Collects clients other than this one that share the signed-in user ID or, failing that, this
	 * machine's system ID. Keying by client ID keeps a client that appears under several teams
	 * only once.
	 */
	public Collection<TeamClient> getMyOtherClients() {
		HashMap<String, TeamClient> result = new HashMap<>();
		String clientID = TeamManager.getInstance().getMyClientId();
		String userID = getUserID();
		String systemID = TeamSettings.getInstance().getSystemID();
		onlineUsers.values().forEach(usersForTeam -> usersForTeam.forEach(clientsForUser -> {
			synchronized (clientsForUser.clients) {	
				clientsForUser.clients.forEach(client -> {
					if(!clientID.equals(client.clientId)) {
						  if(userID != null && userID.equals(client.userId)) {
							  result.put(client.clientId, client);
						  } else  if(systemID.equals(client.systemId)) {
							  result.put(client.clientId, client);
						  }
					}
				});				
			}
		}));	
		return result.values();
	}
	
	/**
	 * Returns null when the authentication service has no user ID.
	 */
	public String getUserID() {
		String saasUser = ProjectsAuthenticationService.getInstance().getUserId();
		if(saasUser != null) {
			return saasUser;
		}
		return null;
	}

	/**
	 * Falls back to the local system ID when no user is signed in.
	 */
	public String getUserIDOrSystemID() {
		String userID = getUserID();
		return userID == null ? TeamSettings.getInstance().getSystemID() : userID;
	}

	public Map<String, List<TeamOnlineUser>> getOnlineUsers() {
		return onlineUsers;
	}
	
	/**
	 * Returns null for a team that had no services in the last update.
	 */
	public List<TeamOnlineUser> getOnlineUsersForTeam(TeamID teamID){
		return onlineUsers.get(teamID.teamId);
	}

	public List<TeamService> getAllServices() {
		return allServices;
	}

	public Map<String,TeamIDE> getAvailableSessions() {
		return availableSessions;
	}
	
	/**
	 * Returns the first matching user in map iteration order, or null when no user has this system
	 * ID.
	 */
	public TeamOnlineUser getOnlineUserFor(String systemId) {
		for (List<TeamOnlineUser> users : onlineUsers.values()) {
			for (TeamOnlineUser user : users) {
				if(user.systemIds.contains(systemId)) {
					return user;
				}
			}
		}
		return null;
	}

	public Set<String> getTeamBrowserParticipant() {
		return teamBrowserParticipant;
	}

}
