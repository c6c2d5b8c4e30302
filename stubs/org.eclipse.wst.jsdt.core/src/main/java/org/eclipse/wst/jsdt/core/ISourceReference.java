// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry
// serves: an element with source text.
package org.eclipse.wst.jsdt.core;

public interface ISourceReference {

	ISourceRange getSourceRange() throws JavaScriptModelException;
}
