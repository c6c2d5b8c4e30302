/*
 * Tracks part activation across all workbench windows and forwards events for one watched view to
 * the currently hooked AttachedStepsPopup. The single INSTANCE is built during class
 * initialization and adds itself as a part listener to each existing page, and through a page
 * listener to pages opened later, so the workbench must already be running when the class is first
 * used. hook and unhook set or clear the one popup that receives callbacks, and events arrive
 * while none is hooked are dropped. isViewVisible and getViewPartIfActive scan the active part of
 * every page for a given view id.
 */
package com.privavik.eclipse.tutorial.ui;

import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ViewsWatcher implements IPartListener {

    /**
     * Receiver of forwarded view events; it is null before the first hook and after unhook, and
     * every listener callback checks for that before use.
     */
    private AttachedStepsPopup popup;

    public static final ViewsWatcher INSTANCE = new ViewsWatcher();

    private ViewsWatcher() {
        initialize();
    }

    public void hook(AttachedStepsPopup popup) {
        this.popup = popup;
    }

    public void unhook() {
        this.popup = null;
    }

    /**
     * Only windows that exist at this moment get a page listener; windows opened afterwards are
     * not registered by this class.
     */
    private void initialize() {
        IWorkbenchWindow[] allWindows = PlatformUI.getWorkbench()
            .getWorkbenchWindows();
        for (IWorkbenchWindow window : allWindows) {
            registerListener(window);
        }
    }

    /**
     * Return whether the view, using its view id is currently visible.
     * 
     * @param viewId
     *            View id.
     * @return Whether the view is visible
     */
    public boolean isViewVisible(String viewId) {
        // A view counts only when it is the active part of some page, so a view that is open but
        // not the active part yields false.
        IWorkbenchWindow[] allWindows = PlatformUI.getWorkbench()
            .getWorkbenchWindows();
        for (IWorkbenchWindow window : allWindows) {
            for (IWorkbenchPage wbPage : window.getPages()) {
                IWorkbenchPart activePart = wbPage.getActivePart();
                if (activePart instanceof IViewPart) {
                    if (viewId.equals(activePart.getSite().getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the IViewPart of the given viewId if it`s active
     * 
     * @param viewId
     *            The viewId to check
     * @return The IViewPart for the given viewId, null if it isn`t active
     */
    public IViewPart getViewPartIfActive(String viewId) {
        // Same scan as isViewVisible, returning the first matching active view in window and then
        // page order.
        IWorkbenchWindow[] allWindows = PlatformUI.getWorkbench()
            .getWorkbenchWindows();
        for (IWorkbenchWindow window : allWindows) {
            for (IWorkbenchPage wbPage : window.getPages()) {
                IWorkbenchPart activePart = wbPage.getActivePart();
                if (activePart instanceof IViewPart) {
                    if (viewId.equals(activePart.getSite().getId())) {
                        return (IViewPart) activePart;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Listen to part changes on all existing pages of the given window and on
     * every page opened in it later.
     * 
     * @param window
     *            Window whose pages should be watched
     */
    protected void registerListener(IWorkbenchWindow window) {
        for (final IWorkbenchPage page : window.getPages()) {
            registerPage(page);
        }

        // Only pageOpened does work, so a page opened later gets the same part listener as the
        // pages registered above.
        window.addPageListener(new IPageListener() {

            public void pageOpened(IWorkbenchPage page) {
                registerPage(page);
            }

            public void pageClosed(IWorkbenchPage page) {
            }

            public void pageActivated(IWorkbenchPage page) {
            }

        });
    }

    /**
     * Every page reports to this one shared listener, and so to the single hooked popup.
     */
    public void registerPage(IWorkbenchPage page) {
        page.addPartListener(this);
    }

    /**
     * Only ViewPart instances whose site id equals the popup's attached view id are forwarded;
     * editors and other views are ignored.
     */
    public void partActivated(IWorkbenchPart part) {
        if (part instanceof ViewPart) {
            String id = part.getSite()
                .getId();
            if (popup != null) {
                if (id.equals(popup.getAttachedViewId())) {
                    popup.attachedViewActivated(part);
                }
            }
        }
    }

    /**
     * Bringing the watched view to the top of its stack is reported to the popup as an activation,
     * exactly like partActivated.
     */
    public void partBroughtToTop(IWorkbenchPart part) {
        if (part instanceof ViewPart) {
            String id = part.getSite()
                .getId();
            if (popup != null) {
                if (id.equals(popup.getAttachedViewId())) {
                    popup.attachedViewActivated(part);
                }
            }
        }
    }

    public void partClosed(IWorkbenchPart part) {

    }

    /**
     * Mirror of partActivated, sending a matching view's deactivation to attachedViewDeactivated.
     */
    public void partDeactivated(IWorkbenchPart part) {
        if (part instanceof ViewPart) {
            String id = part.getSite()
                .getId();
            if (popup != null) {
                if (id.equals(popup.getAttachedViewId())) {
                    popup.attachedViewDeactivated(part);
                }
            }
        }
    }

    public void partOpened(IWorkbenchPart part) {
    }

    public void stop() {
    }

}
