/*
 * Hosts an Eclipse view with two stacked panes, only one shown at a time: a read-only text pane
 * for status messages, and a tree pane with a controls strip from AVControlsInView under it.
 * createPartControl builds both panes and passes them to an anonymous content manager. That
 * manager's showTree and showStyledText overrides swap the stack's top control, and its
 * refreshContents decides which pane to show. A team listener posts a refresh to the UI thread
 * when the team link reports connected, and dispose detaches that listener. A static lookup finds,
 * or optionally opens, the primary instance of the view on a workbench page.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.EclipseThemeColors;
import com.privavik.eclipse.codetogether.ui.av.AVControlsInView;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.tree.StyledTreeManager;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

/**
 * View that presents the current CodeTogether state.
 */

public class MainView extends ViewPart {

    public static String ID = "com.privavik.eclipse.codetogether.ui.main"; //$NON-NLS-1$

    /**
     * The read-only message pane; it is the stack's first top control and the widget that setFocus
     * targets.
     */
    private StyledText styledText;

    private PresenceViewContentManager presenceDelegate;

    /**
     * Holds the tree and the AVControlsInView strip; it becomes the top control when showTree
     * installs a provider.
     */
    private Composite presenceTreeContainer;

    /**
     * Root composite whose StackLayout picks the visible pane; refreshContent does nothing once it
     * is disposed.
     */
    private Composite body;

    /**
     * Kept so dispose can remove the same listener instance from the TeamManager singleton.
     */
    private TeamManager.TeamConnectionListener teamListener;

    public MainView() {
    }

    /** 
     * StyledText subclass used in dark themes.
     */
    public static class UnstyledStyledText extends StyledText {

        public UnstyledStyledText(Composite parent, int style) {
            super(parent, style);
        }

        /**
         * SWT's checkSubclass throws for widget subclasses declared outside SWT; this empty
         * override lifts that check so this class can be created.
         */
        @Override
        protected void checkSubclass() {
            // allow subclassing
        }
    }

