/*
 * Extends the XML multi-page editor's action bar contributor so that its source page uses an inner
 * contributor with Spring-specific popup menu entries. Each time the popup menu is built,
 * contributeToPopupMenu adds the inherited entries, then a Spring submenu of creation actions and
 * an Open Java Type action, then an Edit Bean action when the selection sits inside a matching
 * element, then a show-in-view action. The creation actions and the show-in-view action are built
 * once and reused, and they get the current DOM model or editor after the menu is assembled. One
 * static separator is inserted at every divider position.
 */
package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;
import com.privavik.eclipse.springframework.wizards.SpringWizardUtils;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.ui.internal.tabletree.SourcePageActionContributor;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorActionBarContributor;
import org.springframework.ide.eclipse.beans.ui.refactoring.actions.RefactorPropertyElementAction;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The <code>SpringMultiPageEditorActionBarContributor</code> provides custom
 * actions for the structured source page of a Spring bean file.
 * 
 */

public class SpringMultiPageEditorActionBarContributor extends
        XMLMultiPageEditorActionBarContributor {

    /**
     * Source-page contributor installed by the outer constructor; its action fields live as long
     * as this instance and are shared by every popup menu it builds.
     */
    public class SpringSourcePageActionContributor extends
            SourcePageActionContributor {

        /**
         * Built once in the constructor; each menu build gives these actions the current model or
         * editor instead of creating new ones.
         */
        private NewSpringBeanAction newSpringBeanAction;
        private NewSpringDataSourceAction newSpringDataSourceAction;
        private NewSpringSessionFactoryAction newSpringSessionFactoryAction;
        private NewSpringDSSFAction newSpringDSSFAction;
        private ShowInViewAction showInViewAction;

        public SpringSourcePageActionContributor() {
            super();
            newSpringBeanAction = new NewSpringBeanAction();
            newSpringDataSourceAction = new NewSpringDataSourceAction();
            newSpringSessionFactoryAction = new NewSpringSessionFactoryAction();
            newSpringDSSFAction = new NewSpringDSSFAction();
            showInViewAction = new ShowInViewAction();
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.wst.xml.ui.internal.tabletree.SourcePageActionContributor#contributeToPopupMenu(org.eclipse.jface.action.IMenuManager)
         */
        public void contributeToPopupMenu(IMenuManager menu) {
            super.contributeToPopupMenu(menu);

            // The cast requires the active part to be a StructuredTextEditor; the adapted model
            // feeds both addEditAction and the model setters below.
            StructuredTextEditor editor = (StructuredTextEditor) getActiveEditorPart();
            IDOMModel model = editor.getAdapter(IDOMModel.class);

            menu.add(SEP);
            MenuManager newMenu = new MenuManager(
                    Messages.SpringMultiPageEditorActionBarContributor_menu_Spring);
            newMenu.add(newSpringBeanAction);
            newMenu.add(newSpringDataSourceAction);
            newMenu.add(newSpringSessionFactoryAction);
            newMenu.add(newSpringDSSFAction);
            // Unlike the reused actions, this one is created on every menu build with the current
            // editor.
            newMenu.add(new OpenJavaTypeAction(editor));
            menu.add(newMenu);
            menu.add(SEP);
            addEditAction(editor, model, menu);
            menu.add(showInViewAction);

            // pass the model to the action
            newSpringBeanAction.setModel(model);
            newSpringDataSourceAction.setModel(model);
            newSpringSessionFactoryAction.setModel(model);
            newSpringDSSFAction.setModel(model);
            // The setters run after the items are added but before the menu is shown, so a chosen
            // action sees this build's model and editor.
            showInViewAction.setEditor(editor);
        }

        /*
         * Adds the RefactorPropertyAction to the menu.
         */
        private void addRefactorMenu(StructuredTextEditor editor,
                IMenuManager menu) {
            ISelection selection = editor.getSelectionProvider().getSelection();

            // set up the action to perform on the selection
            RefactorPropertyAction action = new RefactorPropertyAction();
            RefactorPropertyElementAction delegate = new RefactorPropertyElementAction();
            // The delegate decides the enabled state of the wrapper action for the current
            // selection; only an enabled action gets the delegate and a Refactor submenu.
            delegate.selectionChanged(action, selection);
            if (action.isEnabled()) {
                action.setDelegate(delegate);
                delegate.setActiveEditor(action, editor);

                // add the action to the Refactor menu
                menu.add(SEP);
                MenuManager refactorMenu = new MenuManager(
                        Messages.SpringMultiPageEditorActionBarContributor_menu_Refactor);
                refactorMenu.add(action);
                menu.add(refactorMenu);
            }
        }

        /*
         * Adds an "Edit Bean" action if the current selection contains a bean.
         */
        private void addEditAction(StructuredTextEditor editor,
                IDOMModel model, IMenuManager menu) {
            // Only a structured selection whose first element is a DOM Node can produce an edit
            // action; any other selection adds nothing.
            ISelection s = editor.getSelectionProvider().getSelection();
            if (s instanceof IStructuredSelection) {
                Object element = ((IStructuredSelection) s).getFirstElement();
                if (element instanceof Node) {

                    // ignore Spring 2 beans
                    if (SpringWizardUtils.isSpring2Config(model)) {
                        // Spring 2 configurations return before the walk, so they never get an
                        // Edit Bean entry.
                        return;
                    }

                    // walk up to the nearest node of tag type 0 or 2
                    Node beanNode = (Node) element;
                    // The walk stops at the first match, which may be the selected node itself;
                    // with no matching ancestor it ends with beanNode null.
                    while (beanNode != null) {
                        int tagType = SpringTagUtils.getTagType(beanNode);
                        if (tagType == SpringTagUtils.BEAN || tagType == SpringTagUtils.PROPERTY) {
                            break;
                        }
                        beanNode = beanNode.getParentNode();
                    }

                    // create the wizard for the specific node
                    if (beanNode instanceof Element) {
                        menu.add(new EditBeanAction(model, (Element) beanNode));
                        menu.add(SEP);
                    }
                }
            }

        }
    }

    /**
     * A single Separator instance that is added at several positions in each menu.
     */
    private final static Separator SEP = new Separator();

    public SpringMultiPageEditorActionBarContributor() {
        // Replacing the inherited field makes the parent contributor use the Spring source-page
        // contributor for the source page.
        sourceViewerActionContributor = new SpringSourcePageActionContributor();
    }

}
