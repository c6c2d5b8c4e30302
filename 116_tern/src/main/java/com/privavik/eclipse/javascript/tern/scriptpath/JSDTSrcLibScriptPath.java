/*
 * Turns a JSDT source or library include-path entry into tern script resources. At construction
 * the entry path is resolved to one of three handlers: a single JS or HTML file, a workspace
 * container walked with a resource visitor, or a filesystem folder scanned recursively. If the
 * path exists in neither place, no handler is set and the path yields no resources. For source
 * entries, inclusion and exclusion globs are compiled into Minimatch patterns rooted at the entry
 * path; isIncluded applies them both while walking a workspace container and when isInScope tests
 * a single resource. Type, label, workspace flag and adapters are delegated to the handler when
 * there is one.
 */
package com.privavik.eclipse.javascript.tern.scriptpath;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import minimatch.Minimatch;
import minimatch.Options;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;

import tern.ITernFile;
import tern.ITernProject;
import tern.TernResourcesManager;
import tern.eclipse.ide.core.IScopeContext;
import tern.eclipse.ide.internal.core.scriptpath.EclipsePathAdapter;
import tern.scriptpath.ITernScriptPath;
import tern.scriptpath.ITernScriptResource;
import tern.scriptpath.impl.JSFileScriptPath;
import tern.scriptpath.impl.JSFileScriptResource;
import tern.scriptpath.impl.dom.DOMElementsScriptPath;

public class JSDTSrcLibScriptPath extends JSDTScriptPath {

	/**
	 * Null when the entry path is neither a workspace member nor an existing file or folder.
	 */
	private ResourceHandler handler;
	/**
	 * Both pattern arrays stay null for library entries and for source entries without patterns,
	 * which isIncluded treats as no restriction beyond the entry path prefix.
	 */
	private Minimatch[] inclusionPatterns;
	private Minimatch[] exclusionPatterns;

	public JSDTSrcLibScriptPath(ITernProject owner, IIncludePathEntry entry) {
		super(owner, entry);
		if (entry.getEntryKind() == IIncludePathEntry.CPE_SOURCE) {
			// Exclusions are built with dot matching on, so they also hit names starting with a
			// dot; inclusions are not.
			inclusionPatterns = createPatterns(entry.getInclusionPatterns(), false);
			exclusionPatterns = createPatterns(entry.getExclusionPatterns(), true);
		}
		// The workspace is tried first; only when no member exists is the path read as an OS path.
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(entry.getPath());
		if (resource != null) {
			if (resource instanceof IFile) {
				handler = new FileHandler(resource);
			} else {
				// Any workspace member that is not a file is handled as a container.
				handler = new WrkspContainer((IContainer) resource);
			}
		} else {
			File file = new File(entry.getPath().toOSString());
			if (file.isFile()) {
				handler = new FileHandler(file);
			} else if (file.isDirectory()) {
				handler = new FilesysFolder(file);
			}
		}
	}

	private Minimatch[] createPatterns(IPath[] patterns, boolean matchDot) {
		IPath root = entry.getPath().removeTrailingSeparator();
		// Returns null, not an empty array, for missing or empty input, which isIncluded relies
		// on.
		if (patterns == null || patterns.length == 0) {
			return null;
		} else {
			Minimatch[] result = new Minimatch[patterns.length];
			for (int i = 0; i < result.length; i++) {
				IPath pattern = root.append(patterns[i]);
				if (pattern.hasTrailingSeparator()) {
					pattern = pattern.append("**/*"); //$NON-NLS-1$
				} else if (pattern.segmentCount() > 0 && pattern.lastSegment().equals("*") //$NON-NLS-1$
						&& (pattern.segmentCount() == 1 || !"**".equals(pattern.segment(pattern.segmentCount() - 2)))) { //$NON-NLS-1$
					pattern = pattern.removeLastSegments(1).append("**/*"); //$NON-NLS-1$
				}
				result[i] = new Minimatch(pattern.toString(), new Options().setDot(matchDot));
			}
			return result;
		}
	}

