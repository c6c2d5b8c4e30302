/*
 * Quick assist proposal for a single fix that can grow to cover several annotations carrying the
 * same fix. merge adds further annotations whose title, description and type match this
 * proposal's. apply turns their current positions into one language service request and applies
 * the returned edits. createCompboundCompletionProposal counts matching fixes across the whole
 * annotation model to offer a file-wide variant.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.services.language.TextChange;
import com.privavik.eclipse.typescript.text.FileLanguageService;
import com.privavik.eclipse.typescript.text.TypeScriptEditorAnnotation;
import com.privavik.eclipse.typescript.text.TypeScriptSourceViewer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;

public class GenericTypeScriptQuickAssistCompletion
		extends AbstractTypeScriptQuickAssistCompletion
		implements IQuickFixCompletionProposalExt {

	/**
	 * Annotations this proposal fixes together; it starts with the constructor's annotation and
	 * only grows through merge.
	 */
	private List<TypeScriptEditorAnnotation> annotations = new ArrayList<>();

	public GenericTypeScriptQuickAssistCompletion(
			TypeScriptEditorAnnotation annotation, ISourceViewer viewer,
			JsonObject quickFix) {
		super(annotation, viewer, quickFix);
		this.annotations.add(annotation);
	}

	/**
	 * Add another annotation that has similar fixes.
	 * 
	 * @param annotation   the similar annotation
	 * @param quickFix     corresponding quick fix JSON
	 */
	public void merge(TypeScriptEditorAnnotation annotation,
			JsonObject quickFix) {
		// Comparison is null-safe; a fix that differs in any of the three fields is ignored
		// without notice, so its annotation stays out of this proposal.
		if (StringUtils.equals(displayString,
				quickFix.getString("ttl", null)) //$NON-NLS-1$
				&& StringUtils.equals(description,
						quickFix.getString("des", null)) //$NON-NLS-1$
				&& StringUtils.equals(type,
						quickFix.getString("tp", null))) { //$NON-NLS-1$
			annotations.add(annotation);
		}
	}

	@Override
	protected void apply() {
		IDocument document = viewer.getDocument();
		FileLanguageService service = ((TypeScriptSourceViewer) viewer)
				.getLanguageService();
		if (service == null || document == null)
			return;

		List<Position> positions = new ArrayList<>();

		for (TypeScriptEditorAnnotation annot : annotations) {
			// The model's position tracks edits made since the annotation was created; the
			// annotation's own position is the fallback when the model no longer holds it.
			Position pos = viewer.getAnnotationModel().getPosition(annot);
			if (pos == null) {
				pos = annot.getPosition();
			}

			if (!annot.isMarkedDeleted() && !pos.isDeleted()) {
				positions.add(pos);
			}
		}

		// With no live positions left, the language service is not called and the document is
		// untouched.
		if (positions.isEmpty()) {
			return;
		}

		List<TextChange> changes = service.prepareQuickFixes(type, positions);
		if (changes != null) {
			IRegion finalSelection = QuickFixUtils.applyChanges(document,
					changes);
			if (finalSelection != null) {
				viewer.setSelectedRange(finalSelection.getOffset(),
						finalSelection.getLength());
			}
		} else {
			TypeScriptPlugin.getDefault().log(
					"Quick fix of type {0} has not been provided by TypeScript bridge.", //$NON-NLS-1$
					type);
		}
	}

	/**
	 * Counts fix entries rather than annotations, comparing strict types so that e.g. "x%1" and
	 * "x%2" both count toward "x"; an annotation listing the type twice counts twice. Types
	 * starting with "no-grouping:" or "dynamic:" return 1, which keeps them from being grouped.
	 */
	private int findOthers(ISourceViewer viewer, String type) {
		if (type.startsWith("no-grouping:") //$NON-NLS-1$
				|| type.startsWith("dynamic:")) { //$NON-NLS-1$
			return 1;
		}
		// The parameter is reused to hold the strict form; the field passed in by the caller is
		// not changed.
		type = QuickFixUtils.getStrictType(type);
		int count = 0;
		Iterator<Annotation> it = viewer.getAnnotationModel()
				.getAnnotationIterator();
		while (it.hasNext()) {
			JsonArray quickFixInfo = QuickFixUtils
					.getQuickFixInfo(it.next());
			if (quickFixInfo != null)
				for (JsonValue val : quickFixInfo) {
					JsonObject fixInfo = val.asObject();
					String t = fixInfo.getString("tp", null); //$NON-NLS-1$
					if (type.equals(QuickFixUtils.getStrictType(t))) {
						count++;
					}
				}
		}
		return count;
	}

	@Override
	public ICompletionProposal createCompboundCompletionProposal() {
		int count = findOthers(this.viewer, this.type);
		// A single occurrence gets no file-wide proposal; the compound one keeps the full type,
		// not the strict one.
		if (count > 1) {
			return new GenericTypeScriptQACompboundCompletion(this.type, count,
					this.viewer);
		}
		return null;
	}
}
