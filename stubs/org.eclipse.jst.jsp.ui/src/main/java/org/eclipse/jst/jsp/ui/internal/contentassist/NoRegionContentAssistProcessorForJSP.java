// Stand-in for WTP's org.eclipse.jst.jsp.ui (served by no registry): content assist where a JSP document has no
// structured region: hands the request to the processor registered for the offset's partition type.
package org.eclipse.jst.jsp.ui.internal.contentassist;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.wst.html.ui.internal.contentassist.NoRegionContentAssistProcessorForHTML;

public class NoRegionContentAssistProcessorForJSP extends NoRegionContentAssistProcessorForHTML {

	/** The HTML partitions' processors, then JSP assist for the JSP markup, Java for scriptlets and EL for expressions. */
	protected void initPartitionToProcessorMap() {
		super.initPartitionToProcessorMap();
		IContentAssistProcessor jsp = new JSPContentAssistProcessor();
		addPartitionProcessor("org.eclipse.jst.jsp.DEFAULT_JSP", jsp);
		addPartitionProcessor("org.eclipse.jst.jsp.JSP_DIRECTIVE", jsp);
		addPartitionProcessor("org.eclipse.jst.jsp.SCRIPT.JAVA", new JSPJavaContentAssistProcessor());
		addPartitionProcessor("org.eclipse.jst.jsp.SCRIPT.JSP_EL", new JSPELContentAssistProcessor());
	}
}
