package com.privavik.eclipse.javascript.jee.core.sourcelookup;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.componentcore.resources.IVirtualResource;

/**
 * Maps URL prefix to a {@link IVirtualFolder}. 
 * 
 */
public class VirtualFolderJSSourceContainer extends AbstractSourceContainer {

	/** An id of this type of containers */
	public static final String TYPE_ID = "com.privavik.eclipse.javascript.jee.core.containerType.virtualFolder";
	
	/** A Prefix that is stripped from the beginning of URLs and that maps to the associated {@link IVirtualFolder}. */
	private String urlPrefix;
	
	/** A URL prefix starting from the root of the host, i.e. with base path stripped */
	private String hostPath;
	
	/** The {@link IVirtualFolder} associated with the {@link #urlPrefix}. It is always a root folder. */
	private IVirtualFolder rootFolder;
	
	private WebProjectModuleJSSourceContainer webProjectModule;
	
	private Collection<String> startingPageNames;

	/**
	 * Maps given URL Prefix to a {@link IVirtualFolder} obtained from the given Web module source container. 
	 */
	public VirtualFolderJSSourceContainer(String urlPrefix, WebProjectModuleJSSourceContainer webProjectModule) {
		this.urlPrefix = urlPrefix;
		hostPath = urlPrefix.substring(urlPrefix.indexOf('/', "https://".length()));
		this.rootFolder = webProjectModule.getRootResourcesFolder();
		this.webProjectModule = webProjectModule;
	}

	/**
	 * A name starting with "/" is a host-relative path and is cut by hostPath; any other matching
	 * name is a full URL and is cut by urlPrefix.
	 */
	@Override
	public Object[] findSourceElements(String name) throws CoreException {
		// we are matching/resolving name if given URL has URL prefix plus optional URL path of file stored in virtual folder
		// note: normally the URL prefixes are populated in a way that only one contains the actual URL of a resource, but this may change
		//		 in the future
		if (name.startsWith(urlPrefix) || name.startsWith(hostPath)) {
			// extract the rest of the URL from name and look up actual resources
			if (name.startsWith("/")) 
				name = name.substring(hostPath.length());
			else 
				name = name.substring(urlPrefix.length());

			// name.isEmpty() -> we need to return known start page of virtual folder
			IVirtualResource res = locateResource(name);

			int questionMarkLast;
			// On a miss, everything from the last '?' is dropped and the lookup retried. Example:
			// "js/app.js?v=2" becomes "js/app.js".
			if (res == null && (questionMarkLast = name.lastIndexOf('?')) >= 0) {
				name = name.substring(0, questionMarkLast);
				res = locateResource(name);
			}

			if (res != null) {
				// collect the existing files backing the matched resource
				final List<Object> result = new ArrayList<>();
				// Without duplicate lookup only the first existing file is returned; resources
				// that are not files or do not exist are skipped.
				final boolean dups = isFindDuplicates();
				for (final IResource resource : res.getUnderlyingResources()) {
					// TODO - IVirtualFile decorator 
					if (resource instanceof IFile && resource.exists()) {
						result.add(resource);
						if (!dups)
							break;
					}
				}
				return result.toArray();
			}
		}
		
		// no match
		return EMPTY;
	}

	private IVirtualResource locateResource(String name) {
		// name.isEmpty() -> we need to return known start page of virtual folder
		if (name.isEmpty()) {
			// For an empty name, the module's starting page names are fetched once and cached; the
			// first page found in the root folder wins.
			if (startingPageNames == null)
				startingPageNames = webProjectModule.getStartingPageNames();
				
			for (String pageName : startingPageNames) {
				IVirtualResource res = rootFolder.findMember(pageName);
				if (res != null)
					return res;
			}
			return null;
		} else {
			return rootFolder.findMember(name);
		}
	}

	@Override
	public String getName() {
		return MessageFormat.format("{0} -> {1}", urlPrefix, rootFolder.getRuntimePath().makeAbsolute().addTrailingSeparator().toString());
	}

	@Override
	public ISourceContainerType getType() {
		return getSourceContainerType(TYPE_ID);
	}

}
