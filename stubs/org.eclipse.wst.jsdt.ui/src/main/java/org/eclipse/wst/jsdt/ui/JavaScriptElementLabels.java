// Stand-in for the JavaScript development tools UI (org.eclipse.wst.jsdt.ui), which no registry serves: the labels of script
// elements; the separator between the parts of a qualified label.
package org.eclipse.wst.jsdt.ui;

public class JavaScriptElementLabels {

	public static final String CONCAT_STRING = " - "; //$NON-NLS-1$
}
