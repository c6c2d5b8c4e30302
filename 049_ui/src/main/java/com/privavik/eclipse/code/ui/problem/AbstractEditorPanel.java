/*
 * Shows a borderless, non-focusing shell, owned by the workbench window, pinned to the
 * bottom-right corner of the active text editor's area, and keeps it there as the editor or window
 * moves or resizes. One PanelListener is registered on the window, on each of its pages and on the
 * window shell. It sends part events to checkActivePart and move or resize events to
 * updateLocation. A startup job sets initialized, and until then checkActivePart does nothing.
 * Subclasses supply the panel content through updatePanel and getRightMargin, and must set
 * mainComposite, because updateLocation returns early without it.
 */
package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.preferences.ColorHelper;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public abstract class AbstractEditorPanel {

    protected final Shell shell;
    protected Composite mainComposite;
    protected int hBarHeight = 0;
    protected int vBarWidth = 0;

    protected final IWorkbenchWindow window;
    /**
     * Registered on the window, its pages and shells in the constructor and checkActivePart;
     * dispose removes it from every place it was added.
     */
    protected AbstractEditorPanel.PanelListener listener;

    protected IWorkbenchPart activePart;
    protected IEditorPart editorPart;
    protected StyledText styledText;
    protected Composite editorComposite;

    /**
     * Last bounds computed by updateLocation, read again by the deferred runnable it queues.
     */
    private Rectangle currentBounds;
    /**
     * Last background pushed to updateBackground; a new color is applied only when it differs from
     * this.
     */
    private Color currentColor;

    protected boolean initialized;
    
    public AbstractEditorPanel(IWorkbenchWindow window) {
        this.window = window;
        listener = new PanelListener();

        window.addPageListener(listener);
        // Pages that already exist get the part listener here; pages opened or activated later are
        // added by PanelListener.
        for (IWorkbenchPage next : window.getPages()) {
            next.addPartListener(listener);
            listener.pagesRegistered.add(next);
        }
        window.getShell().addControlListener(listener);

        shell = new Shell(window.getShell(), SWT.NO_FOCUS | SWT.NO_TRIM);
        shell.setData("skip.css.background", "true");

        // Checks whether the workbench shell is the active shell and, if not, checks again every
        // 50 ms; only then does it mark the panel initialized and look at the active part.
        final UIJob job = new UIJob("Wait for startup") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
                if (Display.getCurrent().getActiveShell() != window.getShell()) {
                    schedule(50);
                } else {
                    initialized = true;
                    checkActivePart();
                }
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Uses the text editor background preference if it is set, otherwise the current StyledText
     * background, otherwise the system widget background. A preference value yields a newly
     * created Color each call.
     */
    private Color getEditorBackground() {
        String colorPref = InstanceScope.INSTANCE.getNode(EditorsUI.PLUGIN_ID).get(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND,null);
        if ( colorPref != null ) {
            return new Color(Display.getDefault(), ColorHelper.toRGBfromString(colorPref));
        } 
        if ( styledText != null && !styledText.isDisposed() ) {
            return styledText.getBackground();
        }
        return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    }

    protected abstract void createControl(Shell parent);

    /**
     * Returns at once if the shell is already gone, so a second call does nothing. Otherwise it
     * detaches the listener from every registered page, the window shell and the editor composite
     * before disposing the shell.
     */
    public void dispose() {
        if (shell == null || shell.isDisposed()) {
            return;
        }
        window.removePageListener(listener);
        for (IWorkbenchPage page : listener.pagesRegistered) {
            page.removePartListener(listener);
        }
        listener.pagesRegistered.clear();
        Shell windowShell = window.getShell();
        if (windowShell != null && !windowShell.isDisposed()) {
            windowShell.removeControlListener(listener);
        }
        if (editorComposite != null && !editorComposite.isDisposed()) {
            editorComposite.removeControlListener(listener);
        }
        shell.dispose();
    }

    public boolean isDisposed() {
        return shell.isDisposed();
    }

    /**
     * Returns false only if the shell is disposed or already visible; it returns true even when no
     * supported editor is active and nothing is shown.
     */
    public boolean show() {
        if (shell.isDisposed() || shell.isVisible()) {
            return false;
        }
        if(editorPart!=null && editorComposite!=null) {
            updateLocation();
            shell.setVisible(true);
            if(PlatformUtil.isLinuxPlatform()) {
				//On Linux, activate the editor's shell asynchronously before giving the editor focus
				Display.getCurrent().asyncExec(()->{
					if( editorComposite!=null && !editorComposite.isDisposed() &&  
						editorComposite.getShell()!=null) {
							editorComposite.getShell().forceActive();
							editorComposite.setFocus();
					}					
				});
            }	else {
                // Focus goes back to the editor because the panel shell is created with NO_FOCUS
                // and should not keep input.
                editorComposite.setFocus();
            }
        }
        return true;
    }

    public boolean isActive() {
        return shell.equals(Display.getCurrent().getActiveShell());
    }

    public boolean hide() {
        if (shell.isDisposed()) {
            return false;
        }
        if (shell.isVisible()) {
            shell.setVisible(false);
            return true;
        }
        return false;
    }

    /**
     * Does nothing before startup finishes or when the active part has not changed. For a
     * supported editor it moves the resize listener to the new editor composite, refreshes the
     * background and content, and repositions the panel. For any other part it clears the editor
     * state and hides the panel.
     */
    protected void checkActivePart() {
        if (!initialized) {
            return;
        }
        IWorkbenchPart currentPart = window.getActivePage().getActivePart();
        if (activePart == currentPart) {
            return;
        }

        activePart = currentPart;
        if (activePart instanceof IEditorPart && isSupportedEditor((IEditorPart) activePart) ) {
            editorPart = (IEditorPart) activePart;
            if (editorComposite != null && ! editorComposite.isDisposed()) {
                editorComposite.removeControlListener(listener);
            }
            editorComposite = null;
            styledText = null;
            // The editor's control comes from its Control adapter. If it is a StyledText and
            // StyledText has the scrolling fixes, the StyledText itself is tracked. Otherwise its
            // parent composite is tracked.
            Control control = editorPart.getAdapter(Control.class);
            if (control != null) {
                if ( control instanceof StyledText) {
                    styledText = (StyledText) control;
                    
                    if (PlatformUIUtil.doesStyledTextHaveScrollingFixes()) {
                        editorComposite = (Composite) styledText;
                    }
                }
                
                if (editorComposite == null) {
                    editorComposite = control.getParent();
                }
            }
            if (editorComposite != null) {
                editorComposite.addControlListener(listener);
                
                Color newColor = getEditorBackground();
                if ( ! newColor.equals(currentColor)) {
                    currentColor = newColor;
                    updateBackground(currentColor);
                }

                updatePanel();
                updateLocation();
            }
        } else {
            editorPart = null;
            if (editorComposite != null && ! editorComposite.isDisposed()) {
                editorComposite.removeControlListener(listener);
            }
            editorComposite = null;
            editorPart = null;
            styledText = null;
            hide();
        }
    }

    private boolean isSupportedEditor(IEditorPart editorPart) {
        if (editorPart instanceof MultiPageEditorPart) { // also covers the old MultiPageEditor subclass
            //We currently do not support multipage editors with this.
            return false;
        } else if (editorPart instanceof AbstractTextEditor ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called only when the editor background actually changes; subclasses can override it to color
     * their own controls too.
     */
    protected void updateBackground(Color color) {
        shell.setBackground(color);
    }

    protected abstract void updatePanel();

    /**
     * Places the shell so its bottom-right corner sits inside the editor's bottom-right corner,
     * inset by scroll bar sizes, a bottom margin and getRightMargin. Example: editor at display
     * (100,200), size 800x600, content 150x30, vBarWidth 17, right margin 10, hBarHeight 0, fixed
     * margin 6 gives x = 100+800-150-17-10 = 723 and y = 200+600-30-0-6 = 764.
     */
    protected void updateLocation() {
        if (editorComposite == null || editorComposite.isDisposed() || editorPart == null) {
            return;
        }
        if ( mainComposite == null || mainComposite.isDisposed()) {
            return;
        }
        // Scroll bar sizes are measured only on Windows without the dev style. A bar that is
        // hidden leaves the last measured value in place.
        if ( styledText!=null && ! styledText.isDisposed() && !PlatformUIUtil.isDevStyleInUse() && PlatformUtil.isWindowsPlatform()) {
            ScrollBar hBar = styledText.getHorizontalBar();
            if (hBar!=null && hBar.isVisible()) {
                hBarHeight = hBar.getSize().y;
            }
            ScrollBar vBar = styledText.getVerticalBar();
            if (vBar!=null && vBar.isVisible()) {
                vBarWidth = vBar.getSize().x;
            }
        }

        int fixedBottomMargin = 0;
        // The 6-pixel bottom margin applies only on Windows, when no horizontal bar height is
        // known and StyledText lacks the scrolling fixes.
        if (PlatformUtil.isWindowsPlatform() && hBarHeight == 0 && !PlatformUIUtil.doesStyledTextHaveScrollingFixes()) {
            fixedBottomMargin = 6;
        }
        final Point editorSize = editorComposite.getSize();
        shell.pack(true);
        final Point contentSize = shell.computeSize(-1, -1);
        final Point editorOffset = editorComposite.toDisplay(0, 0);
        final Rectangle bounds = new Rectangle(editorOffset.x + editorSize.x - contentSize.x - vBarWidth - getRightMargin(), 
                editorOffset.y + editorSize.y - contentSize.y - hBarHeight - fixedBottomMargin,
                contentSize.x, contentSize.y);
        shell.setBounds(bounds);
        currentBounds = bounds;

        // Sets currentBounds again after queued events run. If several updates are queued, each
        // runnable applies the latest bounds.
        Display.getDefault().asyncExec(()->{
            if (!shell.isDisposed()) {
                shell.setBounds(currentBounds);
            }
        });
    }

    protected abstract int getRightMargin();

    protected final class PanelListener implements ControlListener, IPartListener2, IPageListener {
        /**
         * Tracks pages that already have the part listener, so no page gets it twice and dispose
         * can remove it from each one.
         */
        private Set<IWorkbenchPage> pagesRegistered = new HashSet<IWorkbenchPage>();

        public void controlMoved(ControlEvent e) {
            updateLocation();
        }

        public void controlResized(ControlEvent e) {
            updateLocation();
        }

        public void partActivated(IWorkbenchPartReference partRef) {
            checkActivePart();
        }

        public void partBroughtToTop(IWorkbenchPartReference partRef) {
            // ignore

        }

        public void partClosed(IWorkbenchPartReference partRef) {
            // ignore

        }

        public void partDeactivated(IWorkbenchPartReference partRef) {
            // ignore

        }

        public void partOpened(IWorkbenchPartReference partRef) {
            checkActivePart();
        }

        public void partHidden(IWorkbenchPartReference partRef) {
        // ignore
        }

        public void partVisible(IWorkbenchPartReference partRef) {
            checkActivePart();
        }

        public void partInputChanged(IWorkbenchPartReference partRef) {
            // ignore

        }

        public void pageActivated(IWorkbenchPage page) {
            if ( !pagesRegistered.contains(page)) {
                page.addPartListener(listener);
                pagesRegistered.add(page);
            }
        }

        public void pageClosed(IWorkbenchPage page) {
            if (pagesRegistered.contains(page)) {
                page.removePartListener(listener);
                pagesRegistered.remove(page);
            }
        }

        public void pageOpened(IWorkbenchPage page) {
            if (!pagesRegistered.contains(page)) {
                page.addPartListener(listener);
                pagesRegistered.add(page);
            }
        }
    }
}
