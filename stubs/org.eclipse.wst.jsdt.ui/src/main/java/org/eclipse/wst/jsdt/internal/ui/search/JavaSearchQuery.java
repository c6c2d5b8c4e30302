// Stand-in for the JavaScript development tools' search (org.eclipse.wst.jsdt.ui), which no registry serves.
// The script search engine is not rebuilt: the query only holds its specification.
package org.eclipse.wst.jsdt.internal.ui.search;

import org.eclipse.wst.jsdt.ui.search.QuerySpecification;

public class JavaSearchQuery implements org.eclipse.search.ui.ISearchQuery {

	private final QuerySpecification specification;

	public JavaSearchQuery(QuerySpecification specification) {
		this.specification = specification;
	}

	private JavaSearchResult result;

	/** The script search engine is not rebuilt: the plain query finds no match. */
	public org.eclipse.core.runtime.IStatus run(org.eclipse.core.runtime.IProgressMonitor monitor) {
		return org.eclipse.core.runtime.Status.OK_STATUS;
	}

	public String getLabel() {
		return "JavaScript Search";
	}

	public boolean canRerun() {
		return true;
	}

	public boolean canRunInBackground() {
		return true;
	}

	public org.eclipse.search.ui.ISearchResult getSearchResult() {
		if (result == null) {
			result = new JavaSearchResult(this);
		}
		return result;
	}
}
