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

/**
 * Opens the password/connect dialog for one connection profile. Works both as a plain action built
 * with a profile and as a view action delegate whose profile follows the view's selection.
 */
public class NewConnection extends Action implements IViewActionDelegate {

    private static final ImageDescriptor OPEN_IMAGE = ImageDescriptor
            .createFromURL(SQLExplorerImages.getSessionIcon());
    private IConnectionProfile _profile;
    private DatabaseView _view;

    /**
     * Creates a new action to connect to a profile
     * 
     * @param profile
     *            the profile to connect to
     * @param text
     *            the action text
     */
    public NewConnection(IConnectionProfile profile, String text) {
        _profile = profile;
        setText(text);
        setToolTipText(text);
    }

    /**
     * Default public constructor
     *  
     */
    public NewConnection() {
    }

    public void run() {
        DriverModel driverModel = SQLExplorerPlugin.getDefault()
                .getDriverModel();
        IPreferenceStore store = SQLExplorerPlugin.getDefault()
                .getPreferenceStore();
        SQLDriverManager driverMgr = SQLExplorerPlugin.getDefault()
                .getSQLDriverManager();
        // The dialog's parent is the shell of the view given to init, else of the active window.
        // The profile is whatever the constructor or the latest selection left, and may be
        // null.
        OpenPasswordConnectDialogAction openDlgAction = new OpenPasswordConnectDialogAction(
                _view != null ? _view.getSite().getShell() : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), _profile, driverModel, store,
                driverMgr);
        openDlgAction.run();
    }

    public void init(IViewPart view) {
        this._view = (DatabaseView) view;
    }

    public void run(IAction action) {
        run();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Only structured selections count. Any other kind keeps the current profile and enabled
        // state.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection iss = (IStructuredSelection) selection;
            if (iss.getFirstElement() instanceof IConnectionProfile) {
                _profile = (IConnectionProfile) iss.getFirstElement();
                // Enabled only when the first selected element is a connection profile; anything
                // else disables the action and clears the profile.
                action.setEnabled(true);
            } else {
                action.setEnabled(false);
                _profile = null;
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        // The same icon serves the normal and hover states.
        return OPEN_IMAGE;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#getHoverImageDescriptor()
     */
    public ImageDescriptor getHoverImageDescriptor() {
        return OPEN_IMAGE;
    }
}
