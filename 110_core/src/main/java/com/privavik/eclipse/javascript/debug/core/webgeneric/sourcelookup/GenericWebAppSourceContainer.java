/*
 * Maps requested URLs to workspace resources by stripping a URL prefix and resolving the rest
 * under a root folder. The constructor derives both values. A deployed file gives its parent
 * folder and the initial URL minus the file name. A deployed folder gives itself and the initial
 * URL unchanged. A lookup whose remainder is empty resolves to the initial file or to an index
 * file.
 */
package com.privavik.eclipse.javascript.debug.core.webgeneric.sourcelookup;

import com.privavik.eclipse.core.PlatformCommonCore;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;

public class GenericWebAppSourceContainer extends AbstractSourceContainer {

	private static final String INDEX_FILE_PREFFIX = "index.";
	public static final String TYPE_ID = "com.privavik.eclipse.javascript.core.containerType.simpleFileUrl";
	private static final String[] KNOWN_INDEX_FILES = { "index.html", "index.htm" };

	private IContainer rootFolder;
	private IResource initialResource;
	private String urlPrefix;

	public GenericWebAppSourceContainer(String initialUrl,
			IResource deployedResource) {
		try {
			// Returning here leaves urlPrefix null, so findSourceElements always answers EMPTY for
			// this container.
			if (!deployedResource.exists())
				return;
			if (deployedResource instanceof IFile) {
				initialResource = deployedResource;
				String lastSegment = deployedResource.getName();
				rootFolder = deployedResource.getParent();
				if (initialUrl.endsWith(lastSegment))
					urlPrefix = initialUrl.substring(0,
							initialUrl.length() - lastSegment.length());
				else
					urlPrefix = initialUrl;

				// decode the path part that follows the scheme and host
				int index = urlPrefix.indexOf('/', 8);
				if (index > 0) {
					try {
						urlPrefix = urlPrefix.substring(0, index)
								+ URIUtil.decode(urlPrefix.substring(index));
					} catch (URIException e) {
						PlatformCommonCore.getDefault().log(e);
					}
				}

			} else if (deployedResource instanceof IContainer) {
				rootFolder = (IContainer) deployedResource;
				urlPrefix = initialUrl;
			}
		} catch (IllegalArgumentException iae) {
			return;
		}
	}

	@Override
	public Object[] findSourceElements(String name) throws CoreException {
		// Names outside the prefix return EMPTY, so the next container in the lookup order can try
		// them.
		if (urlPrefix != null && name.startsWith(urlPrefix)) {
			name = name.substring(urlPrefix.length(), name.length());
			// An empty remainder means the request was for the prefix itself, such as a site root.
			if (name.isEmpty()) {
				if (initialResource != null) {
					return new Object[] { initialResource };
				} else {
					// index.html is tried before index.htm, and both before any other index.*
					// file.
					for (String filename : KNOWN_INDEX_FILES) {
						IResource member = rootFolder
								.findMember(filename);
						if (member != null && member.exists()
								&& member instanceof IFile) {
							return new Object[] { member };
						}
					}
					// The first matching member in the order members() returns is chosen.
					for (IResource member : rootFolder.members()) {
						if (member != null && member.exists()
								&& member instanceof IFile 
								&& member.getName().startsWith(INDEX_FILE_PREFFIX)) {
							return new Object[] { member };
						}
					}
				}
			} else {
				// The remainder is treated as a path relative to the root folder, for example
				// "js/app.js".
				IResource res = rootFolder.findMember(name);
				if (res != null && res.exists()) {
					return new Object[] { res };
				}
			}
		}
		return EMPTY;
	}

	@Override
	public String getName() {
		return urlPrefix + " -> " + rootFolder.getFullPath().toString();
	}

	@Override
	public ISourceContainerType getType() {
		return getSourceContainerType(TYPE_ID);
	}
}
