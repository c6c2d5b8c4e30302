/*
 * Inspects the running platform and workspace to fill one MigrationWorkspaceValidation.
 * Bundle-presence checks set the capability and installed flags. A scan of open projects with the
 * JavaScript nature records those projects and whether any of them has an Angular CLI config file.
 * One eagerly created instance is shared through getInstance.
 */
package com.privavik.eclipse.webclipse.evergreen.migration;

import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;

public class MigrationService {

    /**
     * Config files are checked in order: .angular-cli.json first, then angular-cli.json, then
     * angular.json.
     */
    private static final String LEGACY_ANGULAR_CLI_CONFIG_FILE = "angular-cli.json"; //$NON-NLS-1$
    private static final String ANGULAR_CLI_CONFIG_FILE = ".angular-cli.json"; //$NON-NLS-1$
    private static final String ANGULAR_CONFIG_FILE = "angular.json"; //$NON-NLS-1$

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static MigrationService instance = new MigrationService();

    private MigrationService() {
    }

    public static MigrationService getInstance() {
        return instance;
    }

    /**
     * Flags here are only ever set to true, so the fresh validation starts all false and gains
     * flags as they are detected. Live preview support needs all six listed web tools bundles,
     * while the navigation flag needs either of two bundles.
     */
    public MigrationWorkspaceValidation validateWorkspace() {
        MigrationWorkspaceValidation validation = new MigrationWorkspaceValidation();
        if (Platform.getBundle("org.eclipse.wst.html.core") != null
                && Platform.getBundle("org.eclipse.wst.css.core") != null
                && Platform.getBundle("org.eclipse.wst.sse.ui") != null
                && Platform.getBundle("org.eclipse.wst.common.modulecore") != null
                && Platform.getBundle("org.eclipse.wst.server.core") != null
                && Platform.getBundle("org.eclipse.jst.jsp.core") != null) {
            validation.setSupportsLivePreview(true);
        }
        if (Platform.getBundle("com.privavik.eclipse.webclipse.livepreview") != null) {
            validation.setLivePreviewInstalled(true);
        }
        if (Platform.getBundle("com.privavik.eclipse.webclipse.slack") != null) {
            validation.setSlackInstalled(true);
        }
        if (Platform.getBundle("io.emmet.eclipse") != null) {
            validation.setEmmetInstalled(true);
        }
        if (Platform.getBundle("com.privavik.eclipse.webclipse.navigation") != null
                || Platform.getBundle("com.privavik.eclipse.minimap") != null) {
            validation.setNavigationInstalled(true);
        }
        if (Platform.getBundle("com.privavik.eclipse.modernweb.angular2.ui") != null) {
            validation.setAngularInstalled(true);
        }
        // An exception during the project scan is logged, and the partly filled validation is
        // returned with the projects seen so far.
        try {
            IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
            IProject[] projects = workspaceRoot.getProjects();
            for (int i = 0; i < projects.length; i++) {

                IProject project = projects[i];
                // Closed projects are skipped, since hasNature throws a CoreException for a
                // project that is not open.
                if (project.isOpen() && project.hasNature("org.eclipse.wst.jsdt.core.jsNature")) {
                    validation.getjsNatureProjects().add(project);
                    if (isAngularCLIProject(project)) {
                        validation.setHasAngularProjects(true);
                    }
                }
            }
            return validation;
        } catch (Exception e) {
            EvergreenPlugin.getDefault().log(e);
        }
        return validation;

    }

    public static boolean isAngularCLIProject(IProject project) {
        IFile angularCliConfigFile = getAngularCLIConfigFile(project);
        return angularCliConfigFile.exists();
    }

    /**
     * Returns the first existing file in preference order. When none exists it returns the
     * .angular-cli.json handle, which is never null, so callers test exists().
     */
    private static IFile getAngularCLIConfigFile(IProject project) {
        IFile angularCliConfigFile = project.getFile(ANGULAR_CLI_CONFIG_FILE);
        if (!angularCliConfigFile.exists()) {
            // look for the legacy file
            IFile legacyCLIConfigFile = project.getFile(LEGACY_ANGULAR_CLI_CONFIG_FILE);
            if (legacyCLIConfigFile.exists()) {
                angularCliConfigFile = legacyCLIConfigFile;
            } else {
                // look for angular.json
                IFile angularConfigFile = project.getFile(ANGULAR_CONFIG_FILE);
                if (angularConfigFile.exists()) {
                    angularCliConfigFile = angularConfigFile;
                }
            }
        }
        return angularCliConfigFile;
    }

}
