// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the source viewer configuration of the XML
// editor. Subclasses give the content-assist processors of each partition type. No XML partitioner is rebuilt
// here, so a document is one default partition: it gets the processors of the XML default partition.
package org.eclipse.wst.xml.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.sse.ui.StructuredTextViewerConfiguration;

public class StructuredTextViewerConfigurationXML extends StructuredTextViewerConfiguration {

	/** The partition type of XML content. */
	public static final String XML_DEFAULT = "org.eclipse.wst.xml.XML_DEFAULT"; //$NON-NLS-1$

	public StructuredTextViewerConfigurationXML() {
		super();
	}

	/** The content-assist processors of the partition type; null for none. */
	protected IContentAssistProcessor[] getContentAssistProcessors(ISourceViewer sourceViewer, String partitionType) {
		return null;
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		IContentAssistProcessor[] processors = getContentAssistProcessors(sourceViewer, XML_DEFAULT);
		if (processors == null || processors.length == 0) {
			return super.getContentAssistant(sourceViewer);
		}
		ContentAssistant assistant = new ContentAssistant();
		assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		assistant.setContentAssistProcessor(processors[0], IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(true);
		return assistant;
	}
}
