package com.privavik.eclipse.typescript.search;

import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.services.language.ReferenceEntry;
import com.privavik.eclipse.typescript.text.FileLanguageService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;

/**
 * Finds the references to the symbol at an offset of a file (the language service lists them);
 * those in workspace files become the matches of its SearchResult.
 */
public final class FindReferencesQuery implements ISearchQuery {

    private final FileLanguageService languageService;
    private final int offset;
    private final String name;
    private final SearchResult result = new SearchResult(this);

    public FindReferencesQuery(FileLanguageService languageService, int offset, String name) {
        this.languageService = languageService;
        this.offset = offset;
        this.name = name;
    }

    /** The name of the searched symbol, as the search result's label shows it. */
    public String getName() {
        return this.name;
    }

    @Override
    public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
        this.result.removeAll();
        for (ReferenceEntry reference : this.languageService.getReferencesAtPosition(this.offset)) {
            if (EclipseResources.isEclipseFile(reference.getFileName())) {
                this.result.addMatch(new FindReferenceMatch(EclipseResources.getFile(reference.getFileName()), reference));
            }
        }
        return Status.OK_STATUS;
    }

    @Override
    public String getLabel() {
        return "TypeScript References";
    }

    @Override
    public boolean canRerun() {
        return true;
    }

    @Override
    public boolean canRunInBackground() {
        return true;
    }

    @Override
    public ISearchResult getSearchResult() {
        return this.result;
    }
}
