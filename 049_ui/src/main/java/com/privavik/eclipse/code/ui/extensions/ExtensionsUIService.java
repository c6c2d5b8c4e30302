/*
 * Connects the core extensions service to the UI. It registers as that service's listener and
 * forwards install and uninstall events to every registered IExtensionsChangeListener. It
 * downloads extension icons into a cache folder and shows notifications. Engine reloads go through
 * one ReloadCodeMixJob instance, so runs never overlap, and every scheduling path cancels it and
 * then schedules it. When extension management ends with changes, the job waits for downloads,
 * installs and engine readiness. If terminals or launches are running, it asks the user before
 * reloading, and a yes from the user starts the job again with userRequested set.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.DownloadUtil;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.extensions.AvailableExtension;
import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.IExtensionsListener;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.INotificationHandle;
import com.privavik.eclipse.notifications.INotificationPopup;
import com.privavik.eclipse.notifications.NotificationManager;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class ExtensionsUIService implements IExtensionsListener {

    /**
     * Offered by showMultipleInstancesErrorWithRetry, which compares the chosen command's id
     * against "retry"; setLabel does nothing, so the label stays fixed.
     */
    private IMessageCommand retryCommand = new IMessageCommand() {
        
        public void setLabel(String label) {
        }
        
        @Override
        public String getLabel() {
            return "Retry";
        }
        
        @Override
        public String getId() {
            return "retry";
        }
    };

    /**
     * Sole command on the multiple-instances error popup; the caller does not inspect whether it
     * was chosen.
     */
    private IMessageCommand closeCommand = new IMessageCommand() {
        
        public void setLabel(String label) {
        }
        
        @Override
        public String getLabel() {
            return "Close";
        }
        
        @Override
        public String getId() {
            return "close";
        }
    };
    
    /**
     * Reloads the engine once its prerequisites hold. userRequested marks a run started by the
     * user's choice in the warning popup and makes run skip both the open-popup check and the
     * running-work check. popup keeps the last warning so later runs and closeNotification can
     * tell whether it is still open.
     */
    public class ReloadCodeMixJob extends Job {

        private static final String DEFAULT_MESSAGE = "CodeMix needs to be reloaded in order to apply the extensions changes.";
        private static final String NO_USER_REQUEST_WARNING_MESSAGE = "CodeMix needs to be reloaded in order to apply the extensions changes.\n\n"
                + "NOTE: reload will cause current debugging, terminal sessions or running servers to reset and active work might be lost. Reload now?";
        private static final String USER_REQUEST_WARNING_MESSAGE = "Reloading CodeMix will cause current debugging, terminal sessions or servers to reset and active work might be lost.\n\nReload now?";
        private INotificationPopup popup;
        private String reloadMessage = DEFAULT_MESSAGE;
        private boolean userRequested = false;
        private boolean userWarned = false;

        public ReloadCodeMixJob() {
            super("Reload CodeMix");
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // While an unanswered warning popup is open, automatic runs return at once, so
            // repeated scheduling does not stack popups; a user-requested run passes through.
            if (!userRequested && popup != null && popup.isShowing()) {
                return Status.OK_STATUS;
            }
            // Downloads or installs are still in progress, so the job retries in 2.5 s.
            // userRequested is not reset on this early return, so a user's request survives the
            // wait.
            if (ExtensionsService.getInstance().isDownloading()|| ExtensionsService.getInstance().isInstalling()) {
                schedule(2500L);
                return Status.OK_STATUS;
            }
            // The engine has to be ready before it can reload; readiness is polled the same way
            // every 2.5 s.
            if (!EngineService.getEngine().isReady()) {
                schedule(2500L);
                return Status.OK_STATUS;
            }
            // A reload would reset running terminals or launches, so an automatic run only warns
            // and leaves the decision to the user.
            if (!userRequested && (CodeService.getService().hasRunningTerminal() || CodeService.getService().hasRunningLaunches())) {
                for (IExtensionsChangeListener nextListener : extensionisteners) {
                    nextListener.showManualReloadNotice();
                }
                // There are either running terminals
                // or running applications. Request permission 
                // to reload
                reloadMessage = userRequested ? USER_REQUEST_WARNING_MESSAGE : NO_USER_REQUEST_WARNING_MESSAGE;
                // userRequested is false in this branch, so the text shown is the no-request
                // warning. The popup has severity 2 and a single "reload" command, and join blocks
                // this job thread until the popup exists so it can be stored for the open-popup
                // check.
                INotificationHandle popupNotification = NotificationManager.getInstance().show(2,
                        null, reloadMessage, new IMessageCommand[] { new IMessageCommand() {

                            public void setLabel(String label) {
                            }

                            @Override
                            public String getLabel() {
                                return "Reload CodeMix";
                            }

                            @Override
                            public String getId() {
                                return "reload";
                            }

                        } });
                popup = popupNotification.getPopupFuture().join();
                // The answer arrives asynchronously and may be null. Choosing reload starts a
                // fresh user-requested run rather than reloading inside this callback.
                popupNotification.getCommandFuture().thenAccept(c -> {
                    if (c != null && c.getId().equals("reload")) {
                        scheduleUserRequestedReload();
                    }
                });
            } else {
                // Proceed with reload
                doReload();
            }
            
            // Reset after every completed run, whether it reloaded or only warned, so the next
            // automatic run starts from the defaults.
            userRequested = false;
            reloadMessage = DEFAULT_MESSAGE;
            
            return Status.OK_STATUS;
        }

        /**
         * Hides the manual notices and restarts the engine. It then clears the core's changed
         * flag, so extensionsManagementEnded will not schedule another reload for the same
         * changes, and closes any open warning popup.
         */
        private void doReload() {
            for (IExtensionsChangeListener nextListener : extensionisteners) {
                nextListener.hideManualReloadNotice();
            }
            CodeCore.getDefault().log("The CodeMix Engine is being restarted to pick up latest extension changes", IStatus.INFO);
            EngineService.getEngine().reload();
            ExtensionsService.getInstance().clearExtensionsChanged();
            dismissReloadNotification();
        }
        
        /**
         * Only a popup that is still showing is closed; with none open this does nothing.
         */
        void closeNotification() {
            if (popup != null && popup.isShowing()) {
                popup.closeNotification();
            }
        }
    }
    
    /**
     * Eagerly created, so loading the class runs the constructor's registrations with the core
     * service and the engine.
     */
    private static ExtensionsUIService instance = new ExtensionsUIService();

    private INotificationPopup installedPopup;

    private int installedCount;

    /**
     * A copy-on-write set, so registering the same listener twice has no effect, and notification order is
     * unspecified.
     */
    Set<IExtensionsChangeListener> extensionisteners = new CopyOnWriteArraySet<IExtensionsChangeListener>();

    /**
     * The only reload job; all scheduling goes through cancel followed by schedule on this
     * instance.
     */
    protected final ReloadCodeMixJob reloadJob = new ReloadCodeMixJob();

    /**
     * Private, so only the static instance exists. The update check runs in a background job five
     * seconds after the engine reports ready, and what getInstalledExtensions(false) returns is
     * not used.
     */
    private ExtensionsUIService() {
        ExtensionsService.getInstance().registerExtensionsListener(this);
        final Job checkForExtensionUpdates = new Job("Check for extension updates") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                ExtensionsService.getInstance().getInstalledExtensions(false);
                return Status.OK_STATUS;
            }
        };
        EngineService.getEngine().runWhenReady(() -> {
            checkForExtensionUpdates.schedule(5000);
        });
    }
    
    public static ExtensionsUIService getInstance() {
        return instance;
    }


	/**
	 * Retrieves and returns the cache file location from the icons folder
	 * based on the given filename. If no file can be found, returns null.
	 */
	public static File getCachedFile(String filename) {
		File iconsFolder = new File(ExtensionsService.getInstance().getCacheFolder(), "icons");
		File targetFile = new File(iconsFolder, filename);
		// A zero-length file counts as absent, so an empty file leads to a new download instead of
		// a blank icon.
		if(targetFile.exists() && targetFile.length() > 0) {
			return targetFile;
		}
		return null;
	}


	/**
     * Downloads all the available extension icons, including those of the available packs,
     * and notifies the listeners of each icon found.
     */
    public void downloadAvailableExtensionIcons() {
        // Work starts only when the catalog future completes, and it then moves to a background
        // job so the downloads do not run on the completing thread.
        ExtensionsService.getInstance().getAllExtensionsInCatalog().thenAccept(extensions -> {

            Job downloadIconsJob = new Job("Download extension Icons") {
            
                public IStatus run(IProgressMonitor monitor) {
                    // The HashSet merges catalog entries with pack extensions, so an extension
                    // that equals one already present is handled once.
                    Set<AvailableExtension> allExtensions = new HashSet<>(extensions);
                    try {
                        // A failure to get the packs is swallowed, and the catalog icons are still
                        // processed.
                        for (AvailablePack pack : ExtensionsService.getInstance().getAvailablePacks().get()) {
                            if(pack.getPackExtension() != null)
                                allExtensions.add(pack.getPackExtension());
                        }
                    } catch (Exception e) {}
                    for (AvailableExtension extension : allExtensions) {

                        String fileUrl = extension.getIconUrl();
                        if (fileUrl == null) {
                            continue;
                        }

                        // For a relative icon path, a bundled file under resources is used if it
                        // exists; otherwise the path is resolved against EXTENSIONS_URL and
                        // downloaded like an absolute one.
                        if(!fileUrl.startsWith("http")) {
                            try {
                                File iconFile = CodeUI.getResource(new Path("resources").append(fileUrl).toString());
                                if(iconFile != null && iconFile.exists()) {
                                    setExtensionIcon(extension, iconFile);
                                    continue;
                                }
                            } catch (Exception t) {}
                            try { 
                                fileUrl = URIUtil.append(new URI(ExtensionsService.EXTENSIONS_URL), fileUrl)
                                    .toString();
                            } catch (URISyntaxException e) {
                                // If resolution fails, the error is logged and the relative path
                                // goes on unchanged.
                                CodeUI.getDefault().log(e);
                            }
                        }

                        // The cache name is provider.name.suffix, with the suffix taken after the
                        // last dot. For example, provider p, name n and URL .../logo.svg give
                        // p.n.svg, so each extension maps to one stable cache file.
                        String fileExtension = fileUrl.substring(fileUrl.lastIndexOf(".") + 1);
                        String fileName = MessageFormat.format("{0}.{1}.{2}", extension.getProvider(),
                                extension.getName(), fileExtension);
                        File iconsFolder = new File(ExtensionsService.getInstance().getCacheFolder(), "icons");
                        // A non-empty cached copy is reused without any network access.
                        File targetFile = getCachedFile(fileName);
                        if (targetFile != null) {
                            setExtensionIcon(extension, targetFile);
                            continue;
                        }
                        targetFile = new File(iconsFolder, fileName);

                        DownloadUtil.DownloadRequest downloadRequest = new DownloadUtil.DownloadRequest(targetFile,
                                iconsFolder, fileUrl, !targetFile.isFile());
                        // The icons folder may not exist yet on first use.
                        if (!targetFile.getParentFile().exists()) {
                            targetFile.getParentFile().mkdirs();
                        }

                        try {

                            DownloadUtil.DownloadResponse response = DownloadUtil.downloadArchive(monitor,
                                    downloadRequest, "Retrieving Extension Icon");

                            // The icon is attached only for a valid response; otherwise this pass
                            // leaves the extension without an icon file.
                            if (DownloadUtil.isValidResponse(response)) {
                                setExtensionIcon(extension, targetFile);
                            }
                        } catch (PrivavikCoreException e) {
                            // Errors are logged per icon, so one failed download does not stop the
                            // others.
                            CodeUI.getDefault().log("Failed to download icon from " + fileUrl, e);
                        } catch (Throwable t) {
                            CodeUI.getDefault().log("Failed to download icon from " + fileUrl, t);
                        }
                    }

                    return Status.OK_STATUS;
                }

                // Runs on the job's worker thread, so listeners get updateExtensionIcon off the UI
                // thread and need to switch to it for widget work.
                private <T extends AvailableExtension> void setExtensionIcon(T extension, File targetFile) {
                    extension.setIconFile(targetFile);
                    for (IExtensionsChangeListener listener : extensionisteners) {
                        listener.updateExtensionIcon(extension);
                    }
                }
            };
            downloadIconsJob.schedule();
        });

    }
    
    /**
     * The copy-on-write set lets listeners be added or removed while a notification loop iterates
     * over a snapshot.
     */
    public void registerExtensionsChangeListener(IExtensionsChangeListener listener) {
        extensionisteners.add(listener);
    }
    
    public void unregisterExtensionsChangeListener(IExtensionsChangeListener listener) {
        extensionisteners.remove(listener);
    }

    /**
     * Nothing is forwarded when an install starts.
     */
    @Override
    public void extensionsInstallStarted(List<String> extensionIds) {
    }
    
    @Override
    public void extensionsInstalled(InstalledExtension extension) {
        // This and the events below are passed unchanged to every registered listener.
        for (IExtensionsChangeListener nextListener : extensionisteners) {
            nextListener.extensionsInstallSuccess(extension);
        }
    }

    @Override
    public void extensionsInstallFailed(String errorMessage) {
        for (IExtensionsChangeListener nextListener : extensionisteners) {
            nextListener.extensionsInstallFailed(errorMessage);
        }
    }
    
    @Override
    public void extensionsUninstalled(List<InstalledExtension> uninstalledExtensions) {
        for (IExtensionsChangeListener nextListener : extensionisteners) {
            nextListener.extensionsUninstalled(uninstalledExtensions);
        }
    }

    @Override
    public void extensionsUninstallFailed(List<InstalledExtension> extensions) {
        for (IExtensionsChangeListener nextListener : extensionisteners) {
            nextListener.extensionsUninstallFailed(extensions);
        }
    }
    
    public void dismissReloadNotification() {
        reloadJob.closeNotification();
    }
    
    public INotificationPopup displayNotification(int severity, String message) {
        // Blocks the caller until the popup exists and returns it; the popup carries no commands.
        return NotificationManager.getInstance().show(severity, null, message, new IMessageCommand[] {}).getPopupFuture().join();
    }

    @Override
    public void extensionsManagementStarting() {
        // A new management session makes any pending reload prompt stale, so the prompt and the
        // manual notices are cleared.
        dismissReloadNotification();
        for (IExtensionsChangeListener nextListener : extensionisteners) {
            nextListener.hideManualReloadNotice();
        }
    }

    @Override
    public void extensionsManagementEnded() {
        // A reload is scheduled only if the core reports changes. Cancel and then schedule(2500)
        // restarts the delay, so several sessions that end close together lead to one run 2.5 s
        // after the last.
        if (ExtensionsService.getInstance().haveExtensionsChanged()) {
            reloadJob.cancel();
            reloadJob.schedule(2500L);
        }
    }
    
    public void showMultipleInstancesError() {
        // Blocks until the popup is shown; the chosen command is not examined.
        NotificationManager.getInstance().show(2, null,
                "Multiple instances of CodeMix are running. Please close other instances in order to install or uninstall extensions",
                new IMessageCommand[] { closeCommand }).getPopupFuture().join();
    }
    
    public boolean showMultipleInstancesErrorWithRetry(String extensionName) {
        String message = MessageFormat.format(
                "The {0} can not be installed right now. Shut down other instances of CodeMix then click Retry.",
                extensionName);
        INotificationHandle handle = NotificationManager.getInstance().show(2, null,
                message,
                new IMessageCommand[] { retryCommand });
        
        // Waits on the calling thread for the user's choice; the result is true only for the retry
        // command, and false for null or any other id.
        IMessageCommand commandResult = handle.getCommandFuture().join();
        if(commandResult != null && commandResult.getId().equals("retry")) {
            return true;
        } else {
            return false;
        }
    }

    private void scheduleUserRequestedReload() {
        // This is reached from the command callback, so the popup is closed through the display's
        // async queue rather than directly.
        Display.getDefault().asyncExec(() -> reloadJob.closeNotification());
        // The flag makes the next run skip the open-popup and running-work checks, and cancel then
        // schedule replaces a delayed pending run with an immediate one.
        reloadJob.userRequested = true;
        reloadJob.cancel();
        reloadJob.schedule();
    }
    
    public void scheduleReloadCheck() {
        scheduleReloadCheck(ReloadCodeMixJob.DEFAULT_MESSAGE);
    }
    
    public void scheduleReloadCheck(String message) {
        // The job replaces this text with a warning before any popup shows it and resets it to the
        // default after a completed run.
        reloadJob.reloadMessage = message;
        reloadJob.cancel();
        reloadJob.schedule();
    }

}
