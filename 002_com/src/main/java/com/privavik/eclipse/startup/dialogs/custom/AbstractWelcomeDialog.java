/*
 * Drives the startup workspace choice. It builds the welcome tabs from the configured regular
 * pages, records each page's tab position, and either shows the dialog or picks a workspace
 * without showing it. A cancelled choice is reported to launchData.workspaceSelected as null;
 * picking a path is left to subclasses through workspaceChoosed and the splash setup. forget
 * removes a workspace from the recent list and rebuilds the tabs that list workspaces. A version
 * label is read once from a configuration manifest or a product bundle and then cached.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.config.IWelcomeDialogConfig;
import com.privavik.eclipse.startup.config.StartupDialogWelcomePage;
import com.privavik.eclipse.startup.dialogs.tabs.CodeFullyTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.HowToTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.IWorkspaceChooser;
import com.privavik.eclipse.startup.dialogs.tabs.LaunchTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.RecentTabFactory;
import com.privavik.eclipse.startup.dialogs.tabs.WorkspacesTabFactory;
import com.privavik.eclipse.startup.model.FileEntry;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.osgi.framework.Bundle;

public abstract class AbstractWelcomeDialog extends AbstactSideTabDialog implements IWorkspaceChooser {
    /**
     * Persisted launcher data; the two shorter constructors leave it null, which is why cancel
     * checks for null.
     */
    protected ChooseWorkspaceData launchData;
    protected boolean suppressAskAgain;
    protected boolean centerOnMonitor;

    private String versionString;

    /**
     * Only this constructor sets the launch data and makes open() block until the dialog closes.
     */
    public AbstractWelcomeDialog(Shell parentShell, ChooseWorkspaceData launchData, boolean suppressAskAgain,
            boolean centerOnMonitor, IWelcomeDialogConfig dialogConfig) {
        super(parentShell, dialogConfig);
        this.parentShell = parentShell;
        this.launchData = launchData;
        this.suppressAskAgain = suppressAskAgain;
        this.centerOnMonitor = centerOnMonitor;

        setShellStyle(SWT.BORDER);
        setBlockOnOpen(true);
    }

    public AbstractWelcomeDialog(Shell parentShell, IWelcomeDialogConfig dialogConfig) {
        super(parentShell, dialogConfig);
        this.parentShell = parentShell;

        setShellStyle(SWT.BORDER);
    }

    public AbstractWelcomeDialog(IShellProvider shellProvider, IWelcomeDialogConfig dialogConfig) {
        super(shellProvider, dialogConfig);
        setShellStyle(SWT.BORDER);
    }

    public boolean isCustomStartupDialog() {
        return false;
    }

    @Override
    protected List<ITabFactory> initFactories() {
        List<ITabFactory> factories = new ArrayList<>();

        // Tabs are added in a fixed order (START, LAUNCH, WORKSPACE, RECENT, HOWTO) whatever the
        // order of the configured list, and each page's index is its position. For example, pages
        // WORKSPACE and HOWTO become indices 0 and 1.
        List<StartupDialogWelcomePage> startupPages = getDialogConfig().getRegularPages();
        TabFactoryProvider factoryProvider = new TabFactoryProvider();
        // START appears only when it is configured and the provider also has a custom factory for
        // it.
        if (startupPages.contains(StartupDialogWelcomePage.START)
                && factoryProvider.getCustomFactory(StartupDialogWelcomePage.START) != null) {
            ITabFactory factory = factoryProvider.getCustomFactory(StartupDialogWelcomePage.START);
            // A START factory of this type is given the dialog as its host.
            if (factory instanceof CodeFullyTabFactory) {
                ((CodeFullyTabFactory) factory).setHostDialog(this);
            }
            factories.add(factory);
            pageIndices.put(StartupDialogWelcomePage.START, factories.size() - 1);
        }
        if (startupPages.contains(StartupDialogWelcomePage.LAUNCH)) {
            factories.add(new LaunchTabFactory(this, launchData));
            pageIndices.put(StartupDialogWelcomePage.LAUNCH, factories.size() - 1);
        }
        if (startupPages.contains(StartupDialogWelcomePage.WORKSPACE)) {
            factories.add(new WorkspacesTabFactory(this, launchData));
            pageIndices.put(StartupDialogWelcomePage.WORKSPACE, factories.size() - 1);
        }
        if (startupPages.contains(StartupDialogWelcomePage.RECENT)) {
            factories.add(new RecentTabFactory(this, launchData));
            pageIndices.put(StartupDialogWelcomePage.RECENT, factories.size() - 1);
        }
        if (startupPages.contains(StartupDialogWelcomePage.HOWTO)) {
            factories.add(new HowToTabFactory(this));
            pageIndices.put(StartupDialogWelcomePage.HOWTO, factories.size() - 1);
        }
        return factories;
    }

    public void prompt(boolean force) {
        // force shows the dialog even when the persisted setting says not to, and a cancelled
        // dialog reports no workspace.
        if (force || launchData.getShowDialog()) {
            open();
            if (getReturnCode() == Window.CANCEL) {
                launchData.workspaceSelected(null);
            }
        } else {
            // This path skips the dialog: it uses the most recent workspace and falls back to the
            // initial default when the list is missing or empty, or its first entry is null or
            // empty.
            setupSplash();
            String[] recent = launchData.getRecentWorkspaces();
            String workspace = null;
            if (recent != null && recent.length > 0) {
                workspace = recent[0];
            }
            if (workspace == null || workspace.length() == 0) {
                workspace = launchData.getInitialDefault();
            }
            // deprocess strips directional markers that TextProcessor may have added to a
            // displayed path.
            launchData.workspaceSelected(TextProcessor.deprocess(workspace));
        }
    }

    @Override
    public void defaultWorkspaceChoosed(String path) {
        MessageDialog dialog = new MessageDialog(getShell(), "Use workspace as default?", null,
                new StringBuilder("Workspace ").append(UIHelper.shortenString(path, 60))
                        .append(" will be launched and used as default for subsequent launches. The enhanced startup dialog will no longer appear during Eclipse startup.\n")
                        .append("\n")
                        .append("To re-enable the enhanced startup, open the Window > Preferences dialog from within the workbench, select General > Startup and Shutdown > Workspaces and check the")
                        .append(" \"Prompt for workspace on startup\" and \"Use Enhanced Startup dialog\" options.")
                        .toString(),
                MessageDialog.QUESTION, 0, new String[] { "Cancel", "Use as default and launch" });
        // Button 0 is Cancel and button 1 is the launch choice; any result below 1, including
        // closing the box, returns with nothing changed.
        if (dialog.open() < 1) {
            return;
        }

        // Toggles only when the setting is on, since toggling would otherwise switch it back on.
        if (launchData.getShowDialog()) {
            launchData.toggleShowDialog();
        }
        launchData.workspaceSelected(path);
        finish();
    }

    protected abstract void doRemoveDirectory(File file, String workspacePath);

    /**
     * The return code is left as it is; the splash is set up before the window closes.
     */
    public void finish() {
        setupSplash();
        close();
    }

    @Override
    public void cancel() {
        // Reports no workspace before the base class sets CANCEL and closes.
        if (launchData != null) {
            launchData.workspaceSelected(null);
        }
        super.cancel();
    }

    protected abstract void setupSplash();

    @Override
    public void forget(String path) {
        // Only the argument is trimmed here, while recent entries are compared after backslashes
        // become slashes, so an argument containing backslashes never matches.
        path = path.trim();

        String[] recentWorkspaces = launchData.getRecentWorkspaces();
        int idx = -1;
        for (int i = 0; i < recentWorkspaces.length; i++) {
            // The recent list may end in null entries, and the scan stops at the first one.
            if (recentWorkspaces[i] == null)
                break;

            String current = recentWorkspaces[i].replace('\\', '/').trim();
            if (path.equals(current)) {
                idx = i;
                break;
            }
        }
        if (idx > -1) {
            // Only the first match is removed, and the shortened list is persisted; the data
            // provider forgets the path whether or not it was in the list.
            recentWorkspaces = ArrayUtils.remove(recentWorkspaces, idx);
            launchData.setRecentWorkspaces(recentWorkspaces);
            launchData.writePersistedData();
        }

        WorkspaceDataProvider.getInstance().forgetWorkspace(path);

        // Rebuilds every page that lists workspaces, then tells the workspace page that its list
        // changed.
        recreatePage(StartupDialogWelcomePage.LAUNCH);
        recreatePage(StartupDialogWelcomePage.RECENT);
        recreatePage(StartupDialogWelcomePage.WORKSPACE);
        firePageChanged(StartupDialogWelcomePage.WORKSPACE, "workspace_list");
        if (sideTabFolder != null) {
            sideTabFolder.layout(true, true);
        }
    }

    public ChooseWorkspaceData getLaunchData() {
        return launchData;
    }

    public void lastWorkspaceChoosed() {
        // Falls back to the initial default when the first recent entry is null.
        String path = launchData.getRecentWorkspaces()[0];
        if (path == null) {
            path = launchData.getInitialDefault();
        }
        workspaceChoosed(path);
    }

    public String getVersionString() {
        // Computed once; on failure an empty string is cached, so the lookup is never repeated.
        if (versionString == null) {
            URL location = Platform.getConfigurationLocation().getURL();
            try {
                File folder = FileUtils.toFile(location);
                // First source: the release-label under updates in this manifest, found relative
                // to the configuration location.
                File manifest = new File(folder, "com.privavik.eclipse.webclipse.evergreen/manifest.json");
                if (manifest.exists()) {
                    String jsonStr = FileUtils.readFileToString(manifest);
                    JSONParser parser = new JSONParser();
                    JSONObject json = (JSONObject) parser.parse(jsonStr);
                    JSONObject updates = (JSONObject) json.get("updates");
                    if (updates != null) {
                        Object label = updates.get("release-label");
                        if (label != null) {
                            versionString = label.toString();
                            return versionString;
                        }
                    }

                }

                // Second source: key 1 of the product bundle's about.mappings. A missing resource
                // or a read error is logged as a warning and leaves the value null.
                Bundle codefullyBundle = Platform.getBundle("com.privavik.eclipse.codefully.product");
                if (codefullyBundle != null) {
                    URL url = codefullyBundle.getResource("about.mappings");
                    try {
                        Properties props = new Properties();
                        try (InputStream in = url.openStream()) {
                            props.load(in);
                        }
                        versionString = props.getProperty("1");
                    } catch (Exception e) {
                        StartupPlugin.log("Unable to load core mappings file", e, IStatus.WARNING);
                    }
                }
            } catch (Exception e) {
                // Any other failure, such as unparsable JSON, is logged and falls through to the
                // empty default.
                StartupPlugin.log(e);
            }
            if (versionString == null) {
                versionString = "";
            }
        }
        return versionString;
    }

    @Override
    public abstract void workspaceChoosed(String path);

    public List<FileEntry> getSortedSavedFiles(String[] recentWorkspaces) {
        return WorkspaceDataProvider.getInstance().getSortedSavedFiles(recentWorkspaces);
    }

    public void showOld() {
    	// 255 differs from OK and CANCEL, so the caller of open() can tell this exit apart from
    	// both.
    	setReturnCode(255);
        close();
    }
    
    public abstract void switchToMainPageFlow();
}
