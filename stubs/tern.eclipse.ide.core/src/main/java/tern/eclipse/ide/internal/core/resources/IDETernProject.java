// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: the Tern project of a workspace project (its settings in the project's .tern-project).
package tern.eclipse.ide.internal.core.resources;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import tern.ITernFile;
import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.IScopeContext;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.eclipse.ide.core.resources.IDETernFile;
import tern.resources.TernProject;

public class IDETernProject extends TernProject implements IIDETernProject {
	private static final long serialVersionUID = 1L;

	private final IProject project;

	private static final java.util.Map<IProject, IDETernProject> INSTANCES = new java.util.HashMap<IProject, IDETernProject>();

	public IDETernProject(IProject project) {
		super(project.getLocation().toFile());
		this.project = project;
		synchronized (INSTANCES) {
			INSTANCES.put(project, this);
		}
	}

	/** The Tern project last made for the workspace project and not disposed, or null. */
	public static IDETernProject getTernProject(IProject project) {
		synchronized (INSTANCES) {
			return INSTANCES.get(project);
		}
	}

	public static boolean hasTernNature(IProject project) {
		return TernCorePlugin.hasTernNature(project);
	}

	/** Forgets this Tern project, so that the next request makes a new one. */
	public void dispose() {
		disposeServer();
		synchronized (INSTANCES) {
			INSTANCES.remove(project, this);
		}
	}

	@Override
	public String getName() {
		return project.getName();
	}

	/** A copy of the project's parse options; commit writes them into .tern-project (none: the member is dropped). */
	@Override
	public tern.eclipse.ide.core.IWorkingCopy getWorkingCopy() {
		com.eclipsesource.json.JsonObject current = getParseOptions();
		final com.eclipsesource.json.JsonObject copy = current != null ? com.eclipsesource.json.JsonObject.readFrom(current.toString())
				: null;
		return new tern.eclipse.ide.core.IWorkingCopy() {
			private com.eclipsesource.json.JsonObject parseOptions = copy;

			public com.eclipsesource.json.JsonObject getParseOptions() {
				return parseOptions;
			}

			public void setParseOptions(com.eclipsesource.json.JsonObject options) {
				parseOptions = options;
			}

			public void commit() throws IOException {
				if (parseOptions == null) {
					remove("parseOptions");
				} else {
					set("parseOptions", parseOptions);
				}
				save();
				try {
					project.getFile(TERN_PROJECT).refreshLocal(IResource.DEPTH_ZERO, null);
				} catch (CoreException e) {
					// the file is written; the workspace sees it at its next refresh
				}
			}
		};
	}

	@Override
	public tern.repository.ITernRepository getRepository() {
		return tern.eclipse.ide.internal.core.TernRepositoryManager.getManager().getRepository(null);
	}

	/** Tells its listeners that a Tern project's modules were changed (fired by who changes them, once saved). */
	public static class TernModuleModifyBroadCastMonitor {

		private static final java.util.List<IBroadCastListener> LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<IBroadCastListener>();

		public static void addListener(IBroadCastListener listener) {
			if (!LISTENERS.contains(listener)) {
				LISTENERS.add(listener);
			}
		}

		public static void removeListener(IBroadCastListener listener) {
			LISTENERS.remove(listener);
		}

		public static void fireEvent() {
			for (IBroadCastListener listener : LISTENERS) {
				listener.handleEvent();
			}
		}
	}

	/** Writes .tern-project and refreshes it in the workspace. */
	@Override
	public void save() throws IOException {
		super.save();
		try {
			project.getFile(TERN_PROJECT).refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void loadSettings() throws CoreException {
		try {
			load();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, TernCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	public IProject getProject() {
		return project;
	}

	public boolean isInScope(IResource resource, IScopeContext context) {
		return resource.getType() == IResource.FILE && project.equals(resource.getProject())
				&& (context == null || context.isAccepted(resource.getFileExtension()));
	}

	@Override
	public ITernFile getFile(Object fileObject) {
		if (fileObject instanceof IFile) {
			return new IDETernFile((IFile) fileObject);
		}
		if (fileObject instanceof String) {
			IResource member = project.findMember((String) fileObject);
			if (member instanceof IFile) {
				return new IDETernFile((IFile) member);
			}
		}
		return super.getFile(fileObject);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IProject.class || adapter == IResource.class) {
			return project;
		}
		return super.getAdapter(adapter);
	}
}
