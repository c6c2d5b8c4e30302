/*
 * Runs the startup workspace-selection dialog. prompt chooses one of three paths: show the classic
 * chooser (after any welcome pages), show the full custom dialog, or skip the dialog and pick the
 * most recent or default workspace. Tab factories report choices back through workspaceChoosed and
 * fileChoosed. These validate the path, record it in launchData and call finish, which hides the
 * dialog, shows a splash and closes. showingMessages marks that welcome-mode pages are on screen.
 * Moving past their last visible tab then leads into switchToMainPageFlow instead of the next tab.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import com.privavik.eclipse.code.core.extensions.P2Utils;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.config.ILaunchState;
import com.privavik.eclipse.startup.config.IStartupDialogConfig;
import com.privavik.eclipse.startup.config.IWelcomeDialogConfig;
import com.privavik.eclipse.startup.config.LaunchState;
import com.privavik.eclipse.startup.config.StartupDialogConfig;
import com.privavik.eclipse.startup.config.StartupDialogWelcomePage;
import com.privavik.eclipse.startup.config.WorkspaceSelectionState;
import com.privavik.eclipse.startup.dialogs.tabs.AngularIDEWelcomeTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.DevStyleWelcomeTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.IWorkspaceChooser;
import com.privavik.eclipse.startup.dialogs.tabs.Java9NoticeTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.MEWelcomeTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.MarketInstallWelcomeTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.ReleaseNotesTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.ReleaseNotesWelcomeTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.StylesTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.UpgradeWelcomeTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.WelcomeModeTabFactory;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
import com.privavik.eclipse.startup.model.WorkspaceLockChecker;
import com.privavik.eclipse.startup.splash.AbstractSplashDialog;
import com.privavik.eclipse.startup.splash.BasicSplashDialogHolder;
import com.privavik.eclipse.startup.splash.ISplashDialogHolder;
import com.privavik.eclipse.startup.util.WindowsDefenderChecker;
import com.privavik.eclipse.theming.core.internal.ThemingInitOnStartup;
import com.privavik.eclipse.ui.common.platform.updates.UpdatesManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.Geometry;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.ui.internal.ide.ChooseWorkspaceDialog;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class CustomStartupDialog extends AbstractWelcomeDialog
    implements IWorkspaceChooser {

  /**
   * Return code that makes prompt clear the dev startup flag and open the classic chooser instead.
   */
  public static final int USE_STANDARD_DLG_CODE = 0xff;
  /**
   * Set once welcome-mode pages are shown, so switchToNextPage leaves the welcome flow rather than
   * stepping past its final visible tab.
   */
  private boolean showingMessages = false;

  /**
   * Keeps the force argument of the latest prompt call; switchToMainPageFlow reuses it when
   * deciding between finishing silently and opening the classic chooser.
   */
  private boolean force;
  /**
   * Set when switchToMainPageFlow has already opened the classic chooser, so the classic branch of
   * prompt does not open it a second time.
   */
  private boolean oldPromptShown = false;
  /**
   * Replaced each time tabs are created; close shuts the current one down.
   */
  private WorkspaceLockChecker lockChecker;
  
  /**
   * Default holder; setSplashShellHolder can replace it before setupSplash runs.
   */
  private ISplashDialogHolder splashDialogHolder = new BasicSplashDialogHolder();

  public CustomStartupDialog(Shell parentShell, ChooseWorkspaceData launchData,
      boolean suppressAskAgain, boolean centerOnMonitor) {
    // The config is built in a static helper because it must exist when the super constructor
    // receives it.
    super(parentShell, launchData, suppressAskAgain, centerOnMonitor,
        initializeDialogConfig(launchData));
    splashDialogHolder.setWorkspaceData(launchData);
    WorkspaceDataProvider.getInstance().invalidate();

    ThemingInitOnStartup.notifyWelcomeIsRunnning();

    // With the custom dialog configured, the dev startup flag is switched on if it is not already
    // set.
    if (!getDialogConfig().showClassicDialog()) {
      if (!StartupPlugin.isUseDevStartup()) {
        StartupPlugin.setUseDevStartup(true);
      }
    }
  }
  
  /**
   * Uses a prebuilt config; unlike the other constructor it does not pass launch data to the
   * splash holder or touch the dev startup flag.
   */
  public CustomStartupDialog(Shell shell, IStartupDialogConfig dialogConfig) {
    super(shell, dialogConfig);
  }

  @Override
  public void workspaceChoosed(String path) {
    // The path is trimmed before validation, so a path padded with blanks validates and is stored
    // without them.
    path = path.trim();
    String error = WorkspaceDataProvider.getValidationError(path, false);
    if (error != null) {
      MessageDialog.openError(getShell(), "Can't launch workspace", error);
      return;
    }
    // toggleShowDialog flips the flag, so it is called only when the flag is false, which leaves
    // it true after an explicit pick.
    if (!launchData.getShowDialog())
      launchData.toggleShowDialog();
    launchData.workspaceSelected(path);
    finish();
  }

  @Override
  public IStartupDialogConfig getDialogConfig() {
    return (IStartupDialogConfig) super.getDialogConfig();
  }

  private static IWelcomeDialogConfig initializeDialogConfig(
      ChooseWorkspaceData launchData) {
    // The launch state combines the "_SELF_" profile, this plugin's configuration preferences and
    // USER_CHOICE when the dialog was requested, otherwise DEFAULT.
    return new StartupDialogConfig(new LaunchState(
        P2Utils.getProfileRegistry().getProfile("_SELF_"), ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.startup"),
        launchData.getShowDialog() ? WorkspaceSelectionState.USER_CHOICE
            : WorkspaceSelectionState.DEFAULT));
  }

  public void setSplashShellHolder(ISplashDialogHolder splashDialogHolder) {
    this.splashDialogHolder = splashDialogHolder;
  }

  @Override
