/*
 * Base class for tern script paths backed by a JSDT include-path entry, holding the owner tern
 * project and that entry. Identity is the pair of owner project and entry: equals compares the
 * entry objects while hashCode uses the entry's path string, so equal entries must share a path
 * for hashing to stay consistent. Defaults mark the path as external and exported. Static helpers
 * translate entry kinds to and from the short text codes that getPath puts in front of the path.
 */
package com.privavik.eclipse.javascript.tern.scriptpath;

import org.eclipse.core.resources.IResource;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;

import tern.ITernProject;
import tern.eclipse.ide.core.IScopeContext;
import tern.scriptpath.ITernScriptPath;

public abstract class JSDTScriptPath implements ITernScriptPath {

	protected final ITernProject ownerProject;
	protected final IIncludePathEntry entry;

	public JSDTScriptPath(ITernProject owner, IIncludePathEntry entry) {
		this.ownerProject = owner;
		this.entry = entry;
	}

	public ScriptPathsType getType() {
		return ScriptPathsType.FOLDER;
	}

	public ITernProject getOwnerProject() {
		return ownerProject;
	}

	public abstract boolean isInScope(IResource resource, IScopeContext context);

	public boolean isExternal() {
		return true;
	}
	
	public boolean isExported() {
		return true;
	}

	public String getExternalLabel() {
		return "JSDT"; //$NON-NLS-1$
	}

	/**
	 * Produces kind:path, e.g. a library entry at /p/lib gives lib:/p/lib.
	 */
	public String getPath() {
		return new StringBuilder(kindToString(entry.getEntryKind())).append(":").append(entry.getPath()).toString(); //$NON-NLS-1$
	}

	@Override
	public Object getAdapter(Class adapterClass) {
		// Only the include-path entry is adapted here; subclasses check their own adapters first
		// and fall back to this.
		if (adapterClass == IIncludePathEntry.class) {
			return entry;
		}
		return null;
	}

	@Override
	public int hashCode() {
		// Multiplying by 31 mixes the owner's hash with the path's hash so that different pairs
		// rarely collide.
		return ownerProject.hashCode() * 31 + entry.getPath().toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof JSDTScriptPath) {
			JSDTScriptPath sp = (JSDTScriptPath) obj;
			if (ownerProject.equals(sp.ownerProject) && entry.equals(sp.entry)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Case-insensitive, so PRJ and prj both give CPE_PROJECT; any unrecognised code yields -1.
	 */
	static int kindFromString(String kindStr) {
		if (kindStr.equalsIgnoreCase("prj")) { //$NON-NLS-1$
			return IIncludePathEntry.CPE_PROJECT;
		}
		if (kindStr.equalsIgnoreCase("var")) { //$NON-NLS-1$
			return IIncludePathEntry.CPE_VARIABLE;
		}
		if (kindStr.equalsIgnoreCase("con")) { //$NON-NLS-1$
			return IIncludePathEntry.CPE_CONTAINER;
		}
		if (kindStr.equalsIgnoreCase("src")) { //$NON-NLS-1$
			return IIncludePathEntry.CPE_SOURCE;
		}
		if (kindStr.equalsIgnoreCase("lib")) { //$NON-NLS-1$
			return IIncludePathEntry.CPE_LIBRARY;
		}
		return -1;
	}

	static String kindToString(int kind) {
		switch (kind) {
		case IIncludePathEntry.CPE_PROJECT:
			return "src"; //$NON-NLS-1$
		case IIncludePathEntry.CPE_LIBRARY:
			return "lib"; //$NON-NLS-1$
		case IIncludePathEntry.CPE_SOURCE:
			return "src"; //$NON-NLS-1$
		case IIncludePathEntry.CPE_VARIABLE:
			return "var"; //$NON-NLS-1$
		case IIncludePathEntry.CPE_CONTAINER:
			return "con"; //$NON-NLS-1$
		// Any kind outside the five JSDT constants is labelled unknown instead of throwing.
		default:
			return "unknown"; //$NON-NLS-1$
		}
	}

}
