// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: told when a type hierarchy changes.
package org.eclipse.wst.jsdt.core;

public interface ITypeHierarchyChangedListener {

	void typeHierarchyChanged(ITypeHierarchy typeHierarchy);
}
