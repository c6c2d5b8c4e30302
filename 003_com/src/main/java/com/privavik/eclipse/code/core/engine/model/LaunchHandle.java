/*
 * Carries the identity of one launch configuration as handed to the constructor: its name, any
 * compound member names, the launch file's URI and path, the workspace folder URI, the config type
 * and a flag read back through isPHPXDebug. Nothing is validated, and with no setters each field
 * keeps its constructor value.
 */
package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

public class LaunchHandle extends IApiBase.Top {
	private String configName;
    private List<String> compoundConfigNames;
	private String launchJsonUri;
	private String launchJsonPath;
	private String workspaceFolderUri;
	private String configType;
    private boolean xdebugType;

	public LaunchHandle(String configName, List<String> compoundConfigNames, String launchJsonUri,
			String launchJsonPath, String workspaceFolderUri, String configType, boolean xdebugType) {
		this.launchJsonUri = launchJsonUri;
		this.launchJsonPath = launchJsonPath;
		this.configName = configName;
        this.compoundConfigNames = compoundConfigNames;
		this.workspaceFolderUri = workspaceFolderUri;
		this.configType = configType;
        this.xdebugType = xdebugType;
	}

	public String getLaunchJsonUri() {
		return launchJsonUri;
	}

	public String getName() {
		return configName;
	}

	/**
	 * Returns the very list the constructor received, so changes made by either holder show
	 * through here.
	 */
	public List<String> getCompoundConfigNames() {
		return compoundConfigNames;
	}

    public String getType() {
        return configType;
    }

	public String getWorkspaceFolderUri() {
		return workspaceFolderUri;
	}

	public String getLaunchJsonPath() {
		return launchJsonPath;
	}

    public boolean isPHPXDebug() {
		return xdebugType;
	}
}
