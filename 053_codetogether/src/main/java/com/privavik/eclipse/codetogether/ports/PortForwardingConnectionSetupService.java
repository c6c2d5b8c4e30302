/*
 * Decides whether an incoming port-forwarding connection is allowed. It decrypts the token it is
 * given through the backend connection set by init, and the connection is allowed only when the
 * result equals the session team key.
 */
package com.privavik.eclipse.codetogether.ports;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IPortForwardingConnectionSetupEvents;

import java.util.concurrent.CompletableFuture;

public class PortForwardingConnectionSetupService implements IPortForwardingConnectionSetupEvents{

	private IBackendConnection connection;
	
	
	@Override
	public void init(IBackendConnection connection) {
		this.connection=connection;
	}

	@Override
	public void dispose() {
		this.connection=null;
	}

	@Override
	public CompletableFuture<Boolean> allowFwdConnectionFrom(String token) {
		// A null token, a failed decryption or a call after dispose, when connection is null and
		// throws, each complete with false.
		try{
			if (token==null){
				return CompletableFuture.completedFuture(false);
			}
			String decryptedToken = connection.decrypt(token, false);
			if (decryptedToken!=null && decryptedToken.equals(connection.getSessionTeamKey())){
				return CompletableFuture.completedFuture(true);
			}
		}catch(Exception e){
			CodeTogetherCore.log(e);
		}
		return CompletableFuture.completedFuture(false);
	}

}
