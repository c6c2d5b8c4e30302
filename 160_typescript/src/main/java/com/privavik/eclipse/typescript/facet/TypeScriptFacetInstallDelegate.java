/*
 * Runs when the TypeScript facet is installed, reading its choices from the data model passed as
 * config. It first initializes the project's TypeScript container. When the container holds no
 * TypeScript projects and generation is requested, it builds compiler options from the model and
 * writes tsconfig.json at the project root. Builders are then added unless the TypeScript builder
 * is already configured. For user-initiated installs it finally clears the no-detection preference
 * that a user-initiated uninstall leaves behind.
 */
package com.privavik.eclipse.typescript.facet;

import com.privavik.eclipse.core.util.ProjectUtil;
import com.privavik.eclipse.typescript.TypeScriptBuilder;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.config.CompilerOptions;
import com.privavik.eclipse.typescript.config.ModuleKind;
import com.privavik.eclipse.typescript.config.ModuleResolutionKind;
import com.privavik.eclipse.typescript.config.ScriptTarget;
import com.privavik.eclipse.typescript.config.TypeScriptConfig;
import com.privavik.eclipse.typescript.project.ITypeScriptContainer;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.osgi.service.prefs.BackingStoreException;

public class TypeScriptFacetInstallDelegate implements IDelegate,
        ITypeScriptFacetInstallDataModelProperties {

    public void execute(IProject project, IProjectFacetVersion version, Object config,
            IProgressMonitor monitor) throws CoreException {
        // The work size of -1 equals IProgressMonitor.UNKNOWN, so progress is shown as
        // indeterminate.
        monitor.beginTask("Adding TypeScript Support...", -1); //$NON-NLS-1$
        
        // initialize the TypeScript container
        ITypeScriptContainer container = TypeScriptProjectManager.getManager()
                .getContainer(project);
        // Initialized before the hasProjects check below, which reads the container's state.
        container.initialize();

        // create TypeScript configuration if needed
        TypeScriptVersion tsVersion = TypeScriptVersion.getNewestVersion();
        // The config must be an IDataModel; any other object fails here with a ClassCastException.
        IDataModel model = (IDataModel) config;
        // If the container already holds TypeScript projects, no file is written, even when
        // GENERATE_TSCONFIG is true.
        if (!container.hasProjects() && model
                .getBooleanProperty(GENERATE_TSCONFIG)) {
            TypeScriptConfig tsConfig = new TypeScriptConfig();
            CompilerOptions compilerOptions = new CompilerOptions();

            // compiler options
            compilerOptions.setTarget(ScriptTarget
                    .byName(model.getStringProperty(TARGET), tsVersion)
                    .getValue());
            compilerOptions.setModule(ModuleKind
                    .byName(model.getStringProperty(MODULE)).getValue());
            compilerOptions.setModuleResolution(ModuleResolutionKind
                    .byName(model.getStringProperty(MODULE_RESOLUTION))
                    .getValue());
            compilerOptions
                    .setStrict(model.getBooleanProperty(STRICT_TYPE_CHECKING));

            tsConfig.setCompilerOptions(compilerOptions);
            tsConfig.setCompileOnSave(
                    model.getBooleanProperty(COMPILE_ON_SAVE));

            // Written at the project root, next to the project's other top-level files.
            IFile tsConfigFile = project
                    .getFile("tsconfig.json"); //$NON-NLS-1$
            tsConfig.store(tsConfigFile, tsVersion, monitor);
        }

        // Both builders are added only when the TypeScript builder is absent; the validation
        // builder is added first.
        if (!TypeScriptBuilder.isConfigured(project)) {
            // add builders
            ProjectUtil.addBuilderCommandIfNeeded(project,
                    "org.eclipse.wst.validation.validationbuilder"); //$NON-NLS-1$
            ProjectUtil.addBuilderCommandIfNeeded(project,
                    "com.privavik.eclipse.typescript.typeScriptBuilder"); //$NON-NLS-1$
        }
        
        // remove the TypeScript detection request if user is trying to install
        if (model.getBooleanProperty(IS_USER_ACTION)) {
            ProjectScope projectScope = new ProjectScope(project);
            IEclipsePreferences prefs = projectScope
                    .getNode("com.privavik.eclipse.typescript"); //$NON-NLS-1$
            prefs.remove("TS.project.no.detection"); //$NON-NLS-1$
            try {
                prefs.flush();
            } catch (BackingStoreException e) {
                TypeScriptPlugin.getDefault().log(e);
            }
        }

        monitor.done();
    }
}
