/*
 * Opens a new SQL editor bound to a session, usable directly as an action or as a delegate through
 * run(IAction). selectionChanged takes the session from the first selected element, or clears it
 * when that element is not a session. run creates an editor input with a generated name, attaches
 * the session and opens the SQL editor on the active page. A failure to open is reported through
 * the plugin's error handler.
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
    /**
     * Icon for action
     */
    private static final ImageDescriptor EDITOR_IMAGE = ImageDescriptor
            .createFromURL(SQLExplorerImages.getOpenSQLIcon());

    private static final String EDITOR_TEXT = Messages.NewSQLEditor_text;

    /**
     * Protected so that subclasses can set the session themselves; run attaches it to the input
     * even when it is null.
     */
    protected ISession _session;

    public NewSQLEditor() {
        super();
        setText(EDITOR_TEXT);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IViewActionDelegate#init (org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org. eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {

        // A selection that is not structured keeps the previous session.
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

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        run();
    }

    public void run() {
        // The input name comes from the message pattern filled with the value that the plugin's
        // getNextElement returns.
        SQLEditorInput input = new SQLEditorInput(Messages.format(
                Messages.NewSQLEditor_editor_input_name, SQLExplorerPlugin
                        .getDefault().getNextElement()));
        input.setSession(_session);
        IWorkbenchPage page = SQLExplorerPlugin.getDefault().getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        try {
            page.openEditor(input, "com.privavik.eclipse.sqlexplorer.editors.SQLEditor");
        } catch (Throwable e) {
            SQLExplorerPlugin.error(Messages.NewSQLEditor_error_creating_sql_editor, e);
        }
    }
    
    public String getToolTipText(){
    	// The tooltip repeats the label text.
    	return EDITOR_TEXT;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IAction#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        return EDITOR_IMAGE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IAction#getHoverImageDescriptor()
     */
    public ImageDescriptor getHoverImageDescriptor() {
        return EDITOR_IMAGE;
    }
}
