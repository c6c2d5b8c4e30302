// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a source folder or library of a script project.
package org.eclipse.wst.jsdt.core;

public interface IPackageFragmentRoot extends IJavaScriptElement {

	IPackageFragment getPackageFragment(String packageName);
}