	@Override
	public boolean isInScope(IResource resource, IScopeContext context) {
		// Only workspace-backed handlers can put a resource in scope; the resource must also be a
		// JS file or have an extension the context accepts, and must pass the patterns.
		if (isWorkspace() && (TernResourcesManager.isJSFile(resource)
				|| context.isAcceptedExtension(resource.getFileExtension())) && isIncluded(resource, resource.getType() == IResource.FOLDER)) {
			return true;
		}
		return false;
	}

	@Override
	public ScriptPathsType getType() {
		// Without a handler the path reports FOLDER.
		return handler != null ? handler.getType() : ScriptPathsType.FOLDER;
	}

	public List<ITernScriptResource> getScriptResources() {
		if (handler != null) {
			return handler.getScriptResources();
		}
		return Collections.emptyList();
	}

	@Override
	public Object getAdapter(Class adapterClass) {
		if (handler != null) {
			Object res = handler.getAdapter(adapterClass);
			if (res != null) {
				return res;
			}
		}
		return super.getAdapter(adapterClass);
	}

	@Override
	public String getLabel() {
		return handler != null ? handler.getLabel() : entry.getPath().toString();
	}

	public boolean isWorkspace() {
		return handler != null ? handler.isWorkspace() : false;
	}

	/**
	 * With inclusion patterns, the resource path without a trailing separator must match at least
	 * one of them; without them it must lie under the entry path, e.g. /p/other/a.js is rejected
	 * for entry /p/src. Any matching exclusion then rejects it.
	 */
	private boolean isIncluded(IResource res, boolean isFolder) {
		if (this.inclusionPatterns != null) {
			IPath path = res.getFullPath().removeTrailingSeparator();
			boolean included = false;
			for (Minimatch pattern : inclusionPatterns) {
				if (pattern.match(path, EclipsePathAdapter.INSTANCE, isFolder)) {
					included = true;
					break;
				}
			}
			if (!included) {
				return false;
			}
		} else {
			if (!entry.getPath().isPrefixOf(res.getFullPath())) {
				return false;
			}
		}
		// If front-matching inclusions exist and no exclusions exist, return
		// true.
		if (this.exclusionPatterns != null) {
			// Exclusions are matched on the full path without passing the folder flag.
			IPath path = res.getFullPath();
			for (Minimatch pattern : exclusionPatterns) {
				if (pattern.match(path, EclipsePathAdapter.INSTANCE)) {
					return false;
				}
			}
			// Otherwise, the path did not match any exclusion pattern and hence
			// isn't excluded
			// i.e. it is included.
			return true;
		} else {
			// No exclusion patterns so the included path isn't excluded i.e. it
			// is included.
			return true;
		}
	}

	private class WrkspContainer implements ResourceHandler {
		private IContainer container;

		public WrkspContainer(IContainer container) {
			this.container = container;
		}

		public List<ITernScriptResource> getScriptResources() {
			// A local class so the visitor can call the outer isIncluded and getOwnerProject while
			// collecting results.
			class ScriptResourceVisitor implements IResourceVisitor {

				public List<ITernScriptResource> resources = new ArrayList<ITernScriptResource>();

				public boolean visit(IResource resource) throws CoreException {
					switch (resource.getType()) {
					case IResource.FILE: {
						boolean isJSFile = TernResourcesManager.isJSFile(resource);
						if (isJSFile && isIncluded(resource, false)) {
							ITernFile file = TernResourcesManager.getTernFile(resource);
							if (file != null) {
								resources.add(new JSFileScriptResource(getOwnerProject(), file));
							}
						}
						break;
					}
					case IResource.PROJECT:
					case IResource.FOLDER: {
						// Returning the inclusion result for folders and projects prunes the walk:
						// children of a rejected container are never visited.
						return isIncluded(resource, true);
					}
					default:
					}
					// Files return false because they have no children to visit.
					return false;
				}

			}

			ScriptResourceVisitor visitor = new ScriptResourceVisitor();
			// A CoreException during the walk is logged, and the resources collected before it are
			// still returned.
			try {
				this.container.accept(visitor);
			} catch (CoreException e) {
				JSPlugin.getDefault()
						.log(new StringBuilder("Error while retrieving script resources from the folder script path ").append(this.container.getName()).toString(), e);
			}
			return visitor.resources;
		}
		
