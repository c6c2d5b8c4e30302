// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry
// serves: an element of a script's model, used here only as a type.
package org.eclipse.wst.jsdt.core;

public interface IJavaScriptElement {
}
