/*
 * Declares one incoming query, answered asynchronously with a boolean, on allowing forwarding from
 * a domain name.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

import java.util.concurrent.CompletableFuture;

public interface IPortForwardingConnectionSetupEvents extends IIncomingAPI {

	CompletableFuture<Boolean> allowFwdConnectionFrom(String fullyQualifiedDomainName);
}
