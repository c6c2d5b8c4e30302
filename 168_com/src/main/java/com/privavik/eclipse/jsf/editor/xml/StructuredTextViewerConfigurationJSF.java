/*
 * Supplies XML source viewer settings in which the default structured partition and the default
 * XML partition get content assist only from JSFAssistProcessor, while other partitions keep the
 * inherited processors.
 */
package com.privavik.eclipse.jsf.editor.xml;

import com.privavik.eclipse.jsf.contentassist.JSFAssistProcessor;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;

public class StructuredTextViewerConfigurationJSF extends StructuredTextViewerConfigurationXML {
	
	protected IContentAssistProcessor[] getContentAssistProcessors(final ISourceViewer sourceViewer, final String partitionType) {
		// A new processor is created on each call; for these two partitions the processors the
		// superclass would return are replaced, not extended.
		if ("org.eclipse.wst.sse.ST_DEFAULT".equals(partitionType) || "org.eclipse.wst.xml.XML_DEFAULT".equals(partitionType)) {
			IContentAssistProcessor p = new JSFAssistProcessor();
			return new IContentAssistProcessor[] { p };
		}
		return super.getContentAssistProcessors(sourceViewer, partitionType);
	}	
}
