// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a type (a class or an object with a prototype).
package org.eclipse.wst.jsdt.core;

public interface IType extends IMember {

	String getFullyQualifiedName();

	IFunction[] getFunctions() throws JavaScriptModelException;

	IField[] getFields() throws JavaScriptModelException;
}
