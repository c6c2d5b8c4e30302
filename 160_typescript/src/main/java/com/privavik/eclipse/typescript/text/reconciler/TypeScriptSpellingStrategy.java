/*
 * Restricts spell checking in a TypeScript editor to comments. reconcile asks the document's
 * partitioner for the typed regions in the changed range. It keeps only the single-line comment,
 * multi-line comment and doc-comment partitions and passes them to the spelling service.
 * setDocument must run first, because it stores the document and creates the problem collector
 * that reconcile checks for and reports into.
 */
package com.privavik.eclipse.typescript.text.reconciler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.spelling.ISpellingProblemCollector;
import org.eclipse.ui.texteditor.spelling.SpellingContext;
import org.eclipse.ui.texteditor.spelling.SpellingReconcileStrategy;
import org.eclipse.ui.texteditor.spelling.SpellingService;

public class TypeScriptSpellingStrategy extends SpellingReconcileStrategy {

	private SpellingService spellingService;
	private SpellingContext spellingContext;
	private IDocument document;
	private ISpellingProblemCollector spellingProblemCollector;

	public TypeScriptSpellingStrategy(ISourceViewer viewer,
			SpellingService spellingService) {
		super(viewer, spellingService);
		this.spellingService = spellingService;
		// The context takes the content type reported by the superclass and is set once, then
		// reused for every check.
		spellingContext = new SpellingContext();
		spellingContext.setContentType(getContentType());
	}

	/*
	 * @see IReconcilingStrategy#reconcile(IRegion)
	 */
	@Override
	public void reconcile(final IRegion region) {
		// Does nothing until an annotation model exists and setDocument has created a collector.
		if (this.getAnnotationModel() != null
				&& this.spellingProblemCollector != null) {
			// Requires a document that implements IDocumentExtension3 and has a partitioner
			// registered under this partitioning name.
			final ITypedRegion[] partitions = ((IDocumentExtension3) this.document)
					.getDocumentPartitioner("___ts_partitioning")
					.computePartitioning(region.getOffset(), region.getLength());
			final List<IRegion> texts = new ArrayList<IRegion>();
			for (final ITypedRegion partition : partitions) {
				final String type = partition.getType();
				if ("__ts_singleline_comment".equals(type)
						|| "__ts_multiline_comment".equals(type)
						|| "__ts_javadoc".equals(type)) {
					texts.add(partition);
				}
			}
			// If the region holds no comment partition, an empty array is passed.
			this.spellingService.check(this.document,
					texts.toArray(new IRegion[texts.size()]),
					this.spellingContext, this.spellingProblemCollector,
					new NullProgressMonitor());
		}
	}

	/*
	 * @see IReconcilingStrategy#setDocument(IDocument)
	 */

	@Override
	public void setDocument(final IDocument document) {
		super.setDocument(document);
		this.document = document;
		// A fresh collector is made for each new document.
		this.spellingProblemCollector = this.createSpellingProblemCollector();
	}
}
