/*
 * Attaches the debugger to a JavaScript VM that is already running, described by a map of string
 * arguments. The public attach reads the host, port, console flag and launch from the map and
 * keeps the map in a field, which subclasses read in createVM. The protected attach picks a
 * connection logger and asks the subclass to connect. It then selects a VM and has the subclass
 * wrap it, and disposes of the connection at the end.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.connect;

import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.UIProvider;

import java.io.IOException;
import java.util.Map;

import org.chromium.debug.core.model.JavascriptVmEmbedder;
import org.chromium.debug.core.model.NamedConnectionLoggerFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.wst.jsdt.debug.core.jsdi.VirtualMachine;
import org.eclipse.wst.jsdt.debug.core.jsdi.connect.AttachingConnector;

public abstract class AbstractChromiumLaunchingConnector implements AttachingConnector {

	/**
	 * Set by attach(Map) before createVM is reached, so subclasses can read their own flags from
	 * it.
	 */
	protected Map arguments;

	public VirtualMachine attach(Map arguments) throws IOException {
		this.arguments  = arguments;
		String host = (String) arguments.get("host");
		// A missing or non-numeric port throws NumberFormatException here, before any connection
		// is tried.
		int port = Integer.parseInt((String) arguments.get("port"));
		boolean console = Boolean.parseBoolean((String) arguments.get(GenericBooleanArgument.Type.ENABLE_PROTOCOL_CONSOLE.key()));
		ILaunch launch = (ILaunch) arguments.get("launch_obj"); //$NON-NLS-1$
		return attach(host, port, console, launch);
	}
	
	protected abstract JavascriptVmEmbedder.ConnectionToRemote connectToRemote(String host, int port, NamedConnectionLoggerFactory consoleFactory) throws CoreException;

	protected abstract ChromiumVirtualMachine createVM(ILaunch launch,
			JavascriptVmEmbedder.VmConnector con) throws CoreException;

	@SuppressWarnings("restriction")
	protected ChromiumVirtualMachine attach(String host, int port, boolean showConsole, ILaunch launch) throws IOException {
		NamedConnectionLoggerFactory consoleFactory;

		if (showConsole) {
			consoleFactory = UIProvider.getConnectionLoggerFactory(launch);
		} else {
			consoleFactory = UIProvider.NO_CONNECTION_LOGGER_FACTORY;
		}
		
		try {
		    JavascriptVmEmbedder.ConnectionToRemote remoteServer = connectToRemote(host, port, consoleFactory);

		    try {
		        JavascriptVmEmbedder.VmConnector con = remoteServer.selectVm();
		        // A null connector becomes OperationCanceledException, a RuntimeException that the
		        // outer catch passes on unchanged.
		        if (con == null) {
		            throw new OperationCanceledException();
		        }

		        try {
		            return createVM(launch, con);
		        } catch (CoreException ex) {
		            throw new RuntimeException(ex);
		        }
		    } finally {
		        // Runs once selectVm and createVM have finished, whether they returned or threw.
		        remoteServer.disposeConnection();
		    }
        } catch (RuntimeException e) {
            throw e;
        } catch (CoreException e) {
            // A CoreException from connecting reaches the caller as IOException, while one from
            // createVM arrives as a RuntimeException.
            throw new IOException(e);
		}
	}

}
