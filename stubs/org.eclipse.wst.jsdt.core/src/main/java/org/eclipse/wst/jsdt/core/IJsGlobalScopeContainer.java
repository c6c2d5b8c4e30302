// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a
// library container of the include path (its entries and description).
package org.eclipse.wst.jsdt.core;

public interface IJsGlobalScopeContainer {

	IIncludePathEntry[] getIncludepathEntries();

	String getDescription();
}
