/*
 * Maps typed command ids to command classes; each constant holds one class and one or more alias
 * ids. Lookup compares ids exactly, so case and hyphens matter, and it builds a new instance of
 * the matching class on every call.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.livechat.ui.LiveChatUIPlugin;

public enum CommandRegistry {

	/**
	 * Aliases resolve alike, e.g. "bundleinfo" and "bundles-info" both yield a
	 * RequestBundlesInfoCommand.
	 */
	BundlesInfo(RequestBundlesInfoCommand.class, "bundlesinfo", "bundleinfo", "bundles-info"),
	DebugLog(RequestDebugLogCommand.class, "enginelog", "engine-log","debuglog","debug-log"),
	Extensions(RequestExtensionsCommand.class, "extensions", "extensionslist", "extensions-list"),
	Plugins(RequestPluginsCommand.class, "plugins", "pluginslist", "plugins-list"),
	RequestLog(RequestWorkspaceLogCommand.class, "requestlog", "request-log", "workspace-log", "workspacelog",
			"alllogs", "allworkspacelogs"),
	RestartEngine(RequestEngineRestartCommand.class, "restartengine", "restart-engine"),
	DiagnoseEngine(RequestDiagnoseEngineCommand.class, "diagnose", "diagnoseengine", "diagnose-engine", "testengine", "test-engine"),
	Close(CloseCommand.class, "close"),
	RequestSettings(RequestWorkspaceSettingsCommand.class, "settings", "settingslist",
			"settings-list"),
	RequestEditors(RequestEditorsCommand.class, "editors", "editorslist",
		"editors-list"),
	RequestEnvironment(RequestEnvironmentCommand.class, "environment"),
	RequestEngineStatus(RequestEngineStatusCommand.class, "enginestatus", "engine-status"),
	RequestCPUCommand(RequestCPUCommand.class, "cpu", "cpulist"),
	RequestStackTrace(RequestStackTracesCommand.class, "stacktrace", "stackdump", "javastack", "stack-trace", "stack-dump", "java-stack"),
	RequestEngineMonitor(RequestEngineMonitor.class, "monitorengine", "enginemonitor"),
	RequestUIThreadMonitor(RequestUIThreadLogs.class, "monitorui", "uimonitor"),
	RequestPluginsDirectory(RequestPluginsDirCommand.class, "pluginsdir", "pluginslocation");
	
	/**
	 * Alias ids for this constant, as passed to the varargs constructor.
	 */
	private String[] id;
	private Class<? extends ILiveChatCommand> clazz;

	/**
	 * Linear search in declaration order; the first matching alias wins, and null is returned when
	 * none matches, e.g. for "CPU" since "cpu" differs in case.
	 */
	public static ILiveChatCommand getCommandFor(String id) {
		for (CommandRegistry next: CommandRegistry.values()) {
			for (String nextId: next.id) {
				if (id.equals(nextId)) {
					return next.getCommand();
				}
			}
		}
		return null;
	}

	private CommandRegistry(Class<? extends ILiveChatCommand> clazz, String... id) {
		this.id = id;
		this.clazz = clazz;
	}

	/**
	 * Needs a public no-argument constructor; a fresh object per call keeps per-command state,
	 * such as link text or capture files, separate for each message.
	 */
	public ILiveChatCommand getCommand() {
		try {
			return clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			LiveChatUIPlugin.getDefault().log(e);
			// Instantiation failures are logged and give null, the same result as an unknown id.
			return null;
		}
	}

}
