// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: an element that holds types (a script file or a class file).
package org.eclipse.wst.jsdt.core;

public interface ITypeRoot extends IJavaScriptElement {
}
