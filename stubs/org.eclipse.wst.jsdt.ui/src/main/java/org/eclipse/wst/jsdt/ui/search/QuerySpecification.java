// Stand-in for the JavaScript development tools' search (org.eclipse.wst.jsdt.ui), which no registry serves:
// what a script search looks for, used here only as a type.
package org.eclipse.wst.jsdt.ui.search;

public abstract class QuerySpecification {

	private int limitTo;
	private org.eclipse.wst.jsdt.core.search.IJavaScriptSearchScope scope;

	protected QuerySpecification() {
	}

	/** limitTo: declarations, references or both; scope: where to search. */
	protected QuerySpecification(int limitTo, org.eclipse.wst.jsdt.core.search.IJavaScriptSearchScope scope) {
		this.limitTo = limitTo;
		this.scope = scope;
	}

	public int getLimitTo() {
		return limitTo;
	}

	public org.eclipse.wst.jsdt.core.search.IJavaScriptSearchScope getScope() {
		return scope;
	}
}
