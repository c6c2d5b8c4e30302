// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a folder of script files.
package org.eclipse.wst.jsdt.core;

public interface IPackageFragment extends IJavaScriptElement {

	IJavaScriptUnit getJavaScriptUnit(String name);
}
