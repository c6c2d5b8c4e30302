/*
 * Applies one quick fix type to every matching problem in the editor's file at once. apply walks
 * the viewer's annotation model and gathers the live position of each annotation whose fix list
 * carries exactly this type. It hands those positions to the language service to prepare edits,
 * applies the edits through QuickFixUtils and moves the selection to the returned region. The
 * count shown in the label comes from the creator and is not recomputed here.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.metrics.TypeScriptMetricsProvider;
import com.privavik.eclipse.typescript.services.language.TextChange;
import com.privavik.eclipse.typescript.text.FileLanguageService;
import com.privavik.eclipse.typescript.text.TypeScriptSourceViewer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

@SuppressWarnings("restriction")
public class GenericTypeScriptQACompboundCompletion
		implements ICompletionProposal, IQuickFixCompletionProposalExt {

	private static final Image MULTI_FIX_IMG = QuickFixUtils
			.getQuickFixImage("multi-fix"); //$NON-NLS-1$

	/**
	 * Number of matching fixes reported by the creator, used only in the label; e.g. 3 renders as
	 * "Fix 3 problems of the same category in file".
	 */
	private int count;

	private String type;

	private ISourceViewer viewer;

	public GenericTypeScriptQACompboundCompletion(String type, int count,
			ISourceViewer viewer) {
		this.type = type;
		this.count = count;
		this.viewer = viewer;
	}

	@Override
	public void apply(IDocument document) {
		// The argument is replaced by the viewer's document, so edits always land in the document
		// whose annotations are scanned.
		document = this.viewer.getDocument();
		// The viewer must be a TypeScriptSourceViewer, otherwise this cast throws
		// ClassCastException.
		FileLanguageService service = ((TypeScriptSourceViewer) viewer)
				.getLanguageService();
		if (service == null || document == null)
			return;
		IAnnotationModel model = this.viewer.getAnnotationModel();
		Iterator<Annotation> it = model.getAnnotationIterator();
		List<Position> positions = new ArrayList<>();
		while (it.hasNext()) {
			Annotation annotation = it.next();
			JsonArray quickFixInfo = QuickFixUtils.getQuickFixInfo(annotation);
			if (quickFixInfo != null)
				for (JsonValue val : quickFixInfo) {
					JsonObject fixInfo = val.asObject();
					String t = fixInfo.getString("tp", null); //$NON-NLS-1$
					if (type.equals(t)) {
						Position position = model.getPosition(annotation);
						if (position != null && !position.isDeleted()) {
							positions.add(position);
						}
					}
				}
		}
		List<TextChange> changes = service.prepareQuickFixes(type, positions);
		if (changes != null) {
			IRegion finalSelection = QuickFixUtils.applyChanges(document,
					changes);
			if (finalSelection != null) {
				this.viewer.setSelectedRange(finalSelection.getOffset(),
						finalSelection.getLength());
			}
		} else {
			TypeScriptPlugin.getDefault().log(
					"Quick fix of type {0} has not been provided by TypeScript bridge.", //$NON-NLS-1$
					type);
		}
		// Recorded after any attempt, including when the bridge returned no changes; only the
		// early return above skips it.
		TypeScriptMetricsProvider.record(
				TypeScriptMetricsProvider.TypeScriptAction.QUICKFIX$ACTION_INVOKE);
	}

	@Override
	public Point getSelection(IDocument document) {
		return null;
	}

	@Override
	public String getAdditionalProposalInfo() {
		return null;
	}

	@Override
	public String getDisplayString() {
		return MessageFormat.format(
				"Fix {0} problems of the same category in file", count);
	}

	@Override
	public Image getImage() {
		return MULTI_FIX_IMG;
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public ICompletionProposal createCompboundCompletionProposal() {
		return null;
	}

	@Override
	public String getImageUrl() {
		return QuickFixUtils.getQuickFixImageUrl("multi-fix"); //$NON-NLS-1$
	}
	
	@Override
	public String getHoverLinkText() {
		return getDisplayString();
	}
}
