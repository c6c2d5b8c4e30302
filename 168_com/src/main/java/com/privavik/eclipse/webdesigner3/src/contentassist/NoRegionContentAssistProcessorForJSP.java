/*
 * JSP source content assist that registers the custom JSP processor for the structured-text, XML,
 * HTML, JSP directive, delimiter and JSP JavaScript partitions. It then registers the HTML
 * processor for HTML default and comment text, and the JavaScript processor for HTML script.
 */
package com.privavik.eclipse.webdesigner3.src.contentassist;

import com.privavik.eclipse.javascript.contentassist.MEJavaScriptContentAssistProcessor;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public class NoRegionContentAssistProcessorForJSP extends
		org.eclipse.jst.jsp.ui.internal.contentassist.NoRegionContentAssistProcessorForJSP {
	protected void initPartitionToProcessorMap() {
		super.initPartitionToProcessorMap();
		// A single JSP processor instance is shared by every partition registered below.
		IContentAssistProcessor jspContentAssistProcessor = new JSPContentAssistProcessor();
		addPartitionProcessor("org.eclipse.wst.sse.ST_DEFAULT",
				jspContentAssistProcessor);
		addPartitionProcessor("org.eclipse.wst.xml.XML_DEFAULT",
				jspContentAssistProcessor);
		addPartitionProcessor("org.eclipse.wst.html.HTML_DEFAULT", jspContentAssistProcessor);
		addPartitionProcessor("org.eclipse.wst.html.HTML_COMMENT", jspContentAssistProcessor);
		addPartitionProcessor("org.eclipse.jst.jsp.DEFAULT_JSP",
				jspContentAssistProcessor);
		addPartitionProcessor("org.eclipse.jst.jsp.JSP_DIRECTIVE",
				jspContentAssistProcessor);
		addPartitionProcessor("org.eclipse.jst.jsp.SCRIPT.DELIMITER",
				jspContentAssistProcessor);
		addPartitionProcessor("org.eclipse.jst.jsp.SCRIPT.JAVASCRIPT",
				jspContentAssistProcessor);

		// The HTML default and comment partitions get this processor after the JSP one; the base
		// class's addPartitionProcessor decides which of the two is used.
		IContentAssistProcessor htmlProcessor = new HTMLContentAssistProcessor();
		addPartitionProcessor("org.eclipse.wst.html.HTML_DEFAULT", htmlProcessor);
	    addPartitionProcessor("org.eclipse.wst.html.HTML_COMMENT", htmlProcessor);
	    // This processor is registered only for the HTML script partition; JSP JavaScript stays
	    // with the JSP processor.
	    IContentAssistProcessor jsContentAssistProcessor = new MEJavaScriptContentAssistProcessor();
	    addPartitionProcessor("org.eclipse.wst.html.SCRIPT", jsContentAssistProcessor);
	}
}
