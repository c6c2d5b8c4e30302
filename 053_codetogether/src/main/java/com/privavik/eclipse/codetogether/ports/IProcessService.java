/*
 * Contract for tracking and sharing local ports in a backend session: start and stop bracket the
 * session, share and unshare change what is forwarded, listeners hear of changes, and
 * encrypt/decrypt go through the session connection.
 */
package com.privavik.eclipse.codetogether.ports;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;

import java.net.URI;
import java.util.List;

public interface IProcessService {

	public List<PortDetail> getActivePorts();
	
	public List<PortDetail> getSharedPorts();
	
	public String getConnectionID();
	
	public void addListener(IPortsChangedListener listener);
	
	public void removeListener(IPortsChangedListener listener);
	
	public void stop();
	
	public void start(IBackendConnection connection, URI portsURL);

	public void sharePort(PortDetail portDetail);
	
	public void unSharePort(PortDetail portDetail);
	
	public byte[] encrypt(byte[] data);
	
	public byte[] decrypt(byte[] data);
	
	public void addToManualPortList(PortDetail port);

	public void removeFromManualPortList(PortDetail port );

	boolean shouldReconnect();

	void refresh();
}
