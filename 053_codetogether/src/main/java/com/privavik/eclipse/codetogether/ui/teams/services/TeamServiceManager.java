/*
 * Keeps a local list of team services in sync with the server over a TeamConnection. It sends JSON
 * requests of type "service" and, as a message listener, applies the replies it receives. The
 * first subscribe reply completes loadedServices with a list that later replies, registrations and
 * unsubscribes then edit in place, so getServices callers and listeners all see the same list.
 * Changes are pushed to every registered TeamServiceListener. Service payloads travel encrypted
 * with a per-team key from the connection's key manager and are decrypted into TeamIDE objects.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.ui.teams.comms.TeamConnection;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamID;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamIDE;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class TeamServiceManager implements TeamConnection.IOnMessageListener {

	/**
	 * Action names sent to the server come from name(), so each constant's lowercase spelling is
	 * the exact JSON string.
	 */
	private enum ServiceRequests {
		register, unregister, subscribe, unsubscribe,
	}

	/**
	 * Replies are mapped with valueOf, so any action outside these three throws, and
	 * messageReceived logs it.
	 */
	private enum ServiceResponses {
		registered, unregistered, subscribeResponse,
	}

	private TeamConnection connection;
	/**
	 * Completed once, by the first subscribe reply; after that its list is the shared, mutable
	 * store of known services.
	 */
	private CompletableFuture<List<TeamService>> loadedServices = new CompletableFuture<>();
	/**
	 * Pending result of the latest subscribeToTeams call; a subscribe reply is only applied while
	 * this is non-null, and it is cleared once completed.
	 */
	private CompletableFuture<Void> servicesFuture;
	private List<TeamServiceListener> listeners = new ArrayList<>();

	public TeamServiceManager(TeamConnection connection) {
		this.connection = connection;
		// Registers before any request is sent, so replies to this manager's requests reach
		// messageReceived.
		connection.addOnMessageListener(this);
	}

	/**
	 * No reply to this message is handled here, because messageReceived only takes "service"
	 * messages.
	 */
	public void processLicensing(String userId) {
		JsonObject request = new JsonObject();
		request.addProperty("type", "license");
		request.addProperty("userId", userId);
		this.connection.sendMessage(request.toString());
	}

	public synchronized CompletableFuture<Void> subscribeToTeams(TeamID... teamIDs) {
		// Replaces any earlier pending future, so only the most recent caller's future is
		// completed by the next subscribe reply.
		servicesFuture = new CompletableFuture<>();
		JsonObject request = new JsonObject();
		request.addProperty("type", "service");
		request.addProperty("action", ServiceRequests.subscribe.name());
		JsonArray teams = new JsonArray();
		for (TeamID next : teamIDs) {
			teams.add(next.teamId);
		}
		request.add("teamIds", teams);
		connection.sendMessage(request.toString());
		return servicesFuture;
	}

	public synchronized void unsubscribeTeams(TeamID... teamIDs) {
		JsonObject request = new JsonObject();
		request.addProperty("type", "service");
		request.addProperty("action", ServiceRequests.unsubscribe.name());
		JsonArray teams = new JsonArray();
		for (TeamID next : teamIDs) {
			teams.add(next.teamId);
		}
		request.add("teamIds", teams);
		connection.sendMessage(request.toString());

		try {
			// Runs once the first subscribe response has completed loadedServices.
			loadedServices.thenAccept(services -> {
			// The explicit iterator lets iterator.remove() delete during the scan without a
			// ConcurrentModificationException. For example, services from teams A, B, A with
			// teamIDs {A} leave only the B service.
			for (Iterator<TeamService> iterator = services.iterator(); iterator.hasNext();) {
				TeamService service = iterator.next();
				for (TeamID removedTeamID : teamIDs) {
					if (service.teamId.equals(removedTeamID.teamId)) {
						iterator.remove();
					}
				}
			}
			listeners.forEach(listener -> listener.servicesChanged(services));
			});
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}

	/**
	 * The service goes out encrypted with its team's key, with teamId and serviceId unencrypted
	 * beside the data.
	 */
	public synchronized void registerService(TeamService teamService) {
		JsonObject request = new JsonObject();
		request.addProperty("type", "service");
		request.addProperty("action", ServiceRequests.register.name());
		request.addProperty("teamId", teamService.teamId);
		request.addProperty("serviceId", teamService.serviceId);
		String serviceJson = JsonUtil.toJson(teamService);
		String encryptedData = connection.getKeyManager().getTeamEncryptor(teamService).encrypt(serviceJson);
		request.addProperty("data", encryptedData);
		connection.sendMessage(request.toString());

		// add it locally also so that we can show it right away
		loadedServices.thenAccept(services -> {
			// A service is identified by serviceId, clientId and teamId together, and an older
			// copy with the same three is replaced. Breaking right after remove keeps the for-each
			// from reading the changed list.
			for (TeamService next : services) {
				if (next.serviceId.equals(teamService.serviceId) && next.clientId.equals(teamService.clientId)
						&& next.teamId.equals(teamService.teamId)) {
					services.remove(next);
					break;
				}
			}
			services.add(teamService);
			listeners.forEach(listener -> listener.servicesChanged(services));
		});
	}

	/**
	 * Returns the field itself; its list is the same one that later messages edit in place.
	 */
	public CompletableFuture<List<TeamService>> getServices() {
		return loadedServices;
	}

	public void unregisterService(String serviceId) {

	}

	public void addServicesChangedListener(TeamServiceListener listener) {
		listeners.add(listener);
	}

	public void removeServicesChangedListener(TeamServiceListener listener) {
		listeners.remove(listener);
	}

	@Override
	public synchronized boolean messageReceived(JsonObject payload) {
		// Returns true for every message typed "service", even when handling it fails, and false
		// otherwise.
		if (payload.has("type") && "service".equals(payload.get("type").getAsString())) {
			try {
				ServiceResponses response = ServiceResponses.valueOf(payload.get("action").getAsString());
				switch (response) {
				case subscribeResponse:
					if (servicesFuture != null) {
						// Before the first reply the default empty list is used; afterwards the
						// loaded list is appended to, with no duplicate check.
						List<TeamService> services = loadedServices.getNow(new ArrayList<>());
						// Each element of data holds one team's teamId and a services array whose
						// entries carry an encrypted data string.
						for (JsonElement nextClient : payload.getAsJsonArray("data")) {
							JsonObject obj = nextClient.getAsJsonObject();
							String teamID = obj.get("teamId").getAsString();
							for (JsonElement nextService : obj.getAsJsonArray("services")) {
								JsonObject service = nextService.getAsJsonObject();
								try {
									// A service that fails to decrypt or decode is logged and
									// skipped, and the rest still load.
									services.add(decryptService(teamID, service.get("data").getAsString()));
								} catch (Exception e) {
									CodeTogetherCore.log(e);
								}
							}
						}
						// Only the first reply completes loadedServices; later replies have
						// already appended to its list.
						if (!loadedServices.isDone()) {
							loadedServices.complete(services);
						}
						servicesFuture.complete(null);
						servicesFuture = null;

						listeners.forEach(listener -> listener.servicesChanged(services));
					}
					break;
				case registered: {
					// Registration events that arrive before the first subscribe reply are
					// dropped.
					if (!loadedServices.isDone()) {
						break; // still loading
					}
					String teamId = payload.get("teamId").getAsString();
					String serviceId = payload.get("serviceId").getAsString();
					String clientId = payload.get("clientId").getAsString();
					List<TeamService> services = loadedServices.getNow(null);
					for (TeamService next : services) {
						if (next.serviceId.equals(serviceId) && next.clientId.equals(clientId)
								&& next.teamId.equals(teamId)) {
							services.remove(next);
							break;
						}
					}
					// If decryption throws here, the case ends before listeners are called, and
					// the outer catch logs it.
					services.add(decryptService(teamId, payload.get("data").getAsString()));
					listeners.forEach(listener -> listener.servicesChanged(services));
					break;
				}
				case unregistered: {
					if (!loadedServices.isDone()) {
						break; // still loading
					}
					List<TeamService> services = loadedServices.getNow(null);
					if (services == null) {
						break;
					}
					boolean changed = false;
					String teamId = payload.get("teamId").getAsString();
					String serviceId = payload.get("serviceId").getAsString();
					String clientId = payload.get("clientId").getAsString();
					// Removes at most one entry matching all three IDs, and listeners are told
					// only when one was removed.
					for (TeamService next : services) {
						if (next.serviceId.equals(serviceId) && next.clientId.equals(clientId)
								&& next.teamId.equals(teamId)) {
							services.remove(next);
							changed = true;
							break;
						}
					}
					if (changed) {
						listeners.forEach(listener -> listener.servicesChanged(services));
					}
					break;
				}
				}
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
			return true;
		}
		return false;
	}

	/**
	 * Only payloads with "ideType" are decoded, as TeamIDE. Anything else throws; messageReceived
	 * catches and logs it. In a subscribeResponse only that service is skipped; otherwise the rest
	 * of that message is abandoned.
	 */
	private TeamService decryptService(String teamID, String asString) {
		// The decryptor is chosen by the team ID carried beside the data in the message.
		String decrypted = connection.getKeyManager().getTeamDecryptor(new TeamID(teamID)).decrypt(asString);
		// The JSON is parsed once as a tree to check for ideType before it is mapped to TeamIDE.
		JsonObject object = JsonUtil.fromJson(decrypted).getAsJsonObject();
		if (object.has("ideType")) {
			return JsonUtil.fromJson(decrypted, TeamIDE.class);
		} else {
			throw new IllegalStateException("Unknown service type: " + decrypted);
		}
	}

}
