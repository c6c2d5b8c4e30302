/*
 * Supplies JavaScript source lookup for a JEE web project as a composite of one
 * VirtualFolderJSSourceContainer per URL prefix, each built with this object as its parent.
 * createSourceContainers() fills a list through the overridable list variant and converts it to an
 * array, while needsUpdate reports false. getStartingPageNames reads welcome files from the
 * deployment descriptor, handling both the newer and the older descriptor models, then appends
 * fixed defaults. getRootResourcesFolder resolves META-INF/resources under the project's root
 * folder.
 */
package com.privavik.eclipse.javascript.jee.core.sourcelookup;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.server.core.debug.UpdatableCompositeSourceContainer;
import com.privavik.eclipse.j2eedt.core.IJEEModelRunnable;
import com.privavik.eclipse.j2eedt.core.IJEEProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.jst.j2ee.common.J2EEEObject;
import org.eclipse.jst.j2ee.webapplication.WebApp;
import org.eclipse.jst.javaee.core.JavaEEObject;
import org.eclipse.jst.javaee.web.IWebCommon;
import org.eclipse.jst.javaee.web.WelcomeFileList;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;

@SuppressWarnings("restriction")
public class WebProjectModuleJSSourceContainer extends
		UpdatableCompositeSourceContainer {

	public static final String TYPE_ID = "com.privavik.eclipse.javascript.jee.core.containerType.webProjectModule"; //$NON-NLS-1$

	protected final IJEEProject project;
	protected final String[] urlPrefixes;

	public WebProjectModuleJSSourceContainer(IJEEProject project,
			String[] urlPrefixes) {
		// Checked only when assertions are enabled at runtime.
		assert project != null && urlPrefixes != null; // nullcheck

		this.project = project;
		this.urlPrefixes = urlPrefixes;
	}

	public String getName() {
		return project.getName();
	}

	public ISourceContainerType getType() {
		return getSourceContainerType(TYPE_ID);
	}

	public Collection<String> getStartingPageNames() {
		// Insertion-ordered set: descriptor welcome files keep their declared order ahead of the
		// defaults, and a default already listed, such as index.jsp, stays at its descriptor
		// position without repeating.
		final Collection<String> res = new LinkedHashSet<String>();

		// see if we find anything in the DD
		try {
			// The callbacks fill res, which they capture from this method; readDD decides which
			// model callback receives the descriptor.
			project.readDD(new IJEEModelRunnable() {

				@Override
				public void processJEEModel(JavaEEObject modelObject) {
					if(!(modelObject instanceof IWebCommon)) {
						return;
					}
					
					final IWebCommon web = (IWebCommon) modelObject;
					for (WelcomeFileList wfl : web.getWelcomeFileLists()) {
						res.addAll(wfl.getWelcomeFiles());
					}
				}
				

				@Override
				public void processJ2EEModel(J2EEEObject modelObject) {
					if(!(modelObject instanceof WebApp)) {
						return;
					}
					
					final WebApp web = (WebApp) modelObject;
					final org.eclipse.jst.j2ee.webapplication.WelcomeFileList list = web
							.getFileList();
					// descriptor without a welcome-file-list
					if (list == null) {
						return;
					}
					// getFile yields untyped elements, so only WelcomeFile entries are taken.
					for (Object o : list.getFile()) {
						if (o instanceof org.eclipse.jst.j2ee.webapplication.WelcomeFile) {
							org.eclipse.jst.j2ee.webapplication.WelcomeFile wf = (org.eclipse.jst.j2ee.webapplication.WelcomeFile) o;
							res.add(wf.getWelcomeFile());
						}
					}
				}
			});
		} catch (PrivavikCoreException e) {
			// A descriptor read failure is logged, not thrown, so the defaults are still returned.
			e.log();
		}

		// return default values
		res.add("index.html"); //$NON-NLS-1$
		res.add("index.htm"); //$NON-NLS-1$
		res.add("index.jsp"); //$NON-NLS-1$
		res.add("default.html"); //$NON-NLS-1$
		res.add("default.htm"); //$NON-NLS-1$
		res.add("default.jsp"); //$NON-NLS-1$
		return res;
	}

	protected void createSourceContainers(List<ISourceContainer> list)
			throws CoreException {
		for (String prefix : urlPrefixes) {
			// One child per prefix, in array order; an empty prefix array gives a composite with
			// no children.
			list.add(new VirtualFolderJSSourceContainer(prefix, this));
		}
	}

	protected IVirtualFolder getRootResourcesFolder() {
		return project.getRootFolder().getFolder("META-INF/resources"); //$NON-NLS-1$
	}

	@Override
	protected boolean needsUpdate() {
		return false;
	}

	@Override
	protected ISourceContainer[] createSourceContainers() throws CoreException {
		final List<ISourceContainer> result = new ArrayList<ISourceContainer>();
		createSourceContainers(result);
		// The array is sized to the list, so toArray fills it directly.
		return result.toArray(new ISourceContainer[result.size()]);
	}

}
