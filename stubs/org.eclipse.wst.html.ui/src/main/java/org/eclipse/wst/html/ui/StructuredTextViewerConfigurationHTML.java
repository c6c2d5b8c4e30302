// Stand-in for WTP's org.eclipse.wst.html.ui (served by no registry): the HTML source viewer configuration, here
// its content assist: one processor a partition type, HTML tag assist for the HTML partitions.
package org.eclipse.wst.html.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.html.ui.internal.contentassist.HTMLContentAssistProcessor;
import org.eclipse.wst.sse.ui.StructuredTextViewerConfiguration;

public class StructuredTextViewerConfigurationHTML extends StructuredTextViewerConfiguration {

	/** The partition types of an HTML page; the stand-in document has one partition, the default one, read as HTML. */
	private static final String[] PARTITIONS = { "org.eclipse.wst.html.HTML_DEFAULT", "org.eclipse.wst.html.HTML_COMMENT",
			"org.eclipse.wst.html.SCRIPT", "org.eclipse.wst.css.STYLE", "org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE" };

	private ContentAssistant contentAssistant;

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		String[] types = new String[PARTITIONS.length + 1];
		types[0] = IDocument.DEFAULT_CONTENT_TYPE;
		System.arraycopy(PARTITIONS, 0, types, 1, PARTITIONS.length);
		return types;
	}

	/** An assistant with the first processor that getContentAssistProcessors gives for each partition type. */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		if (contentAssistant == null) {
			contentAssistant = new ContentAssistant();
			for (String type : PARTITIONS) {
				IContentAssistProcessor[] processors = getContentAssistProcessors(sourceViewer, type);
				if (processors != null && processors.length > 0 && processors[0] != null) {
					contentAssistant.setContentAssistProcessor(processors[0], type);
					if (type.equals(PARTITIONS[0]))
						contentAssistant.setContentAssistProcessor(processors[0], IDocument.DEFAULT_CONTENT_TYPE);
				}
			}
			contentAssistant.enableAutoActivation(true);
		}
		return contentAssistant;
	}

	/** HTML tag assist for the HTML partitions; none for the others. */
	protected IContentAssistProcessor[] getContentAssistProcessors(ISourceViewer sourceViewer, String partitionType) {
		if (partitionType == PARTITIONS[0] || partitionType == PARTITIONS[1] || IDocument.DEFAULT_CONTENT_TYPE.equals(partitionType))
			return new IContentAssistProcessor[] { new HTMLContentAssistProcessor() };
		return null;
	}
}
