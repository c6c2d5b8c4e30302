package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.ModelManager;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * The outline of the Struts config editor: the Struts model elements of the file (ModelManager.getSmeRoot) as a
 * tree, redrawn (dampened) when the document changes. Its context menu is registered as
 * StrutsPlugin.OUTLINE_VIEW_ID, where the Delete and New ... wizard actions are contributed; selecting an element
 * reveals its text in the source page.
 */
public class StrutsConfigOutlinePage extends DampenedXMLStructureUpdaterPage implements IContentOutlinePage {

    private final ModelManager modelManager;
    private TreeViewer viewer;
    private boolean shouldForceRedraw;

    public StrutsConfigOutlinePage(ModelManager theModelManager) {
        modelManager = theModelManager;
        modelManager.setOutlinePage(this);
    }

    public void createControl(Composite parent) {
        viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new StrutsConfigOutlineContentProvider());
        viewer.setLabelProvider(new LabelProvider() {
            /**
             * An attribute shows its value; an action its path (which the tree does not list under it), another
             * element its name attribute, else its tag.
             */
            public String getText(Object element) {
                if (!(element instanceof StrutsModelElement))
                    return String.valueOf(element);
                StrutsModelElement strutsElement = (StrutsModelElement) element;
                if (strutsElement.isAttribute())
                    return strutsElement.getValue();
                if (strutsElement.isType(StrutsModelElement.ACTION_TAG) && strutsElement.getPathAttr() != null)
                    return strutsElement.getPathAttr().getValue();
                if (strutsElement.getNameAttr() != null)
                    return strutsElement.getNameAttr().getValue();
                return strutsElement.getName();
            }

            /** The plug-in's tree icon of the element's type (none while the plug-in is not started). */
            public Image getImage(Object element) {
                return element instanceof StrutsModelElement && StrutsPlugin.getDefault() != null
                        ? StrutsPlugin.getDefault().getImage(String.valueOf(((StrutsModelElement) element).getType()))
                        : null;
            }
        });
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                revealSelection(event.getSelection());
            }
        });
        // a double click opens the element's class, page or edit wizard (the web project is the editor's at that time)
        viewer.addDoubleClickListener(event -> new StrutsConfigNodeDoubleClickListener(com.privavik.eclipse.j2eedt.core.J2EECore
                .getDefault().getWebProject(modelManager.getEditor().getProject())).doubleClick(event));
        MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
        getSite().registerContextMenu(StrutsPlugin.OUTLINE_VIEW_ID, menuManager, viewer);
        getSite().setSelectionProvider(viewer);
        showTree();
    }

    /** Shows the text of the selected element (an attribute: of its element) in the source page. */
    private void revealSelection(ISelection selection) {
        if (!(selection instanceof IStructuredSelection) || ((IStructuredSelection) selection).size() != 1
                || !(((IStructuredSelection) selection).getFirstElement() instanceof StrutsModelElement))
            return;
        StrutsModelElement element = (StrutsModelElement) ((IStructuredSelection) selection).getFirstElement();
        while (element.isAttribute() && element.getParent() != null)
            element = element.getParent();
        if (element.hasXMLNode()) {
            IDOMNode node = element.getXMLNode();
            modelManager.getEditor().selectAndReveal(node.getStartOffset(), StrutsModelUtils.getXMLNodeLength(node));
        }
    }

    /** Sets the tree to the model's current elements (the children of struts-config), the containers open. */
    private void showTree() {
        if (viewer == null || viewer.getControl().isDisposed())
            return;
        viewer.setInput(modelManager.getSmeRoot());
        viewer.expandToLevel(2);
    }

    public void update(IDOMNode theNode) {
        if (shouldForceRedraw && viewer != null && !viewer.getControl().isDisposed()
                && viewer.getControl().getDisplay().getThread() == Thread.currentThread()) {
            redrawTree(theNode);
        } else {
            super.update(theNode);
        }
    }

    /** While set (a wizard writing several changes), each change is drawn at once instead of dampened. */
    public void setShouldForceRedraw(boolean theB) {
        shouldForceRedraw = theB;
    }

    public boolean isActive() {
        return modelManager.isActive() && viewer != null && !viewer.getControl().isDisposed();
    }

    protected void updateStructure(IDOMNode node) {
        modelManager.setXmlModelDirty(true);
    }

    protected void redrawTree(IDOMNode node) {
        updateStructure(node);
        showTree();
    }

    public Control getControl() {
        return viewer == null ? null : viewer.getControl();
    }

    public void setFocus() {
        if (viewer != null)
            viewer.getControl().setFocus();
    }

    public void dispose() {
        if (modelManager.getOutlinePage() == this)
            modelManager.setOutlinePage(null);
        super.dispose();
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.removeSelectionChangedListener(listener);
    }

    public ISelection getSelection() {
        return viewer == null ? StructuredSelection.EMPTY : viewer.getSelection();
    }

    public void setSelection(ISelection selection) {
        if (viewer != null)
            viewer.setSelection(selection);
    }
}