    @Override
    public void createPartControl(Composite parent) {

        body = new Composite(parent, SWT.NONE);
        StackLayout stack = new StackLayout();
        stack.marginWidth = 0;
        stack.marginHeight = 0;
        body.setLayout(stack);

        // In a dark theme the text pane gets a light foreground and takes the body's background.
        if (PlatformUIUtil.isEclipseDarkTheme()) {
            styledText = new UnstyledStyledText(body,
                    SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
            Color fg = new Color(Display.getDefault(), 240, 240, 240);
            styledText.setForeground(fg);
            // The Color is allocated here, so it is disposed when the widget that uses it is
            // disposed.
            styledText.addDisposeListener(e -> fg.dispose());
            styledText.setBackground(body.getBackground());
        } else {
            styledText = new StyledText(body,
                    SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
        }

        styledText.setMargins(8, 8, 5, 5);

        // This runs after the dark-theme branch, so its background replaces the one set there; one
        // of two strings, chosen by whether the dev style is dark, is turned into the color.
        if (PlatformUIUtil.isDevStyleInUse()) {
            boolean isDark = PlatformUIUtil.isDevStyleDark();
            Color bg = new Color(Display.getDefault(),
                    EclipseThemeColors.getColorFromDevStyle(
                            isDark ? "28,31,34" : "16,18,19")); //$NON-NLS-1$//$NON-NLS-2$
            body.setBackground(bg);
            body.addDisposeListener(e -> bg.dispose());
            body.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            styledText.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            styledText.setBackground(bg);
        }

        presenceTreeContainer = new Composite(body, SWT.NONE);
        GridLayoutFactory.fillDefaults().spacing(0, 0)
                .applyTo(presenceTreeContainer);

        // TreeColumnLayout requires the tree to be the only child of its composite, hence this
        // extra composite between the container and the tree.
        Composite treeComposite = new Composite(presenceTreeContainer,
                SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(treeComposite);
        TreeColumnLayout layout = new TreeColumnLayout();
        treeComposite.setLayout(layout);

        final TreeViewer tree = new TreeViewer(treeComposite,
                SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.MULTI);

        final StyledTreeManager manager = new StyledTreeManager();
        manager.connect(tree, layout);

        new AVControlsInView(presenceTreeContainer);

        // The text pane is shown first; later the content manager switches panes.
        stack.topControl = styledText;

        presenceDelegate = new PresenceViewContentManager(styledText, this,
                tree) {

            // Order matters: the old input is cleared while the outgoing provider is still
            // installed, then the new provider goes to the manager, the viewer and back to the
            // manager, and only then is the tree pane raised.
            @Override
            public void showTree(IPresenceViewProvider provider) {
                // Reset the input before switching providers
                if (tree.getContentProvider() != null) {
                    tree.setInput(null);
                }
                manager.setProvider(provider);
                tree.setContentProvider(provider);
                provider.setStyledTreeManager(manager);
                // StackLayout applies a new top control only on the next layout, hence
                // layout(true); the check skips relayouts when the tree is already on top.
                if (stack.topControl != MainView.this.presenceTreeContainer) {
                    stack.topControl = MainView.this.presenceTreeContainer;
                    MainView.this.body.layout(true);
                }
            }

            @Override
            public void showStyledText() {
                if (stack.topControl != MainView.this.styledText) {
                    stack.topControl = MainView.this.styledText;
                    MainView.this.body.layout(true);
                }

                // Leaves the hidden tree without input once the text pane takes over.
                if (tree.getInput() != null) {
                    tree.setInput(null);
                }
            }

        };
        presenceDelegate.refreshContents();

        // Only the connected status refreshes. asyncExec moves the work to the UI thread. The
        // posted refresh may run after the view closes, which refreshContent checks.
        teamListener = status -> {
            if (status == TeamManager.TeamConnectionStatus.connected) {
                Display.getDefault().asyncExec(() -> {
                    refreshContent();
                });
            }
        };
        TeamManager.getInstance().addTeamConnectionListener(teamListener);
    }

    @Override
    public void dispose() {
        // Both fields stay null if createPartControl never ran, so each is checked.
        if (presenceDelegate != null) {
            presenceDelegate.dispose();
        }

        if (teamListener != null) {
            TeamManager.getInstance()
                    .removeTeamConnectionListener(teamListener);
        }
    }

    @Override
    public void setFocus() {
        styledText.setFocus();
    }

    public void refreshContent() {
        if (!body.isDisposed()) {
            presenceDelegate.refreshContents();
            body.layout(true);
        }
    }

    public static MainView getCodeTogetherView(IWorkbenchPage page,
            boolean openIfNeeded, boolean focus) {
        IViewPart view = null;
        // Opening a view needs the UI thread, so a thread without a Display fails fast when
        // openIfNeeded is true.
        if (openIfNeeded
                && Display.findDisplay(Thread.currentThread()) == null) {
            throw new IllegalStateException(
                    "Cannot open Codetogether Live view if needed on non-UI thread"); //$NON-NLS-1$
        }
        // getView(false) returns null for a view not yet created, so nothing is instantiated
        // unless openIfNeeded is true.
        IViewReference placeholderRef = page.findViewReference(ID);
        if (placeholderRef != null) {
            view = placeholderRef.getView(openIfNeeded);
        }

        if (view == null) {
            // Fallback scan for the primary instance, skipping references with a secondary id.
            for (IViewReference ref : page.getViewReferences()) {
                if (ref.getId().equals(ID) && ref.getSecondaryId() == null) {
                    view = ref.getView(openIfNeeded);
                    break;
                }
            }
        }

        // With focus the view is activated, otherwise only created; a PartInitException is logged
        // and yields null.
        if (view == null && openIfNeeded) {
            try {
                view = page.showView(ID, null,
                        focus ? IWorkbenchPage.VIEW_ACTIVATE
                                : IWorkbenchPage.VIEW_CREATE);
                if (view != null && focus) {
                    view.getViewSite().getPage().bringToTop(view);
                }
            } catch (PartInitException e) {
                CodeTogetherCore.log(
                        "Codetogether Live main view cannot be created."); //$NON-NLS-1$
                return null;
            }
        }

        // Anything but a MainView gives null, e.g. openIfNeeded false while the view was never
        // opened.
        if (view instanceof MainView) {
            if (focus) {
                view.getViewSite().getPage().bringToTop(view);
            }
            return (MainView) view;
        }

        return null;
    }

    /**
     * Runs a command through the site's handler service; any exception is logged and swallowed, so
     * callers get no failure signal.
     */
    public void executeCommand(String commandId) {
        IHandlerService handlerService = getSite()
                .getService(IHandlerService.class);
        try {
            handlerService.executeCommand(commandId, null);
        } catch (Exception ex) {
            CodeTogetherCore.log(ex);
        }
    }
}
