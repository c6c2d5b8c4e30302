// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a member of a type or a script (function, field, type).
package org.eclipse.wst.jsdt.core;

public interface IMember extends IJavaScriptElement, ISourceReference {

	IType getDeclaringType();

	ISourceRange getNameRange() throws JavaScriptModelException;
}
