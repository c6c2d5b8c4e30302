/*
 * Connects to a Chrome browser started outside the debugger, over the WebKit remote debugging
 * protocol. defaultArguments supplies the host, port and boolean flags for the caller to fill in.
 * The inherited attach then calls connectToRemote to open the browser connection. It calls
 * createVM to wrap the selected connector in a WipVirtualMachine, built with the cache and
 * source-map flags read back from the argument map.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.connect;

import com.privavik.eclipse.javascript.debug.core.jsdi.connect.IConnector;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.FileSystemSourceContainer;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.UIProvider;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.WipVirtualMachine;

import java.util.LinkedHashMap;
import java.util.Map;

import org.chromium.debug.core.model.JavascriptVmEmbedder;
import org.chromium.debug.core.model.JavascriptVmEmbedderFactory;
import org.chromium.debug.core.model.NamedConnectionLoggerFactory;
import org.chromium.sdk.wip.WipBackend;
import org.chromium.sdk.wip.eclipse.BackendRegistry;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.wst.jsdt.debug.core.jsdi.connect.Connector;

public class ChromeLaunchingConnector extends AbstractChromiumLaunchingConnector implements IConnector {

	public String description() {
		return "Debug javascript in an externally launched Chrome web browser";
	}

	public String name() {
		return "Chrome";
	}

	public String id() {
		return "com.privavik.eclipse.javascript.debug.wip.connector.chrome";
	}
	
	public Map<String, Connector.Argument> defaultArguments() {
		// LinkedHashMap keeps the arguments in the order they are put here.
		Map<String,Connector.Argument> result = new LinkedHashMap<String,Connector.Argument>();
		result.put("host", new HostArgument(null));
		// The key must be "port", which PortArgument.PORT holds, because attach reads the port
		// under that literal name.
		result.put(PortArgument.PORT, new PortArgument(9222));
		result.put(GenericBooleanArgument.Type.ENABLE_SOURCE_MAPS.key(), new GenericBooleanArgument(GenericBooleanArgument.Type.ENABLE_SOURCE_MAPS));
		result.put(GenericBooleanArgument.Type.DISABLE_BROWSER_CACHE.key(), new GenericBooleanArgument(GenericBooleanArgument.Type.DISABLE_BROWSER_CACHE));
		result.put(GenericBooleanArgument.Type.ENABLE_PROTOCOL_CONSOLE.key(), new GenericBooleanArgument(GenericBooleanArgument.Type.ENABLE_PROTOCOL_CONSOLE));
		return result;
	}

    @Override
    protected JavascriptVmEmbedder.ConnectionToRemote connectToRemote(String host, int port, NamedConnectionLoggerFactory consoleFactory)
            throws CoreException {
        WipBackend backend = null;
        // The loop has no break, so if several backends report the id "Protocol 1.0", the last one
        // wins.
        for (WipBackend nextBackend : BackendRegistry.INSTANCE.getBackends()) {
        	if (nextBackend.getId().equals("Protocol 1.0")) {
        		backend = nextBackend;
        	}
        }
        if (backend == null) {
        	// This is a RuntimeException, so attach rethrows it as is instead of turning it into
        	// an IOException.
        	throw new RuntimeException("Cannot locate support for WebKit Protocol 1.0");
        }
        // The same logger factory is passed for both logger parameters, and tab choice is left to
        // the selector from UIProvider.
        return JavascriptVmEmbedderFactory.connectToWipBrowser(host, port, backend, consoleFactory, consoleFactory, UIProvider.getWipTabSelector());
    }
	
	@SuppressWarnings("restriction")
	@Override
	protected ChromiumVirtualMachine createVM(ILaunch launch,
			JavascriptVmEmbedder.VmConnector con) throws CoreException {
		// Values are read back as strings from the map given to attach, and a missing key parses
		// to false even though the argument's default is true.
		boolean disableBrowserCache = Boolean.parseBoolean((String) arguments.get(GenericBooleanArgument.Type.DISABLE_BROWSER_CACHE.key()));	
		boolean enableSourceMaps = Boolean.parseBoolean((String) arguments.get(GenericBooleanArgument.Type.ENABLE_SOURCE_MAPS.key()));	
		return new WipVirtualMachine(launch,null, con, true, disableBrowserCache, enableSourceMaps, false);
	}
	
	@SuppressWarnings("restriction")
	@Override
	public ISourceContainer[] computeSourceContainers(
			ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException {
		// Source lookup uses one file-system container whatever the launch configuration.
		return new ISourceContainer[] {
				new FileSystemSourceContainer()
		};
	}
	
}
