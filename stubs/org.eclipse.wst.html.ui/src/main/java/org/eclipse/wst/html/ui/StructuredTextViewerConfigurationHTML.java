// Stand-in for WTP's org.eclipse.wst.html.ui (served by no registry): the HTML source viewer configuration, here
// its content assist: HTML tag assist for the HTML partitions, with the processors that plug-ins declare for a partition
// type at org.eclipse.wst.sse.ui.editorConfiguration (provisionalConfiguration type="contentassistprocessor"), and the
// hyperlink detectors declared for the HTML source target.
package org.eclipse.wst.html.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.ui.editors.text.EditorsUI;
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

	/** The hyperlink target of the HTML source editor. */
	private static final String HTML_SOURCE_TARGET = "org.eclipse.wst.html.core.htmlsource"; //$NON-NLS-1$

	private ContentAssistant contentAssistant;

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		String[] types = new String[PARTITIONS.length + 1];
		types[0] = IDocument.DEFAULT_CONTENT_TYPE;
		System.arraycopy(PARTITIONS, 0, types, 1, PARTITIONS.length);
		return types;
	}

	/**
	 * An assistant with, for each partition type, the processors that getContentAssistProcessors gives and those declared
	 * for the type (one processor that joins their proposals where there are several).
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		if (contentAssistant == null) {
			contentAssistant = new ContentAssistant();
			for (String type : PARTITIONS) {
				List<IContentAssistProcessor> list = new ArrayList<IContentAssistProcessor>();
				IContentAssistProcessor[] processors = getContentAssistProcessors(sourceViewer, type);
				for (int i = 0; processors != null && i < processors.length; i++)
					if (processors[i] != null)
						list.add(processors[i]);
				list.addAll(declaredProcessors(type));
				if (!list.isEmpty()) {
					IContentAssistProcessor processor = list.size() == 1 ? list.get(0) : new JoinedProcessor(list);
					contentAssistant.setContentAssistProcessor(processor, type);
					if (type.equals(PARTITIONS[0]))
						contentAssistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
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

	/** The processors declared for partitionType at org.eclipse.wst.sse.ui.editorConfiguration; none without a registry. */
	private static List<IContentAssistProcessor> declaredProcessors(String partitionType) {
		List<IContentAssistProcessor> result = new ArrayList<IContentAssistProcessor>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null)
			return result;
		for (IConfigurationElement element : registry.getConfigurationElementsFor("org.eclipse.wst.sse.ui.editorConfiguration")) { //$NON-NLS-1$
			if (!"provisionalConfiguration".equals(element.getName()) || !"contentassistprocessor".equals(element.getAttribute("type"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				continue;
			String targets = element.getAttribute("target"); //$NON-NLS-1$
			for (String target : targets == null ? new String[0] : targets.split(",")) { //$NON-NLS-1$
				if (target.trim().equals(partitionType)) {
					try {
						result.add((IContentAssistProcessor) element.createExecutableExtension("class")); //$NON-NLS-1$
					} catch (CoreException | RuntimeException | LinkageError e) {
						Platform.getLog(StructuredTextViewerConfigurationHTML.class).error("Content assist processor not made: " + element.getAttribute("class"), e); //$NON-NLS-1$ //$NON-NLS-2$
					}
					break;
				}
			}
		}
		return result;
	}

	/** The HTML source editor's hyperlink target beside the default text editor's. */
	protected Map<String, IAdaptable> getHyperlinkDetectorTargets(ISourceViewer sourceViewer) {
		Map<String, IAdaptable> targets = super.getHyperlinkDetectorTargets(sourceViewer);
		targets.put(HTML_SOURCE_TARGET, null);
		return targets;
	}

	/** The detectors of the text editor with those declared for the HTML source target. */
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		IHyperlinkDetector[] base = super.getHyperlinkDetectors(sourceViewer);
		if (sourceViewer == null || Platform.getExtensionRegistry() == null)
			return base;
		IHyperlinkDetector[] declared = EditorsUI.getHyperlinkDetectorRegistry().createHyperlinkDetectors(HTML_SOURCE_TARGET,
				new IAdaptable() {
					public <T> T getAdapter(Class<T> adapter) {
						return adapter.isInstance(sourceViewer) ? adapter.cast(sourceViewer) : null;
					}
				});
		List<IHyperlinkDetector> all = new ArrayList<IHyperlinkDetector>();
		for (IHyperlinkDetector[] detectors : new IHyperlinkDetector[][] { base, declared })
			for (int i = 0; detectors != null && i < detectors.length; i++)
				all.add(detectors[i]);
		return all.isEmpty() ? null : all.toArray(new IHyperlinkDetector[all.size()]);
	}

	/** Asks each of several processors and gives their proposals together. */
	private static final class JoinedProcessor implements IContentAssistProcessor {
		private final List<IContentAssistProcessor> processors;

		JoinedProcessor(List<IContentAssistProcessor> processors) {
			this.processors = processors;
		}

		public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int offset) {
			List<ICompletionProposal> all = new ArrayList<ICompletionProposal>();
			for (final IContentAssistProcessor processor : processors) {
				// a processor that fails is logged and passed over, so the others' proposals still come (as WTP does)
				final ICompletionProposal[][] proposals = new ICompletionProposal[1][];
				org.eclipse.core.runtime.SafeRunner.run(() -> proposals[0] = processor.computeCompletionProposals(viewer, offset));
				for (int i = 0; proposals[0] != null && i < proposals[0].length; i++)
					all.add(proposals[0][i]);
			}
			return all.toArray(new ICompletionProposal[all.size()]);
		}

		public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
			List<IContextInformation> all = new ArrayList<IContextInformation>();
			for (IContentAssistProcessor processor : processors) {
				IContextInformation[] infos = processor.computeContextInformation(viewer, offset);
				for (int i = 0; infos != null && i < infos.length; i++)
					all.add(infos[i]);
			}
			return all.isEmpty() ? null : all.toArray(new IContextInformation[all.size()]);
		}

		public char[] getCompletionProposalAutoActivationCharacters() {
			StringBuilder chars = new StringBuilder();
			for (IContentAssistProcessor processor : processors) {
				char[] c = processor.getCompletionProposalAutoActivationCharacters();
				if (c != null)
					chars.append(c);
			}
			return chars.toString().toCharArray();
		}

		public char[] getContextInformationAutoActivationCharacters() {
			return null;
		}

		public String getErrorMessage() {
			for (IContentAssistProcessor processor : processors)
				if (processor.getErrorMessage() != null)
					return processor.getErrorMessage();
			return null;
		}

		public IContextInformationValidator getContextInformationValidator() {
			for (IContentAssistProcessor processor : processors)
				if (processor.getContextInformationValidator() != null)
					return processor.getContextInformationValidator();
			return null;
		}
	}
}
