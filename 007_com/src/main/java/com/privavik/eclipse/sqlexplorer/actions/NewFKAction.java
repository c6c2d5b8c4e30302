/*
 * Opens the foreign key wizard for a table node, then re-shows that node where the action came
 * from. One constructor ties it to the database tree view. The other ties it to a foreign key
 * detail panel and takes the session from the table node. After the dialog closes, refresh shows
 * the node again in the detail panel if one was given, and otherwise selects it in the tree.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;
import com.privavik.eclipse.sqlexplorer.views.details.FKDetail;
import com.privavik.eclipse.sqlexplorer.wizards.FKWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class NewFKAction extends Action {
    private ImageDescriptor _image = ImageDescriptor
    .createFromURL(SQLExplorerImages.getForeignKeyIcon());
    
    SessionTreeNode sessionNode;
    TableNode node;
    private DatabaseView view;
    private FKDetail detail;
    
    public NewFKAction(SessionTreeNode sessionNode, TableNode node, DatabaseView view){
        this.node = node;
        this.sessionNode = sessionNode;
        this.view = view;
    }
    
    public NewFKAction(TableNode node, FKDetail detail){
        // The session is taken from the table node itself; the cast requires it to be a
        // SessionTreeNode.
        this.sessionNode = (SessionTreeNode) node.getSessionNode(); 
        this.node = node;
        this.detail = detail;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IAction#getText()
     */
    public String getText() {
        return Messages.NewFKAction_text;
    }
    
    public void run(){
        vU.A__111164asdfae2342fa(true);
        WizardDialog dialog = new WizardDialog(null,new FKWizard(sessionNode,node,null));
        int ok = dialog.open();
        if (ok == WizardDialog.OK){
        	 
        }
        // refresh runs however the dialog was closed, including on cancel.
        refresh();
    }
    private void refresh() {
        // detail is set only by the detail-panel constructor; without it, the view from the other
        // constructor is used.
        if (detail != null) { 
            detail.setNode(node);
            detail.activate();
        } else {
            // Selects the table node in the database tree.
            view.getTreeViewer().setSelection(new StructuredSelection(new Object[]{node}));
        }
        
    }
    
    public ImageDescriptor getImageDescriptor(){
        return this._image;
    }

}
