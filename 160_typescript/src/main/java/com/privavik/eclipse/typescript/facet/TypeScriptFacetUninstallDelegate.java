/*
 * Runs when the TypeScript facet is removed. It first removes every TypeScript project from the
 * project's container and runs a clean build, then drops the TypeScript builder command if it is
 * configured. For user-initiated removals it stores TS.project.no.detection as true, which stops
 * TypeScriptFacetHelper.addFacet from installing the facet again. It ends by refreshing the
 * project one level deep.
 */
package com.privavik.eclipse.typescript.facet;

import com.privavik.eclipse.core.util.ProjectUtil;
import com.privavik.eclipse.typescript.TypeScriptBuilder;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.project.ITypeScriptContainer;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.osgi.service.prefs.BackingStoreException;

public class TypeScriptFacetUninstallDelegate implements IDelegate {

    public void execute(IProject project, IProjectFacetVersion version,
            Object config, IProgressMonitor monitor) throws CoreException {
        // The config must be an IDataModel and non-null, because its user-action flag is read
        // below.
        IDataModel dataModel = (IDataModel) config;
        monitor.beginTask("Removing TypeScript Support...", //$NON-NLS-1$
                IProgressMonitor.UNKNOWN);

        // remove TypeScript projects from container
        removeTypeScriptProjects(project, monitor);

        // remove builder
        if (TypeScriptBuilder.isConfigured(project)) {
            // The edited description takes effect only when it is passed back through
            // setDescription.
            IProjectDescription description = project.getDescription();
            // Only the TypeScript builder is removed; the validation builder added at install
            // stays in place.
            ProjectUtil.removeBuilderCommand(description,
                    "com.privavik.eclipse.typescript.typeScriptBuilder"); //$NON-NLS-1$
            project.setDescription(description, null);
        }

        // put the TypeScript detection off request if needed
        if (dataModel.getBooleanProperty(ITypeScriptFacetInstallDataModelProperties.IS_USER_ACTION)) {
            ProjectScope projectScope = new ProjectScope(project);
            IEclipsePreferences prefs = projectScope
                    .getNode("com.privavik.eclipse.typescript"); //$NON-NLS-1$
            // This flag is what addFacet checks, and flushing persists it so it holds across
            // sessions; a failed flush is only logged.
            prefs.putBoolean("TS.project.no.detection", //$NON-NLS-1$
                    true);
            try {
                prefs.flush();
            } catch (BackingStoreException e) {
                TypeScriptPlugin.getDefault().log(e);
            }
        }

        // A depth-one refresh picks up changes to files directly under the project root.
        project.refreshLocal(IResource.DEPTH_ONE, monitor);
        monitor.done();
    }

    private void removeTypeScriptProjects(IProject project,
            IProgressMonitor monitor) throws CoreException {
        // Walk through all TypeScript projects from container and remove them
        ITypeScriptContainer container = TypeScriptProjectManager.getManager()
                .getContainer(project);
        // Iterates over the returned array rather than the live container while removing entries;
        // null entries are skipped.
        ITypeScriptProject[] projects = container.getProjects();
        for (ITypeScriptProject tsProject : projects) {
            if (tsProject != null) {
                container.remove(tsProject);
            }
        }
        // trigger a clean build
        project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
    }

}