		public ScriptPathsType getType() {
			return ScriptPathsType.FOLDER;
		}

		public boolean isWorkspace() {
			return true;
		}

		public Object getAdapter(Class<?> clazz) {
			if (clazz == IContainer.class || clazz == IResource.class || clazz == IFolder.class) {
				return container;
			}
			// The project adapter is only given when the container actually is a project.
			if (clazz == IProject.class && container instanceof IProject) {
				return container;
			}
			return null;
		}

		public String getLabel() {
			StringBuilder text = new StringBuilder(container.getName()).append(" - ").append(container.getFullPath().makeRelative().toString()); //$NON-NLS-1$
			return text.toString();
		}

	}

	private class FileHandler implements ResourceHandler {
		private ITernScriptPath sp;

		/**
		 * fileObj is either a workspace resource or a java.io.File; HTML files get a DOM-elements
		 * script path and all other files a JS file script path.
		 */
		public FileHandler(Object fileObj) {
			ITernFile file = TernResourcesManager.getTernFile(fileObj);
			if (TernResourcesManager.isHTMLFile(file)) {
				sp = new DOMElementsScriptPath(ownerProject, file, null);
			} else {

				sp = new JSFileScriptPath(ownerProject, file, null);
			}
		}

		public boolean isWorkspace() {
			// Counts as workspace-backed only when the wrapped script path adapts to IFile.
			if (sp.getAdapter(IFile.class) != null) {
				return true;
			}
			return false;
		}

		public List<ITernScriptResource> getScriptResources() {
			return sp.getScriptResources();
		}

		public Object getAdapter(Class<?> clazz) {
			return sp.getAdapter(clazz);
		}

		public ScriptPathsType getType() {
			return ScriptPathsType.FILE;
		}

		public String getLabel() {
			return sp.getLabel();
		}
	}

	private class FilesysFolder implements ResourceHandler {

		private File folder;

		public FilesysFolder(File folder) {
			this.folder = folder;
		}

		public ScriptPathsType getType() {
			return ScriptPathsType.FOLDER;
		}

		public boolean isWorkspace() {
			return false;
		}

		public List<ITernScriptResource> getScriptResources() {
			List<ITernScriptResource> result = new ArrayList<ITernScriptResource>();
			scanFolder(folder, result);
			return result;
		}

		/**
		 * Recurses into every entry that is not a file and keeps only JS files; no inclusion or
		 * exclusion patterns are consulted here. A null from listFiles ends that branch without
		 * error.
		 */
		private void scanFolder(File folder, List<ITernScriptResource> result) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						if (TernResourcesManager.isJSFile(f)) {
							ITernFile file = TernResourcesManager.getTernFile(f);
							if (file != null) {
								result.add(new JSFileScriptResource(getOwnerProject(), file));
							}
						}
					} else {
						scanFolder(f, result);
					}
				}
			}
		}

		public Object getAdapter(Class<?> clazz) {
			// Only File is adapted, and it yields the scanned folder itself.
			if (clazz == File.class) {
				return folder;
			}
			return null;
		}

		public String getLabel() {
			// Label is the folder name followed by its full path, e.g. lib - /opt/js/lib.
			return new StringBuilder(folder.getName()).append(" - ").append(folder.toString()).toString(); //$NON-NLS-1$
		}
	}

	/**
	 * Shared contract for the three handler kinds, so the outer class delegates without checking
	 * which one it holds.
	 */
	private interface ResourceHandler {
		public ScriptPathsType getType();

		public String getLabel();

		public boolean isWorkspace();

		public List<ITernScriptResource> getScriptResources();

		public Object getAdapter(Class<?> clazz);
	}
}
