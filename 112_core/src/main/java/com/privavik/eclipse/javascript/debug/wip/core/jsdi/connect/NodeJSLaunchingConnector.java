/*
 * Connects to a Node.js or other standalone V8 process started outside the debugger. It offers the
 * host, the port and flags for source maps, the is-alive probe and the protocol console. The
 * inherited attach connects through connectToStandalone. It then wraps the selected VM in a
 * V8VirtualMachine, built with the source-map and probe flags from the argument map.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.connect;

import com.privavik.eclipse.javascript.debug.core.jsdi.connect.IConnector;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.FileSystemSourceContainer;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.V8VirtualMachine;

import java.util.LinkedHashMap;
import java.util.Map;

import org.chromium.debug.core.model.JavascriptVmEmbedder;
import org.chromium.debug.core.model.JavascriptVmEmbedderFactory;
import org.chromium.debug.core.model.NamedConnectionLoggerFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.wst.jsdt.debug.core.jsdi.connect.Connector;

public class NodeJSLaunchingConnector extends AbstractChromiumLaunchingConnector implements IConnector {

	public String description() {
		return "Debug javascript in an externally launched Node.js/V8 process";
	}

	public String name() {
		return "Node.js/V8";
	}

	public String id() {
		return "com.privavik.eclipse.javascript.debug.wip.connector.nodejs";
	}
	
	public Map<String, Connector.Argument> defaultArguments() {
		Map<String,Connector.Argument> result = new LinkedHashMap<String,Connector.Argument>();
		result.put("host", new HostArgument(null));
		// Same default port 9222 as the Chrome connector.
		result.put(PortArgument.PORT, new PortArgument(9222));
		// Stored under ENABLE_SOURCE_MAPS's key but built from ENABLE_SOURCE_MAPS_V8. Both keys
		// are "enable-source-maps", so createVM finds the entry, while the label and description
		// come from the V8 constant.
		result.put(GenericBooleanArgument.Type.ENABLE_SOURCE_MAPS.key(), new GenericBooleanArgument(GenericBooleanArgument.Type.ENABLE_SOURCE_MAPS_V8));
		result.put(GenericBooleanArgument.Type.ENABLE_IS_ALIVE_PROBE.key(), new GenericBooleanArgument(GenericBooleanArgument.Type.ENABLE_IS_ALIVE_PROBE));
		result.put(GenericBooleanArgument.Type.ENABLE_PROTOCOL_CONSOLE.key(), new GenericBooleanArgument(GenericBooleanArgument.Type.ENABLE_PROTOCOL_CONSOLE));
		return result;
	}

    @Override
    protected JavascriptVmEmbedder.ConnectionToRemote connectToRemote(String host, int port, NamedConnectionLoggerFactory consoleFactory)
            throws CoreException {
        // Unlike the Chrome connector, no backend lookup is needed, and the host, port and logger
        // go straight to the standalone factory.
        return JavascriptVmEmbedderFactory.connectToStandalone(host, port, consoleFactory);
    }
	
	@SuppressWarnings("restriction")
	@Override
	protected ChromiumVirtualMachine createVM(ILaunch launch,
			JavascriptVmEmbedder.VmConnector con) throws CoreException {
		// A missing key parses to false, so the probe is off if the map lacks the entry, although
		// its argument defaults to true.
		boolean enableIsAliveProbe = Boolean.parseBoolean((String) arguments.get(GenericBooleanArgument.Type.ENABLE_IS_ALIVE_PROBE.key()));	
		boolean enableSourceMaps = Boolean.parseBoolean((String) arguments.get(GenericBooleanArgument.Type.ENABLE_SOURCE_MAPS.key()));	
		return new V8VirtualMachine(launch,null, con, true, enableSourceMaps, enableIsAliveProbe);
	}
	
	@SuppressWarnings("restriction")
	@Override
	public ISourceContainer[] computeSourceContainers(
			ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException {
		// Same single file-system source container as the Chrome connector.
		return new ISourceContainer[] {
				new FileSystemSourceContainer()
		};
	}

}
