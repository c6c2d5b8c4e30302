/*
 * Source viewer configuration for XML editors. It installs the custom content assist processor for
 * the default structured-text and XML partitions, and a no-region processor for the unknown
 * partition type. Any other partition gets null from this method.
 */
package com.privavik.eclipse.ws.xfire.source;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;
import org.eclipse.wst.xml.ui.internal.contentassist.NoRegionContentAssistProcessor;

public class StructuredTextViewerConfigurationXFire extends
		StructuredTextViewerConfigurationXML {

	protected IContentAssistProcessor[] getContentAssistProcessors(
			ISourceViewer sourceViewer, String partitionType) {
		IContentAssistProcessor[] processors = null;
        if (partitionType == "org.eclipse.wst.sse.ST_DEFAULT" || partitionType == "org.eclipse.wst.xml.XML_DEFAULT") { //$NON-NLS-1$ //$NON-NLS-2$
        	// A new processor is created on each call, bound to the viewer passed in.
        	processors = new IContentAssistProcessor[] { new XFireContentAssistProcessor(sourceViewer) };
        }
        else if (partitionType == "org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE") { //$NON-NLS-1$
          processors = new IContentAssistProcessor[] {new NoRegionContentAssistProcessor()};
        }
        
        return processors;
	}
}
