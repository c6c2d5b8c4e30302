package com.privavik.eclipse.typescript.search;

import com.privavik.eclipse.typescript.TypeScriptPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The Search view's page of a TypeScript SearchResult: a tree of projects, folders and files with
 * their lines that hold references ("12: line text"); opening a line or a match shows it.
 */
public final class SearchResultPage extends AbstractTextSearchViewPage {

    public SearchResultPage() {
        super(AbstractTextSearchViewPage.FLAG_LAYOUT_TREE);
    }

    @Override
    protected void configureTreeViewer(TreeViewer viewer) {
        viewer.setContentProvider(new SearchResultTreeContentProvider());
        viewer.setLabelProvider(new ReferenceLabelProvider());
    }

    @Override
    protected void configureTableViewer(TableViewer viewer) {
        throw new IllegalStateException("only the tree layout is supported");
    }

    @Override
    protected void elementsChanged(Object[] objects) {
        refresh();
    }

    @Override
    protected void clear() {
        refresh();
    }

    private void refresh() {
        if (getViewer() != null) {
            // the content provider builds its tree when it is handed the result
            getViewer().setInput(getInput());
        }
    }

    @Override
    protected void handleOpen(OpenEvent event) {
        Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (element instanceof LineResult) {
            Match match = ((LineResult) element).getMatches().get(0);
            try {
                showMatch(match, match.getOffset(), match.getLength(), true);
            } catch (PartInitException e) {
                TypeScriptPlugin.getDefault().log(e);
            }
        } else {
            super.handleOpen(event);
        }
    }

    @Override
    protected void showMatch(Match match, int offset, int length, boolean activate) throws PartInitException {
        IEditorPart editor = IDE.openEditor(getSite().getPage(), (IFile) match.getElement(), activate);
        if (editor instanceof ITextEditor) {
            ((ITextEditor) editor).selectAndReveal(offset, length);
        }
    }

    private static final class ReferenceLabelProvider extends LabelProvider {

        private final WorkbenchLabelProvider resources = new WorkbenchLabelProvider();

        @Override
        public String getText(Object element) {
            if (element instanceof LineResult) {
                FindReferenceMatch first = ((LineResult) element).getMatches().get(0);
                String line = first.getReference().getLineText();
                return first.getReference().getLineNumber() + ": " + (line != null ? line.trim() : "");
            }
            return this.resources.getText(element);
        }

        @Override
        public Image getImage(Object element) {
            return element instanceof LineResult ? null : this.resources.getImage(element);
        }

        @Override
        public void dispose() {
            this.resources.dispose();
            super.dispose();
        }
    }
}
