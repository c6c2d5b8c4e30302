// Stand-in for the JavaScript development tools' search (org.eclipse.wst.jsdt.ui), which no registry serves: the matches of
// a script search, shown in the Search view.
package org.eclipse.wst.jsdt.internal.ui.search;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;

public class JavaSearchResult extends AbstractTextSearchResult {

	private final JavaSearchQuery query;

	public JavaSearchResult(JavaSearchQuery query) {
		this.query = query;
	}

	public String getLabel() {
		return query.getLabel() + " - " + getMatchCount() + " matches";
	}

	public String getTooltip() {
		return getLabel();
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public ISearchQuery getQuery() {
		return query;
	}

	@Override
	public IEditorMatchAdapter getEditorMatchAdapter() {
		return null;
	}

	@Override
	public IFileMatchAdapter getFileMatchAdapter() {
		return null;
	}
}
