/*
 * Adds or removes a coolbar contribution in the active workbench window according to the backend
 * AV status: shown for any status but NA, removed for NA. initialize registers a new instance as a
 * service listener, and only statusChanged acts on events. setVisible records the wanted state,
 * then on the UI thread lazily builds the contribution (an action that opens the main view plus a
 * control hosting AVControlsInToolbar), adds or removes it, and updates the coolbar. If the
 * control was not built during that update, a UIJob hides and re-shows the item 50 ms apart,
 * stopping if the item is no longer wanted.
 */
package com.privavik.eclipse.codetogether.ui.av;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.av.BrowserAVService;
import com.privavik.eclipse.codetogether.av.BrowserAVService.BackendAVStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.AudioStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.ChatStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.ScreenshareStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.UsersStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.VideoStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVListener;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

public class AVToolbarManager implements IBrowserAVListener {
    
    /**
     * isVisible is the last state requested of the coolbar and wanted is the latest status-driven
     * wish; both are volatile because setVisible and the UI runnables and jobs can touch them on
     * different threads.
     */
    private volatile boolean isVisible = false;
    private volatile boolean wanted = false;
    private ToolBarContributionItem toolBarItem;
    /**
     * Set by createControl during a coolbar update and reset before each update.
     */
    protected boolean created = false;

    /**
     * This class keeps no reference; initialize drops the new instance after it registers itself
     * with the service.
     */
    private AVToolbarManager(BrowserAVService service) {
        service.addListener(this);
    }

    public static void initialize(BrowserAVService service) {
        new AVToolbarManager(service);
    }

    @Override
    public void statusChanged(BackendAVStatus status) {
        setVisible(status != BackendAVStatus.NA);
    }

    private void setVisible(boolean visible) {
        wanted = visible;
        setVisible(visible, true);
    }

    private void setVisible(boolean visible, boolean confirmCreated) {
        // Repeated requests for the same state are ignored, e.g. OFF followed by ON keeps the item
        // shown with no work.
        if (visible == isVisible) {
            return;
        }
        isVisible = visible;
        
        Display.getDefault().asyncExec(() -> {
            // Reset so that only a createControl during this update counts as confirmation.
            created = false;
            if (toolBarItem == null){
                createToolbarItem();
            }
            IWorkbenchWindow window = PlatformUIUtil.getActiveWorkbenchWindow();
            if (window == null) {
                // Restores the previous flag so the next identical request is not swallowed by the
                // early return.
                isVisible = !visible;
                return;
            }

            ICoolBarManager manager = ((WorkbenchWindow)window).getCoolBarManager2();
            if (visible) {
                manager.add(toolBarItem);
            } else {
                if (toolBarItem != null) {
                    manager.remove(toolBarItem);
                    // Disposed and cleared so the next show builds a fresh item.
                    toolBarItem.dispose();
                    toolBarItem = null;
                }
            }
            manager.update(true);
            // if the control was not created, hide and show the toolbar again to force it
            if (confirmCreated && visible && !created) {
                // The first job run hides the item and reschedules itself; the second run shows it
                // again.
                AtomicBoolean dispose = new AtomicBoolean(true);
                UIJob job = new UIJob("Show Toolbar") {

                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        // wanted turns false when the status became NA in the meantime, which ends
                        // the retry.
                        if (!wanted) {
                            return Status.OK_STATUS;
                        }
                        if (dispose.get()) {
                            setVisible(false, false);
                            dispose.set(false);
                            schedule(50);
                        } else {
                            setVisible(true, false);
                        }
                        return Status.OK_STATUS;
                    }};
                    job.setSystem(true);
                    job.schedule(50);
            }
        });
    }

    private void createToolbarItem() {
         ToolBarManager tbm = new ToolBarManager();
         Action action = new Action("CodeTogether") {
                public void runWithEvent(Event event) {
                    try {
                        // If the view fails to open, the PartInitException is caught and the click
                        // has no effect.
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.privavik.eclipse.codetogether.ui.main", null, IWorkbenchPage.VIEW_ACTIVATE);
                    } catch (PartInitException e) {
                    }
                }        
            };
            action.setImageDescriptor(CodeTogetherCore.getDefault().getImageDescriptor("images/codetogether-16px.png"));
            ActionContributionItem actionItem = new ActionContributionItem(action);
            
            ControlContribution item = new ControlContribution("codetogether.toolbar.audio.control"){
    
                @Override
                protected Control createControl(Composite parent) {
                    // Lets setVisible confirm that the coolbar really built the control.
                    created = true;
                    AVControlsInToolbar av = new AVControlsInToolbar(parent);
                    return av.getControl();
                }
    
                @Override
                protected int computeWidth(Control control) {
                    // Width is the AV widget's preferred width, recomputed with the cache flushed.
                    return control.computeSize(-1, -1, true).x;
                }
    
                @Override
                public boolean isDynamic() {
                    return true;
                }
            };
            
            tbm.add(actionItem);
            tbm.add(item);
 
            toolBarItem = new ToolBarContributionItem(tbm, "codetogether.toolbar.audio.item");
    }

    /**
     * User, video, audio, screenshare and chat events do not affect the toolbar item.
     */
    @Override
    public void usersChanged(UsersStatus users) {
    }

    @Override
    public void videoChanged(VideoStatus video) {
    }

    @Override    
    public void audioChanged(AudioStatus audio) {
    }

    @Override
    public void screenshareChanged(ScreenshareStatus screenshare) {
    }

    @Override
    public void chatChanged(ChatStatus chat) {
    }
}
