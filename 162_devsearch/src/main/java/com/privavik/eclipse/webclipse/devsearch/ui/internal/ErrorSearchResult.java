/*
 * Represents a failure as a single help-search result row: the label carries the error message,
 * the description carries the details, and any throwable passed in is logged at ERROR severity
 * when the row is built. The row has no href or category and scores zero, and its id "error" is
 * the one StackOverflowSearch.open accepts.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.internal;

import com.privavik.eclipse.webclipse.devsearch.ui.DevSearchPlugin;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.IHelpResource;
import org.eclipse.help.search.ISearchEngineResult2;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class ErrorSearchResult implements ISearchEngineResult2 {

	private String error;
	private String descr;

	public ErrorSearchResult(Throwable ex) {
		this(ex.getLocalizedMessage(), "See error log for details", ex);
	}
	
	public ErrorSearchResult(String error) {
		this(error,null,null);
	}
	
	public ErrorSearchResult(String error, String details) {
		this(error, details, null);
	}

	/**
	 * All the other constructors end up here, and logging happens only when a throwable is passed,
	 * so the string-only constructors just build the row.
	 */
	public ErrorSearchResult(String error, String details, Throwable ex) {
		this.error = error;
		this.descr = details;
		if (ex != null) {
			DevSearchPlugin.getDefault().getLog().log(new Status(Status.ERROR, "com.privavik.eclipse.webclipse.devsearch", error, ex));
		}
	}

	@Override
	public String getLabel() {
		return error;
	}

	@Override
	public String getDescription() {
		return descr;
	}

	@Override
	public IHelpResource getCategory() {
		return null;
	}

	@Override
	public String getHref() {
		return null;
	}

	@Override
	public float getScore() {
		return 0;
	}

	@Override
	public boolean getForceExternalWindow() {
		return true;
	}

	@Override
	public String toAbsoluteHref(String href, boolean frames) {
		return null;
	}

	@Override
	public String getId() {
		return "error";
	}

	@Override
	public URL getIconURL() {
		// Borrows the workbench error icon from the org.eclipse.ui bundle; if that bundle is not
		// installed, or FileLocator cannot find the path, null is returned.
		String relativePath = "icons/full/obj16/error_tsk.gif";
		String bundleId = "org.eclipse.ui";
		Bundle bundle = Platform.getBundle(bundleId);
		if (bundle == null) {
			return null;
		}
		return FileLocator.find(bundle, new Path(relativePath), null);
	}

	@Override
	public boolean canOpen() {
		return true;
	}

}
