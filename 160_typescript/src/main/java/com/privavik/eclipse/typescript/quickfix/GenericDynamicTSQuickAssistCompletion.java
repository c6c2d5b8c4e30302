/*
 * Quick-assist proposal carrying precomputed text edits for the open editor: the edits read from
 * the JSON quick fix are applied to the viewer's document only if its modification stamp still
 * equals the one recorded when the proposal was built, and afterwards the viewer selects the
 * region the edits returned, if there is one.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.typescript.services.language.TextChange;
import com.privavik.eclipse.typescript.text.TypeScriptEditorAnnotation;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ISourceViewer;

public class GenericDynamicTSQuickAssistCompletion extends AbstractTypeScriptQuickAssistCompletion
		implements IQuickFixCompletionProposalExt {

	private List<TextChange> changes;
    private List<TextChange> formattingChanges;
	/**
	 * Modification stamp of the viewer's document when the edits were computed.
	 */
	private long documentStamp;

	public GenericDynamicTSQuickAssistCompletion(TypeScriptEditorAnnotation annotation, 
			ISourceViewer viewer, JsonObject quickFix, long documentStamp) {
		super(annotation, viewer, quickFix);
		this.documentStamp = documentStamp;
		changes = QuickFixUtils.convertTextChangesList(quickFix.get("changes").asArray());
		JsonValue val = quickFix.get("formattingChanges");
		if (val != null && val.isArray()) {
			formattingChanges = QuickFixUtils.convertTextChangesList(val.asArray());
		}
	}

	@Override
	protected void apply() {
		// check if the document hasn't changed in the meantime
		IDocument document = viewer.getDocument();
		// Documents without IDocumentExtension4 give -1, so on those the fix applies only if the
		// recorded stamp was also -1.
		long stamp = document instanceof IDocumentExtension4 ? ((IDocumentExtension4) document).getModificationStamp() : -1;
		if (stamp != documentStamp) {
			return;
		}

		// apply the changes
		IRegion finalSelection = QuickFixUtils.applyChanges(document, changes, formattingChanges);
        
    // A null region leaves the current selection as it is.
    if (finalSelection != null) {
      viewer.setSelectedRange(finalSelection.getOffset(), finalSelection.getLength());
    }
	}

}
