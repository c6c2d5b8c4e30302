// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: the plug-in's activator: the Tern nature and the Tern projects of the workspace.
package tern.eclipse.ide.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

import tern.TernResourcesManager;
import tern.eclipse.ide.internal.core.resources.IDEResourcesManager;

public class TernCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "tern.eclipse.ide.core"; //$NON-NLS-1$
	public static final String TERN_NATURE_ID = PLUGIN_ID + ".ternnature"; //$NON-NLS-1$

	private static TernCorePlugin plugin;
	static {
		TernResourcesManager.setDelegate(new IDEResourcesManager());
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static TernCorePlugin getDefault() {
		return plugin;
	}

	/** Whether the project is open and has the Tern nature. */
	public static boolean hasTernNature(IProject project) {
		try {
			return project.isAccessible() && project.hasNature(TERN_NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	/** The Tern project of a workspace project with the Tern nature (through the resources manager), or null. */
	public static IIDETernProject getTernProject(IProject project) throws CoreException {
		return (IIDETernProject) tern.TernResourcesManager.getTernProject(project);
	}

	public static tern.eclipse.ide.internal.core.TernRepositoryManager getTernRepositoryManager() {
		return tern.eclipse.ide.internal.core.TernRepositoryManager.getManager();
	}

	/**
	 * The Tern project of a workspace project, loaded from its .tern-project once (again when force is set).
	 */
	public static IIDETernProject getTernProject(IProject project, boolean force) throws CoreException {
		return IDEResourcesManager.getIDETernProject(project, force);
	}
}
