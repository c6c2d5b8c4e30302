// Stand-in for the JavaScript development tools' search (org.eclipse.wst.jsdt.ui), which no registry serves:
// what a script search looks for, used here only as a type.
package org.eclipse.wst.jsdt.ui.search;

public abstract class QuerySpecification {
}
