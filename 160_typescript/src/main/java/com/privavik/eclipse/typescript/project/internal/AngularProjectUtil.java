/*
 * Finds a project's Angular CLI configuration file. .angular-cli.json is preferred, then
 * angular-cli.json, and, for the IProject overload only, angular.json. Both overloads return a
 * handle even when no candidate exists, so callers must still check existence.
 */
package com.privavik.eclipse.typescript.project.internal;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class AngularProjectUtil {

    private static final String LEGACY_ANGULAR_CLI_CONFIG_FILE = "angular-cli.json";
    private static final String ANGULAR_CLI_CONFIG_FILE = ".angular-cli.json";
    private static final String ANGULAR_CONFIG_FILE = "angular.json";

    /**
     * This java.io overload never looks for angular.json; if neither CLI name exists, the
     * .angular-cli.json File is returned.
     */
    public static File getAngularCLIConfigFile(String projectDir) {
        File angularCliConfigFile = new File(projectDir, ANGULAR_CLI_CONFIG_FILE);
        if (!angularCliConfigFile.exists()) {
            // Fall back to the legacy config file name
            File legacyCLIConfigFile = new File(projectDir, LEGACY_ANGULAR_CLI_CONFIG_FILE);
            if (legacyCLIConfigFile.exists()) {
                angularCliConfigFile = legacyCLIConfigFile;
            }
        }
        return angularCliConfigFile;
    }

    /**
     * If none of the three files exists, the returned handle points at the missing
     * .angular-cli.json.
     */
    public static IFile getAngularCLIConfigFile(IProject project) {
        IFile angularCliConfigFile = project.getFile(ANGULAR_CLI_CONFIG_FILE);
        if (!angularCliConfigFile.exists()) {
            // Fall back to the legacy config file name
            IFile legacyCLIConfigFile = project.getFile(LEGACY_ANGULAR_CLI_CONFIG_FILE);
            if (legacyCLIConfigFile.exists()) {
                angularCliConfigFile = legacyCLIConfigFile;
            } else {
                // Fall back to angular.json
                IFile angularConfigFile = project.getFile(ANGULAR_CONFIG_FILE);
                if (angularConfigFile.exists()) {
                    angularCliConfigFile = angularConfigFile;
                }
            }
        }
        return angularCliConfigFile;
    }

}
