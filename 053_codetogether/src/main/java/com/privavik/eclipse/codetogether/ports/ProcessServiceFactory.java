/*
 * Returns the process service for the current operating system from one shared instance. One
 * service each for macOS, Linux and Windows is created once and kept by Platform OS constant, so
 * every call returns the same object with its state. Any other OS gets a service that does
 * nothing.
 */
package com.privavik.eclipse.codetogether.ports;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

public class ProcessServiceFactory {
	
	/**
	 * Stands in on an unsupported OS: lists are empty, getConnectionID, encrypt and decrypt return
	 * null, shouldReconnect returns false, and the other methods do nothing.
	 */
	private static class EmptyProcessService implements IProcessService{

		@Override
		public List<PortDetail> getActivePorts() {
			return Collections.emptyList();
		}

		@Override
		public void addListener(IPortsChangedListener listener) {
		}

		@Override
		public void removeListener(IPortsChangedListener listener) {
		}

		@Override
		public void stop() {
		}

		@Override
		public List<PortDetail> getSharedPorts() {
			return Collections.emptyList();
		}

		@Override
		public void start(IBackendConnection backendConnection, URI portsURI) {
		}

		@Override
		public void sharePort(PortDetail portDetail) {
		}

		@Override
		public void unSharePort(PortDetail portDetail) {
		}

		@Override
		public String getConnectionID() {
			return null;
		}

		@Override
		public byte[] encrypt(byte[] data) {
			return null;
		}

		@Override
		public byte[] decrypt(byte[] data) {
			return null;
		}

		@Override
		public void addToManualPortList(PortDetail port) {
		}

		@Override
		public void removeFromManualPortList(PortDetail port) {
		}

		@Override
		public boolean shouldReconnect() {
			return false;
		}

		@Override
		public void refresh() {
		}
	}
	
	private IProcessService emptyService=new EmptyProcessService();

	private Map<String,IProcessService> services=new HashMap<>();
	
	private static ProcessServiceFactory instance=new ProcessServiceFactory();
	
	private ProcessServiceFactory(){
		services.put(Platform.OS_MACOSX,new OSXProcessService());
		services.put(Platform.OS_LINUX,new LinuxProcessService());
		services.put(Platform.OS_WIN32,new WindowsProcessService());
	}
	
	public static ProcessServiceFactory getInstance(){
		return instance;
	}

	public IProcessService getProcessService(){
		String os = Platform.getOS();
		// A null or unknown OS name falls back to the service that does nothing.
		if (os!=null && services.containsKey(os)){
			return services.get(os);
		}
		return emptyService;
	}
}
