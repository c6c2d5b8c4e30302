/*
 * Copies the full URL of a selected REST method to the system clipboard as plain text. It joins
 * the node's base URI, or a localhost default, with the method's path, and it is enabled only when
 * the selection is a UI node that wraps an IRestMethod.
 */
package com.privavik.eclipse.rest.ui.actions;

import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.ui.model.IRestUIModelElement;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public class CopyAction extends AbstractRestExplorerAction {

    private Clipboard clipboard;
    
    public CopyAction(ISelectionProvider selectionProvider) {
        super(selectionProvider);
        setText("Copy method URL");
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        
        IRestUIModelElement node = getSelection();
        if( node != null && node.getModelElement() instanceof IRestMethod ){
            IRestModelElement modelNode = node.getModelElement();
            String baseUri = node.getBaseURI();
            setClipboard( (baseUri!=null?baseUri:"http://localhost:8080") + modelNode.getPath().toString() );
        }        

    }
    
    private void setClipboard( String textContent ){
        // A new clipboard is created for each copy and disposed in finally, even when setContents
        // throws, so no native clipboard handle is kept between runs.
        clipboard = new Clipboard(Display.getDefault());
        try {
            clipboard.setContents( new Object[] {textContent}, 
                    new Transfer[] { TextTransfer.getInstance() } );
        } finally {
            clipboard.dispose();
            clipboard = null;
        }
    }

    /*
    * (non-Javadoc)
    * @see com.privavik.eclipse.rest.ui.actions.AbstractSelectionAction#internalIsEnabled()
    */
    @Override
    protected boolean internalIsEnabled() {
      // This repeats the check in run, so the action is enabled exactly when run would copy
      // something.
      IRestUIModelElement node = getSelection();
      if( node != null && node.getModelElement() instanceof IRestMethod ){
          return true;
      }
      
      return false;
    }

}
