// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: the root of the element model.
package org.eclipse.wst.jsdt.core;

public interface IJavaScriptModel extends IJavaScriptElement {
}
