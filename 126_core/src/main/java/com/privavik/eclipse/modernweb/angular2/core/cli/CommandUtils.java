/*
 * Builds the npm command that installs the angular-ide bridge package, and maps a CLI version
 * string to its npm package name.
 */
package com.privavik.eclipse.modernweb.angular2.core.cli;

public class CommandUtils {

    public static Command getWebclipseBridgeInstallCommand() {
        // When system property angular2-dev-npm is "true", the command installs from package
        // archives while the label still shows the plain npm form; any other value, or no
        // property, uses the registry name.
        if (Boolean.parseBoolean(System.getProperty("angular2-dev-npm"))) { //$NON-NLS-1$
            return new Command("npm install --save-dev http://packages.example/webclipse/npm/angular-ide.tgz http://packages.example/webclipse/npm/angular-ide-loader.tgz", null, "npm install --save-dev angular-ide", "npm install angular-ide");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        }
        else {
            return new Command("npm install --save-dev angular-ide", null, "npm install --save-dev angular-ide", "npm install angular-ide");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        }
    }

	public static String getPackageName(String version) {
		// A version containing <deprecated> maps to the unscoped package name; a null version
		// throws NullPointerException.
		if (version.contains("<deprecated>"))
			return "angular-cli";
		return "@angular/cli";
	}
}
