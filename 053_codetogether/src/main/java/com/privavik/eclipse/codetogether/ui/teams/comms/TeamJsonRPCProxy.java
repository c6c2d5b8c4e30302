package com.privavik.eclipse.codetogether.ui.teams.comms;

import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.SimpleJsonRPCProxy;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Calls a team peer's service: each call of the interface goes as a JSON-RPC request to the team
 * client named by its first argument, encrypted with the team key when the method is marked
 * TeamEncrypt and with that client's public key otherwise. Replies come back through the
 * connection's RPC handlers.
 */
public class TeamJsonRPCProxy<T> extends SimpleJsonRPCProxy implements ITeamJsonRPCHandler {

	private final TeamConnection connection;
	private final Class<T> serviceInterface;

	public TeamJsonRPCProxy(TeamConnection connection, Class<T> serviceInterface) {
		super(serviceInterface);
		this.connection = connection;
		this.serviceInterface = serviceInterface;
		connection.addRPCHandler(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getProxy() {
		return (T) super.getProxy();
	}

	@Override
	protected int nextRequestID() {
		return connection.allocateRequestID();
	}

	@Override
	protected void sendMessage(String message) {
		JsonObject request = JsonUtil.fromJson(message).getAsJsonObject();
		JsonArray params = request.getAsJsonArray(PARAMS);
		TeamClient receiver = JsonUtil.fromJson(params.get(0), TeamClient.class);
		connection.sendToClient(receiver, TeamJsonRPCService.keyFor(serviceInterface, request.get(METHOD).getAsString()),
				message);
	}

	/** Takes the replies (an id, no method) to the requests this proxy sent. */
	@Override
	public boolean handle(TeamClient client, JsonObject message) {
		if (message.has(METHOD) || !message.has(ID)) {
			return false;
		}
		return handle(message.toString());
	}
}
