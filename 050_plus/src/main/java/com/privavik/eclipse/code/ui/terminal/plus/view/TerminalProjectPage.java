/*
 * Manages the terminal tabs of one project inside the terminals view. The tab folder holds a
 * welcome tab at index 0 while it exists, one tab per session, and a last "new" tab with only an
 * add icon; selecting that tab asks the engine, from a background job, to register the project and
 * make a terminal. createSessionUI turns the current "new" tab into the session's tab and appends
 * a fresh "new" tab. Two maps link sessions and tabs, and a session tab's dispose listener closes
 * its engine terminal and disposes the session. Session changes, renders and preference changes
 * arrive off the UI thread and are applied through Display.asyncExec; the controls are built
 * lazily by setActive.
 */
package com.privavik.eclipse.code.ui.terminal.plus.view;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.project.NodejsProjectManager;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.model.ScreenMirror;
import com.privavik.eclipse.code.terminal.plus.contributors.AutomationDescriptor;
import com.privavik.eclipse.code.terminal.plus.contributors.IEnvironmentCustomizer;
import com.privavik.eclipse.code.terminal.plus.contributors.ProjectTerminalContributorService;
import com.privavik.eclipse.code.ui.LicensingUIUtil;
import com.privavik.eclipse.code.ui.WatchProjectService;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.terminal.plus.ITerminalListener;
import com.privavik.eclipse.code.ui.terminal.plus.ITerminalSession;
import com.privavik.eclipse.code.ui.terminal.plus.TerminalPlusService;
import com.privavik.eclipse.code.ui.terminal.plus.TerminalSession;
import com.privavik.eclipse.code.ui.terminal.plus.control.TerminalControl;
import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalPlusPlugin;
import com.privavik.eclipse.code.ui.terminal.plus.ui.CommonUIHelper;
import com.privavik.eclipse.code.ui.terminal.plus.ui.ITerminalProjectPage;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.vU;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.StandardIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Acts as listener for its own sessions (to refresh tab text and icon) and for the project's
 * preference node (to refresh the welcome summary when the Node or npm settings change).
 */
