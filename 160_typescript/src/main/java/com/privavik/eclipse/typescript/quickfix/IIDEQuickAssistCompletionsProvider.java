/*
 * Contract for providers that turn one quick fix JSON object for an editor annotation in a given
 * viewer into a completion proposal, and list the type prefixes they support.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.typescript.text.TypeScriptEditorAnnotation;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;

public interface IIDEQuickAssistCompletionsProvider {

	public ICompletionProposal createQuickAssistCompletion(
			TypeScriptEditorAnnotation annotation, ISourceViewer viewer,
			JsonObject quickFix);

	public String[] getSupportedTypePrefixes();
}
