// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: the supertypes and subtypes of a type.
package org.eclipse.wst.jsdt.core;

public interface ITypeHierarchy {

	IType getType();

	IType getSuperclass(IType type);

	IType[] getSubclasses(IType type);
}
