/*
 * Toolbar pulldown offering the web services explorer and the REST explorer. Both entries are
 * built once in a static initializer. The dropdown menu is created lazily on the first getMenu
 * call and reused until dispose. Pressing the button itself runs the first entry.
 */
package com.privavik.eclipse.ws.xfire.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * Pulldown action offering the web services explorer and the REST explorer.
 */
public class LaunchWSExplorersAction extends Action implements IWorkbenchWindowPulldownDelegate2 {
			
    /**
     * Static, so every instance shares one menu; dispose on any instance releases it, and the next
     * getMenu call builds a new one.
     */
    private static Menu fMenu;
    /**
     * Order matters: index 0 is the web services explorer that run invokes, and index 1 is the
     * REST explorer.
     */
    private static List items = new ArrayList();
    
	static {
		items.add(new ActionContributionItem(new LaunchWSEAction()));
		items.add(new ActionContributionItem(new LaunchRESTEAction()));
	}

    /**
     * Whichever getMenu overload runs first decides the menu's parent; later calls to either one
     * return that menu and ignore their argument.
     */
    public Menu getMenu(Menu parent) {
        if (fMenu == null) {
            fMenu = new Menu(parent);
            fillMenu();
        }
        return fMenu;
    }
    
    public Menu getMenu(Control parent) {
        if (fMenu == null) {
            fMenu = new Menu(parent);
            fillMenu();
        }
        return fMenu;
    }

    /**
     * An index of -1 appends, so the entries appear in list order.
     */
    private void fillMenu() {
        ((ActionContributionItem)items.get(0)).fill(fMenu, -1);
        ((ActionContributionItem)items.get(1)).fill(fMenu, -1);
    }
    
    public void dispose() {
        if (fMenu != null) {
            fMenu.dispose();
            fMenu = null;
        }
    }

	public void init(IWorkbenchWindow theWindow) {
	}

	/**
	 * Pressing the button rather than the arrow runs the item at index 0.
	 */
	public void run(IAction theAction) {
		((ActionContributionItem)items.get(0)).getAction().run();
	}	

	public void selectionChanged(IAction theAction, ISelection theSelection) {
	}
}
