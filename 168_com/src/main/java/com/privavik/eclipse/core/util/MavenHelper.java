package com.privavik.eclipse.core.util;

import org.eclipse.core.resources.IProject;

/**
 * The interface for gathering missing Maven dependencies from contributing plug-ins.
 */
public interface MavenHelper {
    /**
     * Bundle id of the contributing plug-in. CLASS_NAME is the fully qualified implementation
     * class, whose package starts with this id.
     */
    public static final String CONTRIBUTING_PLUGIN = "com.privavik.eclipse.maven";
    public static final String CLASS_NAME = "com.privavik.eclipse.maven.core.M2EclipseDelegate";
    
    /**
     * @param project the project to be edited
     * @return true if the project is Maven enabled, false otherwise.
     */
    public boolean isMavenProject(IProject project);

    /**
     * Adds the missing dependency to a Maven-enabled project.
     * @param project the project to be edited
     * @param groupId the dependency group id
     * @param artifactId the dependency artifact id
     * @param version the version number to add
     * @return true if the pom could be edited, false otherwise.
     */
    public boolean addDependency(IProject project, String groupId, String artifactId, String version);
}
