/*
 * Toolbar pulldown with two entries, new web service and new web service client. Each entry is an
 * IconAction that creates its wizard class by reflection, initializes it with the current
 * structured selection and opens it in a dialog. The entries and their icons are built once in a
 * static initializer from files in the plugin bundle. The menu is built lazily and shared through
 * static fields until dispose. Pressing the button itself runs the first entry.
 */
package com.privavik.eclipse.ws.xfire.actions;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceClientWizard;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceWizard;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

public class WebServiceToolbarActionDelegate extends Action implements IMenuCreator,
IWorkbenchWindowPulldownDelegate2 {    

    /**
     * Static, so every instance shares one menu; dispose on any instance releases it, and the next
     * getMenu call rebuilds it.
     */
    static Menu fMenu;
    /**
     * Order matters: index 0 is the new service entry that run invokes, and index 1 is the client
     * entry.
     */
    static List items = new ArrayList();
    
    static {
        URL url = null;
        try {
            // The bundle's root entry is the base URL; each icon path below is resolved against it
            // with new URL(base, relative).
            URL desc = Platform.getBundle("com.privavik.eclipse.ws.xfire").getEntry("/"); //$NON-NLS-1$
            url = new URL(desc, "icons/new_webserv_wiz.gif"); //$NON-NLS-1$
            
            Action action = new IconAction( Messages.WebServiceToolbarActionDelegate_text_new_ws_action, 
										    NewWebServiceWizard.class, ImageDescriptor.
												createFromURL( url));
            // Wrapping the action in a contribution item lets fillMenu render it straight into the
            // shared menu.
            ActionContributionItem item = new ActionContributionItem(action);
            items.add(item);
            
            url = new URL(desc, "icons/newclient_webserv_wiz.gif"); //$NON-NLS-1$
            
            action = new IconAction( Messages.WebServiceToolbarActionDelegate_text_new_ws_client_action, 
									 NewWebServiceClientWizard.class, ImageDescriptor.
											createFromURL( url));
            item = new ActionContributionItem(action);
            items.add(item);
        } catch (MalformedURLException e) {

        }
    }

    public void dispose()
    {
        if (fMenu != null) {
            fMenu.dispose();
            fMenu = null;
        }
    }

    /**
     * An index of -1 appends, so the entries appear in list order.
     */
    private void fillMenu() {
        ((ActionContributionItem)items.get(0)).fill(fMenu, -1);
        ((ActionContributionItem)items.get(1)).fill(fMenu, -1);
    }

    /**
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
     */
    public Menu getMenu(Control parent)
    {
        // Whichever getMenu overload runs first decides the menu's parent; later calls to either
        // one return that menu and ignore their argument.
        if (fMenu == null) {
            fMenu = new Menu(parent);
            fillMenu();
        }
        return fMenu;
    }
    /**
     * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate2#getMenu(org.eclipse.swt.widgets.Menu)
     */
    public Menu getMenu(Menu parent)
    {
        if (fMenu == null) {
            fMenu = new Menu(parent);
            fillMenu();
        }
        return fMenu;
    }
    /**
     * Holds a wizard class rather than an instance, so each run creates a new wizard.
     */
    static class IconAction extends Action
    {
        private Class wizard;
        private ImageDescriptor imageDescriptor;
        
        /**
         * The image is kept in a field and returned by the getImageDescriptor override rather than
         * passed to setImageDescriptor.
         */
        public IconAction(String name, Class wizard, ImageDescriptor imgDesc)
        {
            this.wizard = wizard;
            this.imageDescriptor = imgDesc;
            setText(name);
        }
    
        public void run() {
            WizardDialog dialog = null;
            try {
                // Reflection needs an accessible no-argument constructor, and the class must be a
                // NewElementWizard for the init cast below.
                IWizard wiz = (IWizard) wizard.newInstance();
                Object obj = UIUtil.getActivePage().getSelection();
                // A non-structured selection is replaced by null, so the wizard's init receives
                // null instead of a text or other selection.
                if (!(obj instanceof IStructuredSelection)) {
                    obj = null;
                }                    
                ((NewElementWizard)wiz).init(Util.getWorkbench(), (IStructuredSelection) obj);
                // The dialog is parented on the active shell at run time, not on any shell
                // captured earlier.
                dialog = new WizardDialog( UIUtil.getActiveShell(),	wiz);
            } catch (InstantiationException ie) {
            } catch (IllegalAccessException iae) {
            }
            dialog.open();
        }
    
        /**
         * ActionContributionItem reads the menu image through this getter when it fills the menu.
         */
        public ImageDescriptor getImageDescriptor()
        {
            return imageDescriptor;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window)
    {    
    }   
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {    
     ((ActionContributionItem)items.get(0)).getAction().run();
    }
    

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)    
    { 
    }
}
