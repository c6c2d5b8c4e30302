/*
 * Names the attribute keys under which launch configurations store launch.json data, compound
 * names and removal requests.
 */
package com.privavik.eclipse.code.debug;

public interface ICodeLaunchConfigurationConstants {

	static final String ATTR_CODE_LAUNCH_NAME = "name";

	static final String ATTR_COMPOUND_LAUNCH_CONFIGURATION_NAMES = "compoundLaunchConfigurationNames";

	public static final String ATTR_LAUNCH_JSON_PATH = "launchJsonPath";

	static final String ATTR_LAUNCH_NEW = "newConfig";

	/**
	 * The value "none" marks a generated default configuration whose contents are not yet filled.
	 */
	static final String ATTR_LAUNCH_JSON_CONTENTS = "launchJsonContents";

	static final String ATTR_LAUNCH_JSON_CONTENT = "launchJsonContent";

	static final String ATTR_REMOVE_LAUNCH_JSON_CONFIG_NAME = "removeLaunchConfigName";

	static final String ATTR_REMOVE_LAUNCH_JSON_PATH = "removeLaunchJsonPath";
}
