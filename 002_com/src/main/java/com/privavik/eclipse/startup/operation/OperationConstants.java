/*
 * Shared string keys for startup operations: fully qualified operation ids, plus the prefix that
 * InstallFeatureOperationHandler strips from a feature URL to get the feature id.
 */
package com.privavik.eclipse.startup.operation;

public class OperationConstants {
    public static final String INSTALL_FEATURE_PREFFIX = "install-feature:";
    public static final String IMPORT_PROJECT = "com.privavik.eclipse.startup.workspace.importProject";
    public static final String OPEN_FILE = "com.privavik.eclipse.startup.workspace.openFile";
    public static final String IMPORT_FROM_GIT = "com.privavik.eclipse.startup.workspace.importFromGit";
    public static final String INSTALL_FEATURE = "com.privavik.eclipse.startup.installfeature";
}
