/*
 * Hosts one project's terminal sessions as tabs in a tab folder: a Welcome tab, one tab per
 * running session, and a trailing add-icon tab whose selection starts a new interactive session in
 * a background job. createSessionUI turns that add tab into the session's tab, builds the terminal
 * control inside it, records the pair in two mirrored maps guarded by the sessions2items monitor,
 * connects, and appends a fresh add tab. Terminal title changes flow through TerminalPlusListener,
 * which reads idle markers, exit codes and working directories out of the title and pushes them
 * into the session. Session change callbacks come back through sessionChanged and refresh the tab
 * text and icon on the UI thread.
 */
package com.privavik.eclipse.webclipse.terminal.internal.ui;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.dashboard.common.CommonUIHelper;
import com.privavik.eclipse.dashboard.common.rss.NewItemsCompositeController;
import com.privavik.eclipse.webclipse.terminal.TerminalPlugin;
import com.privavik.eclipse.webclipse.terminal.contributor.AutomationDescriptor;
import com.privavik.eclipse.webclipse.terminal.internal.connector.BashConnector;
import com.privavik.eclipse.webclipse.terminal.internal.connector.BashConnectorService;
import com.privavik.eclipse.webclipse.terminal.internal.connector.ConnectorSettings;
import com.privavik.eclipse.webclipse.terminal.internal.contributor.ProjectTerminalContributorService;
import com.privavik.eclipse.webclipse.terminal.internal.session.AbstractSession;
import com.privavik.eclipse.webclipse.terminal.internal.session.DedicatedSession;
import com.privavik.eclipse.webclipse.terminal.internal.session.InteractiveSession;
import com.privavik.eclipse.webclipse.terminal.monitor.TerminalPlusMetricsProvider;
import com.privavik.eclipse.webclipse.terminal.session.IDedicatedSession;
import com.privavik.eclipse.webclipse.terminal.session.IInteractiveSession;
import com.privavik.eclipse.webclipse.terminal.session.ITerminalSession;
import com.privavik.eclipse.webclipse.terminal.session.InteractiveSessionBuilder;
import com.privavik.eclipse.webclipse.terminal.ui.ITerminalProjectPage;
import com.privavik.eclipse.webclipse.terminal.watchservice.WatchProjectService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.css.swt.engine.CSSSWTEngineImpl;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.tm.internal.terminal.control.ITerminalListener;
import org.eclipse.tm.internal.terminal.control.ITerminalViewControl;
import org.eclipse.tm.internal.terminal.control.TerminalViewControlFactory;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.IWorkbenchThemeConstants;
import org.eclipse.ui.plugin.AbstractUIPlugin;

