/*
 * Runs the SQL of a SQLEditor under a cancelable progress dialog. run does nothing without a
 * session; otherwise it initialises the editor's execution progress object and runs it forked.
 * Failures from the dialog go to the plugin error handler. An SQL error recorded by the progress
 * object is shown later on the UI thread by showError, which tries to reconnect a closed
 * connection and reruns the action when that succeeds.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditor;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.model.SQLExplorerUtil;
import com.privavik.eclipse.sqlexplorer.views.ISQLExecutionProgress;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Executes the SQL of an editor under a progress dialog and reports any error.
 */

public class ExecSQLAction extends Action {
    public ExecSQLAction(SQLEditor txtComp) {
        _editor = txtComp;
        
        
    }


    public void run() {
    	vU.A__111164asdfae2342fa(true);
    	ISession session = _editor.getSession();
        if (session == null)
        {
            return;
        }
        
        final ISQLExecutionProgress execProgress = _editor.getSQLExecutionProgress();
        // init binds the progress object to this editor before the dialog runs it.
        execProgress.init(_editor);
        
        
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(_editor
				.getSite().getShell());
		try {
			dialog.run(true,true,execProgress);
		} catch (Exception e) {
		    SQLExplorerPlugin.error(Messages.ExecSQLAction_error_executing_SQL,e);
		}
		// The error is shown through asyncExec, so it appears on the display thread after run has
		// returned.
		if (execProgress.isSqlError())
		    _editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                   showError(execProgress);
                }});
    }

    private void showError(ISQLExecutionProgress execProgress) {
        String message = execProgress.getException().getMessage();
		// With a closed connection the message is sent to the plugin error handler instead of a
		// dialog. If reconnecting succeeds, the whole action runs again from the start.
		if (SQLExplorerUtil.isConnectionClosed(_editor.getSession().getConnection()))
        {
            SQLExplorerPlugin.error(message, null);
            if (SQLExplorerUtil.tryToReconnect(_editor.getSession()))
            {
                run();
            }
        }
        else
        {
            MessageDialog.openError(_editor.getSite().getShell(),
                    Messages.ExecSQLAction_error_dialog_title,
                    message);
        }
    }
    
    @Override
	public String getText() {
		return Messages.ExecSQLAction_text;
	}

	@Override
	public String getToolTipText() {
		return Messages.ExecSQLAction_tooltip;
	}

	public ImageDescriptor getHoverImageDescriptor() {
		return SQL_EXEC_IMAGE;
	}
    
	public ImageDescriptor getImageDescriptor() {
		return SQL_EXEC_IMAGE;
	}
	
    private static final ImageDescriptor SQL_EXEC_IMAGE = ImageDescriptor.createFromURL(SQLExplorerImages.getExecSQLIcon());
    
    private SQLEditor _editor;

}
