package com.privavik.eclipse.typescript;

import com.privavik.eclipse.typescript.project.ITypeScriptContainer;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.services.language.IValidationConstants;
import com.privavik.eclipse.typescript.services.language.LanguageEndpoint;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The TypeScript project builder: tells the builder's language endpoint of the project's
 * TypeScript projects; a clean removes the TypeScript problem markers.
 */
public final class TypeScriptBuilder extends IncrementalProjectBuilder {

    public static final String ID = MigartionUtil.BUILDER_ID;

    /** The markers of one file, as attribute maps. */
    public static final class FileMarkersInfo {
        public List<Map<String, Object>> markers;
    }

    public static boolean isConfigured(IProject project) throws CoreException {
        for (ICommand command : project.getDescription().getBuildSpec()) {
            if (ID.equals(command.getBuilderName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
        ITypeScriptContainer container = TypeScriptProjectManager.getManager().getContainer(getProject());
        if (container != null) {
            LanguageEndpoint endpoint = TypeScriptPlugin.getDefault().getBuilderLanguageEndpoint();
            for (ITypeScriptProject project : container.getProjects()) {
                project.initializeIfNecessary(endpoint);
            }
        }
        return null;
    }

    @Override
    protected void clean(IProgressMonitor monitor) throws CoreException {
        for (String type : IValidationConstants.VAL_MARKER_TYPE) {
            getProject().deleteMarkers(type, true, IResource.DEPTH_INFINITE);
        }
    }
}
