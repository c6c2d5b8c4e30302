/*
 * Base for quick-assist proposals built from a JSON quick fix: the constructor reads the label,
 * hover text, description, kind, relevance and image name, and the getters hand them to the
 * content assist popup. Choosing a proposal calls apply(IDocument), which runs the subclass's
 * apply() and then records a quick fix invocation metric. The document argument is not passed on,
 * so subclasses must reach the text through the stored viewer, and the annotation is kept for them
 * as well.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.typescript.metrics.TypeScriptMetricsProvider;
import com.privavik.eclipse.typescript.text.TypeScriptEditorAnnotation;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wst.sse.ui.internal.contentassist.IRelevanceCompletionProposal;

public abstract class AbstractTypeScriptQuickAssistCompletion
		implements ICompletionProposal, IQuickFixCompletionProposalExt, IRelevanceCompletionProposal {

	protected final String displayString;
	protected final String hoverLinkText;
	protected final String description;
	protected final int relevance;
	protected final Image image;
	protected final String type;
	private final String imageName;
	protected final TypeScriptEditorAnnotation annot;
	protected final ISourceViewer viewer;

	public AbstractTypeScriptQuickAssistCompletion(TypeScriptEditorAnnotation annotation, 
			ISourceViewer viewer, JsonObject quickFix) {
		this.annot = annotation;
		this.viewer = viewer;

		displayString = quickFix.getString("ttl", null);
		// Hover link text falls back to the title when "hlt" is absent, and relevance falls back
		// to 100 when "rel" is absent.
		hoverLinkText = quickFix.getString("hlt", displayString);
		description = quickFix.getString("des", null);
		type = quickFix.getString("tp", null);
		relevance = quickFix.getInt("rel", 100);
		imageName = quickFix.getString("img", null);
		image = QuickFixUtils.getQuickFixImage(imageName);
	}

	@Override
	public void apply(IDocument document) {
		// The metric is recorded after apply() returns, even when the subclass decided to change
		// nothing; an exception thrown from apply() skips it.
		apply();
		TypeScriptMetricsProvider.record(TypeScriptMetricsProvider.TypeScriptAction.QUICKFIX$ACTION_INVOKE);
	}

	protected abstract void apply();

	@Override
	public Point getSelection(IDocument document) {
		// Null tells content assist not to move the selection, so a subclass that wants a new
		// selection sets it on the viewer itself.
		return null;
	}

	@Override
	public String getAdditionalProposalInfo() {
		return description;
	}

	@Override
	public String getDisplayString() {
		return displayString;
	}

	@Override
	public String getHoverLinkText() {
		return hoverLinkText;
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public int getRelevance() {
		return relevance;
	}

	@Override
	public String getImageUrl() {
		// A URL is only looked up when an image name was given; with no name the proposal offers
		// no URL.
		if (imageName != null) {
			return QuickFixUtils.getQuickFixImageUrl(imageName);
		} else {
			return null;
		}
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public ICompletionProposal createCompboundCompletionProposal() {
		return null;
	}

}
