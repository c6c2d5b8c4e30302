package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.typescript.navigate.NavigationBarItemLabelProvider;
import com.privavik.eclipse.typescript.services.language.NavigationBarItem;
import com.privavik.eclipse.typescript.services.language.ScriptElementKind;
import com.privavik.eclipse.typescript.services.language.ScriptElementKindModifier;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * The outline of a TypeScript editor: the language service's navigation bar items of the file as a
 * tree; picking an item shows it in the editor. The view menu hides fields or private members
 * (ScriptElementFilter). OutlineViewReconcilingStrategy hands it the items as the file changes.
 */
public final class OutlinePage extends ContentOutlinePage {

    private final TypeScriptEditor editor;
    private final ScriptElementFilter filter = new ScriptElementFilter();
    private List<NavigationBarItem> items = Collections.emptyList();

    public OutlinePage(TypeScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        TreeViewer viewer = getTreeViewer();
        viewer.setContentProvider(new ItemContentProvider());
        viewer.setLabelProvider(new NavigationBarItemLabelProvider());
        viewer.addFilter(this.filter);
        viewer.addSelectionChangedListener(event -> {
            Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
            if (element instanceof NavigationBarItem) {
                reveal((NavigationBarItem) element);
            }
        });
        IMenuManager menu = getSite().getActionBars().getMenuManager();
        menu.add(new HideAction("Hide Fields", ScriptElementKind.MEMBER_VARIABLE_ELEMENT, null));
        menu.add(new HideAction("Hide Private Members", null, ScriptElementKindModifier.PRIVATE_MEMBER_MODIFIER));

        FileLanguageService service = this.editor.getLanguageService();
        if (service != null) {
            this.items = service.updateNavigationBarItemsType(false);
        }
        viewer.setInput(this.items);
    }

    /** Shows the items (the top-level ones of the file); called on the UI thread. */
    public void setInput(List<NavigationBarItem> items) {
        this.items = items;
        TreeViewer viewer = getTreeViewer();
        if (viewer != null && !viewer.getControl().isDisposed()) {
            viewer.setInput(items);
        }
    }

    public boolean isVisible() {
        Control control = getControl();
        return control != null && !control.isDisposed() && control.isVisible();
    }

    private void reveal(NavigationBarItem item) {
        if (item.getSpans() != null && !item.getSpans().isEmpty()) {
            this.editor.selectAndReveal(item.getSpans().get(0).getStart(), 0);
        }
    }

    private static final class ItemContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            return input instanceof List ? ((List<?>) input).toArray() : new Object[0];
        }

        @Override
        public Object[] getChildren(Object element) {
            List<NavigationBarItem> children = ((NavigationBarItem) element).getChildItems();
            return children != null ? children.toArray() : new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return getChildren(element).length > 0;
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        @Override
        public void dispose() {
        }
    }

    /** A view-menu toggle that hides the items of a kind or with a modifier. */
    private final class HideAction extends Action {

        private final ScriptElementKind kind;
        private final ScriptElementKindModifier modifier;

        HideAction(String text, ScriptElementKind kind, ScriptElementKindModifier modifier) {
            super(text, IAction.AS_CHECK_BOX);
            this.kind = kind;
            this.modifier = modifier;
        }

        @Override
        public void run() {
            if (this.kind != null) {
                if (isChecked()) {
                    OutlinePage.this.filter.addHiddenKind(this.kind);
                } else {
                    OutlinePage.this.filter.removeHiddenKind(this.kind);
                }
            }
            if (this.modifier != null) {
                if (isChecked()) {
                    OutlinePage.this.filter.addHiddenKindModifier(this.modifier);
                } else {
                    OutlinePage.this.filter.removeHiddenKindModifier(this.modifier);
                }
            }
            getTreeViewer().refresh();
        }
    }
}
