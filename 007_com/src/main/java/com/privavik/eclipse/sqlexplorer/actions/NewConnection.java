/*
 * Opens the password and connect dialog for a connection profile. It works either as a plain
 * action built with a profile and a label, or as a view action delegate whose profile follows the
 * current selection. run collects the plugin's driver model, preference store and driver manager.
 * It passes them, with a parent shell and the current profile, to OpenPasswordConnectDialogAction
 * and runs it. init records the view that supplies the shell, and selectionChanged keeps the
 * profile and the enabled state in step with the selection.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;

import net.sourceforge.dorlaria.fw.sql.SQLDriverManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class NewConnection extends Action implements IViewActionDelegate {
    
    private static final ImageDescriptor OPEN_IMAGE = ImageDescriptor
            .createFromURL(SQLExplorerImages.getSessionIcon());
    
    /**
     * Set by the first constructor or by selectionChanged; it is null when the selection is not a
     * profile, and run passes it on as it is.
     */
    private IConnectionProfile _profile;

    private DatabaseView _view = null;

    /**
     * @param profile
     * @param text
     */
    public NewConnection(IConnectionProfile profile, String text) {
        super();
        _profile = profile;
        setText(text);
        setToolTipText(text);
    }
    
    /**
     * Used as a delegate. init should run before run, so that run takes the shell from _view.
     */
    public NewConnection(){}

    public void run() {
    	DriverModel driverModel = SQLExplorerPlugin.getDefault().getDriverModel();
		IPreferenceStore store = SQLExplorerPlugin.getDefault().getPreferenceStore();
		SQLDriverManager driverMgr = SQLExplorerPlugin.getDefault().getSQLDriverManager();
		// _view is set only by init. Without it, the shell of the active workbench window is used.
		OpenPasswordConnectDialogAction openDlgAction = new OpenPasswordConnectDialogAction(_view != null ? _view.getSite().getShell() : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),_profile,driverModel,store,driverMgr);
		
        openDlgAction.run();
    }
    
    public void init(IViewPart view) {
        // The cast means the delegate can only be contributed to a DatabaseView; any other view
        // throws ClassCastException here.
        _view = (DatabaseView) view;
    }

    public void run(IAction action) {
        // The delegate entry point ignores the action argument and reuses run().
        run();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // A selection that is not structured leaves both the profile and the enabled state
        // unchanged.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection iss = (IStructuredSelection) selection;
            // Only the first element is checked, so a multi-selection that starts with a profile
            // still enables the action.
            if(iss.getFirstElement() instanceof IConnectionProfile){
            	_profile = (IConnectionProfile)iss.getFirstElement();
                action.setEnabled(true);
            }
            else{
            	action.setEnabled(false);
            	_profile = null;
            }
        }
    }

    /**
     * The same icon is returned for the normal and the hover state.
     */
    public ImageDescriptor getImageDescriptor() {
        return OPEN_IMAGE;
    }

    public ImageDescriptor getHoverImageDescriptor() {
        return OPEN_IMAGE;
    }
    

}
