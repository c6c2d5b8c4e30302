/*
 * HTML source content assist that registers the custom HTML processor for default and comment
 * partitions and the JavaScript processor for script partitions.
 */
package com.privavik.eclipse.webdesigner3.src.contentassist;

import com.privavik.eclipse.javascript.contentassist.MEJavaScriptContentAssistProcessor;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public class NoRegionContentAssistProcessorForHTML extends org.eclipse.wst.html.ui.internal.contentassist.NoRegionContentAssistProcessorForHTML {

	protected void initPartitionToProcessorMap() {
		// The base mappings are set up first, and the additions below are registered after them.
		super.initPartitionToProcessorMap();
		IContentAssistProcessor htmlProcessor = new HTMLContentAssistProcessor();
		addPartitionProcessor("org.eclipse.wst.html.HTML_DEFAULT", htmlProcessor);
		addPartitionProcessor("org.eclipse.wst.html.HTML_COMMENT", htmlProcessor);
		IContentAssistProcessor jsContentAssistProcessor = new MEJavaScriptContentAssistProcessor();
		addPartitionProcessor("org.eclipse.wst.html.SCRIPT", jsContentAssistProcessor);
	}

}
