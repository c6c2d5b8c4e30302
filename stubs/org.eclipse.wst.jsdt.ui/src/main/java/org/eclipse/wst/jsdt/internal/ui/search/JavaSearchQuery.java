// Stand-in for the JavaScript development tools' search (org.eclipse.wst.jsdt.ui), which no registry serves.
// The script search engine is not rebuilt: the query only holds its specification.
package org.eclipse.wst.jsdt.internal.ui.search;

import org.eclipse.wst.jsdt.ui.search.QuerySpecification;

public class JavaSearchQuery {

	private final QuerySpecification specification;

	public JavaSearchQuery(QuerySpecification specification) {
		this.specification = specification;
	}
}
