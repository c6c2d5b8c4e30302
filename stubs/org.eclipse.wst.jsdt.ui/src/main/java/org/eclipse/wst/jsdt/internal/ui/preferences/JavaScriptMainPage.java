// Stand-in for the JavaScript development tools' preference pages (org.eclipse.wst.jsdt.ui), which no registry
// serves: the class the syntax colouring preview text is loaded beside.
package org.eclipse.wst.jsdt.internal.ui.preferences;

public class JavaScriptMainPage {
}
