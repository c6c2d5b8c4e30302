// Stand-in for WTP's org.eclipse.jst.jsp.ui (served by no registry): the JSP source viewer configuration, here its
// content assist: one processor a partition type (JSP assist for the page's markup, Java in scriptlets, EL in ${}).
package org.eclipse.jst.jsp.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jst.jsp.ui.internal.contentassist.JSPContentAssistProcessor;
import org.eclipse.jst.jsp.ui.internal.contentassist.JSPELContentAssistProcessor;
import org.eclipse.jst.jsp.ui.internal.contentassist.JSPJavaContentAssistProcessor;
import org.eclipse.wst.sse.ui.StructuredTextViewerConfiguration;

public class StructuredTextViewerConfigurationJSP extends StructuredTextViewerConfiguration {

	/** The partition types of a JSP page; the stand-in document has one, the default one, read as the page's markup. */
	private static final String[] PARTITIONS = { "org.eclipse.jst.jsp.DEFAULT_JSP", "org.eclipse.wst.html.HTML_DEFAULT",
			"org.eclipse.wst.html.HTML_COMMENT", "org.eclipse.jst.jsp.JSP_DIRECTIVE", "org.eclipse.jst.jsp.SCRIPT.JAVA",
			"org.eclipse.jst.jsp.SCRIPT.JSP_EL", "org.eclipse.wst.html.SCRIPT", "org.eclipse.wst.css.STYLE",
			"org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE" };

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

	protected IContentAssistProcessor[] getContentAssistProcessors(ISourceViewer sourceViewer, String partitionType) {
		if ("org.eclipse.jst.jsp.SCRIPT.JAVA".equals(partitionType))
			return new IContentAssistProcessor[] { new JSPJavaContentAssistProcessor() };
		if ("org.eclipse.jst.jsp.SCRIPT.JSP_EL".equals(partitionType))
			return new IContentAssistProcessor[] { new JSPELContentAssistProcessor() };
		return new IContentAssistProcessor[] { new JSPContentAssistProcessor() };
	}
}
