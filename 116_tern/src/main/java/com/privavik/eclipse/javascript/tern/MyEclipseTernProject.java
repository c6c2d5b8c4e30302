/*
 * Tern project whose script paths come from the JSDT include path. The constructor obtains the
 * JSDT project, points at the .settings/.jsdtscope file and schedules a system job that adds the
 * validation builder if it is needed. getScriptPaths and isInScope both rebuild the path list
 * lazily whenever that file's modification stamp differs from the stamp last seen. Edits to the
 * include path therefore take effect on the next call.
 */
package com.privavik.eclipse.javascript.tern;

import com.privavik.eclipse.core.util.ProjectUtil;
import com.privavik.eclipse.javascript.tern.scriptpath.JSDTContainerScriptPath;
import com.privavik.eclipse.javascript.tern.scriptpath.JSDTProjectScriptPath;
import com.privavik.eclipse.javascript.tern.scriptpath.JSDTScriptPath;
import com.privavik.eclipse.javascript.tern.scriptpath.JSDTSrcLibScriptPath;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.jsdt.core.IIncludePathAttribute;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.JavaScriptCore;

import tern.ContentScope;
import tern.eclipse.ide.core.IScopeContext;
import tern.eclipse.ide.internal.core.preferences.TernCorePreferencesSupport;
import tern.eclipse.ide.internal.core.resources.IDETernProject;
import tern.scriptpath.ITernScriptPath;

/**
 * MyEclipse Tern project wrapper.
 * 
 */
@SuppressWarnings("restriction")
public class MyEclipseTernProject extends IDETernProject {

	private final static long serialVersionUID = 1L;

	/**
	 * Stamp of the scope file at the last rebuild. It starts at 0, so the first call compares the
	 * file's stamp against 0.
	 */
	private long scriptPathModStamp;
	/**
	 * volatile because refreshScriptPathIfNeeded publishes a new list here while readers iterate
	 * whichever list they obtained, without locking.
	 */
	private volatile List<ITernScriptPath> scriptPaths= new ArrayList<ITernScriptPath>();
	private IJavaScriptProject jsProject;
	private IFile scriptPathFile;

	MyEclipseTernProject(IProject project) throws CoreException {
		super(project);
		jsProject= JavaScriptCore.create(project);
		// include path settings of the JSDT project
		scriptPathFile= project.getFile(".settings/.jsdtscope");

		// check validation builder and add it if needed
		new Job("Add Validation builder if needed") {
		
			{
				setSystem(true);
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					ProjectUtil.addBuilderCommandIfNeeded(getProject(), "org.eclipse.wst.validation.validationbuilder");
				} catch (Exception ex) {
					JSPlugin.getDefault().log(ex);
				}
				
				return Status.OK_STATUS;
			}
			
		}.schedule();
		
	}

	@Override
	public List<ITernScriptPath> getScriptPaths() {
		refreshScriptPathIfNeeded();
		return scriptPaths;
	}

	/**
	 * True when any JSDT-backed script path reports the resource as in scope. Other kinds of path
	 * are not consulted.
	 */
	public boolean isInScope(IResource resource, IScopeContext context) {
		refreshScriptPathIfNeeded();
		for (ITernScriptPath path : scriptPaths) {
			if (path instanceof JSDTScriptPath) {
				if (((JSDTScriptPath) path).isInScope(resource, context))
					return true;
			}
		}

		return false;
	}
	
	public ContentScope getScope() {
		return TernCorePreferencesSupport.getInstance().getContentScope(getProject());
	}

	/**
	 * synchronized so that concurrent callers do not rebuild in parallel. The new list is built
	 * separately and swapped in whole, so readers never see a partly filled list. A missing scope
	 * file yields an empty list. Errors while reading the include path are logged and the partial
	 * list is still installed, with the stamp updated so no rebuild happens until the file changes
	 * again.
	 */
	private synchronized void refreshScriptPathIfNeeded() {
		if (scriptPathFile.getModificationStamp() == scriptPathModStamp)
			return;

		List<ITernScriptPath> scriptPaths= new ArrayList<ITernScriptPath>();

		if (scriptPathFile.exists()) {
			try {
				for (IIncludePathEntry entry : jsProject.getRawIncludepath()) {
					if (!isHidden(entry)) {
						// Source and library entries share one path type, variable entries add
						// nothing, and unknown kinds are logged.
						switch (entry.getEntryKind()) {
						case IIncludePathEntry.CPE_LIBRARY:
						case IIncludePathEntry.CPE_SOURCE:
							scriptPaths.add(new JSDTSrcLibScriptPath(this, entry));
							break;
						case IIncludePathEntry.CPE_PROJECT:
							try {
								scriptPaths.add(new JSDTProjectScriptPath(this, entry));
							} catch (CoreException ex) {
								// unresolved project entries are skipped
							}
							break;

						case IIncludePathEntry.CPE_VARIABLE:
							// do nothing
							break;
						case IIncludePathEntry.CPE_CONTAINER:
							scriptPaths.add(new JSDTContainerScriptPath(this, jsProject, entry));
							break;
						default:
							JSPlugin.getDefault().log(
									"Unknown entry kind {0} for entry {1}",
									new String[] { Integer.toString(entry.getEntryKind()), entry.toString() });
						}
					}
				}
			} catch (Exception ex) {
				JSPlugin.getDefault().log(ex);
			}
		}
		
		this.scriptPaths= scriptPaths;
		scriptPathModStamp= scriptPathFile.getModificationStamp();
	}

	/**
	 * An entry carrying an extra attribute named hide with the value true is left out of the
	 * script paths.
	 */
	private boolean isHidden(IIncludePathEntry entry) {
		IIncludePathAttribute[] attrs= entry.getExtraAttributes();
		if (attrs != null) {
			for (IIncludePathAttribute ia : attrs) {
				if ("hide".equals(ia.getName()) && "true".equals(ia.getValue())) {
					return true;
				}
			}
			
			return false;
		} else {
			return false;
		}
	}

}
