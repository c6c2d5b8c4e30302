/*
 * Opens a new SQL editor bound to the session selected in a tree. selectionChanged records the
 * first selected element when it is a session and clears it otherwise. run then builds an editor
 * input with a generated name, attaches that session, which may be null, and opens it in the
 * active page. The text, tooltip and both images are fixed constants.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditorInput;
import com.privavik.eclipse.sqlexplorer.model.ISession;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

public class NewSQLEditor extends Action implements ISessionTreeAction {

    private static final ImageDescriptor EDITOR_IMAGE = ImageDescriptor
            .createFromURL(SQLExplorerImages.getOpenSQLIcon());
    private static final String EDITOR_TEXT = Messages.NewSQLEditor_text;

    /**
     * The last session seen by selectionChanged. It is null when the first selected element is not
     * a session, and run passes it on as it is.
     */
    private ISession _session;

    /**
     * No view state is kept; the session arrives only through selectionChanged.
     */
    public void init(IViewPart view) {
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // A selection that is not structured leaves the previous session in place.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection iss = (IStructuredSelection) selection;
            Object obj = iss.getFirstElement();
            if (obj instanceof ISession) {
                _session = (ISession) obj;
            } else {
                _session = null;
            }
        }
    }

    public void run(IAction action) {
        run();
    }

    public void run() {
        // The input name is a message pattern filled with the plugin's getNextElement value, not a
        // fixed title.
        SQLEditorInput input = new SQLEditorInput(Messages.format(
                Messages.NewSQLEditor_editor_input_name, SQLExplorerPlugin
                        .getDefault().getNextElement()));
        input.setSession(_session);
        IWorkbenchPage page = SQLExplorerPlugin.getDefault().getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        // Catching Throwable means any failure to open the editor, errors included, is reported
        // through the plugin instead of leaving the action.
        try {
            page.openEditor(input,
                    "com.privavik.eclipse.sqlexplorer.editors.SQLEditor"); //$NON-NLS-1$
        } catch (Throwable e) {
            SQLExplorerPlugin.error(
                    Messages.NewSQLEditor_error_creating_sql_editor, e);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#getText()
     */
    public String getText() {
        // The tooltip below returns this same text.
        return EDITOR_TEXT;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#getToolTipText()
     */
    public String getToolTipText() {
        return EDITOR_TEXT;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        return EDITOR_IMAGE;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#getHoverImageDescriptor()
     */
    public ImageDescriptor getHoverImageDescriptor() {
        return EDITOR_IMAGE;
    }
}
