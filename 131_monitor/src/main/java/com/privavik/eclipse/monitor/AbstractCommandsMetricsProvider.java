package com.privavik.eclipse.monitor;

import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.PlatformUI;

/**
 * A partial implementation of the IMetricsProvider interface, which counts the
 * number of invocations of commands, with a certain ID pattern. The commands
 * are recognized by having their IDs start with one of the specified prefixes.
 * The provided implementation assumes regular metrics client, the
 * IOnSendServerMetricsProvider is not supported.
 * 
 * Subclasses must provide location of the data feed within the metrics tree and
 * must provide the commandPrefixes array.
 */
public abstract class AbstractCommandsMetricsProvider implements IMetricsProvider {

	/**
	 * Resolved once, when the class is first loaded, so the workbench must already be running at
	 * that point.
	 */
	private static CommandManager manager = PlatformUI.getWorkbench().getService(CommandManager.class);

	private IExecutionListener listener = new IExecutionListener() {

		public void preExecute(String commandId, ExecutionEvent event) {
			// Counting happens before the command runs, so failed and unhandled commands are
			// counted too.
			commandCalled(commandId);
		}

		public void postExecuteFailure(String commandId, ExecutionException exception) {

		}

		public void postExecuteSuccess(String commandId, Object returnValue) {

		}

		public void notHandled(String commandId, NotHandledException exception) {

		}
	};

	private IMetricsCollector client;
	private IPath rootPath;
	private String[] commandPrefixes;

	/**
	 * @param rootPath
	 *            the path starting within the metrics tree, under which the
	 *            data is gathered
	 * @param commandPrefixes
	 *            the command ID prefixes (as an string array) to distinguish
	 *            from other commands
	 */
	public AbstractCommandsMetricsProvider(IPath rootPath, String... commandPrefixes) {
		this.rootPath = rootPath;
		this.commandPrefixes = commandPrefixes;
	}

	/**
	 * @see com.privavik.eclipse.monitor.collector.IMetricsProvider#onDataStore(com.privavik.eclipse.monitor.collector.IMetricsCollector)
	 */
	public void onDataStore(IMetricsCollector collector) {
	}

	/**
	 * @see com.privavik.eclipse.monitor.collector.IMetricsProvider#startMonitoring(com.privavik.eclipse.monitor.collector.IMetricsCollector)
	 */
	public void startMonitoring(IMetricsCollector collector) {
		// Only a CLIENT collector is kept. A SERVER collector is ignored, which leaves any current
		// client in place.
		switch(collector.getDataTarget()) {
			case CLIENT:
				client = collector;
				break;
		}
		
		// The listener is registered only while a client collector is held.
		if(client != null) {
			manager.addExecutionListener(listener);
		}
	}

	/**
	 * @see com.privavik.eclipse.monitor.collector.IMetricsProvider#stopMonitoring(com.privavik.eclipse.monitor.collector.IMetricsCollector)
	 */
	public void stopMonitoring(IMetricsCollector collector) {
		switch(collector.getDataTarget()) {
			case CLIENT:
				client = null;
				break;
		}
		
		// Stopping a SERVER collector leaves the client, and so the listener, in place.
		if(client == null) {
			manager.removeExecutionListener(listener);
		}
	}

	/**
	 * Is executed when a command is about to run. Counts the invocation once
	 * for each configured prefix its ID starts with.
	 * 
	 * @param commandId
	 *            the ID of the executed command
	 */
	protected void commandCalled(String commandId) {
		// The field is read once, so a concurrent stopMonitoring cannot null it between the check
		// and the use.
		IMetricsCollector c = client;
		if(commandId == null || c == null)
			return;
		
		// The record path is rootPath plus the full command ID, not the prefix. With prefixes "a"
		// and "a.b", command "a.b.c" adds 2 to one record.
		for(String s: commandPrefixes) {
			if(commandId.startsWith(s))
				c.getMetricsLongIntRecord(rootPath.append(commandId)).inc(1);
		}
	}

}
