/*
 * Counts executions of workbench commands whose ids start with a configured prefix, adding one to
 * a long-int record under the root path for each match. startMonitoring keeps a CLIENT collector
 * and registers the listener with the shared command manager, and stopMonitoring drops it and
 * unregisters. Counting happens only in preExecute, so commands that later fail or are not handled
 * are counted too.
 */
package com.privavik.eclipse.code.monitor;

import com.privavik.eclipse.code.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.code.monitor.collector.IMetricsProvider;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractCommandsMetricsProvider implements
		IMetricsProvider {

	/**
	 * Fetched once when the class is initialised, so the workbench must already be running when
	 * this class is first used.
	 */
	private static CommandManager manager = PlatformUI
			.getWorkbench().getService(CommandManager.class);

	private IExecutionListener listener = new IExecutionListener() {

		@Override
		public void preExecute(String commandId, ExecutionEvent event) {
			commandCalled(commandId);
		}

		@Override
		public void postExecuteSuccess(String commandId, Object returnValue) {
		}

		@Override
		public void postExecuteFailure(String commandId,
				ExecutionException exception) {
		}

		@Override
		public void notHandled(String commandId, NotHandledException exception) {
		}
	};

	private IMetricsCollector client;

	private IPath rootPath;

	private String[] commandPrefixes;

	public AbstractCommandsMetricsProvider(IPath rootPath, String... commandPrefixes) {
		this.rootPath = rootPath;
		this.commandPrefixes = commandPrefixes;
	}

	@Override
	public void startMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case CLIENT:
			client = collector;
			break;
		default:
			break;
		}
		if (client != null)
			manager.addExecutionListener(listener);
	}

	@Override
	public void stopMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case CLIENT:
			client = null;
			break;
		default:
			break;
		}
		if (client == null)
			manager.removeExecutionListener(listener);
	}

	@Override
	public void onDataStore(IMetricsCollector collector) {
	}

	protected void commandCalled(String id) {
		// Read once into a local so that a concurrent stopMonitoring cannot null it between the
		// check and the use.
		IMetricsCollector c = client;
		if (id == null || c == null)
			return;

		// An id that matches several prefixes counts once per match: prefixes "a" and "ab" with id
		// "abc" add 2 to the record at rootPath/abc.
		for (String s : commandPrefixes)
			if (id.startsWith(s))
				c.getMetricsLongIntRecord(rootPath.append(id))
						.inc(1);
	}

}
