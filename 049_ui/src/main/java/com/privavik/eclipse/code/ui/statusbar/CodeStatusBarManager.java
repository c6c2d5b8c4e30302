/*
 * Adds status-bar items to the status lines of editors whose site id starts with a fixed prefix,
 * and keeps one shared instance for the process. The constructor hooks a window listener and a
 * shared part listener into the workbench, then walks the already open windows on the display
 * thread so that each window is set up once. Opening or activating a qualifying editor queues
 * createItems for it, and closing it drops its bookkeeping. Each item passed to addContribution
 * gets a Contributions record with one ContributionEntry per editor status line that holds it. The
 * items list's monitor guards both that list and the editor set, and status-line changes are
 * queued with asyncExec.
 */
package com.privavik.eclipse.code.ui.statusbar;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.StatusBarItem;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CodeStatusBarManager {

    /**
     * Pairs one registered item with the entries that place it in individual editor status lines,
     * so remove can take it out of each of those lines.
     */
    protected class Contributions {
        StatusBarItem item;
        List<ContributionEntry> entries = new ArrayList<>(2);
        protected void remove() {
            for (ContributionEntry next:entries) {
                next.remove();
            }
        }
    }
    /**
     * Keeps the exact manager the item was added to, so removal targets that status line;
     * update(true) forces a refresh so the item disappears at once.
     */
    protected class ContributionEntry {
        IEditorPart part;
        IStatusLineManager manager;
        StatusBarItemContribution item;
        protected void remove() {
            manager.remove(item);
            manager.update(true);
        }
    }
    
    /**
     * Built eagerly, so the first use of the class runs the constructor and hooks into the running
     * workbench at that moment.
     */
    private static final CodeStatusBarManager instance = new CodeStatusBarManager();
    /**
     * Its monitor is also the lock for editors, and every iteration below holds it explicitly
     * because a synchronized list does not guard iteration.
     */
    List<Contributions> items = Collections.synchronizedList(new ArrayList<>());
    private Set<IEditorPart> editors = new HashSet<>();
    
    private CodeStatusBarManager() {
        // A single listener instance is added to every window's part service.
        IPartListener partListener = new IPartListener() {
                // Activating an editor that is already known still queues createItems, which is
                // how items added since its last activation reach it; createItem skips items it
                // already has.
                public void partActivated(IWorkbenchPart part) {
                if (part instanceof IEditorPart) {
                    registerEditor((IEditorPart)part);
                }
            }
            public void partBroughtToTop(IWorkbenchPart part) {}
            public void partClosed(IWorkbenchPart part) {
                if (part instanceof IEditorPart) {
                    unregisterEditor((IEditorPart)part);
                }
            }
            public void partDeactivated(IWorkbenchPart part) {}
            public void partOpened(IWorkbenchPart part) {
                if (part instanceof IEditorPart) {
                    registerEditor((IEditorPart)part);
                }
            }
        };
        
        IWindowListener windowListener = new IWindowListener() {
            // Guards against setting up a window twice, because windowActivated and the initial
            // sweep both funnel into windowOpened.
            private Set<IWorkbenchWindow> windows = new HashSet<>();
            
            @Override
            public void windowOpened(IWorkbenchWindow window) {
                if (windows.contains(window)) {
                    return;
                }
                windows.add(window);
                // Sets up the window first, then starts listening to its parts, then registers the
                // current active editor; that editor is null when there is no page or editor, and
                // registerEditor ignores null.
                setupWindow(window);
                window.getPartService().addPartListener(partListener);                
                registerEditor(window.getActivePage() == null ? null : window.getActivePage().getActiveEditor());
            }
            public void windowDeactivated(IWorkbenchWindow window) {}
            public void windowClosed(IWorkbenchWindow window) {
                windows.remove(window);
            }
            // Catches a window that was never seen by windowOpened the first time it is activated.
            public void windowActivated(IWorkbenchWindow window) {
                if (!windows.contains(window)) {
                    windowOpened(window);
                }
            }
        };
        
        // The listener is added before the sweep is queued, and the windows set in windowOpened
        // makes sure a window reached by both paths is handled only once.
        PlatformUI.getWorkbench().addWindowListener(windowListener);
        Display.getDefault().asyncExec(() -> {
            for (IWorkbenchWindow window:PlatformUI.getWorkbench().getWorkbenchWindows()) {
                windowListener.windowOpened(window);
            }
        });    
    }
    
    public static CodeStatusBarManager getInstance() {
        return instance;
    }

    /**
     * Only editors whose site id has the fixed prefix are tracked; any other editor, or one
     * without a site, never gets items. A known editor is not added again, but it still has its
     * items re-created later on the display thread.
     */
    protected void registerEditor(IEditorPart part) {
        synchronized (items) {
            if (part == null || part.getEditorSite() == null) {
                return;
            }
            if (editors.contains(part)) {
                Display.getDefault().asyncExec(() -> createItems(part));
                return; //already registered.
            }
            String id = part.getEditorSite().getId();
            if (id.startsWith("com.privavik.eclipse.code")) {
                editors.add(part);
                Display.getDefault().asyncExec(() -> createItems(part));
            }
        }
    }

    /**
     * Runs on the display thread and returns if the editor was unregistered after the call was
     * queued. The list is copied under the lock so that createItem, which talks to the status
     * line, runs without holding it.
     */
    private void createItems(IEditorPart part) {
        List<Contributions> current;
        synchronized (items) {
            if (!editors.contains(part)) {
                return;
            }
            current = new ArrayList<>(items);
        }
        for (Contributions c:current) {
            createItem(part, c);
        }
    }

    /**
     * Only the bookkeeping is dropped here: the entries for the part leave every record, and no
     * status-line manager is touched.
     */
    protected void unregisterEditor(IEditorPart part) {
        synchronized (items) {
            if (!editors.remove(part)) {
                return;
            }
            for (Contributions next:items) {
                next.entries.removeIf(e -> e.part == part);
            }
        }
        //TODO: cleanup last editor update contributions (if any) - or does this allow to keep the last value?
    }
        
    
    /**
     * Ids are compared with equals, so the first item with a given id wins and later ones are
     * ignored. The item is created at once only for the editor active at that moment; other
     * editors pick it up when registerEditor next queues createItems for them.
     */
    public void addContribution(StatusBarItem item) {
        synchronized (items) {
            if (item == null) {
                return;
            }
            for (Contributions next:items) {
                if (item.getId().equals(next.item.getId())) {
                    return; //already registered.
                }
            }
            Contributions c = new Contributions();
            c.item = item;
            items.add(c);
            
            Display.getDefault().asyncExec(() -> {
                IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
                if (page != null) {                    
                    IEditorPart activeEditor = page.getActiveEditor();
                    if (activeEditor != null) {
                        createItem(activeEditor, c);
                    }
                }
            });
        }
    }
    
    /**
     * Works at most once per part and record. Before adding, it removes an item already in that
     * status line whose id is the fixed prefix followed by the item id. For example, item id 7
     * matches the prefix followed by "7". This means a leftover from an earlier entry is replaced
     * instead of being shown twice.
     */
    private void createItem(IEditorPart part, Contributions item) {
        for (ContributionEntry next:item.entries) {
            if (next.part == part) {
                return; //already created for this part.
            }
        }
      
        IStatusLineManager manager = part.getEditorSite().getActionBars().getStatusLineManager();
        for (IContributionItem nextExisting:manager.getItems()){
            if (("codemix.statusbar.contribution." + item.item.getId()).equals(nextExisting.getId())) {
                manager.remove(nextExisting);
                break;
            }
        }
        StatusBarItemContribution contrib = new StatusBarItemContribution(item.item);
        contrib.setVisible(true);
        manager.add(contrib);
        manager.update(true);
        ContributionEntry ce = new ContributionEntry();
        ce.part = part;
        ce.item = contrib;
        ce.manager = manager;
        item.entries.add(ce);
    }
    
    /**
     * Queued to the display thread because it edits status lines. It removes the item from every
     * recorded status line and drops its record; an id with no record does nothing.
     */
    public void removeContribution(Integer id) {
        Display.getDefault().asyncExec(() -> {
            synchronized (items) {
                items.stream()
                .filter(i -> i.item.getId().equals(id))
                .findFirst()
                .ifPresent(item-> {
                    item.remove();
                    items.remove(item);
                });            
            }
        });
    }

    /**
     * Called once per window through windowOpened; a window whose status line cannot be obtained
     * is left unchanged.
     */
    protected void setupWindow(IWorkbenchWindow window) {
        IStatusLineManager statusLineManager = getStatusLineManager(window);
        if (statusLineManager != null) {
            statusLineManager.add(new CodeStatusBarContribution());
            statusLineManager.update(true);            
        }
    }

    /**
     * Uses reflection, and getDeclaredMethod only sees methods declared by the window's concrete
     * class, not inherited ones. A missing method, a failed call or a result that is not an
     * IStatusLineManager all give null, and the first three are logged, so callers must handle
     * null.
     */
    protected IStatusLineManager getStatusLineManager(IWorkbenchWindow window) {
        try {
            Method method = window.getClass().getDeclaredMethod("getStatusLineManager");
            try {
                Object statusLine = method.invoke(window);
                if (!(statusLine instanceof IStatusLineManager)) {
                    return null;
                }
                return (IStatusLineManager)statusLine;
            } catch (InvocationTargetException e) {
                CodeUI.getDefault().log("Could not find getStatusLineManagerMethod", e);
                return null;
            } catch (IllegalAccessException e) {
                CodeUI.getDefault().log("Could not find getStatusLineManagerMethod", e);
                return null;
            }
        } catch (NoSuchMethodException e) {
            CodeUI.getDefault().log("Could not find getStatusLineManagerMethod",e);
            return null;
        }
    }
}
