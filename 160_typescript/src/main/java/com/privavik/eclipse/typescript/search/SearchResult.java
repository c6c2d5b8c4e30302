package com.privavik.eclipse.typescript.search;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

/**
 * The references that a FindReferencesQuery found, by file; the Search view shows them with
 * SearchResultPage, and open editors mark the ones in their file.
 */
public final class SearchResult extends AbstractTextSearchResult implements IEditorMatchAdapter, IFileMatchAdapter {

    private final FindReferencesQuery query;

    public SearchResult(FindReferencesQuery query) {
        this.query = query;
    }

    @Override
    public String getLabel() {
        int count = getMatchCount();
        return "'" + this.query.getName() + "' - " + count + (count == 1 ? " reference" : " references")
                + " in the project";
    }

    @Override
    public String getTooltip() {
        return getLabel();
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public ISearchQuery getQuery() {
        return this.query;
    }

    @Override
    public IEditorMatchAdapter getEditorMatchAdapter() {
        return this;
    }

    @Override
    public IFileMatchAdapter getFileMatchAdapter() {
        return this;
    }

    @Override
    public boolean isShownInEditor(Match match, IEditorPart editor) {
        IEditorInput input = editor.getEditorInput();
        return input instanceof IFileEditorInput && match.getElement().equals(((IFileEditorInput) input).getFile());
    }

    @Override
    public Match[] computeContainedMatches(AbstractTextSearchResult result, IEditorPart editor) {
        IEditorInput input = editor.getEditorInput();
        return input instanceof IFileEditorInput ? result.getMatches(((IFileEditorInput) input).getFile())
                : new Match[0];
    }

    @Override
    public Match[] computeContainedMatches(AbstractTextSearchResult result, IFile file) {
        return result.getMatches(file);
    }

    @Override
    public IFile getFile(Object element) {
        return element instanceof IFile ? (IFile) element : null;
    }
}
