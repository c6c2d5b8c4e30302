// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a function or method.
package org.eclipse.wst.jsdt.core;

public interface IFunction extends IMember {

	String[] getParameterNames() throws JavaScriptModelException;
}
