/*
 * Defines the contract for per-project-type adapters that CustomProjectTypeMapper consults. An
 * adapter can rewrite resource names and URIs in both directions, hide resources, match editors to
 * files, and focus the right page of a multi-page editor. It can also list an editor's URIs,
 * refuse edits, and take over code completion. The Optional-returning methods decline with an
 * empty Optional.
 */
package com.privavik.eclipse.codetogether.services.custommap;

import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeResult;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;

public interface ICustomProjectTypeMapper {

	public String mapNameIfNeeded(IResource resource, String name);

	public String mapURIIfNeeded(String path);

	public String unmapURIIfNeeded(String uri);

	public boolean isIgnored(IResource resource);

	public boolean matchesFile(IEditorPart editor, IFile file);

	public void focusPageIfNeeded(MultiPageEditorPart editor, IFile file);

	/**
	 * Return null to let the next mapper answer; a non-null list is taken as final.
	 */
	public List<String> resolveAllURIsFor(IEditorPart editor);

	public Optional<TextDocumentContentChangeResult.ChangeApplied> rejectEditsOn(IEditorPart editor, IFile file);
	
	public Optional<CustomCompletionResult> handleCompletion(IDocument document, ICompletionProposal proposal, int offset);
}
