package com.privavik.javascript.debug.sourcelookup;

import com.privavik.javascript.debug.model.JSScript;
import com.privavik.javascript.debug.model.JSStackFrame;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/**
 * Source locator of JavaScript debug launches: a script, or a stack frame through its script, is
 * found by its URL. A file: URL gives the workspace files at that location; other URLs go to the
 * launch's source containers by the URL's path.
 */
public class JSSourceLocator extends AbstractSourceLookupDirector {

	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[] { new JSSourceLookupParticipant() });
	}

	static String urlOf(Object object) {
		if (object instanceof JSScript)
			return ((JSScript) object).getURL();
		if (object instanceof JSStackFrame)
			return ((JSStackFrame) object).getURL();
		return null;
	}

	static class JSSourceLookupParticipant extends AbstractSourceLookupParticipant {

		public Object[] findSourceElements(Object object) throws CoreException {
			String url = urlOf(object);
			if (url != null && url.startsWith("file:")) { //$NON-NLS-1$
				try {
					IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(new URI(url));
					if (files.length > 0)
						return files;
				} catch (URISyntaxException e) {
					// not a URI the workspace knows: look it up by name below
				}
			}
			return super.findSourceElements(object);
		}

		/** The path of the script's URL, e.g. "/app/scripts/main.js" for "http://host/app/scripts/main.js?v=2". */
		public String getSourceName(Object object) throws CoreException {
			String url = urlOf(object);
			if (url == null)
				return null;
			try {
				String path = new URI(url).getPath();
				return path == null ? url : path;
			} catch (URISyntaxException e) {
				return url;
			}
		}
	}
}