protected void setupSplash() {
    // Custom path only: the splash is centred on the dialog shell while it is alive, else on the
    // primary monitor, e.g. a 1920x1080 monitor at the origin gives (960, 540).
    if (!getDialogConfig().showClassicDialog()) {
      Rectangle screenBounds = Display.getDefault().getPrimaryMonitor().getBounds();
      Point center = Geometry.centerPoint(screenBounds); 
      Shell shell = getShell();
      
      if (shell != null && !shell.isDisposed()) {
        center = Geometry.centerPoint(shell.getBounds());
      }
      
      AbstractSplashDialog splash = splashDialogHolder.createShell(Display.getDefault(), center);
      splash.create();
      
      // The parent shell is disposed only after the splash shell exists.
      if (parentShell != null && !parentShell.isDisposed()) {
        parentShell.dispose();
      }
      
      Shell progressShell = UIHelper.getProgressShell();
      if (progressShell != null)
      {
        progressShell.setVisible(false);
      }

      System.clearProperty("org.eclipse.equinox.launcher.splash.location");
      System.clearProperty("org.eclipse.equinox.launcher.splash.handle");
      
      splash.open();
      
      // The holder is stored on the Display so a later prompt can find and close this splash in
      // checkNoCustomProgressShown; pending events are then pumped until none remain.
      Display.getDefault().setData("com.privavik.eclipse.startup.splashShellManager", splashDialogHolder);
      
      while (Display.getDefault().readAndDispatch());
    } else {
      // Classic path: no splash is created; the progress shell is shown and activated instead.
      Shell progressShell = UIHelper.getProgressShell();
      if (progressShell != null)
      {
        progressShell.setVisible(true);
        progressShell.setActive();
      }
    }
  }

  @Override
  public void fileChoosed(String workspacePath, String path) {
    // The workspace path is validated untrimmed but stored trimmed. The file is opened later by
    // the scheduled openFile operation, which receives it under the "path" attribute.
    String error = WorkspaceDataProvider.getValidationError(workspacePath, false);
    if (error != null) {
      MessageDialog.openError(getShell(), "Can't launch workspace",
          String.format("Can't open file from workspace %s. %s.", workspacePath, error));
      return;
    }

    launchData.workspaceSelected(workspacePath.trim());
    Map<String, Object> attributes = new HashMap<>();
    attributes.put("path", path);
    StartupPlugin.getDefault().getStartupOperationExecutor().scheduleOperation(
        "com.privavik.eclipse.startup.workspace.openFile", attributes);
    finish();
  }

  @Override
  public boolean isCustomStartupDialog() {
    return true;
  }

  @Override
  public void finish() {
    // If the instance location is already set, an error is logged and the dev startup flag is
    // cleared, but finishing still continues.
    Location instanceLoc = Platform.getInstanceLocation();
    if (instanceLoc.isSet()) {
      StartupPlugin.log(
          "Workspace setting failed because of ResourcesPlugin was activated"
              + " /workspace location is set too early - please check"
              + " dependencies used by Welcome Dialog. "
              + "Falling back to regular workspace chooser.", IStatus.ERROR);
      StartupPlugin.setUseDevStartup(false);
    }
    // Windows only; launchData.getSelection must be non-null here, since the File constructor
    // rejects null.
    if (org.eclipse.core.runtime.Platform.OS_WIN32.equals(Platform.getOS())) {
      File workspaceDir = new File(launchData.getSelection());
      WindowsDefenderChecker.checkWindowsDefenderIfNeeded(workspaceDir);
    }
    ThemingInitOnStartup.notifyWelcomeIsDone();
    finishAndSetSplash();
  }
  
  /**
   * The order matters: the shell is hidden but not yet disposed, so setupSplash can still centre
   * on its bounds, and close runs last.
   */
  public void finishAndSetSplash() {
    getShell().setVisible(false);
    setupSplash();
    close();
  }

  /**
   * pageIndices stores each page's position in the input list, not in the factory list, and only
   * index 0 is marked as the first page. For [STYLES, an unmapped page, RELEASE_NOTES], STYLES
   * maps to 0 and RELEASE_NOTES to 2.
   */
  protected List<ITabFactory> createWelcomeModeTabFactories(
      List<StartupDialogWelcomePage> pages) {
    pageIndices.clear();
    List<ITabFactory> factories = new ArrayList<>();
    for (int i = 0; i < pages.size(); i++) {
      StartupDialogWelcomePage page = pages.get(i);
      WelcomeModeTabFactory factory = null;
      switch (page) {
      case WELCOME_DEVSTYLE_INSTALL:
        factory = new DevStyleWelcomeTabFactory(this);
        break;
      case WELCOME_UPGRADE_TO_CI9:
        factory = new UpgradeWelcomeTabFactory(this);
        break;
      case WELCOME_AIDE_WC_TS_INSTALL:
        factory = new MarketInstallWelcomeTabFactory(this);
        break;
      case WELCOME_AIDE_STANDALONE:
        factory = new AngularIDEWelcomeTabFactory(this);
        break;
      case WELCOME_ME:
        factory = new MEWelcomeTabFactory(this);
        break;
      case RELEASE_NOTES:
        factory = new ReleaseNotesWelcomeTabFactory(this,
            UpdatesManager.getInstance().getUpdatesProvider(), i);
        break;
      case STYLES:
        factory = new StylesTabFactory(this);
        break;
      case JAVA_9_NOTICE:
        factory = new Java9NoticeTabFactory(this);
        break;
      default:
        StartupPlugin.log(
            "No factory specified for welcome page type: " + page.name());
        break;
      }
      if (factory != null) {
        pageIndices.put(page, i);
        factory.setFirstPage(i == 0);
        factories.add(factory);
      }
    }
    return factories;
  }
  
  /**
   * True when the recorded index equals the number of mapped pages minus one; for three pages
   * mapped at 0, 1 and 2, only index 2 qualifies. An unmapped page gives false.
   */
  public boolean isLastPage(StartupDialogWelcomePage page) {
    Integer idx = pageIndices.get(page);
    if (idx != null && idx == pageIndices.size() - 1)
      return true;
    return false;
  }
  
  public void switchToPrevPage() {
    sideTabFolder.selectPrevious();
  }

  public void switchToNextPage() {
    // Leaves the welcome flow when messages are showing and there is no folder, the last tab is
    // selected, or the next tab is hidden; otherwise selects the next tab.
    if (showingMessages && (sideTabFolder == null
        || sideTabFolder.getSelectedIndex() == sideTabFolder.getTabCount() - 1
        || !sideTabFolder.isTabVisible(sideTabFolder.getSelectedIndex() + 1))) {
        switchToMainPageFlow();
    } else {
      sideTabFolder.selectNext();
    }
  }

  @Override
  public void prompt(boolean force) {
    this.force = force;
    String[] recentWorkspaces = launchData.getRecentWorkspaces();
    
    // Runs first because it may fill recentWorkspaces[0], which the silent path below reads.
    checkStoreDefaultWorkspace(recentWorkspaces);
    // Closes a splash left registered on the Display by an earlier setupSplash.
    checkNoCustomProgressShown();

    // Classic configured: any welcome pages open modally with the progress shell hidden. The
    // classic chooser follows unless switchToMainPageFlow already opened it.
    if (getDialogConfig().showClassicDialog()) {
      if (!getDialogConfig().getWelcomeModePages().isEmpty()) {
        Shell progressShell = UIHelper.getProgressShell();
        if (progressShell != null)
          progressShell.setVisible(false);
        showingMessages = true;
        setBlockOnOpen(true);
        open();
        if (progressShell != null && !progressShell.isDisposed())
        {
          progressShell.setVisible(true);
          progressShell.setActive();          
        }
      } else {
        // Launch counts are saved here because no welcome page flow will save them.
        getDialogConfig().getLaunchState().persistUpdatedLaunchCounts();
      }
      if (!oldPromptShown)
        promptOld(force);
      return;
    }

    // If no dialog was requested but the default workspace is locked, the user is asked; answering
    // no cancels with a null selection.
    boolean showDialog = launchData.getShowDialog();
    if (!showDialog && WorkspaceDataProvider.isLocked(
        WorkspaceDataProvider.getDefaultWorkspace(launchData))) {
      if (!MessageDialog.openQuestion(getParentShell(),
          "Default workspace is locked",
          "Default workspace is already in use. Do you want to choose another workspace?")) {
        launchData.workspaceSelected(null);
        setReturnCode(CANCEL);
        close();
        return;
      }

      // Switching to USER_CHOICE and showDialog makes the full dialog open below.
      showDialog = true;
      ILaunchState launchState = getDialogConfig().getLaunchState();
      ((LaunchState) launchState)
          .setWorkspaceSelectionState(WorkspaceSelectionState.USER_CHOICE);
      showProgressShell(false);
    }
    // Silent path: welcome pages if any, else a splash; then the first recent workspace, or the
    // initial default when none exists or it is empty. For example, a first entry of "" falls back
    // to the initial default.
    if (!force && !showDialog) {
      if (!getDialogConfig().getWelcomeModePages().isEmpty()) {
        showProgressShell(false);
        showingMessages = true;
        setBlockOnOpen(true);
        open();

        if (getReturnCode() == CANCEL) {
          launchData.workspaceSelected(null);
          return;
        }
      } else {
        getDialogConfig().getLaunchState().persistUpdatedLaunchCounts();
        setupSplash();
      }

      String[] recent = recentWorkspaces;
      String workspace = null;
      if (recent != null && recent.length > 0) {
        workspace = recent[0];
      }
      if (workspace == null || (workspace.length() == 0)) {
        workspace = launchData.getInitialDefault();
      }
      
      ThemingInitOnStartup.notifyWelcomeIsDone();
      // deprocess removes the directional markers TextProcessor may have added to the path.
      launchData.workspaceSelected(TextProcessor.deprocess(workspace));
      return;
    }
    
    System.setProperty("com.privavik.eclipse.theming.ui.isDark", "true");
    
    open();

    // CANCEL clears the selection; USE_STANDARD_DLG_CODE clears the dev startup flag and opens the
    // classic chooser.
    int returnCode = getReturnCode();
    if (returnCode == CANCEL) {
      launchData.workspaceSelected(null);
    } else if (returnCode == USE_STANDARD_DLG_CODE) {
      StartupPlugin.setUseDevStartup(false);
      promptOld(force);
    }
  }

  private void checkNoCustomProgressShown() {
    // Same Display key that setupSplash writes.
    Object holder = Display.getDefault().getData("com.privavik.eclipse.startup.splashShellManager");

    if (holder instanceof ISplashDialogHolder) {
      ((ISplashDialogHolder)holder).closeShell();
    }
  }

  /**
   * Applies only when the launch count is at most one and the first slot is null. Then the initial
   * default is written into the caller's array and persisted if it is a workspace. The array must
   * have at least one element.
   */
  protected void checkStoreDefaultWorkspace(String[] recentWorkspaces) {
    /*
     * If there's no first workspace in recent workspace and we have valid
     * default workspace store it
     */
    if (getDialogConfig().getLaunchState().getLaunchCount() <= 1
        && recentWorkspaces[0] == null) {
      String initialDefault = launchData.getInitialDefault();
      if (WorkspaceDataProvider.isWorkspace(initialDefault)) {
        recentWorkspaces[0] = initialDefault;
        launchData.writePersistedData();
      }
    }
  }

  @Override
  protected void constrainShellSize() {
    super.constrainShellSize();
    // The progress shell is hidden once the dialog shell's size is fixed.
    showProgressShell(false);
  }
  
  @Override
  public void showOld() {
    // The progress shell is shown again for the classic chooser.
    showProgressShell(true);
    super.showOld();
  }

  protected void showProgressShell(boolean show) {
    Shell progressShell = UIHelper.getProgressShell();
    if (progressShell != null)
      progressShell.setVisible(show);
  }
  
  
  /**
   * Writes the flag into the org.eclipse.ui.ide configuration node; a failed flush is only logged.
   */
  private void setShowDialogProp(boolean showDialog) {
    Preferences node = ConfigurationScope.INSTANCE
        .getNode("org.eclipse.ui.ide");

    node.putBoolean("SHOW_WORKSPACE_SELECTION_DIALOG", showDialog);
    try {
      node.flush();
    } catch (BackingStoreException e) {
      StartupPlugin.log(e);
    }
  }

  protected void promptOld(boolean force) {
    String defaultWorkspace = WorkspaceDataProvider
        .getDefaultWorkspace(launchData);

    // With no dialog requested and the default workspace locked, an error is shown and force is
    // set so the chooser prompts.
    if (!launchData.getShowDialog()
        && WorkspaceDataProvider.isLocked(defaultWorkspace)) {
      MessageDialog.openError(getParentShell(), "Workspace Unavailable",
          NLS.bind(
              "The default workspace ''{0}'' is in use or cannot be created. Please choose a different one.",
              defaultWorkspace));
      // Changes only the parameter; the force field keeps its value.
      force = true;
    }

    ChooseWorkspaceDialog dialog = new ChooseWorkspaceDialog(getParentShell(),
        launchData, suppressAskAgain, centerOnMonitor);
    dialog.prompt(force);
  }

  @Override
  protected List<ITabFactory> initFactories() {
    List<ITabFactory> factories = new ArrayList<>();
    // Welcome pages take priority. Otherwise a release notes tab comes first when that is the main
    // page, then the inherited tabs, and the launch counts are saved.
    if (!getDialogConfig().getWelcomeModePages().isEmpty()) {
      factories
          .addAll(createWelcomeModeTabFactories(getDialogConfig().getWelcomeModePages()));
      showingMessages = true;
    } else {
      if (getDialogConfig()
          .getMainPage() == StartupDialogWelcomePage.RELEASE_NOTES) {
        factories.add(new ReleaseNotesTabFactory(this,
            UpdatesManager.getInstance().getUpdatesProvider()));
      }
      factories.addAll(super.initFactories());
      getDialogConfig().getLaunchState().persistUpdatedLaunchCounts();
    }
    return factories;
  }
  
  @Override
  protected void createTabs(Composite composite, ITabFactory[] tabFactories) {
    // Tab switching is allowed only when there are no welcome pages.
    createTabs(composite, tabFactories, getDialogConfig().getWelcomeModePages().isEmpty());
  }

  private void createTabs(Composite composite, ITabFactory[] tabFactories,
      boolean switchTabState) {
    super.createTabs(composite, tabFactories);
    if (sideTabFolder != null)
      sideTabFolder.setAllowTabSwitch(switchTabState);

    // The old checker is shut down so only one runs. Its callback goes through asyncExec to the UI
    // thread and rebuilds the LAUNCH and WORKSPACE pages unless the folder is disposed.
    if (launchData != null) {
      if (lockChecker != null) {
        lockChecker.shutdown();
      }
      lockChecker = new WorkspaceLockChecker(launchData,
          () -> Display.getDefault().asyncExec(() -> {
            if (!getSideTabFolder().isDisposed()) {
              WorkspaceDataProvider.getInstance().invalidate();
              recreatePage(StartupDialogWelcomePage.LAUNCH);
              recreatePage(StartupDialogWelcomePage.WORKSPACE);
            }
          }));
    }
  }
  
  @Override
  public void switchToMainPageFlow() {
    // With no regular pages it finishes. With the classic dialog configured it finishes silently
    // unless forced or a dialog was requested, in which case it closes and opens the classic
    // chooser. Otherwise it rebuilds the tabs from the inherited factories with switching enabled.
    StartupPlugin.welcomeFlowShown();
    getDialogConfig().getLaunchState().persistUpdatedLaunchCounts();
    if (getDialogConfig().getRegularPages().isEmpty()) {
      finishAndSetSplash();
    } else {
      if (getDialogConfig().showClassicDialog()) {
        if (!force && !launchData.getShowDialog()) {
          finishAndSetSplash();
        } else {
          close();
          // Lets the classic branch of prompt skip its own promptOld call.
          oldPromptShown = true;
          promptOld(force);
        }
      } else {
        createTabs(contentComposite, super.initFactories().toArray(new ITabFactory[0]), true);
      }
    }
  }

  @Override
  protected Shell getParentShell() {
    // Always null, so dialogs opened with getParentShell here have no parent.
    return null;
  }
  
  @Override
  public boolean close() {
    if (lockChecker != null) {
      lockChecker.shutdown();
    }
    // Deletions already submitted still run after shutdown; later submissions are rejected by the
    // executor.
    threadExecutorService.shutdown();
    return super.close();
  }
  
  /**
   * One thread runs deletions in submission order, off the UI thread.
   */
  private ExecutorService threadExecutorService = Executors.newSingleThreadExecutor();
  @Override
  protected void doRemoveDirectory(File folder, final String workspaceName) {
    threadExecutorService.submit(() -> {
      try {
        FileUtils.deleteDirectory(folder);
      } catch (final IOException e) {
        // The error dialog is posted to the UI thread because SWT widgets may only be used there.
        Display.getDefault().asyncExec(new Runnable() {
          @Override
          public void run() {
            MessageDialog.openError(getShell(), "Could not delete " + workspaceName, workspaceName
                + " can't be deleted. " + e.getMessage());
          }
        });
      }
    });
  }
}
