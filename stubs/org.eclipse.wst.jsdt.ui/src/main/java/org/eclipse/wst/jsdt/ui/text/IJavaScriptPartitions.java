// Stand-in for the JavaScript editor UI of the JavaScript development tools (org.eclipse.wst.jsdt.ui), which no registry
// serves: the partitioning of script documents and its content types.
package org.eclipse.wst.jsdt.ui.text;

public interface IJavaScriptPartitions {
	String JAVA_PARTITIONING = "___java_partitioning"; //$NON-NLS-1$
	String JAVA_SINGLE_LINE_COMMENT = "__java_singleline_comment"; //$NON-NLS-1$
	String JAVA_MULTI_LINE_COMMENT = "__java_multiline_comment"; //$NON-NLS-1$
	String JAVA_DOC = "__java_javadoc"; //$NON-NLS-1$
	String JAVA_STRING = "__java_string"; //$NON-NLS-1$
	String JAVA_CHARACTER = "__java_character"; //$NON-NLS-1$
	String JAVASCRIPT_TEMPLATE_LITERAL = "__javascript_template_literal"; //$NON-NLS-1$
}
