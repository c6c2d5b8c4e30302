/*
 * Builds default debug launch configurations for the supported debug types, each as a fresh
 * LaunchConfiguration over an empty map. A single eagerly created instance is reached through
 * getInstance. createLaunchConfiguration maps the type string to a CodeMixDebugType and hands off
 * to one builder per type. The PHP builders check for an installed bundle to pick the debug port
 * and look up a PHP executable from engine settings. The Chrome builder probes random loopback
 * ports to find a free one.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.util.ExecutableLocator;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class CodeMixLaunchConfigurationFactory {

	private static final CodeMixLaunchConfigurationFactory instance = new CodeMixLaunchConfigurationFactory();

	private CodeMixLaunchConfigurationFactory() {
	}

	public static CodeMixLaunchConfigurationFactory getInstance() {
		return instance;
	}

	/**
	 * Creates a new launch configuration based on the supplied arguments.
	 * 
	 * @param type The type of launch configuration to create
	 * @param name The name of the launch configuration
	 * @return The launch configuration defined by the args.  If the type is unsupported then it returns null.
	 */
	public LaunchConfiguration createLaunchConfiguration(String type, String name) {
		// When fromType yields null for an unrecognised type string, the method returns null and
		// no builder runs.
		CodeMixDebugType debugType = CodeMixDebugType.fromType(type);
		if(debugType == null){
			return null;
		}

		switch (debugType) {
		case PHP:
			return createPHPScript(name);
		case PHP_XDEBUG:
			return createPHPXDebug(name);
		case PYTHON:
			return createPythonScript(name);
		case NODE:
			return createNodeJSDebug(name);
		case CHROME:
			return createChrome(name);
		case GO:
			return createGoScript(name);
		}
		// Reached only by an enum constant that has no case above, which also yields null.
		return null;
	}

	private LaunchConfiguration createNodeJSDebug(String name) {
		LaunchConfiguration launchConfiguration = new LaunchConfiguration(new HashMap<String, Object>());
		launchConfiguration.setName(name);
		launchConfiguration.setType("node");
		// Node configurations get a console setting but no program or cwd.
		launchConfiguration.setConsole("integratedTerminal");
		launchConfiguration.setRequest("launch");
		return launchConfiguration;
	}

	private LaunchConfiguration createPHPXDebug(String name) {
		LaunchConfiguration launchConfiguration = new LaunchConfiguration(new HashMap<String, Object>());
		launchConfiguration.setType("php");
		launchConfiguration.setPort(0);
		launchConfiguration.setName(name);
		// The port chosen here is the one that remains on the configuration.
		launchConfiguration.setPort(isPDTInstalled() ? 9100 : 9000);
		launchConfiguration.setRequest("launch");
		return launchConfiguration;
	}

	private LaunchConfiguration createPHPScript(String name) {
		LaunchConfiguration launchConfiguration = new LaunchConfiguration(new HashMap<String, Object>());
		launchConfiguration.setName(name);
		launchConfiguration.setType("php");
		launchConfiguration.setRequest("launch");

		// The port is 9100 when the bundle checked by isPDTInstalled is present and 9000
		// otherwise.
		launchConfiguration.setPort(isPDTInstalled() ? 9100 : 9000);
		// The cwd and program are stored as the literal placeholder strings, not as paths resolved
		// here.
		launchConfiguration.setCwd("${fileDirname}");
		launchConfiguration.setProgram("${file}");

		String execPath = getPHPExecPath();
		// runtimeExecutable is set only when a PHP executable was found, so the key stays absent
		// otherwise.
		if (execPath != null) {
			launchConfiguration.setRuntimeExecutable(execPath);
		}
		return launchConfiguration;
	}

	private LaunchConfiguration createPythonScript(String name) {
		LaunchConfiguration launchConfiguration = new LaunchConfiguration(new HashMap<String, Object>());
		launchConfiguration.setName(name);
		launchConfiguration.setType("python");
		launchConfiguration.setRequest("launch");
		launchConfiguration.setCwd("${fileDirname}");
		launchConfiguration.setProgram("${file}");
		return launchConfiguration;
	}

	private LaunchConfiguration createGoScript(String name) {
		LaunchConfiguration launchConfiguration = new LaunchConfiguration(new HashMap<String, Object>());
		launchConfiguration.setName(name);
		launchConfiguration.setType("go");
		launchConfiguration.setRequest("launch");
		launchConfiguration.setMode("debug");
		launchConfiguration.setCwd("${fileDirname}");
		launchConfiguration.setProgram("${file}");
		return launchConfiguration;
	}

	private LaunchConfiguration createChrome(String name) {
		LaunchConfiguration launchConfiguration = new LaunchConfiguration(new HashMap<String, Object>());
		launchConfiguration.setName(name);
		launchConfiguration.setType("chrome");
		launchConfiguration.setRequest("launch");
		// A new free port is probed on each call, so two Chrome configurations can get different
		// ports.
		launchConfiguration.setPort(getOpenPort());
		launchConfiguration.setWebRoot("${workspaceFolder}");
		return launchConfiguration;
	}

	/**
	 * Draws random ports in 9201..9299, skips 9217 and 9293, and returns the first one that can be
	 * bound. The starting value 9222 is always replaced by the first draw.
	 */
	private int getOpenPort() {
		boolean valid = false;
		int port = 9222;

		while (!valid) {
			port = getRandomNumberInRange(9201, 9299);
			if (port != 9217 && port != 9293) {
				valid = isPortOpen(port);
			}
		}
		return port;
	}

	private boolean isPortOpen(int port) {
		ServerSocket socket = null;
		try {
			socket = new ServerSocket(port, 256, InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
		} catch (IOException e) {
			return false;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					// Ignore.
				}
			}
		}

		return true;
	}

	private int getRandomNumberInRange(int min, int max) {

		if (min >= max) {
			throw new IllegalArgumentException("max must be greater than min");
		}

		Random r = new Random();
		// Both ends are inclusive: for 9201..9299, nextInt(99) yields 0..98, and adding 9201 gives
		// 9201..9299.
		return r.nextInt((max - min) + 1) + min;
	}

	private boolean isPDTInstalled() {
		Bundle bundle = Platform.getBundle("org.eclipse.php.debug.ui");
		if (bundle != null) {
			return true;
		}
		return false;
	}

	private String getPHPExecPath() {
		// Scopes are tried from narrowest to widest, folder then workspace then user, and the
		// first non-null value wins.
		String execPath = getExecutablePathFromSettingsScope(SettingsScope.Scope.folder);
		if (execPath == null) {
			execPath = getExecutablePathFromSettingsScope(SettingsScope.Scope.workspace);
		}

		if (execPath == null) {
			execPath = getExecutablePathFromSettingsScope(SettingsScope.Scope.user);
		}

		// The search over scopes stops at the first non-null value even if that value is empty or
		// not an existing file. In that case the wider scopes are not consulted and the lookup
		// falls back to ExecutableLocator for "php".
		return ((execPath != null && (!"".equals(execPath)) && new File(execPath).isFile()) ? execPath
				: ExecutableLocator.getExecutablePath("php"));
	}

	private String getExecutablePathFromSettingsScope(SettingsScope.Scope scope) {
		try {
			SettingsScope settingScope = new SettingsScope();
			settingScope.setScope(scope);
			// Waits at most 5 seconds for the engine's settings for this scope. Any throwable,
			// including a timeout, leads to null.
			final CompletableFuture<Map<String, Object>> future = EngineService.getEngine().getSettings(settingScope);
			final Map<String, Object> settings = future.get(5, TimeUnit.SECONDS);
			if (settings == null) {
				return null;
			}
			// "php.executablePath" takes priority, and "php.validate.executablePath" is used only
			// when the first key is missing or null.
			String exePath = settings.get("php.executablePath") != null
					? settings.get("php.executablePath").toString() : null;
			if (exePath == null) {
				exePath = settings.get("php.validate.executablePath") != null
						? settings.get("php.validate.executablePath").toString() : null;
			}

			return exePath;
		} catch (Throwable e) {
			return null;
		}

	}

}