@SuppressWarnings("restriction")
public class TerminalProjectPage implements
        ITerminalProjectPage, ITerminalSession.SessionChangedListener {
    
    /**
     * Titles beginning with this marker report an idle shell, shaped as marker, exit code, a
     * colon, then the working directory, for example "WSIDLE0:/c/work/proj".
     */
    public static final String IDLE_PREFIX = "WSIDLE";
    
    /**
     * Placeholder at the start of a title that is replaced by the project name; the remaining path
     * segments are resolved against the project location.
     */
    public static final String PROJECT_NAME_PREFIX = "PROJECT_NAME";
    
    /**
     * A title beginning with this text makes the listener ignore further titles until the next
     * idle marker arrives.
     */
    public static final String PROMPT_START_FLAG_CMD = "echo TPStart";

    private IProject project;

    private TerminalPlusView view;

    private CTabFolder tabFolder;

    /**
     * The trailing add tab; selecting it starts a session, and createSessionUI reuses it as that
     * session's tab. Null while the project is inactive.
     */
    private CTabItem newItem;

    private ProjectTerminalContextMenuHandler menuHandler;

    /**
     * Kept in step with items2sessions as a one-to-one mapping; both maps are read and written
     * only while holding this map's monitor.
     */
    private Map<AbstractSession, CTabItem> sessions2items = new HashMap<AbstractSession, CTabItem>();

    private Map<CTabItem, AbstractSession> items2sessions = new HashMap<CTabItem, AbstractSession>();
    
    private ScrolledComposite sc;

    private Composite leftComposite;
    
    private CommonUIHelper helper;
    
    private CTabItem welcomeItem;
    
    Composite descriptorCom;
    
    FormToolkit toolkit ;

    private GridLayout descriptorLayout;
    
    private Image tabIdle;
    
    private Image tabRunning;
    
    /**
     * Project location rewritten to the Bash path form on Windows, for example "C:\work\proj"
     * becomes "/c/work/proj"; titles starting with it are shortened to the project name.
     */
    private String projectBase;
    
    /**
     * Single resize listener on the shared tabs parent; kept so it can be swapped out when the
     * Welcome tab is rebuilt and removed on dispose.
     */
    private ControlAdapter reflowListener;
    
    public TerminalProjectPage(TerminalPlusView view, IProject project) {
        this.view = view;
        this.project = project;
        
    }

    /**
     * Builds the page lazily on first activation; if the project is not accessible nothing is
     * built and tabFolder stays null, which setActive checks for.
     */
    private void createControls() {
        if (!project.isAccessible())
            return;
        
        final Composite parent = view.getProjectTabsParent();
        tabFolder = new CTabFolder(parent, 9439240);
        tabIdle = TerminalPlugin.getDefault().getImage("icons/terminal-idle16.png");
        tabRunning = TerminalPlugin.getDefault().getImage("icons/terminal-run16.png");
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        tabFolder.setSelectionForeground(JFaceResources.getColorRegistry()
                .get(IWorkbenchThemeConstants.ACTIVE_TAB_TEXT_COLOR));
        tabFolder.setSimple(PlatformUI
                .getPreferenceStore()
                .getBoolean(
                        IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS));
        final TabSelection selListener = new TabSelection();
        tabFolder.addSelectionListener(selListener);
        // Disposing the folder drops the selection listener first so disposing the items cannot
        // fire it, then disposes every item so their own dispose listeners release terminals,
        // sessions and images.
        tabFolder.addDisposeListener(new DisposeListener() {
            
            @Override
            public void widgetDisposed(DisposeEvent e) {
                tabFolder.removeSelectionListener(selListener);
                CTabItem[] items;
                for (final CTabItem item : items = tabFolder.getItems()) {
                    item.dispose();
                }
            }
        });
        // When a tab closes and fewer than three items are counted with no live Welcome tab, the
        // Welcome tab is rebuilt so the folder is never left with only the add tab.
        tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
            public void close(CTabFolderEvent event) {
                int items = tabFolder.getItemCount();
                if (items < 3
                        && (welcomeItem == null || welcomeItem.isDisposed())) {
                    createWelcomeTab();
                }
            }
        });

        // Welcome is created before the add tab; createWelcomeTab also inserts at index 0, so it
        // stays first either way.
        createWelcomeTab();
        createNewTerminalTab();
        tabFolder.update();

        menuHandler = new ProjectTerminalContextMenuHandler(this);
        //Lookup the project root and store for later use
        projectBase = project.getLocation().toOSString();
        // If Windows, transform path for Bash
        if (projectBase != null && PlatformUtil.isWindowsPlatform()) { // If Windows
            // Drive letter conversion: "C:\work" has ':' at index 1, so it becomes "/c" plus
            // "\work", and the separator replace then yields "/c/work".
            if (projectBase.charAt(1) == ':') { // Check for a drive letter
                projectBase = '/' + projectBase.substring(0, 1).toLowerCase() + projectBase.substring(2);
            }
            projectBase = projectBase.replace("\\", "/"); // And also normalize the path separators
        }
    }
    
    /**
     * Can run more than once, from createControls and again from the close handler, so any earlier
     * resize listener is removed before a new one is added.
     */
    private void createWelcomeTab() {
        toolkit = view.getToolkit();
        
        helper = new CommonUIHelper(toolkit);
        if (reflowListener != null) {
            view.getProjectTabsParent().removeControlListener(reflowListener);
        }
        view.getProjectTabsParent().addControlListener(reflowListener = new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent event) {
                reflow();
            }
        });
        // Index 0 keeps Welcome as the first tab even when it is recreated after session tabs
        // exist.
        welcomeItem = new CTabItem(tabFolder, SWT.NONE, 0);
        // The Welcome image is created by updateTitleSection and owned by this tab, so it is
        // released when the tab goes away.
        welcomeItem.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                Image image = ((CTabItem) e.widget).getImage();
                if (image != null) {
                    image.dispose();
                }
            }
        });
        welcomeItem.setText("Welcome");
        Composite baseComposite = helper.getToolkit().createComposite(tabFolder);
        baseComposite.setLayout(new FillLayout());

        sc = new ScrolledComposite(baseComposite, SWT.H_SCROLL | SWT.V_SCROLL);
        sc.setExpandVertical(true);
        sc.setExpandHorizontal(true);
        this.toolkit.adapt(sc);
        
        Composite con = this.toolkit.createComposite(sc);
        sc.setContent(con);
        con.setLayout(new GridLayout());
        
        GridLayout columnLayout = new GridLayout();
        columnLayout.verticalSpacing = 5;
        columnLayout.horizontalSpacing = 0;
        leftComposite = helper.createGridComposite(con, true, true, columnLayout);
     
        // Set layout for left-hand composite
        columnLayout = new GridLayout(1,false);
        Set<AutomationDescriptor> automation = ProjectTerminalContributorService
                .getInstance().getAutomationFor(project);
        
        String sectionTitle =  PlatformUtil.isMyEclipse() ? "Welcome to Terminal+" : "Welcome to Terminal+ by Webclipse";
        
        helper.createSectionTitle(leftComposite, sectionTitle, null);
        
        // One column for the "Automatically configured for" label plus one per automation
        // descriptor, so all entries sit on one row; updateTitleSection resets this count on each
        // refresh.
        descriptorLayout = new GridLayout(automation.size() +1, false);
        descriptorLayout.verticalSpacing = 0;
        descriptorLayout.horizontalSpacing = 0;
        descriptorLayout.marginWidth = 0;
        
        descriptorCom = helper.createGridComposite(leftComposite, true,
                false, descriptorLayout);
        GridData gd = new GridData(SWT.FILL);
        descriptorCom.setLayoutData(gd);
        updateTitleSection(automation);        
        
        this.toolkit.createLabel(leftComposite,"Why not take a moment and see what is going on?");
        createNewItemsComposite(leftComposite);
        welcomeItem.setControl(baseComposite);
        reflow();
    }
    
    private void createNewItemsComposite(Composite parent) {
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        Composite composite = helper.createGridComposite(parent, true, true, gridLayout);
        
        CSSSWTEngineImpl engine = new CSSSWTEngineImpl(Display.getDefault()) ;
        new NewItemsCompositeController(composite, helper, engine,0);
    }
    
    /**
     * Called on every resize of the tabs parent; after repacking, the content's preferred size
     * becomes the scrolled composite's minimum so scrollbars appear once the area is smaller than
     * the content.
     */
    public void reflow() {
        if(leftComposite.isDisposed()){
                        return;
        }
        leftComposite.pack();
        ((Composite)sc.getContent()).layout(true, true);
        Point conSize = sc.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        sc.setMinSize(conSize);
    }
    
    /**
     * Requires a running, non-closing workbench and non-null arguments, checked by assertions.
     * Returns the terminal control that is also stored as the tab's data, which
     * convertToInteractive later reads back.
     */
    public ITerminalControl createSessionUI(
            final AbstractSession session,
            ConnectorSettings settings, ITerminalConnector connector) {
        Assert.isNotNull(session);
        Assert.isNotNull(settings);
        Assert.isNotNull(connector);
        Assert.isTrue(PlatformUI.isWorkbenchRunning()
                && !PlatformUI.getWorkbench().isClosing());

        bringToFront();

        // The add tab is missing while the project is inactive or after projectActiveState
        // disposed it, so one is made to become the session tab.
        if (newItem == null || newItem.isDisposed())
            createNewTerminalTab();

        session.addListener(this);

        // The existing add tab is turned into the session tab instead of creating a new one; a
        // fresh add tab is appended further down.
        final CTabItem sessionTab = newItem;
        sessionTab.setShowClose(true);
        sessionTab.setText("[starting]");
        sessionTab.setImage(tabRunning);

        Composite composite = helper.getToolkit().createComposite(tabFolder,
                SWT.NONE);
        composite.setLayout(new FillLayout());
        sessionTab.setControl(composite);

        // Create the terminal
        final ITerminalViewControl terminal = TerminalViewControlFactory
                .makeControl(new TerminalPlusListener(sessionTab),
                        composite, new ITerminalConnector[] {connector}, true);
        ((ITerminalControl) terminal).setConnectOnEnterIfClosed(true);
        // Scrollback is capped at 10000 lines per terminal.
        terminal.setBufferLineLimit(10000);

        setupTerminalListeners(terminal);

        Control control = terminal.getControl();
        try {
            terminal.setEncoding(settings.getEncoding());
        } catch (UnsupportedEncodingException e) {
        }
        // Closing or disposing the tab tears everything down: the terminal, both map entries and
        // the session itself. When the last session is gone and the workbench is not closing,
        // watching of the project stops.
        sessionTab.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                terminal.disposeTerminal();
                AbstractSession session = null;
                synchronized (sessions2items) {
                    session = items2sessions.remove(sessionTab);
                    IProject project = session.getProject();
                    sessions2items.remove(session);
                    if (sessions2items.isEmpty() && !PlatformUI.getWorkbench().isClosing())
                        WatchProjectService.stopWatching(project);
                }
                if (session != null) {
                    session.removeListener(TerminalProjectPage.this);
                    session.dispose();
                }
            }
        });
        // convertToInteractive reads the terminal back from the tab data to wrap it in a new
        // session.
        sessionTab.setData(terminal);

        // The mapping must exist before connectTerminal, because TerminalPlusListener looks the
        // session up through items2sessions and drops title and state updates when nothing is
        // found.
        synchronized (sessions2items) {
            sessions2items.put(session, sessionTab);
            items2sessions.put(sessionTab, session);
        }

        if (sessions2items.size() > 0) {
            view.registerShutdownListenerIfNeeded();
        }

        updateItem(sessionTab);

        Menu menu = menuHandler.getAdapter(Menu.class);
        if (menu != null) {
            try {
                control.setMenu(menu);
            } catch (IllegalArgumentException e) {
            }
        }
        
        terminal.setConnector(connector);
        
        terminal.connectTerminal();
        
        // Replaces the add tab consumed above; with Welcome, this session and the new add tab
        // there are three items, which is what triggers disposing Welcome below.
        createNewTerminalTab();
        
        if (tabFolder.getItemCount() > 2 && !welcomeItem.isDisposed()) {
            welcomeItem.dispose();
        }

        tabFolder.setSelection(sessionTab);
        tabFolder.getParent().layout(true, true);

        control.setFocus();
        return (ITerminalControl) terminal;
    }
    
    /**
     * Reverses the Bash path form on Windows: "/c/work/proj" becomes "C:\work\proj" and a bare
     * "/c" becomes "C:\". Other inputs and other platforms are passed through unchanged.
     */
    private IPath resolveTabPath(String tabPath) {
        if(PlatformUtil.isWindowsPlatform()) {
        if(tabPath.length() > 3 && tabPath.charAt(2) == '/') {
            return new Path(Character.toUpperCase(tabPath.charAt(1)) + ":" + tabPath.substring(2).replace('/', '\\'));
        } else if(tabPath.length() == 2) {
            return new Path(Character.toUpperCase(tabPath.charAt(1)) + ":\\");
        }
        }
        return new Path(tabPath);
    }
    
    /**
     * The tab shows no text, only the shared add icon, and every creation is counted in the
     * metrics provider.
     */
    private void createNewTerminalTab() {
        newItem = new CTabItem(tabFolder, SWT.NONE);
        
        Image image = PlatformUI.getWorkbench().getSharedImages()
                        .getImage(ISharedImages.IMG_OBJ_ADD);
        
        if (image != null) {
            newItem.setImage(image);
        }
        TerminalPlusMetricsProvider.terminalNewTabCreated();
    }
    
    private void setupTerminalListeners(final ITerminalViewControl terminal) {
        // Make sure that middle-click paste works
        terminal.getControl().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Button 2 is the middle button; the primary selection clipboard is preferred and
                // the regular clipboard is used when the selection clipboard offers no types.
                // Empty or missing text is not pasted.
                if (e.button == 2) {
                    Clipboard clipboard = terminal.getClipboard();
                    if (clipboard.isDisposed())
                        return;
                    int type= DND.SELECTION_CLIPBOARD;
                    if (clipboard.getAvailableTypes(type).length == 0) {
                        type = DND.CLIPBOARD;
                    }
                    String text = (String) clipboard.getContents(
                            TextTransfer.getInstance(), type);
                    if (text != null && text.length() > 0) {
                        terminal.pasteString(text);
                    }
                }
            }
        });
    }

    /**
     * Disposes tabs whose session is not RUNNING; the tab dispose listener then removes the
     * mappings and disposes the session. Welcome and add tabs have no session and are skipped.
     */
    @Override
    public void removeDisconnectedSessions() {
        // Iterates a separate list, so disposing items inside the loop does not disturb the
        // traversal.
        for (final CTabItem item : safeGetItems()) {
            ITerminalSession session;
            synchronized (sessions2items) {
                session = items2sessions.get(item);
            }
            if (session != null && session.getState() != ITerminalSession.State.RUNNING) {
                item.dispose();
            }
        }
    }

    private List<CTabItem> safeGetItems() {
        List<CTabItem> result = new ArrayList<CTabItem>();
        if (tabFolder == null || tabFolder.isDisposed())
            return result;
        CTabItem[] items;
        for (CTabItem item : items = tabFolder.getItems()) {
            if (item != null && !item.isDisposed())
                result.add(item);
        }
        return result;
    }

    /**
     * Returns null when the session has no tab or its tab is already disposed, so callers never
     * get back a dead widget.
     */
    private CTabItem findTabItem(ITerminalSession session) {
        CTabItem item;
        synchronized (sessions2items) {
            item = sessions2items.get(session);
        }
        if (item == null || item.isDisposed()) {
            return null;
        }
        return item;
    }

    /**
     * Tearing down the folder also disposes all its tabs through their listeners; any failure is
     * logged instead of thrown.
     */
    void dispose() {
        try {
            final Composite tabsParent = view.getProjectTabsParent();
            if(tabsParent != null && !tabsParent.isDisposed() && reflowListener != null) {
                tabsParent.removeControlListener(reflowListener);
            }
            if (tabFolder != null) {
               tabFolder.dispose();
            }
            if(helper != null) {
                helper.dispose();
            }
        } catch (Exception ex) {
            TerminalPlugin.getDefault().log(ex);
        }
    }

    void projectActiveState(final boolean active) {
        // The XOR lets work through only when the add tab needs changing: active with no add tab,
        // or inactive with one. The change runs later on the UI thread and checks the state again
        // there.
        if ((active) ^ (newItem != null)) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (!active) {
                        if (newItem != null) {
                            newItem.dispose();
                            newItem = null;
                        }
                    } else {
                        if (tabFolder != null && !tabFolder.isDisposed()) {
                            if (newItem == null) {
                                createNewTerminalTab();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the controls if needed, shows this page's folder in the view, selects the first tab
     * when nothing is selected, and refreshes the automation row on the Welcome tab.
     */
    @Override
    public void setActive() {
        if (tabFolder == null || tabFolder.isDisposed())
            createControls();
        // Still null after createControls means the project was not accessible, so there is
        // nothing to show.
        if (tabFolder == null)
            return;
        view.showPage(tabFolder);
        if (tabFolder.getSelectionIndex() == -1) {
            tabFolder.setSelection(0);
        }
        view.pageActivated(this);
        Set<AutomationDescriptor> automation = ProjectTerminalContributorService
                .getInstance().getAutomationFor(project);
        
        updateTitleSection(automation);
        
    }

    @Override
    public IProject getProject() {
        return project;
    }
    
    @Override
    public void setActiveSession(ITerminalSession session) {
        CTabItem item = findTabItem(session);
        if (item != null) {
            tabFolder.setSelection(item);
            tabFolder.showSelection();
            bringToFront();
        }
    }

    protected CTabFolder getTabFolder() {
        return tabFolder;
    }

    protected CTabItem getActiveTabItem() {
        return tabFolder != null && !tabFolder.isDisposed() ? tabFolder
                .getSelection() : null;
    }

    @Override
    public ITerminalSession getActiveSession() {
        // Welcome and add tabs, or no selection at all, map to no session, so the result can be
        // null.
        CTabItem item = getActiveTabItem();
        synchronized (sessions2items) {
            return items2sessions.get(item);
        }
    }

    @Override
    public ITerminalSession[] getSessions() {
        synchronized (sessions2items) {
            // Returns a copy of the keys, so callers can iterate without holding the lock while
            // sessions are added or removed.
            return sessions2items.keySet().toArray(new ITerminalSession[0]);
        }
    }

    /**
     * Only an idle interactive session whose working directory matches is returned; a null
     * directory always gives null.
     */
    @Override
    public IInteractiveSession findFreeInteractiveSession(File workingDirectory) {
        if (workingDirectory == null)
            return null;
        for (ITerminalSession session : getSessions()) {
            if (session instanceof IInteractiveSession
                    && session.getState() == ITerminalSession.State.IDLE) {
                if (((IInteractiveSession) session)
                        .isWorkingDirectory(workingDirectory)) {
                    return (IInteractiveSession) session;
                }
            }
        }
        return null;
    }

    /**
     * Only an idle dedicated session whose identifier equals the given one is returned; a null
     * identifier always gives null.
     */
    @Override
    public IDedicatedSession findFreeDedicatedSession(String identifier) {
        if (identifier == null)
            return null;
        for (ITerminalSession session : getSessions()) {
            if (session instanceof IDedicatedSession
                    && session.getState() == ITerminalSession.State.IDLE) {
                if (identifier
                        .equals(((IDedicatedSession) session).getIdentifier())) {
                    return (IDedicatedSession) session;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isActive() {
        if (view.getActivePage() == this && tabFolder != null)
            return true;
        return false;
    }

    @Override
    public void bringToFront() {
        view.bringToFront();
        setActive();
    }

    /**
     * Replaces a dedicated session with an interactive one on the same tab and terminal, moving
     * the listener and both map entries over. Returns null when the dedicated session has no live
     * tab.
     */
    public IInteractiveSession convertToInteractive(
            DedicatedSession dedicatedSession) {
        InteractiveSession result = null;
        CTabItem item = findTabItem(dedicatedSession);
        if (item != null) {
            ConnectorSettings settings = BashConnectorService.getInstance()
                    .newDefaultSettings(project);
            settings.setInteractive(true);
            settings.setProject(project);
            dedicatedSession.removeListener(this);
            result = new InteractiveSession((ITerminalControl) item.getData(),
                    project, settings);
            synchronized (sessions2items) {
                sessions2items.remove(dedicatedSession);
                sessions2items.put(result, item);
                // Overwrites the dedicated session's entry for this tab, so both maps keep
                // pointing at the same pair.
                items2sessions.put(item, result);
            }
            result.addListener(this);
            updateItem(item);
        }
        return result;
    }

    /**
     * Assumes the tab is mapped to a session. Disposed sessions show "[done]", and idle dedicated
     * sessions have their title wrapped in brackets.
     */
    private void updateItem(CTabItem item) {
        ITerminalSession session;
        synchronized (sessions2items) {
            session = items2sessions.get(item);
        }
        String title = session.getTitle();
        if (session.getState() == ITerminalSession.State.DISPOSED) {
            title = "[done]";
        }
        if (session.getState() == ITerminalSession.State.IDLE
                && session.getMode() == ITerminalSession.Mode.DEDICATED) {
            title = "[" + title + "]";
        }
        // Long titles are cut to their first and last 13 characters around "...", so a
        // 40-character title shows as 29 characters, with the full title kept in the tooltip.
        if (title.length() > 30) {
            item.setToolTipText(title);
            title = title.substring(0, 13) + "..."
                    + title.substring(title.length() - 13);
        } else {
            item.setToolTipText(null);
        }
        item.setImage(session.getState()==ITerminalSession.State.RUNNING ? tabRunning : tabIdle);
        item.setText(title);
    }

    /**
     * SWT widgets may only be touched on the UI thread, so the update is posted with asyncExec,
     * and the tab is looked up again there in case it was disposed in the meantime.
     */
    @Override
    public void sessionChanged(final ITerminalSession session) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                CTabItem item = findTabItem(session);
                if (item != null) {
                    updateItem(item);
                }
            }
        });
    }
    
    /**
     * Reacts only when the add tab is selected; choosing a session tab or Welcome does nothing
     * here.
     */
    private final class TabSelection extends SelectionAdapter {
        
        @Override
        public void widgetSelected(SelectionEvent event) {
            CTabItem tab = (CTabItem) event.item;
            if(tab == newItem) {
                startNewSession();
            }
        }
        
    }
    
    /**
     * Receives title and state changes from one terminal and forwards them to whichever session is
     * currently mapped to its tab, so the target changes after convertToInteractive.
     */
    private final class TerminalPlusListener implements ITerminalListener {
        
        private final CTabItem sessionTab;
        /**
         * Set after a prompt-start title, so intermediate titles are dropped until the next idle
         * marker or fallback title clears it.
         */
        private boolean ignoreTitlesUntilIdle = false;
        
        private TerminalPlusListener(CTabItem sessionTab) {
            this.sessionTab = sessionTab;
        }
        
        @Override
        public void setTerminalTitle(String title) {
            AbstractSession session = null;
            synchronized(sessions2items) {
                session = items2sessions.get(sessionTab);
            }
            if(session != null) {
                String newTitle = title;
                boolean idle = title.startsWith(IDLE_PREFIX);
                Integer exitValue = null;
                File workingDirectory = null; 
                // With the Windows fallback enabled, an empty title is treated as idle with exit
                // code 0 and the project name as title.
                if (BashConnector.USE_WINDOWS_CREATOR_FALLBACK && title.length() == 0) {
                    session.setState(ITerminalSession.State.IDLE);
                    exitValue = 0;
                    newTitle = project.getName();
                    ignoreTitlesUntilIdle = false;
                } else if(idle) {
                    session.setState(ITerminalSession.State.IDLE);
                    // We are IDLE; get the exitValue, titleSuffix and working directory
                    int loc = title.indexOf(':', IDLE_PREFIX.length());
                    // Parses between the marker and the first colon after it: "WSIDLE127:/c/src"
                    // gives exit code 127 and title "/c/src".
                    exitValue = Integer.parseInt(title.substring(IDLE_PREFIX.length(), loc));
                    newTitle = title.substring(loc + 1);
                    ignoreTitlesUntilIdle = false;
                } else {
                    if (ignoreTitlesUntilIdle) {
                        return;
                    } else if(newTitle.startsWith(PROMPT_START_FLAG_CMD)) {
                        ignoreTitlesUntilIdle = true; 
                        return;
                    } else if(newTitle.startsWith(projectBase)) {
                        newTitle=project.getName()+newTitle.substring(projectBase.length());
                    }
                        
                    // Any other title counts as a running command.
                    session.setState(ITerminalSession.State.RUNNING);
                }
                // Dedicated sessions get state updates only; their title, working directory and
                // exit code are not taken from the terminal.
                if(session.getMode() == ITerminalSession.Mode.DEDICATED) {
                    return;
                }
                if(newTitle.startsWith(PROJECT_NAME_PREFIX)) {
                    String projectName = project.getName();
                    newTitle = newTitle.replace(PROJECT_NAME_PREFIX, projectName);
                    // For "PROJECT_NAME/src", the title becomes "<project name>/src" and the
                    // working directory is the project location plus "src", because the first
                    // segment is dropped.
                    workingDirectory = project.getLocation().append(new Path(newTitle).removeFirstSegments(1)).toFile();
                } else if(idle){
                    // Idle titles without the placeholder carry an absolute directory, converted
                    // back from the Bash form on Windows.
                    workingDirectory = resolveTabPath(newTitle).toFile();
                }
                if(session instanceof InteractiveSession) {
                    if(workingDirectory != null) {
                        ((InteractiveSession)session).setWorkingDirectory(workingDirectory);
                    }
                    if(exitValue != null) {
                    ((InteractiveSession)session).notifyExitValue(exitValue);
                    }
                }
                session.setTitle(newTitle);
            }
        }

        @Override
        public void setState(TerminalState state) {
            AbstractSession session = null;
            synchronized(sessions2items) {
                session = items2sessions.get(sessionTab);
            }
            if(session != null) {
                session.setTerminalState(state);
            }
        }
        
    }
    
    /**
     * Rebuilds the automation row from scratch each time: old children are disposed and the column
     * count is reset. The first descriptor supplies the Welcome tab icon and the header image.
     * With no descriptors, fixed icons and "n/a" are shown instead.
     */
    public void updateTitleSection(Set<AutomationDescriptor> automation) {
        // Captured before a new image is set so it can be released below once it has been
        // replaced.
        Image oldWelcomeImage = welcomeItem.isDisposed() ? null : welcomeItem.getImage();
        for (Control control : this.descriptorCom.getChildren()) {
            control.dispose();
        }
        descriptorCom.pack();
        descriptorLayout.numColumns = automation.size() + 1;
        
        if (automation.iterator().hasNext()) {
            // A Set has no fixed order in general, so which descriptor counts as first depends on
            // the set returned by the contributor service.
            AutomationDescriptor currentDescriptor = automation.iterator()
                    .next();
            if (!welcomeItem.isDisposed()) {
                welcomeItem.setImage(currentDescriptor.getTabIcon()
                        .createImage());
            }
            helper.setImageLabel(currentDescriptor.getDescriptor());
            toolkit.createLabel
                    (descriptorCom, "Automatically configured for: ");
            Iterator<AutomationDescriptor> itr = automation.iterator();
            AutomationDescriptor next;
            while (itr.hasNext()) {
                next = itr.next();
                CLabel clabel = new CLabel(descriptorCom,SWT.NONE);
                clabel.setBackground(toolkit.getColors().getBackground());
                // Each label owns its own image, released when the label is disposed, including by
                // the next rebuild.
                final Image tabIcon = next.getTabIcon().createImage();
                clabel.setImage(tabIcon);
                clabel.addDisposeListener(new DisposeListener() {
                    @Override
                    public void widgetDisposed(DisposeEvent e) {
                        tabIcon.dispose();
                    }
                });
                clabel.setText(next.getLabel());
            }
        } else{
            ImageDescriptor image = AbstractUIPlugin
                    .imageDescriptorFromPlugin(
                            "com.privavik.eclipse.modernweb.angular2.ui",
                            "icons/terminal_view32.png");
            
            ImageDescriptor tabIcon = AbstractUIPlugin
                    .imageDescriptorFromPlugin(
                            "com.privavik.eclipse.webclipse.terminal",
                            "icons/terminal-view16.png");
            if(!welcomeItem.isDisposed()){
                welcomeItem.setImage(tabIcon.createImage());
            }
            helper.setImageLabel(image);
            toolkit.createLabel(descriptorCom,
                    "Automatically configured for: n/a ");
        }
        // Compared by identity so an image is disposed only when the tab now holds a different
        // one.
        if (oldWelcomeImage != null && oldWelcomeImage != welcomeItem.getImage()) {
            oldWelcomeImage.dispose();
        }
        descriptorCom.pack();
        
    }
    
    /**
     * Building runs as a system job away from the UI thread, with reuse turned off so a new
     * session is always built. A CoreException is logged and also returned as an error status.
     */
    public void startNewSession() {
        
        Job job = new Job("Starting terminal session"){

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    new InteractiveSessionBuilder().setProject(project)
                            .setReuse(false).setTerminalView(view).build(monitor);
                    return Status.OK_STATUS;
                } catch (CoreException e) {
                    TerminalPlugin.getDefault().log(e);
                    return new Status(Status.ERROR, "com.privavik.eclipse.webclipse.terminal", e.getMessage(), e);
                }
            }
        };
        job.setSystem(true);
        job.schedule();
        

    }
        
    
}
