/*
 * Configures the XML source editor for Struts 2 files. In default text and XML partitions, content
 * assist comes only from a Struts2ContentAssistProcessor bound to the viewer, and unknown
 * partitions get the stock no-region processor. Hyperlink detection keeps the inherited XML
 * detectors and adds a Struts 2 detector after them.
 */
package com.privavik.eclipse.struts2.editor;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;
import org.eclipse.wst.xml.ui.internal.contentassist.NoRegionContentAssistProcessor;

public class Struts2StructuredTextViewerConfiguration extends StructuredTextViewerConfigurationXML {
	
	protected IContentAssistProcessor[] getContentAssistProcessors(ISourceViewer sourceViewer, String partitionType) {
		IContentAssistProcessor[] processors = null;
		
		if (partitionType == "org.eclipse.wst.sse.ST_DEFAULT" || partitionType == "org.eclipse.wst.xml.XML_DEFAULT") {
			// These partitions get only the Struts 2 processor; the inherited XML processors are
			// not included.
			processors = new IContentAssistProcessor[]{new Struts2ContentAssistProcessor(sourceViewer)};
		} else if (partitionType == "org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE") {
			processors = new IContentAssistProcessor[]{new NoRegionContentAssistProcessor()};
		}

		// Any other partition type falls through with null, so this method supplies no processors
		// for it.
		return processors;
	}
	
	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		IHyperlinkDetector[] detectors= super.getHyperlinkDetectors(sourceViewer);
		IHyperlinkDetector[] newDetectors= new IHyperlinkDetector[detectors.length + 1];
		System.arraycopy(detectors, 0, newDetectors, 0, detectors.length);
		// The extra slot at the end holds the Struts 2 detector, after every inherited one.
		newDetectors[detectors.length]= new Struts2HyperlinkDetector();
		
		return newDetectors;
	}
	
}
