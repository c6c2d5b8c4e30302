/*
 * Finds and selects tabs of the Terminals views on the active workbench page. Both public methods
 * walk the views from getTerminalViews and compare each tab of each view's CTabFolder.
 * getTabHandle matches a terminal control, and focus matches a handle's tab item. They touch SWT
 * widgets, so they must run on the UI thread.
 */
package com.privavik.eclipse.codetogether.terminals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.terminal.view.ui.interfaces.ITerminalsView;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public enum TerminalHandler {
	
	INSTANCE;
    
    /**
     * Matches tab data against the control with equals(). Returns null when no tab matches.
     */
    public TerminalTabHandle getTabHandle(ITerminalControl terminalControl) {
    	for (IViewPart part : getTerminalViews()) {
            CTabFolder tabFolder = part.getAdapter(CTabFolder.class);
            if (tabFolder == null)
            	continue;
            for (CTabItem tabItem : tabFolder.getItems()) {
                Object data = tabItem.getData();
                if (data instanceof ITerminalControl && terminalControl.equals(data)) {
                	return new TerminalTabHandle(part, tabItem, TerminalTabHandle.Originator.TERMINAL);
                }
            }
        }
        return null;
    }
    
    /**
     * Compares tab items by identity. It activates the view first, then selects the tab only if
     * the folder and the item are not disposed. Returns false when no tab matches or the widgets
     * are disposed.
     */
    public boolean focus(TerminalTabHandle tabHandle) {
    	for (IViewPart part : getTerminalViews()) {
            CTabFolder tabFolder = part.getAdapter(CTabFolder.class);
            if (tabFolder == null)
            	continue;
            for (CTabItem tabItem : tabFolder.getItems()) {
                if (tabItem == tabHandle.getTabItem()) {
                	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(tabHandle.getView());
                	if (tabFolder != null && !tabFolder.isDisposed() && !tabItem.isDisposed()) {
                        tabFolder.setSelection(tabItem);
                        return true;
                	}
                }
            }
        }
        return false;
    }
    
    /**
     * getView(false) does not create views, so only views that already exist are listed; with no
     * active page the list is empty.
     */
    private List<IViewPart> getTerminalViews() {
    	List<IViewPart> terminalViews = new ArrayList<IViewPart>();
    	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    	if (page != null) {
    		for (IViewReference ref : page.getViewReferences()) {
    	    	IViewPart part = ref != null ? ref.getView(false) : null;
    	    	if (part instanceof ITerminalsView) {
    	    		terminalViews.add(part);
    	    	}
    		}
    	}
    	return terminalViews;
    }
}
