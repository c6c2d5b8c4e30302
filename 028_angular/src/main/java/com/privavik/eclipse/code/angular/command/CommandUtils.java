package com.privavik.eclipse.code.angular.command;

/**
 * Anything that uses a Command to install a package goes in here, so that we
 * can easily switch the commands based on versions.
 *
 */
public class CommandUtils {

	/**
	 * Builds the npm command that installs the angular-ide bridge into the project.
	 * With the "angular2-dev-npm" system property set, the two development packages are installed instead.
	 */
	public static Command getAngularIDEBridgeInstallCommand() {
		// Boolean.parseBoolean is true only for "true" in any case; an unset property gives false.
		if (Boolean.parseBoolean(System.getProperty("angular2-dev-npm"))) { //$NON-NLS-1$
			// Both branches share the label and title, so the UI shows the same text either way.
			return new Command(new CommandLine("npm", new String[] {"install", "--save-dev", "http://downloads.example/npm/angular-ide.tgz http://downloads.example/npm/angular-ide-loader.tgz"}), null, "npm install --save-dev angular-ide", "npm install angular-ide");
		}
		return new Command(new CommandLine("npm", new String[]{"install", "--save-dev", "angular-ide"}), null, "npm install --save-dev angular-ide", "npm install angular-ide"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Newer versions of angular-cli use a scoped package name
	 * @param version The version of Angular-cli
	 * @return the name of the package
	 */
	public static String getPackageName(String version) {
		// Old way did not use scoping
		if (version.contains("<deprecated>"))
			return "angular-cli";
		else
			return "@angular/cli";
	}
}
