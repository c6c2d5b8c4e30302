/*
 * Builds the tree shown for a reference search. Matches of each searched element are grouped per
 * line into LineResult nodes, ordered by line number, and linked upward through their resource
 * parents to the SearchResult root. All parent-to-child links live in one insertion-ordered
 * multimap, which is rebuilt whenever a SearchResult becomes the viewer input. getChildren and
 * hasChildren only read that map, while getParent derives parents from the elements themselves.
 */
package com.privavik.eclipse.typescript.search;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.TreeMultimap;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.text.Match;

final class SearchResultTreeContentProvider implements ITreeContentProvider {

    /**
     * Insertion order keeps lines in line-number order, and the set semantics ignore a repeated
     * parent-child pair.
     */
    private final Multimap<Object, Object> children = LinkedHashMultimap.create();

    @Override
    public void dispose() {
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        // An element with no stored children yields an empty array.
        return children.get(parentElement).toArray();
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // Top-level nodes are the children stored under the SearchResult itself.
        return this.getChildren(inputElement);
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof IResource) {
            // Projects are the top of the resource chain, so they get attached directly to the
            // SearchResult.
            if (element instanceof IProject) {
                return null;
            }
            IResource resource = (IResource) element;
            return resource.getParent();
        } else if (element instanceof LineResult) {
            LineResult lineResult = (LineResult) element;
            // A line's parent is the element of its first match; the line sets built in
            // setSearchResult are never empty.
            return lineResult.getMatches().get(0).getElement();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasChildren(Object element) {
        return !this.children.get(element).isEmpty();
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Any other input leaves the previous tree in place.
        if (newInput instanceof SearchResult) {
            SearchResult searchResult = (SearchResult) newInput;
            this.setSearchResult(searchResult);
        }
    }

    /**
     * Walks upward and adds each link; it stops once a link already exists, because the rest of
     * the chain was added earlier. Example: the second line of a file adds line-to-file, then
     * finds file-to-folder present and returns.
     */
    private void add(SearchResult searchResult, Object child) {
        Object parent = this.getParent(child);
        while (parent != null) {
            if (!this.children.put(parent, child)) {
                return;
            }
            child = parent;
            parent = this.getParent(child);
        }
        // Reached only when the whole chain was new: the topmost node, a project or a parentless
        // element, becomes a root.
        this.children.put(searchResult, child);
    }

    private void setSearchResult(SearchResult searchResult) {
        this.children.clear();
        for (Object element : searchResult.getElements()) {
            // TreeMultimap orders lines by number and the matches within a line by their natural
            // ordering.
            SetMultimap<Integer, FindReferenceMatch> sortedByLineNumber = TreeMultimap.create();
            for (Match match : searchResult.getMatches(element)) {
                FindReferenceMatch findReferenceMatch = (FindReferenceMatch) match;
                int lineNumber = findReferenceMatch.getReference().getLineNumber();
                sortedByLineNumber.put(lineNumber, findReferenceMatch);
            }
            for (Integer lineNumber : sortedByLineNumber.keySet()) {
                Set<FindReferenceMatch> lineMatches = sortedByLineNumber.get(lineNumber);
                LineResult lineResult = new LineResult(lineMatches);
                this.add(searchResult, lineResult);
            }
        }
    }

}
