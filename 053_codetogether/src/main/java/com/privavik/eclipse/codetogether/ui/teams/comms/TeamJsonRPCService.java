package com.privavik.eclipse.codetogether.ui.teams.comms;

import com.privavik.eclipse.codetogether.comms.SimpleJsonRPCService;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;

/**
 * Answers the requests team peers send to a local service: each request is invoked on the
 * instance and the reply goes back to the sender, encrypted as the request was (TeamEncrypt
 * methods with the team key, others with the sender's public key).
 */
public class TeamJsonRPCService implements ITeamJsonRPCHandler {

	private final Object instance;
	private final Class<?> serviceInterface;
	private final TeamConnection connection;

	public TeamJsonRPCService(Object instance, Class<?> serviceInterface, TeamConnection connection) {
		this.instance = instance;
		this.serviceInterface = serviceInterface;
		this.connection = connection;
		connection.addRPCHandler(this);
	}

	@Override
	public boolean handle(TeamClient sender, JsonObject message) {
		if (!message.has(METHOD)) {
			return false;
		}
		TeamConnection.EncryptWith key = keyFor(serviceInterface, message.get(METHOD).getAsString());
		return new SimpleJsonRPCService(instance, serviceInterface) {
			@Override
			protected void sendMessage(String reply) {
				connection.sendToClient(sender, key, reply);
			}
		}.handle(message.toString());
	}

	/** The team key for methods marked TeamEncrypt, else the receiving client's key. */
	static TeamConnection.EncryptWith keyFor(Class<?> serviceInterface, String methodName) {
		for (Method method : serviceInterface.getMethods()) {
			if (method.getName().equals(methodName) && method.isAnnotationPresent(TeamEncrypt.class)) {
				return TeamConnection.EncryptWith.TeamKey;
			}
		}
		return TeamConnection.EncryptWith.ClientKey;
	}
}