public class TerminalProjectPage implements ITerminalProjectPage, ITerminalSession.SessionChangedListener, IEclipsePreferences.IPreferenceChangeListener {
  public final static String IDLE_PREFIX = "WSIDLE";
  public final static String PROJECT_NAME_PREFIX = "PROJECT_NAME";
  public static final String PROMPT_START_FLAG_CMD = "echo TPStart";
  private IProject project;
  private TerminalsView view;
  private CTabFolder tabFolder;
  /**
   * The trailing "new terminal" tab; it is null while the project is inactive, and createSessionUI
   * reuses it as the next session's tab.
   */
  private CTabItem newItem;
  private ProjectTerminalContextMenuHandler menuHandler;
  /**
   * Composite subclass used for each session tab's stacked content and for the overlay that
   * notifyWork adds; its checkSubclass only defers to Composite's.
   */
  public class UnstyledComposite extends Composite {
    public UnstyledComposite(Composite parent, int style) {
      super(parent, style);
    }
    protected void checkSubclass() {
      super.checkSubclass();
    }
  }
  /**
   * Kept as the mirror image of items2sessions; both maps are read and changed while holding the
   * lock on this map.
   */
  private Map<TerminalSession, CTabItem> sessions2items = new HashMap<TerminalSession, CTabItem>();
  private Map<CTabItem, TerminalSession> items2sessions = new HashMap<CTabItem, TerminalSession>();
  private ScrolledComposite sc;
  private Composite leftComposite;
  private CommonUIHelper helper;
  /**
   * Stays at index 0 while present; createSessionUI disposes it once the folder has more than two
   * tabs, and it is rebuilt when the tab count falls again.
   */
  private CTabItem welcomeItem;
  Composite descriptorCom;
  FormToolkit toolkit;
  private GridLayout descriptorLayout;
  private Image tabIdle;
  private Image tabRunning;
  /**
   * Project location as an OS path; on Windows it is rewritten to a forward-slash form such as
   * "/c/ws/app".
   */
  private String projectBase;
  private ControlAdapter reflowListener;
  private ImageDescriptor terminalImg32;
  private ImageDescriptor terminalImg16;
  private IEclipsePreferences nodeProjectPrefs;
  private TabSelection selListener;
  /**
   * Set by disposeAndWait so that disposing a session tab blocks for up to three seconds on the
   * engine closing its terminal.
   */
  private boolean waitOnDispose = false;
  public static final String PROP_NODEJS_VERSION = "nodejs-version";
  public static final String PROP_LOCAL_NPM_VERSION = "local-npm-version";
  private static final String PROP_PREFER_GLOBAL_NODE_APPS = "prefer-global-node-apps";
  /**
   * Registers for preference changes right away, so the welcome summary can follow Node and npm
   * version settings even before the controls exist.
   */
  public TerminalProjectPage(TerminalsView view, IProject project) {
    this.view = view;
    this.project = project;
    this.nodeProjectPrefs = new ProjectScope(project).getNode("com.privavik.eclipse.modernweb.common.core");
    this.nodeProjectPrefs.addPreferenceChangeListener(this);
  }
  private void createControls() {
    // With a closed project or no local location nothing is built and tabFolder stays null, which
    // setActive checks for before showing the page.
    if (!project.isAccessible() || project.getLocation() == null) {
      return;
    }
    // dispose() removes the preference listener, so a page that is shown again registers it again.
    nodeProjectPrefs = new ProjectScope(project).getNode("com.privavik.eclipse.modernweb.common.core");
    nodeProjectPrefs.addPreferenceChangeListener(this);
    Composite parent = view.getProjectTabsParent();
    tabFolder = new CTabFolder(parent, 9439240);
    tabIdle = TerminalPlusPlugin.getDefault().getImage("icons/terminal-idle16.png");
    tabRunning = TerminalPlusPlugin.getDefault().getImage("icons/terminal-run16.png");
    tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
    tabFolder.setSelectionForeground(JFaceResources.getColorRegistry().get("org.eclipse.ui.workbench.ACTIVE_TAB_TEXT_COLOR"));
    tabFolder.setSimple(true);
    selListener = new TabSelection();
    tabFolder.addSelectionListener(selListener);
    // Disposing every item fires each session tab's dispose listener, which is how closing the
    // folder also closes the engine terminals and disposes the sessions.
    tabFolder.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        tabFolder.removeSelectionListener(selListener);
        for (CTabItem item: tabFolder.getItems()) {
          item.dispose();
        }
      }
    });
    // The close event fires before the closing item is removed, so a count under three means that,
    // apart from the closing tab, only the "new" tab remains; for example, closing the last
    // session in [session, new] brings the welcome tab back.
    tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
      @Override
      public void close(CTabFolderEvent event) {
        if (tabFolder.getItemCount() < 3
            && (welcomeItem == null || welcomeItem.isDisposed())) {
          createWelcomeTab();
        }
      }
    });
    // Order matters: the welcome tab goes first and the "new" tab last, which createSessionUI and
    // the selection handler rely on.
    createWelcomeTab();
    createNewTerminalTab();
    tabFolder.update();
    // The handler is asked for a pop-up Menu each time a session tab is created.
    menuHandler = new ProjectTerminalContextMenuHandler(this);
    projectBase = project.getLocation().toOSString();
    // Worked example: "C:\ws\app" becomes "/c\ws\app" once the drive is rewritten, then
    // "/c/ws/app" after the backslash replacement; paths without a drive colon only have their
    // backslashes changed.
    if (projectBase != null && Platform.OS_WIN32.equals(Platform.getOS())) {
      if (projectBase.charAt(1) == ':') {
        projectBase = '/' + projectBase.substring(0, 1).toLowerCase() + projectBase.substring(2);
      }
      projectBase = projectBase.replace("\\", "/");
    }
  }
  /**
   * Builds the welcome tab at index 0: a scrollable column with a title and the automation summary
   * that updateTitleSection fills.
   */
  private void createWelcomeTab() {
    toolkit = view.getToolkit();
    helper = new CommonUIHelper(toolkit);
    // Every time the welcome tab is built it registers a resize listener in place of the earlier
    // one, and the field keeps the current one.
    if (reflowListener != null)
      view.getProjectTabsParent().removeControlListener(reflowListener);
    view.getProjectTabsParent().addControlListener(reflowListener = new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent event) {
        reflow();
      }
    });
    welcomeItem = new CTabItem(tabFolder, SWT.NONE, 0);
    // Frees the tab image that updateTitleSection creates from terminalImg16, since each rebuild
    // makes a new Image.
    welcomeItem.addDisposeListener(e -> {
      Image welcomeImg = ((CTabItem) e.widget).getImage();
      if (welcomeImg != null)
        welcomeImg.dispose();
    });
    welcomeItem.setText("Welcome");
    // The FillLayout base holds a ScrolledComposite whose content is sized by reflow, so the
    // welcome text scrolls instead of being clipped when the view is small.
    final Composite baseComposite = helper.getToolkit().createComposite(tabFolder);
    baseComposite.setLayout(new FillLayout());

    final int bFlags = SWT.H_SCROLL | SWT.V_SCROLL;
    sc = new ScrolledComposite(baseComposite, bFlags);
    sc.setExpandVertical(true);
    sc.setExpandHorizontal(true);

    toolkit.adapt(sc);
    Composite con = toolkit.createComposite(sc);
    sc.setContent(con);

    con.setLayout(new GridLayout());

    GridLayout columnLayout = new GridLayout();

    columnLayout.verticalSpacing = 5;
    columnLayout.horizontalSpacing = 0;
    leftComposite = helper.createGridComposite(con, true, true, columnLayout);

    columnLayout = new GridLayout(1, false);

    // Icons
    if (terminalImg32 == null) {
      terminalImg32 = WebIcon.lookupByID("materialdesign:console", false).createImageDescriptor(
          IconColor.foreground, 32);
      terminalImg16 = WebIcon.lookupByID("materialdesign:console", false).createImageDescriptor(
          IconColor.foreground, 16);
    }

    String sectionTitle = "Welcome to Terminal+";

    helper.createSectionTitle(leftComposite, sectionTitle, terminalImg32);

    descriptorLayout = new GridLayout();
    descriptorLayout.verticalSpacing = 10;
    descriptorLayout.horizontalSpacing = 0;
    descriptorLayout.marginWidth = 0;
    descriptorCom = helper.createGridComposite(leftComposite, true, false, descriptorLayout);

    GridData gd = new GridData(SWT.FILL);

    descriptorCom.setLayoutData(gd);

    // Applied to the whole content first; updateTitleSection repeats it for the summary widgets it
    // adds.
    updateBackgroundColors(con);
    updateTitleSection();
    welcomeItem.setControl(baseComposite);
    reflow();
  }
  /**
   * Called on every resize of the project tabs parent, so it returns early once the welcome
   * content has been disposed while the listener is still registered. It packs the column, lays
   * out the content and uses the content's preferred size as the scroll minimum.
   */
  public void reflow() {
    if (leftComposite.isDisposed())
      return;
    leftComposite.pack();
    ((Composite) sc.getContent()).layout(true, true);
    Point conSize = sc.getContent().computeSize(-1, -1);
    sc.setMinSize(conSize);
  }
  @Override
  public Control createSessionUI(final TerminalSession session, boolean giveTerminalFocus) {
    WatchProjectService.watchProject(project);
    Assert.isNotNull(session);
    Assert.isTrue(PlatformUI.isWorkbenchRunning()
        && !PlatformUI.getWorkbench().isClosing());
    if (giveTerminalFocus)
      bringToFront();
    // Title and idle overrides waiting in the view under this terminal id are taken out of its
    // maps, so each override is used by only one session.
    session.setOverrideTitle(view.terminalTitleOverrides.remove(session.getTerminalID()), false);
    if (view.terminalIdleOverrides.containsKey(session.getTerminalID())) {
      session.setOverrideIdle(view.terminalIdleOverrides.remove(session.getTerminalID()), false);
    }
    // The "new" tab is absent after projectActiveState(false), so one is made to serve as this
    // session's tab.
    if (newItem == null || newItem.isDisposed())
      createNewTerminalTab();
    session.addListener(this);
    final CTabItem sessionTab = newItem;
    sessionTab.setShowClose(true);
    sessionTab.setText("[starting]");
    sessionTab.setImage(tabRunning);
    // A StackLayout lets notifyWork put an overlay over the terminal and switch back; the terminal
    // control is always the first child.
    final Composite composite = new UnstyledComposite(tabFolder, SWT.NONE);
    final StackLayout stack = new StackLayout();
    composite.setLayout(stack);
    sessionTab.setControl(composite);
    final TerminalControl control = new TerminalControl(view, view, this, composite, SWT.NONE);
    composite.setBackground(control.getTerminalBackgroundColor());
    control.setLayout(new FillLayout());
    stack.topControl = control;
    // On tab disposal the control goes first, then under the lock the maps are cleared and the
    // engine terminal is closed unless the session is already DISPOSED; with waitOnDispose it
    // waits up to three seconds and ignores errors. The listener removal and session disposal
    // happen outside the lock.
    sessionTab.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        control.dispose();
        TerminalSession session;
        synchronized (sessions2items) {
          session = items2sessions.remove(sessionTab);
          if (session.getState() != ITerminalSession.State.DISPOSED) {
            CompletableFuture<Void> future =EngineService.getEngine().closeTerminal(
                session.getTerminalID());
            if (waitOnDispose && future != null) {
              try {
                future.get(3, TimeUnit.SECONDS);
              }
              catch (InterruptedException | ExecutionException | TimeoutException e2) {
              }
            }
          }
          sessions2items.remove(session);
        }
        if (session != null) {
          session.removeListener(TerminalProjectPage.this);
          session.dispose();
        }
      }
    });
    // renderLines finds the TerminalControl through this tab data.
    sessionTab.setData(control);
    synchronized (sessions2items) {
      sessions2items.put(session, sessionTab);
      items2sessions.put(sessionTab, session);
    }
    // Once a session exists the view registers its shutdown listener.
    if (sessions2items.size() > 0) {
      view.registerShutdownListenerIfNeeded();
    }
    updateItem(sessionTab);
    // setMenu rejects a menu that is not a pop-up or belongs to another shell; in that case the
    // terminal simply has no context menu.
    final Menu menu = menuHandler.getAdapter(Menu.class);
    if (menu != null) {
      try {
        control.setMenu(menu);
      }
      catch (IllegalArgumentException e) {
      }
    }
    // With welcome, session and new tab the count is 3, so the welcome tab is removed as soon as
    // the first session appears.
    createNewTerminalTab();
    if (tabFolder.getItemCount() > 2) {
      if (!welcomeItem.isDisposed())
        welcomeItem.dispose();
    }
    tabFolder.setSelection(sessionTab);
    tabFolder.getParent().layout(true, true);
    control.setFocus();
    // Runs after the pending layout; the terminal id is parsed as a decimal int here, and focus is
    // asked for again because the earlier setFocus may come before the control is shown.
    Display.getCurrent().asyncExec(() -> {
      TerminalPlusService.getInstance().cleanupIfTerminalTask(Integer.parseInt(session.getTerminalID()));
      if (!control.isDisposed())
        control.setFocus();
    });
    // Callers reach the terminal control through the tab's data instead of this return value.
    return null;
  }
  /**
   * Reverses the drive rewrite done for projectBase on Windows: "/c/ws/app" gives "C:\ws\app" and
   * "/d" gives "D:\"; any other form, and all paths on other systems, are used as given.
   */
  private IPath resolveTabPath(String tabPath) {
    IPath startPath;
    if (Platform.OS_WIN32.equals(Platform.getOS())) {
      if (tabPath.length() > 3 && tabPath.charAt(2) == '/') {
        startPath = new Path(Character.toUpperCase(tabPath.charAt(1)) + ":"
            + tabPath.substring(2).replace('/', '\\'));
      }
      else if (tabPath.length() == 2) {
        startPath = new Path(Character.toUpperCase(tabPath.charAt(1)) + ":\\");
      }
      else {
        startPath = new Path(tabPath);
      }
    }
    else {
      startPath = new Path(tabPath);
    }
    return startPath;
  }
  @Override
  public ITerminalSession getSession(String terminalId) {
    ITerminalSession[] sessions = getSessions();
    if (sessions != null) {
      Optional<ITerminalSession> session = IntStream.range(0, sessions.length).filter(
          i -> sessions[i].getTerminalID().equals(terminalId)).mapToObj(i -> sessions[i]).findFirst();
      if (session.isPresent()) {
        return session.get();
      }
    }
    return null;
  }
  /**
   * Appended at the end with only the add icon; TabSelection starts a session when this tab is
   * selected.
   */
  private void createNewTerminalTab() {
    newItem = new CTabItem(tabFolder, SWT.NONE);
    Image image = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD);
    if (image != null) {
      newItem.setImage(image);
    }
  }
  @Override
  public void removeDisconnectedSessions() {
    for (CTabItem item: safeGetItems()) {
      ITerminalSession session;
      synchronized (sessions2items) {
        session = items2sessions.get(item);
      }
      if (session != null) {
        if (session.getState() != ITerminalSession.State.RUNNING) {
          item.dispose();
        }
      }
    }
  }
  /**
   * Returns an empty list when the folder has not been built or is gone, so callers need no null
   * checks.
   */
  private List<CTabItem> safeGetItems() {
    List<CTabItem> result = new ArrayList<CTabItem>();
    if (tabFolder == null || tabFolder.isDisposed()) {
      return result;
    }
    for (CTabItem item: tabFolder.getItems()) {
      if (item != null && !item.isDisposed()) {
        result.add(item);
      }
    }
    return result;
  }
  @Override
  public CTabItem findTabItem(ITerminalSession session) {
    CTabItem item;
    synchronized (sessions2items) {
      item = sessions2items.get(session);
    }
    return (item != null && !item.isDisposed()) ? item : null;
  }
  /**
   * The work is posted to the UI thread; disposing each tab runs its dispose listener, which
   * closes the engine terminal and removes both map entries, and the welcome tab is rebuilt if
   * missing.
   */
  public void clearAllSessions() {
    if (tabFolder == null || tabFolder.isDisposed()) {
      return;
    }
    Display.getDefault().asyncExec(() -> {
      if (tabFolder == null || tabFolder.isDisposed()) {
        return;
      }
      for (ITerminalSession nextItem : getSessions()) {
        CTabItem tab = sessions2items.get(nextItem);
        if (tab != null) {
          tab.dispose();
        }
      }
      synchronized (sessions2items) {
        sessions2items.clear();
      }
      if (welcomeItem == null || welcomeItem.isDisposed())
        createWelcomeTab();
      tabFolder.redraw();
    });
  }
  /**
   * Order: drop the resize listener, then the folder, whose disposal cleans up each session tab,
   * then the preference listener and helper. nodeExists("") is false for a removed node, where
   * removing the listener would throw; any error is logged instead of thrown.
   */
  void dispose() {
    try {
      Composite tabsParent = view.getProjectTabsParent();
      if (tabsParent != null && !tabsParent.isDisposed()) {
        if (reflowListener != null)
          tabsParent.removeControlListener(reflowListener);
      }
      if (tabFolder != null && !tabFolder.isDisposed()) {
        if (selListener != null)
          tabFolder.removeSelectionListener(selListener);
        tabFolder.dispose();
      }
      if (nodeProjectPrefs != null && nodeProjectPrefs.nodeExists("")) {
        nodeProjectPrefs.removePreferenceChangeListener(this);
      }
      if (helper != null) {
        helper.dispose();
      }
    }
    catch (Exception e) {
      TerminalPlusPlugin.getDefault().log(e);
    }
  }
  /**
   * The flag is never reset, so every tab disposed from now on waits for its engine terminal to
   * close.
   */
  void disposeAndWait() {
    waitOnDispose = true;
    dispose();
  }
  /**
   * Hides the "new" tab while the project is inactive and restores it when active; work is posted
   * only when the state differs, and the runnable checks again because the fields may change
   * before it runs.
   */
  void projectActiveState(final boolean active) {
    if ((active && newItem == null) || (!active && newItem != null)) {
      Display.getDefault().asyncExec(new Runnable() {
        public void run() {
          if (!active) {
            if (newItem != null) {
              newItem.dispose();
              newItem = null;
            }
          }
          else {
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
  @Override
  public void setActive() {
    if (tabFolder == null || tabFolder.isDisposed()) {
      createControls();
    }
    if (tabFolder == null || tabFolder.isDisposed()) {
      return;
    }
    view.showPage(tabFolder);
    if (tabFolder.getSelectionIndex() == -1) {
      tabFolder.setSelection(0);
    }
    view.pageActivated(this);
  }
  @Override
  public IProject getProject() {
    return project;
  }
  @Override
  public void setActiveSession(ITerminalSession session) {
    CTabItem item = findTabItem(session);
    if (item != null && !item.isDisposed()) {
      tabFolder.setSelection(item);
      tabFolder.showSelection();
      bringToFront();
    }
  }
  protected CTabFolder getTabFolder() {
    return tabFolder;
  }
  protected CTabItem getActiveTabItem() {
    return tabFolder == null || tabFolder.isDisposed() ? null : tabFolder.getSelection();
  }
  @Override
  public ITerminalSession getActiveSession() {
    CTabItem item = getActiveTabItem();
    synchronized(sessions2items) {
      return items2sessions.get(item);
    }
  }
  @Override
  public ITerminalSession[] getSessions() {
    ITerminalSession[] sessions;
    synchronized (sessions2items) {
      sessions = sessions2items.keySet().toArray(
          new ITerminalSession[sessions2items.keySet().size()]);
    }
    return sessions;
  }
  @Override
  public boolean isActive() {
    return view.getActivePage() == this && tabFolder != null;
  }
  @Override
  public void bringToFront() {
    view.bringToFront();
    setActive();
  }
  /**
   * Title rules: DISPOSED shows "[done]", IDLE wraps the title in brackets; over 30 characters it
   * keeps the first and last 13 with "..." between, so a 40-character title shows 29 characters
   * and the full text goes to the tooltip.
   */
  private void updateItem(CTabItem item) {
    TerminalSession session;
    synchronized (sessions2items) {
      session = items2sessions.get(item);
    }
    String title = session.getTitle();
    if (session.getState() == ITerminalSession.State.DISPOSED) {
      title = "[done]";
    }
    if (session.getState() == ITerminalSession.State.IDLE) {
      title = "[" + title + "]";
    }
    if (title.length() > 30) {
      item.setToolTipText(title);
      title = title.substring(0, 13) + "..."
          + title.substring(title.length() - 13);
    }
    else {
      item.setToolTipText(null);
    }
    item.setImage(session.getState() == ITerminalSession.State.RUNNING ? tabRunning
        : tabIdle);
    item.setText(title);
  }
  @Override
  public void sessionChanged(final ITerminalSession session) {
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        final CTabItem item = findTabItem(session);
        if (item != null)
          updateItem(item);
      }
    });
  }
  /**
   * Only the "new" tab matters: if the engine is still DISCONNECTED after the attempt to start it,
   * index 0 is selected and an error dialog shown; otherwise a session is started.
   */
  private final class TabSelection extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent event) {
      CTabItem tab = (CTabItem) event.item;
      if (tab == newItem) {
        vU.AS__11116alk23n42cana(() -> {
          CodeUIUtil.startCodeMixEngineIfNecessary();
          if (EngineState.DISCONNECTED == EngineService.getEngine().getCurrentState()) {
            tabFolder.setSelection(0);
            MessageDialog
                .openError(
                    tabFolder.getShell(),
                    "CodeMix Engine Unavailable",
                    "The CodeMix engine appears to be unavailable, either due to restart or failure. It is not possible to create a new terminal session without an available CodeMix engine. Restarting this IDE should allow the Engine to be reconnected and allow terminals to be created.");
            return;
          }
          startNewSession();
        });
      }
    }
  }
  /**
   * Rebuilds the welcome summary: one entry per automation for the project, with its Node or npm
   * version, and links to add the missing configuration when either version is null.
   */
  public void updateTitleSection() {
    if (descriptorCom == null || descriptorCom.isDisposed())
      return;
    // clear old label(s)
    for (Control control: descriptorCom.getChildren()) {
      control.dispose();
    }
    descriptorCom.pack();
    descriptorLayout.numColumns = 1;
    // A fresh tab image replaces the old one, which is disposed so only one such Image is alive.
    if (!welcomeItem.isDisposed()) {
      Image oldWelcomeImg = welcomeItem.getImage();
      welcomeItem.setImage(terminalImg16.createImage());
      if (oldWelcomeImg != null)
        oldWelcomeImg.dispose();
    }
    helper.setImageLabel(terminalImg32);
    Set<AutomationDescriptor> automations = ProjectTerminalContributorService.getInstance().getAutomationFor(project);
    // One column per automation keeps them all on a single row, with the heading label spanning
    // the row.
    Composite automationsComp = helper.createGridComposite(descriptorCom, false, false, GridLayoutFactory.fillDefaults().spacing(6, 3).numColumns(automations.size()).create());
    Label lbl = toolkit.createLabel(automationsComp, "Terminal+ automatically configured for: ");
    GridDataFactory.fillDefaults().span(automations.size(), 1).applyTo(lbl);
    INodejsProject nodejsProject = NodejsProjectManager.adapt(project);
    String npmVersion = nodejsProject.getNpmVersion();
    String nodeJsVersion = nodejsProject.getNodejsVersion();
    for (AutomationDescriptor nextAutomation: automations) {
      Composite autoComp;
      // Node and npm entries get a third column for their version label.
      if ("node".equals(nextAutomation.getID()) || "npm".equals(nextAutomation.getID())) {
        autoComp = helper.createGridComposite(automationsComp, false, false, GridLayoutFactory.fillDefaults().numColumns(3).spacing(1, 0).create());
      }
      else {
        autoComp = helper.createGridComposite(automationsComp, false, false, GridLayoutFactory.fillDefaults().numColumns(2).spacing(1, 0).create());
      }

      Label imgLabel = new Label(autoComp, SWT.NONE);
      final Image tabIcon = nextAutomation.getTabIcon().createImage();
      imgLabel.setImage(tabIcon);
      // Each automation icon is a new Image and is freed with its label.
      imgLabel.addDisposeListener(e -> {
        if (tabIcon != null)
          tabIcon.dispose();
      });
      if (!PlatformUIUtil.isDevStyleInUse()) {
        imgLabel.setBackground(autoComp.getBackground());
      }
      Control textLabel = helper.createLargeLabel(autoComp, nextAutomation.getLabel());
      GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(textLabel);
      if ("node".equals(nextAutomation.getID())) {
        Control label = helper.createNormalLabel(autoComp, nodeJsVersion);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
      }
      else if ("npm".equals(nextAutomation.getID())) {
        Control label = helper.createNormalLabel(autoComp, npmVersion);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
      }
    }
    if (npmVersion == null ||nodeJsVersion == null ) {
      // Each missing tool adds a 3-column group: 6 columns when both versions are null, 3 when
      // only one is.
      int columns = 6;
      if (npmVersion != null || nodeJsVersion != null)
        columns = 3;
      Composite addConfigurationComp = helper.createGridComposite(descriptorCom, false, false, GridLayoutFactory.fillDefaults().spacing(10, 3).numColumns(columns).create());
      Color bg = addConfigurationComp.getBackground();
      lbl = toolkit.createLabel(addConfigurationComp, "Add automatic configuration for:");
      GridDataFactory.fillDefaults().span(columns, 1).applyTo(lbl);
      // Both the text link and the plus icon open the project's property page.
      HyperlinkAdapter listener = new HyperlinkAdapter() {
        @Override
        public void linkActivated(HyperlinkEvent e) {
          openConfiguration();
        }
      };
      if (npmVersion == null) {
        Composite addComp = helper.createGridComposite(addConfigurationComp, false, false, GridLayoutFactory.fillDefaults().numColumns(3).spacing(1, 0).create());
        StandardIconDefinition icon = new StandardIconDefinition();
        icon.setSize(new XY(16, 16));
        icon.getIcon().setColor(IconColor.red);
        icon.getIcon().setFill(IconColor.white);
        icon.getIcon().setIcon(WebIcon.lookupByID("flatgenuitec:node", false));
        Image img = new IconImageDescriptor(icon).createImage();
        Label imgLabel = new Label(addComp, SWT.NONE);
        imgLabel.setImage(img);
        imgLabel.addDisposeListener(e -> img.dispose());
        Hyperlink textLink = helper.createLargeUnstyledLink(addComp, "NPM");
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(textLink);
        textLink.addHyperlinkListener(listener);
        if (PlatformUIUtil.isEclipseDarkTheme())
          textLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        ImageHyperlink addLink = new ImageHyperlink(addComp, SWT.NO_FOCUS);
        addLink.setImage(WebIcon.lookupByID("fontawesome:plus", false).createImage(IconColor.green, 8));
        addLink.addDisposeListener(e -> addLink.getImage().dispose());
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(addLink);
        addLink.addHyperlinkListener(listener);
        if (!PlatformUIUtil.isDevStyleInUse()) {
          imgLabel.setBackground(bg);
          textLink.setBackground(bg);
          addLink.setBackground(bg);
        }
      }
      if (nodeJsVersion == null) {
        Composite addComp = helper.createGridComposite(addConfigurationComp, false, false, GridLayoutFactory.fillDefaults().numColumns(3).spacing(1, 0).create());
        Image img = WebIcon.lookupByID("materialdesign:nodejs", false).createImage(IconColor.green, 16);
        Label imgLabel = new Label(addComp, SWT.NONE);
        imgLabel.setImage(img);
        imgLabel.addDisposeListener(e -> img.dispose());
        Hyperlink textLink = helper.createLargeUnstyledLink(addComp, "Node");
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(textLink);
        textLink.addHyperlinkListener(listener);
        if (PlatformUIUtil.isEclipseDarkTheme())
          textLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        ImageHyperlink addLink = new ImageHyperlink(addComp, SWT.NO_FOCUS);
        addLink.setImage(WebIcon.lookupByID("fontawesome:plus", false).createImage(IconColor.green, 8));
        addLink.addDisposeListener(e -> addLink.getImage().dispose());
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(addLink);
        addLink.addHyperlinkListener(listener);
        if (!PlatformUIUtil.isDevStyleInUse()) {
          imgLabel.setBackground(bg);
          textLink.setBackground(bg);
          addLink.setBackground(bg);
        }
      }
    }
    descriptorCom.pack();
    updateBackgroundColors(descriptorCom);
  }
  /**
   * Only with the dark theme: walks every descendant iteratively with a work list, marking it with
   * "skip.css.background" and giving it the root's background.
   */
  private void updateBackgroundColors(Composite toProcess) {
    Color background = toProcess.getBackground();
    if (PlatformUIUtil.isEclipseDarkTheme()) {
      List<Composite> work = new ArrayList<>();
      work.add(toProcess);
      while (!work.isEmpty()) {
        Composite next = work.remove(work.size() - 1);
        for (Control c: next.getChildren()) {
          c.setData("skip.css.background", "true");
          c.setBackground(background);
          if (c instanceof Composite)
            work.add((Composite) c);
        }
      }
    }
  }
  /**
   * Posted to the UI thread; the dialog can be null when no property page matches, in which case
   * nothing opens.
   */
  private void openConfiguration() {
    Display.getDefault().asyncExec(() -> {
      PreferenceDialog pref = PreferencesUtil.createPropertyDialogOn(
          PlatformUIUtil.getActiveShell(), project,
          "com.privavik.eclipse.code.common.core.preferences.cli", null, null);
      if (pref != null) {
        pref.open();
      }
    });
  }
  public void startNewSession() {
    startNewSession(null);
  }
  @Override
  public void startNewSession(ITerminalListener listener) {
    Job job = new Job("Starting terminal session") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        if (!EngineService.getEngine().isReady()) {
          schedule(1000);
          return Status.OK_STATUS;
        }
        EngineService.getEngine().registerProject(project).thenAccept(ignored -> {
          EngineService.getEngine().makeTerminal(project).thenAccept(terminalId -> {
            if (listener != null) {
              listener.setTerminalId(terminalId);
            }
          });
        });
        return Status.OK_STATUS;
      }
    };
    job.setSystem(true);
    job.schedule();
  }
  @Override
  public boolean renderLines(int terminalId, ScreenMirror screenMirror, Function<String, Void> callback) {
    try {
      Optional<TerminalSession> findFirst;
      synchronized (sessions2items) {
        findFirst = sessions2items.keySet().stream().filter(
            next -> next.getTerminalID().equals(String.valueOf(terminalId))).findFirst();
      }
      if (!findFirst.isPresent()) {
        return false;
      }
      TerminalSession session = findFirst.get();
      CTabItem cTabItem;
      synchronized (sessions2items) {
        cTabItem = sessions2items.get(session);
      }
      if (view.getWorkbenchPage() != null && view.getWorkbenchPage().getWorkbenchWindow() != null &&
          view.getWorkbenchPage().getWorkbenchWindow().getWorkbench() != null) {
        Display display = view.getWorkbenchPage().getWorkbenchWindow().getWorkbench().getDisplay();
        if (display != null && !display.isDisposed()) {
          display.asyncExec(() -> {
            try {
              if (!cTabItem.isDisposed()) {
                if (cTabItem.getData() instanceof TerminalControl) {
                  TerminalControl terminalControl = (TerminalControl) cTabItem.getData();
                  terminalControl.scheduleRender(String.valueOf(terminalId), screenMirror,
                      session.getTerminalID().equals(session.getTerminalID()));
                }
              }
            }
            finally {
              callback.apply(String.valueOf(terminalId));
            }
          });
        }
        else {
          callback.apply(String.valueOf(terminalId));
        }
        return true;
      }
    }
    catch (Throwable t) {
      TerminalPlusPlugin.getDefault().log(t);
    }
    return false;
  }
  @Override
  public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent e) {
    if (PROP_NODEJS_VERSION.equals(e.getKey()) ||
        PROP_LOCAL_NPM_VERSION.equals(e.getKey()) ||
        PROP_PREFER_GLOBAL_NODE_APPS.equals(e.getKey())) {
      Display.getDefault().asyncExec(() -> {
        if (welcomeItem != null && !welcomeItem.isDisposed() && welcomeItem.getControl() != null) {
          updateTitleSection();
        }
      });
    }
  }
  @Override
  public void close(ITerminalSession nextSession) {
    CTabItem tab = sessions2items.get(nextSession);
    if (tab != null) {
      tab.dispose();
    }
  }
  /**
   * Removes any earlier overlay (every child after the terminal at index 0) and, when there is
   * work, adds an overlay with a download icon and "Preparing environment" text. The stack then
   * shows the last child: the overlay if one was added, otherwise the terminal.
   */
  public void notifyWork(ITerminalSession session, List<IEnvironmentCustomizer.InitializationWork> work) {
    CTabItem tabItem = sessions2items.get(session);
    if (tabItem == null) {
      return;
    }
    Composite composite = (Composite)tabItem.getControl();
    Control[] controls = composite.getChildren();
    if (controls.length > 1) {
      for (int i = 1; i < controls.length; ++i)
        controls[i].dispose();
    }
    if (work != null && !work.isEmpty()) {
      Composite c = new UnstyledComposite(composite, SWT.NONE);
      TerminalControl terminal = (TerminalControl)controls[0];
      c.setBackground(terminal.getTerminalBackgroundColor());
      GridLayoutFactory.fillDefaults().applyTo(c);
      Composite d = new UnstyledComposite(c, SWT.NONE);
      d.setBackground(c.getBackground());
      GridLayoutFactory.fillDefaults().numColumns(2).applyTo(d);
      GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(d);
      Label l = new LicensingUIUtil.UnstyledLabel(d, SWT.NONE);
      final Image downloadImg = WebIcon.lookupByID("fontawesome:download", false).createImage(IconColor.blue, 24, 24);
      l.setImage(downloadImg);
      l.addDisposeListener(e -> downloadImg.dispose());
      l.setBackground(c.getBackground());
      l = new LicensingUIUtil.UnstyledLabel(d, SWT.NONE);
      FontData fd = l.getFont().getFontData()[0];
      l.setBackground(c.getBackground());
      // The overlay font is 1.15 times the label's height, truncated to int: a 10-point font gives
      // 11; the font is disposed with the label.
      final Font overlayFont = new Font(d.getDisplay(), fd.getName(), (int)(fd.getHeight() * 1.15), fd.getStyle());
      l.setFont(overlayFont);
      l.addDisposeListener(e -> overlayFont.dispose());
      l.setText("Preparing environment for the Terminal");
    }
    StackLayout stack = (StackLayout) composite.getLayout();
    controls = composite.getChildren();
    stack.topControl = controls[controls.length-1];
    composite.layout(true);
  }
  @Override
  public void setupForUse() {
    if (sessions2items.isEmpty()) {
      vU.AS__11116alk23n42cana(() -> {
          // attempt to start the engine if needed
        CodeUIUtil.startCodeMixEngineIfNecessary();
        // check for failure to start engine...
        if (EngineState.DISCONNECTED == EngineService.getEngine()
            .getCurrentState()) {
          tabFolder.setSelection(0);
          MessageDialog
              .openError(
                  tabFolder.getShell(),
                  "CodeMix Engine Unavailable",
                  "The CodeMix engine appears to be unavailable, either due to restart or failure. It is not possible to create a new terminal session without an available CodeMix engine. Restarting this IDE should allow the Engine to be reconnected and allow terminals to be created.");
          return;
        }
        startNewSession();
      });
    }
  }
}
