package com.privavik.eclipse.modernweb.angular2.ui.project;

/**
 * Keys are data-model property names, and providers and pages must use identical strings.
 */
public interface IImportAngularProjectDataModelProperties {

    /**
     * Root Directory of the AngularCLI project
     */
    public static final String PROJECT_ROOT_DIR = "IModernwebDataModelProperties.PROJECT_ROOT_DIR";
    /**
     * AngularCLI project needs to be copied to workspace
     */
    public static final String COPY_TO_WORKSPACE = "IImportAngularProjectDataModelProperties.COPY_TO_WORKSPACE";

}
